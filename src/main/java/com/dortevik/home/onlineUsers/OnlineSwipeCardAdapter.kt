package com.dortevik.home.onlineUsers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.dortevik.R
import com.dortevik.home.nearBy.bindSwipeCard
import com.dortevik.home.newbie.NewbieUsersBean

/** The online tab's swipe cards (same card as the nearby tab, for NewbieUsersBean rows; newbie rows keep the distance in mileWay). */
open class OnlineSwipeCardAdapter(context: Context) : ArrayAdapter<NewbieUsersBean>(context, 0) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.user_swipe_card, parent, false)
        val user = getItem(position) ?: return view
        bindSwipeCard(view, user.userName, user.profilePic, user.age, user.city, user.state, user.country, user.mileWay ?: user.distance, user.aboutMe, user.isOnline)
        return view
    }
}
