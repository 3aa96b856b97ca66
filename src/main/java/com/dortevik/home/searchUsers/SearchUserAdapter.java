/*
 * Shows UsersBean search results as cards inflated from R.layout.nearby_home_users_item, with the
 * same inflate, bind and click flow as the recent-users list. Binding fills the name, picture,
 * about text, photo count, distance text, age/location line and verified icon. It hides the rating
 * bar, online-status icon and star on every row, and there is no unread badge. Tapping a card
 * opens UserProfileDetailActivity with the row's fields as extras.
 */
package com.dortevik.home.searchUsers;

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
import com.dortevik.home.nearBy.UsersBean;
import com.dortevik.home.userDetails.UserProfileDetailActivity;
import com.dortevik.views.CustomTextView;
import com.dortevik.views.RoundRectCornerImageView;

import java.util.List;

public class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.MyViewHolder> {
    /**
     * Stored by reference, so later changes to the caller's list are seen by getItemCount and the
     * click listener.
     */
    private List<UsersBean> usersList;
    private Context context;

    public SearchUserAdapter(Context context, List<UsersBean> usersList) {
        this.context = context;
        this.usersList = usersList;
    }

    @Override
    public SearchUserAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nearby_home_users_item, parent, false);
        return new SearchUserAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SearchUserAdapter.MyViewHolder holder, int position) {
        // The last card gets a dp_50 bottom margin and the others get dp_5. Both are set because
        // recycled holders keep their old layout params.
        if (position == usersList.size() - 1) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int) context.getResources().getDimension(R.dimen.dp_50)); //substitute parameters for left, top, right, bottom
        }else{
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int) context.getResources().getDimension(R.dimen.dp_5)); //substitute parameters for left, top, right, bottom
        }
        UsersBean usersBean = usersList.get(position);

        // The layout's rating bar is hidden for every search row.
        holder.ratingBar.setVisibility(View.GONE);


        holder.name.setText(usersBean.getUserName());
        Glide.with(context).load(usersBean.getProfilePic()).into(holder.image);
        holder.aboutMe.setText(usersBean.getAboutMe());

        String strDistance = usersBean.getDistance();

        // Null, blank or the literal text "null" becomes "0".
        if (strDistance == null || strDistance.trim().length() == 0 || strDistance.equalsIgnoreCase("null")) {
            strDistance = "0";
        } else {
            strDistance = usersBean.getDistance();
        }
        // Only "1" uses the singular mile_away string. "0" reads as plural here, e.g. "0 " plus
        // miles_away.
        if (strDistance.equals("1")) {
            holder.distance.setText(strDistance + " " + context.getString(R.string.mile_away));
        } else {
            holder.distance.setText(strDistance + " " + context.getString(R.string.miles_away));
        }
        holder.noOfPhotos.setText(usersBean.getPhotoCount());


        String strAge = usersBean.getAge();
        String strCity = usersBean.getCity();
        String strState = usersBean.getState();
        String strCountry = usersBean.getCountry();


        // Age counts as missing when it is null, blank, "null" or "0". Unlike the recent-users
        // list, the second test is on city, not state. State and country are compared with equals,
        // so they must not be null. For example, age "30", city "0" and state "Ohio" give "30 /
        // Ohio". Age missing with city "Austin" gives "Austin".
        if (strAge == null || strAge.trim().length() == 0 || strAge.equalsIgnoreCase("null") || strAge.equalsIgnoreCase("0")) {
            if (strCity == null || strCity.trim().length() == 0 || strCity.equalsIgnoreCase("null") || strCity.equals("0")) {
                if (!strState.equals("")) {
                    holder.ageLocation.setText(strState);
                } else {
                    holder.ageLocation.setText(strCountry);
                }
            } else {
                // City already passed the blank check above, so this branch always shows the city.
                if (!strCity.equals("")) {
                    holder.ageLocation.setText(strCity);
                } else if (!strState.equals("")) {
                    holder.ageLocation.setText(strState);
                } else {
                    holder.ageLocation.setText(strCountry);
                }
            }
        } else {
            if (strCity == null || strCity.trim().length() == 0 || strCity.equalsIgnoreCase("null") || strCity.equalsIgnoreCase("0")) {
                if (!strState.equals("")) {
                    holder.ageLocation.setText(strAge + " / " + strState);
                } else {
                    holder.ageLocation.setText(strAge + " / " + strCountry);
                }
            } else {
                if (!strCity.equals("")) {
                    holder.ageLocation.setText(strAge + " / " + strCity);
                } else if (!strState.equals("")) {
                    holder.ageLocation.setText(strAge + " / " + strState);
                } else {
                    holder.ageLocation.setText(strAge + " / " + strCountry);
                }
            }
        }


        // Both icons are hidden on every bind, so no search row shows online status or a star.
        holder.onlineStatus.setVisibility(View.GONE);
        holder.isStar.setVisibility(View.GONE);
        if (usersBean.isVerified().equals("1")) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.verified, 0);
        } else {
            // Clears a verified icon left by an earlier row on this recycled holder.
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public int getItemCount() {
        return usersList.size();
    }

    /**
     * Looks up the card's child views once per inflated layout.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private CustomTextView name, ageLocation, distance, aboutMe, noOfPhotos;
        private RoundRectCornerImageView image;
        private ImageView onlineStatus, isStar;
        private RatingBar ratingBar;

        MyViewHolder(View view) {
            super(view);

            cardView = (CardView) view.findViewById(R.id.cardView);
            name = (CustomTextView) view.findViewById(R.id.name);
            ageLocation = (CustomTextView) view.findViewById(R.id.ageLocation);
            image = (RoundRectCornerImageView) view.findViewById(R.id.image);
            onlineStatus = (ImageView) view.findViewById(R.id.online_status);
            isStar = (ImageView) view.findViewById(R.id.is_star);
            distance = (CustomTextView) view.findViewById(R.id.distance);
            // Distance is hidden once here, and binding sets its text but not its visibility.
            distance.setVisibility(View.GONE);
            aboutMe = (CustomTextView) view.findViewById(R.id.aboutMe);
            noOfPhotos = (CustomTextView) view.findViewById(R.id.noOfPhotos);
            ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the profile intent from the row at getAdapterPosition, with the same
                    // extras keys as the recent-users list: id, userName, profileImage, age,
                    // aboutMe and distance.
                    context.startActivity(new Intent(context, UserProfileDetailActivity.class).
                            putExtra("id", usersList.get(getAdapterPosition()).getId()).
                            putExtra("userName", usersList.get(getAdapterPosition()).getUserName()).
                            putExtra("profileImage", usersList.get(getAdapterPosition()).getProfilePic()).
                            putExtra("age", usersList.get(getAdapterPosition()).getAge()).
                            putExtra("aboutMe", usersList.get(getAdapterPosition()).getAboutMe()).
                            putExtra("distance", usersList.get(getAdapterPosition()).getDistance()));
                }
            });
        }

    }
}
