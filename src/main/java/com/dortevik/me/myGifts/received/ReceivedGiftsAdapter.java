/*
 * Binds a list of UsersBean records into gift_user_item cards for the received-gifts list.
 * onBindViewHolder sets each card's bottom margin, name, Glide photo, an age/city line, a
 * reformatted time-like text from getPhotoCount, the greeting button from the VIP flag, and the
 * online dot and verified badge. Each holder wires two taps. The greeting button reports the row
 * position to the listener given through setOnSendGreetingsActionListener. The card opens
 * UserProfileDetailActivity with that row's user fields. The adapter keeps the caller's list
 * reference, so its count and content follow that list.
 */
package com.dortevik.me.myGifts.received;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.home.nearBy.UsersBean;
import com.dortevik.home.userDetails.UserProfileDetailActivity;
import com.dortevik.views.CustomTextView;

import java.util.List;

public class ReceivedGiftsAdapter extends RecyclerView.Adapter<ReceivedGiftsAdapter.MyViewHolder> {
    private Context context;
    private List<UsersBean> usersList;
    /**
     * Null until setOnSendGreetingsActionListener is called, and the greeting click calls it
     * directly, so it must be set before rows can be tapped.
     */
    private OnSendGreetingsAction onSendGreetingsAction;

    public ReceivedGiftsAdapter(Context context, List<UsersBean> usersList) {
        this.context = context;
        this.usersList = usersList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gift_user_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // The last item gets a larger bottom margin
        if (position == (usersList.size() - 1)) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                    layoutParams.rightMargin, (int) context.getResources().getDimension(R.dimen.dp_20));
        } else {
            // The else branch is needed because holders are recycled: a view last bound as the
            // final row would otherwise keep the dp_20 margin when reused mid-list. The cast needs
            // the card's parent to give it MarginLayoutParams.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                    layoutParams.rightMargin, (int) context.getResources().getDimension(R.dimen.dp_5));
        }


        UsersBean usersBean = usersList.get(position);

        holder.name.setText(usersBean.getUserName());
        Glide.with(context).load(usersBean.getProfilePic())
                .into(holder.image);


        String age = usersBean.getAge();
        usersBean.getGenderId();
        String location = usersBean.getCity();
        StringBuilder stringBuilder = new StringBuilder("");

        // Age and city are each kept only if non-null, not blank, and not the text "null" or "0"
        // in any case. Example: "25" and "Paris" give "25/Paris", and "0" and "Paris" give
        // "Paris". With both dropped the text is empty, which still clears a recycled view.
        if (age != null && age.trim().length() != 0 && !age.equalsIgnoreCase("null") && !age.equalsIgnoreCase("0")) {
            stringBuilder.append(age);
        }

        if (location != null && location.trim().length() != 0 && !location.equalsIgnoreCase("null") && !location.equalsIgnoreCase("0")) {
            if (stringBuilder.length() == 0) {
                stringBuilder.append(location);
            } else {
                stringBuilder.append("/" + location);
            }
        }

        holder.ageGenderLocation.setText(stringBuilder.toString());

        // Formatting the Date
        String photoCount = usersBean.getPhotoCount();

        // The spaced and dotted markers are replaced before the final step strips every remaining
        // dot, since stripping first would leave "p m", which no rule matches. Example: "mon 5:30
        // p.m." becomes "mon 5:30 PM", then "Mon 5:30 PM".
        String dateForFormate = photoCount.replace("a. m.", "AM");
        String dateForFormate1 = dateForFormate.replace("p. m.", "PM");
        String dateForFormate2 = dateForFormate1.replace("am", "AM");
        String dateForFormate3 = dateForFormate2.replace("pm", "PM");
        String dateForFormate4 = dateForFormate3.replace("a.m.", "AM");
        String dateForFormate5 = dateForFormate4.replace("p.m.", "PM");
        String dateForFormate6 = dateForFormate5.replace(".", "");
        // Upper-cases only the first character, so the text must be non-null and at least one
        // character long for substring(0, 1).
        String lastDate = dateForFormate6.substring(0, 1).toUpperCase() + dateForFormate6.substring(1);
        holder.giftsCount.setText(lastDate);

        // A VIP value of "1" hides the greeting button and any other value shows it; setting both
        // states keeps a recycled view from keeping the old row's state.
        if (usersBean.isVip().equals("1")) {
            holder.sendGreetings.setVisibility(View.GONE);
        } else {
            holder.sendGreetings.setVisibility(View.VISIBLE);
        }


        // A null online or verified value shows as offline and unverified, so a recycled view
        // never keeps the previous user's state.
        if (usersBean.isOnline() != null) {
            if (usersBean.isOnline().equals("1")) {
                holder.onlineStatus.setVisibility(View.VISIBLE);
            } else {
                holder.onlineStatus.setVisibility(View.GONE);
            }
        } else {
            holder.onlineStatus.setVisibility(View.GONE);
        }
        if (usersBean.isVerified() != null) {
            if (usersBean.isVerified().equals("1")) {
                holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.verified, 0);
            } else {
                holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

    }

    @Override
    public int getItemCount() {
        return usersList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private CustomTextView name, ageGenderLocation;
        private ImageView image;
        private CustomTextView sendGreetings;
        private ImageView onlineStatus;
        private CustomTextView giftsCount;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cardView);
            name = itemView.findViewById(R.id.name);
            ageGenderLocation = itemView.findViewById(R.id.ageGenderLocation);
            image = itemView.findViewById(R.id.image);
            sendGreetings = itemView.findViewById(R.id.sendGreetings);
            onlineStatus = itemView.findViewById(R.id.onlineStatus);

            giftsCount = itemView.findViewById(R.id.giftsCount);

            sendGreetings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the row's current list index rather than a user id. It can be
                    // RecyclerView.NO_POSITION (-1) while the adapter is updating.
                    onSendGreetingsAction.onSendGreetingsClicked(getAdapterPosition());
                }
            });
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Looks the user up by adapter position at tap time. aboutMe and distance
                    // always go out as empty strings.
                    context.startActivity(new Intent(context, UserProfileDetailActivity.class)
                            .putExtra("id", usersList.get(getAdapterPosition()).getId())
                            .putExtra("userName", usersList.get(getAdapterPosition()).getUserName())
                            .putExtra("profileImage", usersList.get(getAdapterPosition()).getProfilePic())
                            .putExtra("age", usersList.get(getAdapterPosition()).getAge())
                            .putExtra("aboutMe", "")
                            .putExtra("distance", ""));
                }
            });

        }
    }

    public interface OnSendGreetingsAction {
        void onSendGreetingsClicked(int pos);
    }

    /**
     * Holders read the field at tap time, so a listener set after binding still takes effect.
     */
    public void setOnSendGreetingsActionListener(OnSendGreetingsAction onSendGreetingsAction) {
        this.onSendGreetingsAction = onSendGreetingsAction;
    }


}
