/*
 * Binds MyMatchesBean rows by position from the list passed in, which is kept by reference. Each
 * MatchHolder wires three tap targets once: the card, the chat button and the block button. At
 * click time each one resolves the row's current position and calls the matching OnChatAction
 * method. Taps do nothing until setOnChatActionListener has stored a listener.
 */
package com.dortevik.home.myMatches

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dortevik.R
import com.dortevik.views.CustomTextView
import com.dortevik.views.RoundRectCornerImageView

/**
 * Rows of the "My matches" tab: picture, name (verified mark), age / place, online dot and VIP
 * star, with a chat and a block button. Taps go to the OnChatAction listener by position.
 */
class MyMatchesAdapter(private val context: Context?, private val list: ArrayList<MyMatchesBean>) :
        RecyclerView.Adapter<MyMatchesAdapter.MatchHolder>() {

    interface OnChatAction {
        fun onFriendBlocked(position: Int)
        fun onCardClicked(position: Int)
        fun onChatClicked(position: Int)
    }

    private var listener: OnChatAction? = null

    fun setOnChatActionListener(listener: OnChatAction) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchHolder {
        return MatchHolder(LayoutInflater.from(parent.context).inflate(R.layout.my_matches_item, parent, false))
    }

    override fun onBindViewHolder(holder: MatchHolder, position: Int) {
        val match = list[position]
        // A value counts as missing when it is null, blank, "null" in any case, or "0".
        fun known(s: String?) = s != null && s.isNotBlank() && !s.equals("null", true) && s != "0"
        holder.name.text = match.userName ?: ""
        // Passing 0 for the end drawable clears a verified mark left on a recycled holder.
        holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (match.isVerified == "1") R.mipmap.verified else 0, 0)
        // The place is the first known of location, state and country: location "0", state "Texas"
        // and country "USA" give "Texas", and none known gives "".
        val place = listOf(match.location, match.state, match.country).firstOrNull { known(it) } ?: ""
        // Age "25" with place "Texas" gives "25 / Texas"; age "0" with that place gives "Texas";
        // "25" alone gives "25"; with neither, the text is empty.
        holder.ageLocation.text = if (known(match.age) && place.isNotEmpty()) "${match.age} / $place" else if (known(match.age)) match.age else place
        holder.online.visibility = if (match.isOnline == "1") View.VISIBLE else View.GONE
        holder.star.visibility = if (match.isVip == "1") View.VISIBLE else View.GONE
        // The picture is only requested when a context was passed in.
        context?.let { Glide.with(it).load(match.profilePic).into(holder.image) }
    }

    override fun getItemCount(): Int = list.size

    inner class MatchHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: RoundRectCornerImageView = view.findViewById(R.id.matchImage)
        val name: CustomTextView = view.findViewById(R.id.matchName)
        val ageLocation: CustomTextView = view.findViewById(R.id.matchAgeLocation)
        val online: ImageView = view.findViewById(R.id.matchOnline)
        val star: ImageView = view.findViewById(R.id.matchStar)

        init {
            view.setOnClickListener { position()?.let { listener?.onCardClicked(it) } }
            view.findViewById<View>(R.id.matchChat).setOnClickListener { position()?.let { listener?.onChatClicked(it) } }
            view.findViewById<View>(R.id.matchBlock).setOnClickListener { position()?.let { listener?.onFriendBlocked(it) } }
        }

        /**
         * Returns null while the row has no adapter position, so a tap on a row being removed
         * reaches no listener.
         */
        private fun position(): Int? = adapterPosition.takeIf { it != RecyclerView.NO_POSITION }
    }
}
