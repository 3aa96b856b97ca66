/*
 * Receives a successful SMS listener start and takes no action.
 */
package com.dortevik.me.myProfile

import com.google.android.gms.tasks.OnSuccessListener

object SmsListenerStartSuccess : OnSuccessListener<Void?> {
    override fun onSuccess(result: Void?) {

    }
}
