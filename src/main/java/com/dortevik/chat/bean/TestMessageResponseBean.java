/*
 * Empty type; every instance is identical and holds no response data.
 */
package com.dortevik.chat.bean;

public class TestMessageResponseBean {
}
