/*
 * Empty class with no fields or methods; an instance carries nothing beyond its type.
 */
package com.dortevik.chat.bean;

public class OfflineFriendStatusBean {
}
