/*
 * Has neither state nor behaviour, so creating an instance carries only its type.
 */
package com.dortevik.chat.bean;

public class RefreshHomeUnReadMessageCount {
}
