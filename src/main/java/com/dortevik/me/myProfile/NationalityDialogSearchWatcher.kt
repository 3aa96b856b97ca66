/*
 * Filters the nationality list while the user types in the dialog's search box, passing each new
 * text to the adapter's getFilteredList.
 */
package com.dortevik.me.myProfile

import android.text.Editable
import android.text.TextWatcher

import com.dortevik.logInSignUp.NationalityAdapter

class NationalityDialogSearchWatcher(private val adapter: NationalityAdapter) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Filtering runs on every change, so each keystroke re-filters against the full current
        // query.
        adapter.getFilteredList(s)
    }

    override fun afterTextChanged(s: Editable?) {

    }
}
