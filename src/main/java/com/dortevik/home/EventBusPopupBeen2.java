package com.dortevik.home;

/** Sticky event: HomeActivity asks the home tab to show a pending "available" prompt from a push. */
public class EventBusPopupBeen2 {
}
