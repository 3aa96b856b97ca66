/*
 * Dismisses the nationality and name edit alert when its button is clicked.
 */
package com.dortevik.me.myProfile

import android.content.DialogInterface

object NationalityAndNameEditAlertListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
