/*
 * Declares an empty public class with no declared members.
 */
package com.dortevik.notification;

public class RefreshNotifications {
}
