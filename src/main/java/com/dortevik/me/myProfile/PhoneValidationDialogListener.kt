/*
 * Receives the phone validation dialog's button click and takes no action.
 */
package com.dortevik.me.myProfile

import android.content.DialogInterface

object PhoneValidationDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
