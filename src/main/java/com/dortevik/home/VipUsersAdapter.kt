/*
 * Binds each UsersBean of the list it was given, read by position on every bind, into a
 * vip_users_item cell held by VipHolder. Each holder looks up its views once. Its tap reports the
 * row's current position to the single listener that setClickListener stores. The list is kept by
 * reference, so the strip only shows a change after the owner notifies the adapter.
 */
package com.dortevik.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dortevik.R
import com.dortevik.home.nearBy.UsersBean
import com.dortevik.views.CustomTextView
import de.hdodenhof.circleimageview.CircleImageView

/**
 * The horizontal VIP strip of the home tab: one round picture and first name per VIP user, with
 * the online dot; a tap hands the position to the listener. With showDistance each cell also
 * shows how far the user is.
 */
class VipUsersAdapter(private val context: Context?, private val users: ArrayList<UsersBean>, private val showDistance: Boolean) :
        RecyclerView.Adapter<VipUsersAdapter.VipHolder>() {

    interface OnActionVipListener {
        fun onVipClick(pos: Int)
    }

    private var listener: OnActionVipListener? = null

    fun setClickListener(listener: OnActionVipListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipHolder {
        return VipHolder(LayoutInflater.from(parent.context).inflate(R.layout.vip_users_item, parent, false))
    }

    override fun onBindViewHolder(holder: VipHolder, position: Int) {
        val user = users[position]
        // Only the text before the first space is shown: "Anna Maria Lee" gives "Anna", a leading
        // space gives an empty name, and a null name gives "".
        holder.name.text = user.userName?.split(" ")?.firstOrNull() ?: ""
        context?.let { Glide.with(it).load(user.profilePic).into(holder.image) }
        holder.online.visibility = if (user.isOnline == "1") View.VISIBLE else View.GONE
        // Distance needs showDistance, a non-empty value and a context; "1" exactly takes
        // mile_away, while "1.0" or "3" take miles_away.
        if (showDistance && !user.distance.isNullOrEmpty() && context != null) {
            holder.distance.visibility = View.VISIBLE
            holder.distance.text = user.distance + " " + context.getString(if (user.distance == "1") R.string.mile_away else R.string.miles_away)
        } else {
            // Reset on every other bind because recycled holders may still show an earlier user's
            // distance.
            holder.distance.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int = users.size

    inner class VipHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: CircleImageView = view.findViewById(R.id.vipImage)
        val online: ImageView = view.findViewById(R.id.vipOnline)
        val name: CustomTextView = view.findViewById(R.id.vipName)
        val distance: CustomTextView = view.findViewById(R.id.vipDistance)

        init {
            view.setOnClickListener {
                // The position is read at click time, so moves and inserts are followed;
                // NO_POSITION and taps made before setClickListener are dropped.
                if (adapterPosition != RecyclerView.NO_POSITION) listener?.onVipClick(adapterPosition)
            }
        }
    }
}
