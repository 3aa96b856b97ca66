/*
 * Lists blocked users as cards that show a name and a profile picture. Taps on each card's unblock
 * control go to an OnCardClick listener as an adapter position. The adapter keeps the caller's
 * list by reference, so any change the caller makes to it shows on screen only after the adapter
 * is notified.
 */
package com.dortevik.me.blockedUsers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.home.nearBy.UsersBean;
import com.dortevik.utils.AppUtils;
import com.dortevik.views.CustomTextView;
import com.dortevik.views.RoundRectCornerImageView;

import java.util.List;

public class BlockedUsersAdapter extends RecyclerView.Adapter<BlockedUsersAdapter.MyViewHolder> {
    private List<UsersBean> usersList;
    private Context context;
    private AppUtils appUtils;
    private OnCardClick onCardClick;

    public BlockedUsersAdapter(Context context, List<UsersBean> usersList, OnCardClick onCardClick) {
        this.context = context;
        this.usersList = usersList;
        this.onCardClick = onCardClick;
        this.appUtils = new AppUtils();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.blocked_users_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BlockedUsersAdapter.MyViewHolder holder, int position) {

        // The last card gets a dp_40 bottom margin and every other card gets dp_5; both branches
        // must set it because a recycled holder keeps the margin of the row it last showed.
        if (position == usersList.size() - 1) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
            mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, (int) context.getResources().getDimension(R.dimen.dp_40));
        } else {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
            mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, (int) context.getResources().getDimension(R.dimen.dp_5));
        }

        UsersBean usersBean = usersList.get(position);
        holder.name.setText(usersBean.getUserName());
        // Glide loads the profile picture into the rounded image view asynchronously.
        Glide.with(context).load(usersBean.getProfilePic()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return usersList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView name;
        private CustomTextView unblock;
        private RoundRectCornerImageView image;
        private CardView cardView;

        MyViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            name = itemView.findViewById(R.id.name);
            unblock = itemView.findViewById(R.id.unblock);
            image = itemView.findViewById(R.id.image);
            unblock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the holder's current position, not a user, so the listener must look
                    // the user up in the same list the adapter holds.
                    onCardClick.onCardClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Callback for the unblock control; position indexes the list passed to the constructor.
     */
    public interface OnCardClick {
        void onCardClick(int position);
    }

}
