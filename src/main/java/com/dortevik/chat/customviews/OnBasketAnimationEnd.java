/*
 * Callback with no arguments, run when a basket animation finishes.
 */
package com.dortevik.chat.customviews;

public interface OnBasketAnimationEnd {
    public void onAnimationEnd();
}
