/*
 * Empty public class, separate from RefreshMyMatches, holding no fields or behaviour.
 */
package com.dortevik.me;

public class RefreshMyMatches1 {
}
