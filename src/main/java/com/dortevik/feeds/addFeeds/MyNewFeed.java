/*
 * Declares an empty class with no fields or methods.
 */
package com.dortevik.feeds.addFeeds;

public class MyNewFeed {
}
