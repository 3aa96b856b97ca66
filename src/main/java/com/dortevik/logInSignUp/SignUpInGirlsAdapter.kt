/*
 * Binds each UsersBean of the given list to one row of item_sign_in_sign_up_user.
 * onCreateViewHolder inflates a row and its ViewHolder looks up the five child views once, so
 * onBindViewHolder only fills them from the item at that position. The adapter only reads the
 * list, so the rows follow its order and size.
 */
package com.dortevik.logInSignUp

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dortevik.R
import com.dortevik.home.nearBy.UsersBean
import com.dortevik.views.CustomTextView
import com.dortevik.views.RoundRectCornerImageView

/**
 * Rows of the landing screen: the verified users that users/getHomeUserList returns, with photo,
 * name and age, place, online dot and verified badge.
 */
class SignUpInGirlsAdapter(private val activity: Activity?, private val list: ArrayList<UsersBean>) :
        RecyclerView.Adapter<SignUpInGirlsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sign_in_sign_up_user, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = list[position]
        // With a null or empty age only the name is shown; with age "24" the text becomes
        // "userName, 24".
        holder.name.text = if (user.age.isNullOrEmpty()) user.userName else "${user.userName}, ${user.age}"
        // Null and blank parts are dropped before joining, so a city and a country with no state
        // give "city, country" with no doubled comma, and all three blank give empty text.
        holder.place.text = listOf(user.city, user.state, user.country)
                .filter { !it.isNullOrBlank() }.joinToString(", ")
        // The flags are strings, and only exactly "1" shows the dot or badge; any other value,
        // null included, hides it, so a recycled row never keeps the previous user's state.
        holder.online.visibility = if (user.isOnline == "1") View.VISIBLE else View.GONE
        holder.verified.visibility = if (user.isVerified == "1") View.VISIBLE else View.GONE
        // The picture is loaded only while there is an activity that is not finishing; otherwise
        // the image load for this row is skipped.
        if (activity != null && !activity.isFinishing) {
            Glide.with(activity).load(user.profilePic).placeholder(R.drawable.login_user_placeholder).into(holder.image)
        }
    }

    /**
     * Views are looked up once per holder here, not on every bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: RoundRectCornerImageView = view.findViewById(R.id.userImage)
        val name: CustomTextView = view.findViewById(R.id.userName)
        val place: CustomTextView = view.findViewById(R.id.userPlace)
        val online: View = view.findViewById(R.id.onlineDot)
        val verified: ImageView = view.findViewById(R.id.verifiedBadge)
    }
}
