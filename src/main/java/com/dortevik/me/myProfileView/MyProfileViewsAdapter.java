/*
 * Fills RecyclerView rows from a list of user beans, one card per user, showing the name, a
 * picture loaded through Glide, the about text, a formatted last-seen time, the photo count, an
 * age/location line and an online marker. Tapping a card opens the user profile detail screen with
 * that user's fields passed as intent extras. The adapter keeps the list it was given and reads it
 * both when binding and when a card is tapped, so the two paths see the same data.
 */
package com.dortevik.me.myProfileView;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.home.nearBy.UsersBean;
import com.dortevik.home.userDetails.UserProfileDetailActivity;
import com.dortevik.utils.AppUtils;
import com.dortevik.views.CustomTextView;

import java.util.List;

public class MyProfileViewsAdapter extends RecyclerView.Adapter<MyProfileViewsAdapter.MyViewHolder> {

    private Context context;
    private List<UsersBean> usersList;
    private AppUtils appUtils;

    public MyProfileViewsAdapter(Context context, List<UsersBean> usersList) {
        this.context = context;
        this.usersList = usersList;
        // One AppUtils instance is created per adapter and reused for every row's time formatting.
        appUtils = new AppUtils();
    }

    @Override
    public MyProfileViewsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.visiters_item, parent, false);

        return new MyProfileViewsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyProfileViewsAdapter.MyViewHolder holder, final int position) {

        // The last row gets a dp_20 bottom margin and every other row gets dp_5. Both branches set
        // the margin because holders are recycled, and a holder that once held the last row would
        // otherwise keep the large margin.
        if (position == usersList.size() - 1) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
            marginParams.setMargins(marginParams.leftMargin, marginParams.topMargin, marginParams.rightMargin,
                    (int) context.getResources().getDimension(R.dimen.dp_20));
        } else {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
            marginParams.setMargins(marginParams.leftMargin, marginParams.topMargin, marginParams.rightMargin,
                    (int) context.getResources().getDimension(R.dimen.dp_5));
        }

        UsersBean usersBean = usersList.get(position);
        holder.name.setText(usersBean.getUserName());
        Glide.with(context).load(usersBean.getProfilePic()).into(holder.image);
        holder.aboutMe.setText(usersBean.getAboutMe());

        // Normalizes the meridiem marker. The spaced, plain and dotted forms all become AM or PM
        // before any remaining dots are stripped. For example, "5 p.m." misses the first five
        // replacements, becomes "5 PM" at the "p.m." step, and has no dots left to strip.
        // Stripping dots removes every dot in the string, not only those in the marker.
        String formattedTime = appUtils.getFormattedDateFeedTime(usersBean.getLastSeen());
        formattedTime = formattedTime.replace("a. m.", "AM").replace("p. m.", "PM")
                .replace("am", "AM").replace("pm", "PM")
                .replace("a.m.", "AM").replace("p.m.", "PM").replace(".", "");
        // Upper-cases only the first character and leaves the rest as is. An empty formatted
        // string makes substring(0, 1) throw StringIndexOutOfBoundsException.
        formattedTime = formattedTime.substring(0, 1).toUpperCase() + formattedTime.substring(1);
        // The last-seen text goes into the view held as distance.
        holder.distance.setText(formattedTime);
        holder.noOfPhotos.setText(usersBean.getPhotoCount());

        String age = usersBean.getAge();
        String location = usersBean.getCity();
        // Age and city count as present only when they are non-null, non-blank, and not the text
        // "null" or "0". Both present gives "age/city", for example "25/Madrid". One present shows
        // just that one, and neither clears the text so a recycled row drops its old value.
        if (age != null && age.trim().length() != 0 && !age.equalsIgnoreCase("null") && !age.equalsIgnoreCase("0")) {
            if (location != null && location.trim().length() != 0 && !location.equalsIgnoreCase("null") && !location.equalsIgnoreCase("0")) {
                holder.ageLocation.setText(age + "/" + location);
            } else {
                holder.ageLocation.setText(age);
            }
        } else {
            if (location != null && location.trim().length() != 0 && !location.equalsIgnoreCase("null") && !location.equals("0")) {
                holder.ageLocation.setText(location);
            } else {
                holder.ageLocation.setText("");
            }
        }

        // The marker shows only when isOnline returns exactly "1"; any other string hides it with
        // GONE.
        if (usersBean.isOnline().equals("1"))
            holder.onlineStatus.setVisibility(View.VISIBLE);
        else
            holder.onlineStatus.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return usersList.size();
    }


    /**
     * Non-static inner class, so its click listener can reach the adapter's context and usersList.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView name;
        private CustomTextView ageLocation;
        private ImageView image;
        private ImageView onlineStatus;
        private CustomTextView distance;
        private CustomTextView aboutMe;
        private CustomTextView noOfPhotos;
        private CardView cardView;

        MyViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.cardView);
            name = (CustomTextView) view.findViewById(R.id.userName);
            ageLocation = (CustomTextView) view.findViewById(R.id.ageLocation);
            image = (ImageView) view.findViewById(R.id.profileImage);
            onlineStatus = (ImageView) view.findViewById(R.id.onlineStatus);
            distance = (CustomTextView) view.findViewById(R.id.distance);
            aboutMe = (CustomTextView) view.findViewById(R.id.aboutMe);
            noOfPhotos = (CustomTextView) view.findViewById(R.id.noOfPhotos);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is looked up by getAdapterPosition at tap time rather than by the
                    // bound position, so the extras follow any shift in the list. The distance
                    // extra is always an empty string.
                    context.startActivity(new Intent(context, UserProfileDetailActivity.class)
                            .putExtra("id", usersList.get(getAdapterPosition()).getId())
                            .putExtra("userName", usersList.get(getAdapterPosition()).getUserName())
                            .putExtra("profileImage", usersList.get(getAdapterPosition()).getProfilePic())
                            .putExtra("age", usersList.get(getAdapterPosition()).getAge())
                            .putExtra("aboutMe", usersList.get(getAdapterPosition()).getAboutMe())
                            .putExtra("distance", ""));
                }
            });

        }
    }
}
