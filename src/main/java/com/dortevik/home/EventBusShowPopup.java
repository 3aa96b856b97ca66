package com.dortevik.home;

/** Sticky event: an "available" push arrived; the home tab marks its prompt as pending. */
public class EventBusShowPopup {
}
