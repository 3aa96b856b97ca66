/*
 * Closes the height picker dialog when its button is clicked.
 */
package com.dortevik.me.myProfile

import android.content.DialogInterface

object HeightPickerDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
