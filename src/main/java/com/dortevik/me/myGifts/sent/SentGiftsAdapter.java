/*
 * Binds UsersBean records into gift_user_item cards for the sent-gifts list, using the same layout
 * and mostly the same binding as the received list. It differs in two ways. The greeting button is
 * hidden once per holder and never shown by binding. The giftsCount text is a count phrase built
 * from string resources around getPhotoCount. Tapping a card opens UserProfileDetailActivity with
 * the row's user fields, read from the list at tap time.
 */
package com.dortevik.me.myGifts.sent;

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

public class SentGiftsAdapter extends RecyclerView.Adapter<SentGiftsAdapter.MyViewHolder> {
    private Context context;
    private List<UsersBean> usersList;
    /**
     * Null until setOnSendGreetingsActionListener is called. The only button that would use it is
     * hidden in every holder.
     */
    private OnSendGreetingsAction onSendGreetingsAction;

    public SentGiftsAdapter(Context context, List<UsersBean> usersList) {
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
            // Both margin branches are needed because recycled holders keep earlier layout params.
            // The last row gets the dp_20 bottom margin and every other row gets dp_5.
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

        // Blank values, "null" and "0" are dropped, and two kept values are joined with "/". For
        // example, "31" and "Lyon" give "31/Lyon", and a dropped age leaves just "Lyon".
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


        if (!usersBean.getPhotoCount().equals("") || !usersBean.getPhotoCount().equals("0")) {
            // A count of exactly "1" uses the singular gift string and any other value uses the
            // plural. With "3" the text is the sent string, a space, "3", a space, then the gifts
            // string.
            if (usersBean.getPhotoCount().equals("1")) {
                holder.giftsCount.setText(context.getString(R.string.sent) + " " + usersBean.getPhotoCount() + " " + context.getString(R.string.gift));
            } else {
                holder.giftsCount.setText(context.getString(R.string.sent) + " " + usersBean.getPhotoCount() + " " + context.getString(R.string.gifts));
            }

        }


        // Both states are set so a recycled holder never keeps the previous user's online dot or
        // verified badge.
        if (usersBean.isOnline().equals("1")) {
            holder.onlineStatus.setVisibility(View.VISIBLE);
        } else {
            holder.onlineStatus.setVisibility(View.GONE);
        }
        if (usersBean.isVerified().equals("1")) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.verified, 0);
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
            // Hidden once when the holder is created, and onBindViewHolder never changes it. The
            // button therefore stays hidden on every row, and its click listener below gets no
            // taps.
            sendGreetings.setVisibility(View.GONE);
            onlineStatus = itemView.findViewById(R.id.onlineStatus);

            giftsCount = itemView.findViewById(R.id.giftsCount);

            sendGreetings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSendGreetingsAction.onSendGreetingsClicked(getAdapterPosition());
                }
            });
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the user by adapter position at tap time. aboutMe and distance are
                    // sent as empty strings.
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
     * Stores the listener for the greeting button, which stays hidden in this adapter, so no shown
     * path requires it to be set.
     */
    public void setOnSendGreetingsActionListener(OnSendGreetingsAction onSendGreetingsAction) {
        this.onSendGreetingsAction = onSendGreetingsAction;
    }
}
