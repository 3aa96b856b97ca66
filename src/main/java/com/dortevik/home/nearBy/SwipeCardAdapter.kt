package com.dortevik.home.nearBy

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dortevik.R
import com.dortevik.views.CustomTextView

/**
 * The nearby tab's swipe cards: one card per user with picture, name, age / place, distance and
 * about text. The card stack pages through the items; the fragment adds, removes and reads them.
 */
class SwipeCardAdapter(context: Context) : ArrayAdapter<UsersBean>(context, 0) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.user_swipe_card, parent, false)
        val user = getItem(position) ?: return view
        bindSwipeCard(view, user.userName, user.profilePic, user.age, user.city, user.state, user.country, user.distance, user.aboutMe, user.isOnline)
        return view
    }
}

/** Fills a user_swipe_card view; shared by the card adapters of the three people tabs. */
fun bindSwipeCard(view: View, name: String?, picture: String?, age: String?, city: String?, state: String?, country: String?,
                  distance: String?, aboutMe: String?, isOnline: String?) {
    val context = view.context
    view.findViewById<CustomTextView>(R.id.cardName).text = name ?: ""
    view.findViewById<CustomTextView>(R.id.cardAgeLocation).text = ageAndPlace(age, city, state, country)
    val distanceView = view.findViewById<CustomTextView>(R.id.cardDistance)
    if (distance != null && distance.isNotBlank() && !distance.equals("null", true)) {
        distanceView.visibility = View.VISIBLE
        distanceView.text = distance + " " + context.getString(if (distance == "1") R.string.mile_away else R.string.miles_away)
    } else {
        distanceView.visibility = View.GONE
    }
    view.findViewById<CustomTextView>(R.id.cardAboutMe).text = aboutMe ?: ""
    view.findViewById<ImageView>(R.id.cardOnline).visibility = if (isOnline == "1") View.VISIBLE else View.GONE
    Glide.with(context.applicationContext).load(picture).into(view.findViewById<ImageView>(R.id.cardImage))
}

/** A user field the server filled: not blank, "null" or "0". */
fun isKnown(s: String?) = s != null && s.isNotBlank() && !s.equals("null", true) && s != "0"

/** "age / place" of a user row or card, the place being the first known of city, state and country; either part may be missing. */
fun ageAndPlace(age: String?, city: String?, state: String?, country: String?): String {
    val place = listOf(city, state, country).firstOrNull { isKnown(it) } ?: ""
    return if (isKnown(age) && place.isNotEmpty()) "$age / $place" else if (isKnown(age)) age!! else place
}
