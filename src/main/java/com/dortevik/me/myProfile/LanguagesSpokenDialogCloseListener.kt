/*
 * Closes the languages spoken dialog when the view it is attached to is clicked.
 */
package com.dortevik.me.myProfile

import android.app.Dialog
import android.view.View

class LanguagesSpokenDialogCloseListener(private val languagesDialog: Dialog): View.OnClickListener {
    override fun onClick(view: View) {
        languagesDialog.dismiss()
    }
}
