/*
 * Dismisses the resend verification code dialog when its button is clicked.
 */
package com.dortevik.me.myProfile

import android.content.DialogInterface

object ResendVerificationCodeListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
