/*
 * Empty public class with no members, so instances differ only by type.
 */
package com.dortevik.me;

public class RefreshMyMatches {
}
