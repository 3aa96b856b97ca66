/*
 * Volley success callback for place suggestions. It appends each result's description to the
 * activity's name list, then builds a new black-text list adapter over that list and attaches it
 * to the autocomplete field. Any exception, such as a missing field, is printed and stops the
 * remaining steps.
 */
package com.dortevik.home.maps

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.android.volley.Response
import org.json.JSONObject

@Suppress("UNCHECKED_CAST")
internal class NamesResponseListener<T>(private val activity: MapsActivity) : Response.Listener<JSONObject> {

    override fun onResponse(response: JSONObject) {
        try {
            val result = response.getJSONArray(activity.TAG_RESULT)
            // Names are appended rather than replaced, so suggestions from earlier responses stay
            // in the list.
            for (i in 0 until result.length()) {
                val place = result.getJSONObject(i)
                val name = place.getString("description")
                activity.names?.add(name)
            }
            // A fresh adapter is created on every response, replacing the one set before.
            activity.adapter = object : ArrayAdapter<String>(activity.applicationContext, android.R.layout.simple_list_item_1, activity.names) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    val view = super.getView(position, convertView, parent!!)
                    val text = view.findViewById<View>(android.R.id.text1) as TextView
                    // The text colour is set to black on every row, whatever the theme would give.
                    text.setTextColor(Color.BLACK)
                    return view
                }
            }
            activity.geoAutocomplete?.setAdapter(activity.adapter)
            activity.adapter?.notifyDataSetChanged()
        } catch (e: Exception) {

            e.printStackTrace()
        }
    }
}
