/*
 * Fills each newbie_users_item card from the NewbieUsersBean at its position and opens the profile
 * screen when a card is tapped. The adapter keeps the caller's list itself rather than a copy, and
 * it never notifies on its own, so whoever changes that list must also call the notify methods.
 * Every bind sets or clears each view, so a recycled card never shows the previous row's badge,
 * distance or joined date. The click handler reads the row only at tap time, so it always sees the
 * current contents of the list.
 */
package com.dortevik.home.newbie;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.home.nearBy.SwipeCardAdapterKt;
import com.dortevik.home.userDetails.UserProfileDetailActivity;
import com.dortevik.views.CustomTextView;
import com.dortevik.views.RoundRectCornerImageView;

import java.util.List;

/**
 * Binds the newbie rows (newbie_users_item) as NewbieFragment fills NewbieUsersBean: lastSeen holds
 * the user's join_date_status ("1" shows the joined date), distance the joined date and mileWay the
 * distance. A tap opens the profile screen.
 */
public class NewbieUsersAdapter extends RecyclerView.Adapter<NewbieUsersAdapter.MyViewHolder> {
    /**
     * Shared with the caller; getItemCount and the click handler both read from it directly.
     */
    private List<NewbieUsersBean> usersList;
    private Context context;

    public NewbieUsersAdapter(Context context, List<NewbieUsersBean> usersList) {
        this.context = context;
        this.usersList = usersList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.newbie_users_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        NewbieUsersBean usersBean = usersList.get(position);
        holder.name.setText(usersBean.getUserName());
        // A resource id of 0 removes the drawable, so unverified rows drop a badge left over from
        // a recycled card.
        holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, "1".equals(usersBean.isVerified()) ? R.mipmap.verified : 0, 0);
        Glide.with(context).load(usersBean.getProfilePic()).into(holder.image);
        holder.isStar.setVisibility("1".equals(usersBean.isVip()) ? View.VISIBLE : View.GONE);
        holder.ageLocation.setText(SwipeCardAdapterKt.ageAndPlace(usersBean.getAge(), usersBean.getCity(), usersBean.getState(), usersBean.getCountry()));
        String miles = usersBean.getMileWay();
        // A null or empty distance hides the view, but the text on the next line is still set. For
        // that case it reads "null miles away" or " miles away" while hidden.
        holder.distance.setVisibility(miles == null || miles.isEmpty() ? View.GONE : View.VISIBLE);
        // "0" and "1" take the singular string, and any other value takes the plural. For example,
        // "1" becomes "1 " followed by mile_away, and "12" becomes "12 " followed by miles_away.
        holder.distance.setText(miles + " " + context.getString("1".equals(miles) || "0".equals(miles) ? R.string.mile_away : R.string.miles_away));
        // The date shows only when the status flag is "1" and the SwipeCardAdapterKt helper
        // accepts the date held in the distance field.
        boolean joined = "1".equals(usersBean.getLastSeen()) && SwipeCardAdapterKt.isKnown(usersBean.getDistance());
        holder.recentDate.setVisibility(joined ? View.VISIBLE : View.GONE);
        // The text is set even when the view is hidden, so showing the view later needs no rebind.
        holder.recentDate.setText(context.getString(R.string.joined_date) + " " + usersBean.getDistance());
        holder.aboutMe.setText(usersBean.getAboutMe());
        holder.noOfPhotos.setText(usersBean.getPhotoCount());
        // The rating and the unread count are not used in this list, so they are hidden on every
        // bind.
        holder.ratingBar.setVisibility(View.GONE);
        holder.unReadMessageCount.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return usersList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView name, ageLocation, distance, aboutMe, noOfPhotos, unReadMessageCount, recentDate;
        private RoundRectCornerImageView image;
        private ImageView isStar;
        private RatingBar ratingBar;

        MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            ageLocation = view.findViewById(R.id.ageLocation);
            image = view.findViewById(R.id.image);
            isStar = view.findViewById(R.id.is_star);
            distance = view.findViewById(R.id.distance);
            recentDate = view.findViewById(R.id.recent_date);
            aboutMe = view.findViewById(R.id.aboutMe);
            noOfPhotos = view.findViewById(R.id.noOfPhotos);
            unReadMessageCount = view.findViewById(R.id.unReadMessageCount);
            ratingBar = view.findViewById(R.id.rating_bar);
            ((CardView) view.findViewById(R.id.cardView)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at click time. It is NO_POSITION while the row is
                    // being removed or before layout, and the tap is then ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    NewbieUsersBean user = usersList.get(position);
                    // The profile screen gets the mileWay value under the "distance" key, which is
                    // the same value the card shows.
                    context.startActivity(new Intent(context, UserProfileDetailActivity.class).putExtra("id", user.getId())
                            .putExtra("userName", user.getUserName()).putExtra("profileImage", user.getProfilePic())
                            .putExtra("age", user.getAge()).putExtra("aboutMe", user.getAboutMe()).putExtra("distance", user.getMileWay()));
                }
            });
        }
    }
}
