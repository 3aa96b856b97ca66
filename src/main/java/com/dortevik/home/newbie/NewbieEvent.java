package com.dortevik.home.newbie;

/** Sticky event: the newbie filter changed; the newbie list reloads with it. */
public class NewbieEvent {
}
