/*
 * Declares no members, so only the class itself can tell one instance's use apart from another.
 */
package com.dortevik.chat.bean;

public class RefreshAdminMessage {
}
