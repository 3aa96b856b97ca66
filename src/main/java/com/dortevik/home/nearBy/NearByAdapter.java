/*
 * Keeps the list screen's UsersBean list by reference and binds one row per entry in
 * onBindViewHolder. ageAndPlace and firstKnown build the age / place line from the bean's fields.
 * The click listener set in each MyViewHolder reads the tapped bean again at click time and builds
 * the profile Intent from it. Changes to the list only show after the screen notifies the adapter.
 */
package com.dortevik.home.nearBy;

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
import com.dortevik.home.userDetails.UserProfileDetailActivity;
import com.dortevik.views.CustomTextView;
import com.dortevik.views.RoundRectCornerImageView;

import java.util.List;

/**
 * Binds the nearby users into nearby_home_users_item rows: picture, name with the verified mark,
 * age / place, distance, about text, photo count, rating, online dot and VIP star. A tap opens the
 * profile with the same extras as the other user lists.
 */
public class NearByAdapter extends RecyclerView.Adapter<NearByAdapter.MyViewHolder> {
    private final List<UsersBean> usersList;
    private final Context context;
    /** The viewer's own subscription flag ("1" subscribed), as the list screen hands it in. */
    private final String isSubscribed;

    public NearByAdapter(Context context, List<UsersBean> usersList, String isSubscribed) {
        this.context = context;
        this.usersList = usersList;
        this.isSubscribed = isSubscribed;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nearby_home_users_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The card's margin params are edited in place, and only the bottom margin changes. Every
        // bind sets it, so a recycled holder that last showed the final row gets its small margin
        // back.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
        // With 10 users, position 9 gets dp_50 below it and positions 0 to 8 get dp_5.
        int bottom = (int) context.getResources().getDimension(position == usersList.size() - 1 ? R.dimen.dp_50 : R.dimen.dp_5);
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottom);
        UsersBean usersBean = usersList.get(position);

        holder.name.setText(usersBean.getUserName());
        Glide.with(context).load(usersBean.getProfilePic()).into(holder.image);
        holder.aboutMe.setText(usersBean.getAboutMe());
        holder.noOfPhotos.setText(usersBean.getPhotoCount());

        String distance = usersBean.getDistance();
        // A distance is hidden when it is null, blank or "null" in any case. Unlike firstKnown,
        // "0" is still shown, with miles_away.
        if (distance == null || distance.trim().length() == 0 || distance.equalsIgnoreCase("null")) {
            holder.distance.setVisibility(View.GONE);
        } else {
            holder.distance.setVisibility(View.VISIBLE);
            // Only the exact string "1" takes the singular mile_away; "1.0" takes miles_away.
            holder.distance.setText(distance + " " + context.getString(distance.equals("1") ? R.string.mile_away : R.string.miles_away));
        }

        String rate = usersBean.getRate();
        // Any non-empty value other than "null" shows the bar. " " or "abc" fail to parse and show
        // a zero rating instead of ending the bind with an exception.
        if (rate != null && !rate.equals("") && !rate.equalsIgnoreCase("null")) {
            holder.ratingBar.setVisibility(View.VISIBLE);
            try {
                holder.ratingBar.setRating(Float.parseFloat(rate));
            } catch (NumberFormatException e) {
                holder.ratingBar.setRating(0f);
            }
        } else {
            holder.ratingBar.setVisibility(View.GONE);
        }

        holder.ageLocation.setText(ageAndPlace(usersBean));
        // "1".equals(...) keeps a null flag from throwing and hides the dot; the same holds for
        // the star and the verified mark below.
        holder.onlineStatus.setVisibility("1".equals(usersBean.isOnline()) ? View.VISIBLE : View.GONE);
        holder.isStar.setVisibility("1".equals(usersBean.isVip()) ? View.VISIBLE : View.GONE);
        holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, "1".equals(usersBean.isVerified()) ? R.mipmap.verified : 0, 0);
    }

    /** "25 / Austin": the age when known, then city, else state, else country. */
    private static String ageAndPlace(UsersBean bean) {
        // Takes the first known of city, state and country: city "", state "null" and country
        // "USA" give "USA".
        String place = firstKnown(bean.getCity(), bean.getState(), bean.getCountry());
        String age = bean.getAge();
        // The same test as firstKnown, so age "0" or "null" counts as missing.
        boolean hasAge = age != null && age.trim().length() > 0 && !age.equalsIgnoreCase("null") && !age.equals("0");
        // Age "25" and place "Austin" give "25 / Austin"; "25" with no place gives "25"; a missing
        // age gives just the place, or "" when that is missing too.
        if (hasAge && place.length() > 0) return age + " / " + place;
        return hasAge ? age : place;
    }

    private static String firstKnown(String... values) {
        for (String value : values) {
            // A value is skipped when it is null, blank, "null" in any case, or "0". The first one
            // left, in argument order, wins, and "" comes back when none qualify.
            if (value != null && value.trim().length() > 0 && !value.equalsIgnoreCase("null") && !value.equals("0")) return value;
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return usersList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;
        private final CustomTextView name, ageLocation, distance, aboutMe, noOfPhotos;
        private final RoundRectCornerImageView image;
        private final ImageView onlineStatus, isStar;
        private final RatingBar ratingBar;

        MyViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.cardView);
            name = view.findViewById(R.id.name);
            ageLocation = view.findViewById(R.id.ageLocation);
            image = view.findViewById(R.id.image);
            onlineStatus = view.findViewById(R.id.online_status);
            isStar = view.findViewById(R.id.is_star);
            distance = view.findViewById(R.id.distance);
            aboutMe = view.findViewById(R.id.aboutMe);
            noOfPhotos = view.findViewById(R.id.noOfPhotos);
            ratingBar = view.findViewById(R.id.rating_bar);

            // The listener is set once per holder when it is created; the row it acts on is looked
            // up only when the card is tapped.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // The holder has no position while its row is being removed, so such a tap is
                    // ignored rather than reading a wrong or missing index.
                    if (pos == RecyclerView.NO_POSITION) return;
                    UsersBean user = usersList.get(pos);
                    // The profile screen is started from the adapter's context with the same extra
                    // keys as the other user lists; null fields are passed on as they are.
                    context.startActivity(new Intent(context, UserProfileDetailActivity.class)
                            .putExtra("id", user.getId())
                            .putExtra("userName", user.getUserName())
                            .putExtra("profileImage", user.getProfilePic())
                            .putExtra("age", user.getAge())
                            .putExtra("aboutMe", user.getAboutMe())
                            .putExtra("distance", user.getDistance()));
                }
            });
        }
    }
}
