/*
 * Declares an empty package-private interface, visible only inside this package.
 */
package com.dortevik.vip_image_editor;

interface ViewTouchListener {
}
