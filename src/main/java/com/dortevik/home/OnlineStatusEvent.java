package com.dortevik.home;

/** Sticky event: the stored online status changed elsewhere; the home switch re-reads it. */
public class OnlineStatusEvent {
}
