/*
 * Click listener for the next stage: a click hides layout3 and shows layout4 in its place.
 */
package com.dortevik.home

import android.view.View
import android.widget.LinearLayout

internal class HomeFragmentShowDialog6(
    private val layout3: LinearLayout,
    private val layout4: LinearLayout
) : View.OnClickListener {
    override fun onClick(view: View) {
        layout3.visibility = View.GONE
        layout4.visibility = View.VISIBLE
    }
}
