package com.dortevik.home.onlineUsers;

/** Sticky event: the online filter changed; the online list reloads with it. */
public class OnlineEvent {
}
