/*
 * Shows a list of NewbieUsersBean records as cards in a RecyclerView, inflated from
 * R.layout.newbie_users_item. onCreateViewHolder inflates a card, and MyViewHolder looks up its
 * child views once and adds the click listener. onBindViewHolder then fills those views from the
 * record at the position: a rating, a reworded recent-activity time, distance text, an
 * age/location line, VIP and verified badges, and an unread-message badge. The unread count comes
 * from the shared map ConversationSingleton.mConversationUnReadMessageCount. Tapping a card opens
 * UserProfileDetailActivity with the user's fields as extras.
 */
package com.dortevik.home.onlineUsers;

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
import com.dortevik.chat.ConversationSingleton;
import com.dortevik.home.newbie.NewbieUsersBean;
import com.dortevik.home.userDetails.UserProfileDetailActivity;
import com.dortevik.utils.AppUtils;
import com.dortevik.views.CustomTextView;
import com.dortevik.views.RoundRectCornerImageView;

import java.util.List;

public class RecentUsersAdapter extends RecyclerView.Adapter<RecentUsersAdapter.MyViewHolder> {
    /**
     * Stored by reference, so getItemCount, binding and the click listener all read the caller's
     * list as it is at that moment.
     */
    private List<NewbieUsersBean> usersList;
    private Context context;

    public RecentUsersAdapter(Context context, List<NewbieUsersBean> usersList) {
        this.context = context;
        this.usersList = usersList;
    }

    @Override
    public RecentUsersAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newbie_users_item, parent, false);
        return new RecentUsersAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecentUsersAdapter.MyViewHolder holder, int position) {
        // Both branches set the bottom margin because holders are recycled. A card that was last
        // (dp_50) and is reused for a middle row would otherwise keep the large gap.
        if (position == usersList.size() - 1) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int) context.getResources().getDimension(R.dimen.dp_50)); //substitute parameters for left, top, right, bottom
        }else{
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int) context.getResources().getDimension(R.dimen.dp_5)); //substitute parameters for left, top, right, bottom
        }
        NewbieUsersBean usersBean = usersList.get(position);

        // Set on every bind, since the holder may come from any earlier row.
        holder.ratingBar.setVisibility(View.VISIBLE);

        // The rate must be either empty or a decimal string for Float.parseFloat. For example,
        // "3.5" gives three and a half stars and "" gives zero.
        if(!usersBean.getRate().equals("")){
            holder.ratingBar.setRating(Float.parseFloat(usersBean.getRate()));
        } else {
            holder.ratingBar.setRating(0f);
        }

        holder.recentDate.setVisibility(View.VISIBLE);
        // Turns the several meridiem spellings into "AM"/"PM" and then strips every remaining dot.
        // The spaced forms are replaced before dots are removed, because otherwise "a. m." would
        // become "a m" and match nothing. For example, "3:05 p. m." becomes "3:05 PM".
        String recentDateTime = new AppUtils().getFormattedDateFeedTime(usersBean.getRecentDate()).replace("a. m.", "AM").
                replace("p. m.", "PM").replace("am", "AM").
                replace("pm", "PM").replace("a.m.", "AM").
                replace("p.m.", "PM").replace(".", "");
        // Upper-cases the first character before title-casing. substring(0, 1) needs the formatted
        // string to be non-empty.
        recentDateTime = recentDateTime.substring(0, 1).toUpperCase() + recentDateTime.substring(1);
        holder.recentDate.setText(new AppUtils().toTitleCase(recentDateTime));


        holder.name.setText(usersBean.getUserName());
        Glide.with(context).load(usersBean.getProfilePic()).into(holder.image);
        holder.aboutMe.setText(usersBean.getAboutMe());
        String strDistance = usersBean.getDistance();
        // Only an exact empty string hides the distance. A null or "null" value keeps the view
        // visible and is shown as "0" below.
        if ("".equals(strDistance)) {
            holder.distance.setVisibility(View.GONE);
        }else{
            holder.distance.setVisibility(View.VISIBLE);
        }
        // Null, blank and the literal text "null" all count as no distance and become "0".
        if (strDistance == null || strDistance.trim().length() == 0 || strDistance.equalsIgnoreCase("null")) {
            strDistance = "0";
        } else {
            strDistance = usersBean.getDistance();
        }
        // Both "0" and "1" take the singular mile_away string; any other value, such as "2", takes
        // miles_away.
        if (strDistance.equals("1") || strDistance.equals("0")) {
            holder.distance.setText(strDistance + " " + context.getString(R.string.mile_away));
        } else {
            holder.distance.setText(strDistance + " " + context.getString(R.string.miles_away));
        }
        holder.noOfPhotos.setText(usersBean.getPhotoCount());


        String strAge = usersBean.getAge();
        String strCity = usersBean.getCity();
        String strState = usersBean.getState();
        String strCountry = usersBean.getCountry();


        // Age counts as missing when it is null, blank, "null" or "0", and state is tested the
        // same way. City and country are compared with equals, so they must not be null. For
        // example, age "25", state "Texas" and city "" give "25 / Texas". Age "25" with a missing
        // state and city "" falls through to the country, giving "25 / " plus the country, or just
        // "25" when the country is empty.
        if (strAge == null || strAge.trim().length() == 0 || strAge.equalsIgnoreCase("null") || strAge.equalsIgnoreCase("0")) {
            if (strState == null || strState.trim().length() == 0 || strState.equalsIgnoreCase("null") || strState.equals("0")) {
                if (!strCity.equals("")) {
                    holder.ageLocation.setText(strCity);
                } else {
                    holder.ageLocation.setText(strCountry);
                }
            } else {
                if (!strCity.equals("")) {
                    holder.ageLocation.setText(strCity);
                } else if (!strState.equals("")) {
                    holder.ageLocation.setText(strState);
                } else {
                    if (strCountry.equals("")) {
                        holder.ageLocation.setText(strAge);
                    } else {
                        holder.ageLocation.setText(strAge + " / " + strCountry);
                    }
                }
            }
        } else {
            if (strState == null || strState.trim().length() == 0 || strState.equalsIgnoreCase("null") || strState.equalsIgnoreCase("0")) {
                if (!strCity.equals("")) {
                    holder.ageLocation.setText(strAge + " / " + strCity);
                } else if (strState != null && strState.trim().length() > 0 && !strState.equalsIgnoreCase("null") && !strState.equalsIgnoreCase("0")) {
                    holder.ageLocation.setText(strAge + " / " + strState);
                } else {
                    if (strCountry.equals("")) {
                        holder.ageLocation.setText(strAge);
                    } else {
                        holder.ageLocation.setText(strAge + " / " + strCountry);
                    }
                }
            } else {
                if (!strCity.equals("")) {
                    holder.ageLocation.setText(strAge + " / " + strCity);
                } else if (!strState.equals("")) {
                    holder.ageLocation.setText(strAge + " / " + strState);
                } else {
                    if (strCountry.equals("")) {
                        holder.ageLocation.setText(strAge);
                    } else {
                        holder.ageLocation.setText(strAge + " / " + strCountry);
                    }
                }
            }
        }
        // VIP and verified flags are strings, and only "1" switches them on.
        if (usersBean.isVip().equals("1")) {
            holder.isStar.setVisibility(View.VISIBLE);
        } else {
            holder.isStar.setVisibility(View.GONE);
        }
        if (usersBean.isVerified().equals("1")) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.verified, 0);
        } else {
            // Clears any verified icon left on a recycled holder.
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }


        String userId = usersBean.getId();
        // Looks the user up by id in the shared unread map. The number is shown only for a count
        // above zero; a zero count or no entry hides the badge.
        if (ConversationSingleton.mConversationUnReadMessageCount.containsKey(userId)) {
            int count = ConversationSingleton.mConversationUnReadMessageCount.get(userId);
            if (count > 0) {
                holder.unReadMessageCount.setText(String.valueOf(count));
                holder.unReadMessageCount.setVisibility(View.VISIBLE);
            } else {
                holder.unReadMessageCount.setVisibility(View.GONE);
            }
        } else {
            holder.unReadMessageCount.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return usersList.size();
    }

    /**
     * Caches the card's child views so binding does no lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private CustomTextView name, ageLocation, distance, aboutMe, noOfPhotos, unReadMessageCount, recentDate;
        private RoundRectCornerImageView image;
        private ImageView isStar;
        private RatingBar ratingBar;

        MyViewHolder(View view) {
            super(view);

            cardView = (CardView) view.findViewById(R.id.cardView);
            name = (CustomTextView) view.findViewById(R.id.name);
            ageLocation = (CustomTextView) view.findViewById(R.id.ageLocation);
            image = (RoundRectCornerImageView) view.findViewById(R.id.image);

            isStar = (ImageView) view.findViewById(R.id.is_star);
            distance = (CustomTextView) view.findViewById(R.id.distance);
            recentDate = (CustomTextView) view.findViewById(R.id.recent_date);
            aboutMe = (CustomTextView) view.findViewById(R.id.aboutMe);
            noOfPhotos = (CustomTextView) view.findViewById(R.id.noOfPhotos);
            unReadMessageCount = (CustomTextView) view.findViewById(R.id.unReadMessageCount);
            ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // getAdapterPosition returns -1 while the holder has no bound position,
                        // for example during a removal, and no screen is opened then.
                        if (getAdapterPosition() != -1) {

                            // Passes id, userName, profileImage, age, aboutMe and distance of the
                            // tapped row as extras. Any exception thrown here is caught and
                            // ignored, so the tap then does nothing.
                            context.startActivity(new Intent(context, UserProfileDetailActivity.class).
                                    putExtra("id", usersList.get(getAdapterPosition()).getId()).
                                    putExtra("userName", usersList.get(getAdapterPosition()).getUserName()).
                                    putExtra("profileImage", usersList.get(getAdapterPosition()).getProfilePic()).
                                    putExtra("age", usersList.get(getAdapterPosition()).getAge()).
                                    putExtra("aboutMe", usersList.get(getAdapterPosition()).getAboutMe()).
                                    putExtra("distance", usersList.get(getAdapterPosition()).getDistance()));
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
}
