package com.dortevik.home.nearBy;

/** Sticky event: location permission was granted; the nearby list reloads. */
public class LocationPermission {
}
