package com.dortevik.home;

/** Sticky event: location permission was granted, so the home tab shows its filter button. */
public class LocationPermissionHome {
}
