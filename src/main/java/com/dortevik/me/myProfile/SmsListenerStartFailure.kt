/*
 * Receives a failed SMS listener start and takes no action.
 */
package com.dortevik.me.myProfile

import com.google.android.gms.tasks.OnFailureListener

object SmsListenerStartFailure : OnFailureListener {
    override fun onFailure(exception: Exception) {

    }
}
