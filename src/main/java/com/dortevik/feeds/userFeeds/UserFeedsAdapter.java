package com.dortevik.feeds.userFeeds;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.chat.utils.ClickGuard;
import com.dortevik.feeds.MyFeedsBean;
import com.dortevik.network.NetworkStatus;
import com.dortevik.utils.AppUtils;
import com.dortevik.utils.CustomToasts;
import com.dortevik.views.CustomTextView;
import com.dortevik.views.RoundRectCornerImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Feed list of one user, on the same card as the own feeds list. A like is shown at once and
 * revertFeedLike undoes it when the server refuses; the options button opens the report dialog.
 */
public class UserFeedsAdapter extends RecyclerView.Adapter<UserFeedsAdapter.MyViewHolder> {
    private Activity context;
    private List<MyFeedsBean> feedBeans;
    private FeedListener feedListener;

    public UserFeedsAdapter(Activity context, List<MyFeedsBean> feedBeans, FeedListener feedListener) {
        this.context = context;
        this.feedBeans = feedBeans;
        this.feedListener = feedListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_feeds_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        MyFeedsBean feed = feedBeans.get(position);
        Glide.with(context).load(feed.getUserProfileImage()).into(holder.userImage);
        holder.userName.setText(feed.getFullName());
        holder.timePosted.setText(feed.getTimePosted());
        if (feed.getGallery().size() > 0) {
            Glide.with(context).load(feed.getGallery().get(0)).into(holder.feedImage);
        } else {
            holder.feedImage.setImageDrawable(null);
        }
        holder.feedTitle.setText(feed.getFeedTitle());
        holder.feedLocation.setText(feed.getFeedAddress());
        if (feed.getLikeCount() == 0 || feed.getLikeCount() == 1) {
            holder.likeCount.setText(feed.getLikeCount() + " " + context.getString(R.string.like));
        } else {
            holder.likeCount.setText(feed.getLikeCount() + " " + context.getString(R.string.likes));
        }
        if (feed.getCommentCount() == 0 || feed.getCommentCount() == 1) {
            holder.commentCount.setText(feed.getCommentCount() + " " + context.getString(R.string.comment));
        } else {
            holder.commentCount.setText(feed.getCommentCount() + " " + context.getString(R.string.comments));
        }
        if ("1".equals(feed.getIsLike())) {
            holder.likeText.setTextColor(ContextCompat.getColor(context, R.color.yellowDark));
            holder.likeIcon.setImageResource(R.mipmap.like_selected);
        } else {
            holder.likeText.setTextColor(ContextCompat.getColor(context, R.color.feedsTextlikeComment));
            holder.likeIcon.setImageResource(R.mipmap.like);
        }
    }

    @Override
    public int getItemCount() {
        return feedBeans.size();
    }

    public void updateFeed(int position, String isLike, int likeCount) {
        feedBeans.get(position).setIsLike(isLike);
        feedBeans.get(position).setLikeCount(likeCount);
        notifyDataSetChanged();
    }

    public void revertFeedLike(int position) {
        int count = feedBeans.get(position).getLikeCount();
        if ("1".equals(feedBeans.get(position).getIsLike())) {
            updateFeed(position, "2", count - 1);
        } else {
            updateFeed(position, "1", count + 1);
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private CardView feedCard;
        private CircleImageView userImage;
        private CustomTextView userName, timePosted, feedTitle, feedLocation, likeCount, commentCount, likeText;
        private RoundRectCornerImageView feedImage;
        private LinearLayout likeFeed, shareFeed;
        private ImageView likeIcon, options;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            feedCard = itemView.findViewById(R.id.feedCard);
            userImage = itemView.findViewById(R.id.userImage);
            userName = itemView.findViewById(R.id.userName);
            timePosted = itemView.findViewById(R.id.timePosted);
            feedImage = itemView.findViewById(R.id.feedImage);
            feedTitle = itemView.findViewById(R.id.feedTitle);
            feedLocation = itemView.findViewById(R.id.feedLocation);
            likeCount = itemView.findViewById(R.id.likeCount);
            commentCount = itemView.findViewById(R.id.commentCount);
            likeFeed = itemView.findViewById(R.id.likeFeed);
            shareFeed = itemView.findViewById(R.id.shareFeed);
            likeText = itemView.findViewById(R.id.likeText);
            likeIcon = itemView.findViewById(R.id.likeIcon);
            options = itemView.findViewById(R.id.options);
            likeFeed.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                if (!new NetworkStatus().isOnline(context)) {
                    Log.d("NOINTERNETCONNECTION", "UserFeedsAdapter");
                    CustomToasts.get().errorToastShort(context, context.getString(R.string.no_internet));
                } else {
                    // The listener sees the old isLike value, which decides the request type.
                    feedListener.onLikeClicked(position);
                    int count = feedBeans.get(position).getLikeCount();
                    if ("1".equals(feedBeans.get(position).getIsLike())) {
                        updateFeed(position, "2", count - 1);
                    } else {
                        updateFeed(position, "1", count + 1);
                    }
                }
            });
            feedCard.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    feedListener.onCardClicked(getAdapterPosition());
                }
            });
            options.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    feedListener.onOptionMenuClicked(getAdapterPosition());
                }
            });
            shareFeed.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    new AppUtils().shareFeed(context, feedBeans.get(getAdapterPosition()).getId().toString());
                }
            });
            ClickGuard.guard(feedCard, shareFeed);
        }
    }

    public interface FeedListener {
        void onCardClicked(int position);

        void onOptionMenuClicked(int position);

        void onLikeClicked(int position);
    }
}
