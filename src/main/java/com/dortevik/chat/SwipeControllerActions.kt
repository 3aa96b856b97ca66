/*
 * Callback through which a swipe handler asks for the reply UI at a position.
 */
package com.dortevik.chat

interface SwipeControllerActions {
    fun showReplyUI(position: Int)
}
