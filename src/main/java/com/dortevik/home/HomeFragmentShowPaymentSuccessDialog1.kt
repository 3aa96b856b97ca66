/*
 * Click listener that closes the given addToHeaderDialog on any click, ignoring the clicked view.
 */
package com.dortevik.home

import android.app.Dialog
import android.view.View

internal class HomeFragmentShowPaymentSuccessDialog1(private val addToHeaderDialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        addToHeaderDialog.dismiss()
    }
}
