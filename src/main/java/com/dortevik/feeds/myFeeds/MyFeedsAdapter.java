/*
 * Shows the user's feed posts as cards, binding the author, posting time, first gallery image,
 * title, address, like and comment counts, and like state from each MyFeedsBean. Taps on the card
 * and the like button report the adapter position to a FeedListener. The like tap also flips the
 * local like flag and count straight away through updateFeed, and revertFeedLike applies the same
 * flip again. Share passes the feed id to AppUtils, and the avatar opens MeFragment. The list is
 * the caller's own object, so updateFeed changes the caller's beans as well.
 */
package com.dortevik.feeds.myFeeds;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.chat.utils.ClickGuard;
import com.dortevik.feeds.MyFeedsBean;
import com.dortevik.me.MeFragment;
import com.dortevik.network.NetworkStatus;
import com.dortevik.utils.AppUtils;
import com.dortevik.utils.CustomToasts;
import com.dortevik.views.CustomTextView;
import com.dortevik.views.RoundRectCornerImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MyFeedsAdapter extends RecyclerView.Adapter<MyFeedsAdapter.MyViewHolder> {
    private Activity context;
    private List<MyFeedsBean> feedBeans;
    private FeedListener feedListener;

    public MyFeedsAdapter(Activity context, List<MyFeedsBean> localFeedBeans, FeedListener feedListener) {
        this.context = context;
        feedBeans = localFeedBeans;
        this.feedListener = feedListener;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_feeds_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The last card gets a dp_80 bottom margin and all others dp_5. Both branches set the
        // margin because holders are recycled, and a margin set for the last row would otherwise
        // stay on a reused holder.
        if(position == feedBeans.size()-1){
            ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams) holder.feedCard.getLayoutParams();
            layoutParam.setMargins(layoutParam.leftMargin, layoutParam.topMargin, layoutParam.rightMargin, (int) context.getResources().getDimension(R.dimen.dp_80));
        }else{
            ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams) holder.feedCard.getLayoutParams();
            layoutParam.setMargins(layoutParam.leftMargin, layoutParam.topMargin, layoutParam.rightMargin, (int) context.getResources().getDimension(R.dimen.dp_5));
        }
        MyFeedsBean feed = feedBeans.get(position);
        Glide.with(context).load(feed.getUserProfileImage()).into(holder.userImage);
        holder.userName.setText(feed.getFullName());
        // Normalizes the am/pm marker. For example, "3:45 p. m." keeps "3", lowercases ":45 p.
        // m.", replaces "p. m." with "PM", then drops the remaining dots, giving "3:45 PM". The
        // spaced forms are replaced first, then the dotted forms, then bare "am" and "pm".
        String time = feed.getTimePosted();
        //Set am/pm
        String first = time.substring(0, 1).toUpperCase();
        time = time.substring(1).toLowerCase();
        time = time.replace("a. m.", "AM");
        time = time.replace("p. m.", "PM");
        time = time.replace("a.m.", "AM");
        time = time.replace("p.m.", "PM");
        time = time.replace("am", "AM");
        time = time.replace("pm", "PM");
        //Replace all fullstops
        time = time.replace(".", "");
        // The first character is uppercased and the rest lowercased, apart from the AM/PM markers
        // restored above.
        holder.timePosted.setText(first + time);
        // Only the first gallery image is shown.
        if (feed.getGallery().size() > 0) {
            Glide.with(context).load(feed.getGallery().get(0)).into(holder.feedImage);
        } else {
            // Clearing stops a recycled holder from showing the previous feed's image when this
            // feed has no gallery.
            Glide.with(context).clear(holder.feedImage);
        }
        holder.feedTitle.setText(feed.getFeedTitle());
        holder.feedLocation.setText(feed.getFeedAddress());
        // 0 and 1 take the singular string and larger counts the plural, giving for example "1
        // like" and "2 likes"; the comment count below follows the same rule.
        if (feed.getLikeCount() == 0 || feed.getLikeCount() == 1){
            holder.likeCount.setText(feed.getLikeCount() + " "+ context.getString(R.string.like));
        }
        else{
            holder.likeCount.setText(feed.getLikeCount() + " "+ context.getString(R.string.likes));
        }
        if(feed.getCommentCount() == 0 || feed.getCommentCount() == 1){
            holder.commentCount.setText(feed.getCommentCount() + " "+ context.getString(R.string.comment));
        }else{
            holder.commentCount.setText(feed.getCommentCount() + " "+ context.getString(R.string.comments));
        }

        // Only "1" marks the feed as liked; any other value, including the "2" set by updateFeed,
        // shows the unliked style.
        if(feed.getIsLike().equals("1")){
            holder.likeText.setTextColor(ContextCompat.getColor(context, R.color.yellowDark));
            holder.likeIcon.setImageResource(R.mipmap.like_selected);
        }else{
            holder.likeText.setTextColor(ContextCompat.getColor(context, R.color.feedsTextlikeComment));
            holder.likeIcon.setImageResource(R.mipmap.like);
        }
    }

    @Override
    public int getItemCount() {
        return feedBeans.size();
    }

    /**
     * Changes the bean in place and then redraws every row, not only the one at position.
     */
    public void updateFeed(int position, String isLike, int likeCount){
        feedBeans.get(position).setIsLike(isLike);
        feedBeans.get(position).setLikeCount(likeCount);
        notifyDataSetChanged();
    }

    /**
     * Mirrors the like tap's flip. A liked feed with 5 likes becomes "2" with 4, and an unliked
     * one with 5 becomes "1" with 6, so calling this after a tap restores the earlier state and
     * count.
     */
    public void revertFeedLike(int position){
        int count = feedBeans.get(position).getLikeCount();
        if(feedBeans.get(position).getIsLike().equals("1")){
            count = count - 1;
            updateFeed(position, "2", count);
        }else{
            count = count + 1;
            updateFeed(position, "1", count);
        }
    }

    /**
     * Caches the card's views and wires its click handlers once per holder; each handler reads the
     * current adapter position at tap time.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        private CardView feedCard;
        private CircleImageView userImage;
        private CustomTextView userName;
        private CustomTextView timePosted;
        private RoundRectCornerImageView feedImage;
        private CustomTextView feedTitle;
        private CustomTextView feedLocation;
        private CustomTextView likeCount;
        private CustomTextView commentCount;

        private LinearLayout likeFeed;
        private LinearLayout shareFeed;
        private CustomTextView likeText;
        private ImageView likeIcon;
        private ImageView options;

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
            // The options button is hidden and has no click listener here, so onOptionMenuClicked
            // is not reached from this adapter.
            options.setVisibility(View.GONE);
            likeFeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 is RecyclerView.NO_POSITION, which is returned while the holder is not
                    // bound to an item.
                    if(getAdapterPosition() == -1) return;
                    try {
                        // When offline, only a toast is shown, and neither the listener nor the
                        // like state changes.
                        if(!new NetworkStatus().isOnline(context)){
                            Log.d("NOINTERNETCONNECTION", "MyFeedAdapter");
                            CustomToasts.get().errorToastShort(context, context.getString(R.string.no_internet));
                        }else{
                            // The listener is called before the local flip, so a listener reading
                            // the same bean still sees the previous like state and count.
                            feedListener.onLikeClicked(getAdapterPosition());
                            int count = feedBeans.get(getAdapterPosition()).getLikeCount();
                            if(feedBeans.get(getAdapterPosition()).getIsLike().equals("1")){
                                count = count - 1;
                                updateFeed(getAdapterPosition(), "2", count);
                            }else{
                                count = count + 1;
                                updateFeed(getAdapterPosition(), "1", count);
                            }
                        }
                    }catch (ArrayIndexOutOfBoundsException e){

                    }

                }
            });
            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This needs the row's context to be an AppCompatActivity; MeFragment is added
                    // on top of homeContainer rather than replacing its content.
                    AppCompatActivity activity =(AppCompatActivity) v.getContext();
                    MeFragment myFragment = new MeFragment();
                    activity.getSupportFragmentManager().beginTransaction().add(R.id.homeContainer, myFragment).commit();
                }
            });
            feedCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getAdapterPosition() != -1){
                        // Reports only the position; the listener looks up the feed itself.
                        feedListener.onCardClicked(getAdapterPosition());
                    }
                }
            });
            shareFeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils appUtils = new AppUtils();
                    // Like the card handler, skip taps while the position is -1.
                    if(getAdapterPosition() != -1){
                        // Shares the feed by its id in string form.
                        appUtils.shareFeed(context, feedBeans.get(getAdapterPosition()).getId().toString());
                    }
                }
            });

            ClickGuard.guard(feedCard, shareFeed);
        }
    }

    /**
     * Every callback receives an adapter position into the list this adapter holds.
     */
    public interface FeedListener{
        void onCardClicked(int position);
        void onOptionMenuClicked(View v, int position);
        void onLikeClicked(int position);
    }
}
