/*
 * Click listener for a later stage: a click hides layout4 and makes layout5 visible instead.
 */
package com.dortevik.home

import android.view.View
import android.widget.LinearLayout

internal class HomeFragmentShowDialog7(
    private val layout4: LinearLayout,
    private val layout5: LinearLayout
) : View.OnClickListener {
    override fun onClick(view: View) {
        layout4.visibility = View.GONE
        layout5.visibility = View.VISIBLE
    }
}
