/*
 * Click listener for one step of a staged layout: a click hides layout2 and shows layout3.
 */
package com.dortevik.home

import android.view.View
import android.widget.LinearLayout

internal class HomeFragmentShowDialog5(
    private val layout2: LinearLayout,
    private val layout3: LinearLayout
) : View.OnClickListener {
    override fun onClick(view: View) {
        layout2.visibility = View.GONE
        layout3.visibility = View.VISIBLE
    }
}
