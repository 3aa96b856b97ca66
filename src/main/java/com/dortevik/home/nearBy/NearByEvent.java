package com.dortevik.home.nearBy;

/** Sticky event: the nearby filter changed; the nearby list reloads with it. */
public class NearByEvent {
}
