/*
 * Declares an empty type with no fields or methods.
 */
package com.dortevik.feeds.feedDetails;

public class RefreshComment {
}
