/*
 * Closes the hobbies dialog when the view it is attached to is clicked.
 */
package com.dortevik.me.myProfile

import android.app.Dialog
import android.view.View

class HobbiesDialogCloseListener(private val hobbiesDialog: Dialog): View.OnClickListener {
    override fun onClick(view: View) {
        hobbiesDialog.dismiss()
    }
}
