/*
 * Binds a list of feed beans to a RecyclerView, showing an ad row for each entry whose ads bean is
 * non-null and a feed card for every other entry. getItemViewType picks the type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder sends the holder to
 * setAdsData or setFeedData. Click listeners are set once per view holder and read the shared list
 * at click time through getAdapterPosition. A like click tells the listener and then changes the
 * bean locally through updateFeed; revertFeedLike flips the same state again. Profile, user-feed,
 * share and ad clicks start activities or call helpers.
 */
package com.dortevik.feeds.publicFeeds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dortevik.R;
import com.dortevik.chat.utils.ClickGuard;
import com.dortevik.feeds.MyFeedsBean;
import com.dortevik.feeds.feedDetails.FullScreenImages;
import com.dortevik.feeds.userFeeds.UserFeedsActivity;
import com.dortevik.home.userDetails.UserProfileDetailActivity;
import com.dortevik.network.NetworkStatus;
import com.dortevik.utils.AppUtils;
import com.dortevik.utils.CustomToasts;
import com.dortevik.utils.SessionMgmt;
import com.dortevik.views.CustomTextView;
import com.dortevik.views.RoundRectCornerImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PublicFeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list object is stored as is, so updateFeed changes the very beans the caller
     * holds.
     */
    private List<MyFeedsBean> feedBeans;
    private Activity context;
    private SessionMgmt sessionMgmt;
    private FeedListener feedListener;
    /**
     * Only "1" selects the English ad title in setAdsData, and any other value selects the Spanish
     * one. The constructor always overwrites this default, and the value must not be null because
     * equals is called on it.
     */
    private String langType="1";
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int FEED = 0, AD = 1;
    private AppUtils appUtils;


    public PublicFeedsAdapter(Activity context, List<MyFeedsBean> feedBeans, FeedListener feedListener, String langType) {
        this.context = context;
        this.feedBeans = feedBeans;
        this.langType = langType;
        this.feedListener = feedListener;
        sessionMgmt = new SessionMgmt(context);
        appUtils = new AppUtils();
    }

    /**
     * The type depends only on whether the entry carries an ads bean. For example, an entry with
     * an ads bean gives AD (1), and one without gives FEED (0).
     */
    @Override
    public int getItemViewType(int position) {
        if (feedBeans.get(position).getAdsBean() != null) {
            return AD;
        } else {
            return FEED;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        // getItemViewType only returns FEED or AD, and the default branch builds the same feed
        // holder as FEED.
        switch (viewType) {
            case FEED:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.public_feeds_item
                                , parent, false);
                viewHolder = new FeedViewHolder(v);
                break;
            case AD:
                v = li.inflate(R.layout.ads_item, parent, false);
                viewHolder = new AdsViewHolder(v);
                break;
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.public_feeds_item
                                , parent, false);
                viewHolder = new FeedViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's type was fixed when onCreateViewHolder built it, so each cast matches the
        // holder class made for that type.
        switch (holder.getItemViewType()) {
            case FEED:
                setFeedData((FeedViewHolder) holder, position);
                break;
            case AD:
                setAdsData((AdsViewHolder) holder, position);
                break;
            default:
                setFeedData((FeedViewHolder) holder, position);
                break;
        }
    }

    /**
     * If the entry has no ads bean, nothing is bound and the holder keeps whatever it showed
     * before.
     */
    private void setAdsData(AdsViewHolder holder, int position) {
        if (feedBeans.get(position).getAdsBean() != null) {
            // The bitmap is loaded straight into the view, so a new load replaces any pending one
            // for a recycled holder.
            Glide.with(context).asBitmap().load(feedBeans.get(position).getAdsBean().getAdImage()).into(holder.adImage);
            // Only langType "1" shows the English title; every other value shows the Spanish one.
            if (langType.equals("1")) {
                holder.adTitle.setText(feedBeans.get(position).getAdsBean().getTitleEng());
            } else {
                holder.adTitle.setText(feedBeans.get(position).getAdsBean().getTitleSpanish());
            }
        }
    }

    private void setFeedData(FeedViewHolder holder, int position) {
        // The last card gets a larger bottom margin
        if (position == feedBeans.size() - 1) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.feedCard.getLayoutParams();
            // getDimension returns pixels for the dp resource, and the cast drops the fraction.
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int) context.getResources().getDimension(R.dimen.dp_80));
        } else {
            // Other cards are set back to the small margin because a holder that was last may be
            // recycled for another position and would otherwise keep the large margin.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.feedCard.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int) context.getResources().getDimension(R.dimen.dp_5));

        }
        MyFeedsBean myFeedsBean = feedBeans.get(position);
        Glide.with(context).load(myFeedsBean.getUserProfileImage()).into(holder.userImage);
        holder.userName.setText(myFeedsBean.getFullName());
        // The first character is upper-cased and the rest lower-cased, so the time text must not
        // be empty. For example, "10:30 P. M." becomes "10:30 p. m.", then "10:30 PM".
        String strTime = myFeedsBean.getTimePosted().substring(0, 1).toUpperCase() + myFeedsBean.getTimePosted().substring(1).toLowerCase();
        strTime = strTime.replace("a. m.", "AM");
        strTime = strTime.replace("p. m.", "PM");
        strTime = strTime.replace("a.m.", "AM");
        strTime = strTime.replace("p.m.", "PM");
        strTime = strTime.replace("am", "AM");
        strTime = strTime.replace("pm", "PM");
        // Dots are removed only after the dotted forms have been replaced, so "a. m." is matched
        // before it could turn into "a m". Any other dots in the text are also dropped.
        strTime = strTime.replace(".", "");

        holder.timePosted.setText(strTime);
        // With an empty gallery the image view is cleared, so a recycled holder shows no image.
        if (myFeedsBean.getGallery().size() > 0) {
            Glide.with(context).load(myFeedsBean.getGallery().get(0)).into(holder.feedImage);
        } else {
            Glide.with(context).clear(holder.feedImage);
        }

        holder.feedTitle.setText(myFeedsBean.getFeedTitle());
        holder.feedLocation.setText(myFeedsBean.getFeedAddress());
        // Counts other than 0 and 1 take the plural string. For example, 2 shows "2 " plus the
        // likes string, while 0 and 1 use the singular string.
        if (myFeedsBean.getLikeCount() != 0 && myFeedsBean.getLikeCount() != 1) {
            holder.likeCount.setText(myFeedsBean.getLikeCount() + " " + context.getString(R.string.likes));
        } else {
            holder.likeCount.setText(myFeedsBean.getLikeCount() + " " + context.getString(R.string.like));
        }
        // The same choice as for likes: 0 and 1 take the singular comment string, and every other
        // count takes the plural one.
        if (myFeedsBean.getCommentCount() != 0 && myFeedsBean.getCommentCount() != 1) {
            holder.commentCount.setText(myFeedsBean.getCommentCount() + " " + context.getString(R.string.comments));
        } else {
            holder.commentCount.setText(myFeedsBean.getCommentCount() + " " + context.getString(R.string.comment));
        }
        // Only "1" counts as liked. Any other value, including the "2" that updateFeed stores on
        // unlike, shows the plain icon and colour, and the value must not be null.
        if (myFeedsBean.getIsLike().equals("1")) {
            holder.likeText.setTextColor(ContextCompat.getColor(context, R.color.yellowDark));
            holder.likeIcon.setImageResource(R.mipmap.like_selected);
        } else {
            holder.likeText.setTextColor(ContextCompat.getColor(context, R.color.feedsTextlikeComment));
            holder.likeIcon.setImageResource(R.mipmap.like);
        }

        // A null isMyFeed is treated like any value other than "1", so the options are shown.
        if (myFeedsBean.getIsMyFeed() != null) {
            // Only the value "1" hides the options button.
            if (myFeedsBean.getIsMyFeed().equals("1")) {
                holder.options.setVisibility(View.GONE);
            } else {
                holder.options.setVisibility(View.VISIBLE);
            }
        } else {
            holder.options.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return feedBeans.size();
    }

    /**
     * Listeners are attached once here and look up the entry when clicked, because the holder is
     * reused for other positions.
     */
    class FeedViewHolder extends RecyclerView.ViewHolder {
        private CardView feedCard;
        private CircleImageView userImage;
        private CustomTextView userName, timePosted;
        private RoundRectCornerImageView feedImage;
        private CustomTextView feedTitle, feedLocation, likeCount, commentCount;
        private LinearLayout likeFeed, shareFeed;
        private CustomTextView likeText;
        private ImageView likeIcon, options;

        FeedViewHolder(View view) {
            super(view);
            feedCard = view.findViewById(R.id.feedCard);
            userImage = view.findViewById(R.id.user_image);
            userName = view.findViewById(R.id.user_name);
            timePosted = view.findViewById(R.id.time_posted);
            feedImage = view.findViewById(R.id.feed_image);
            feedTitle = view.findViewById(R.id.feed_title);
            feedLocation = view.findViewById(R.id.feed_location);
            likeCount = view.findViewById(R.id.like_count);
            commentCount = view.findViewById(R.id.comment_count);
            likeFeed = view.findViewById(R.id.like_feed);
            shareFeed = view.findViewById(R.id.share_feed);
            likeText = view.findViewById(R.id.likeText);
            likeIcon = view.findViewById(R.id.likeIcon);
            options = view.findViewById(R.id.options);
            likeFeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is returned while the holder is being removed or a layout update
                    // is pending, and in that case the click is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    try {
                        // When offline, only the error toast is shown: the listener is not called
                        // and the bean is left as it was.
                        boolean isOnline = new NetworkStatus().isOnline(context);
                        if (!isOnline) {
                            CustomToasts.get().
                                    errorToastShort(context, context.getString(R.string.no_internet));
                        } else {
                            // The listener is told first, and then the bean is flipped locally.
                            // For example, with isLike "1" and 4 likes, updateFeed stores "2" and
                            // 3; with any other value and 4 likes, it stores "1" and 5.
                            feedListener.onLikeClicked(getAdapterPosition());
                            int likeCount = feedBeans.get(getAdapterPosition()).getLikeCount();
                            if (feedBeans.get(getAdapterPosition()).getIsLike().equals("1")) {
                                likeCount--;
                                updateFeed(getAdapterPosition(), "2", likeCount);
                            } else {
                                likeCount++;
                                updateFeed(getAdapterPosition(), "1", likeCount);
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {

                    }
                }
            });
            options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition may be NO_POSITION here, and it is passed to the listener
                    // unchanged. The same applies to the card click below.
                    feedListener.onOptionMenuClicked(v, getAdapterPosition());
                }
            });
            feedCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feedListener.onCardClicked(getAdapterPosition());
                }
            });
            shareFeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 is the value of RecyclerView.NO_POSITION. The feed id is shared in its
                    // string form.
                    if (getAdapterPosition() != -1) {
                        new AppUtils().shareFeed(context, feedBeans.get(getAdapterPosition()).getId().toString());
                    }
                }
            });

            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The profile screen gets the author's id, name and image, while age, about-me
                    // and distance are sent as empty strings.
                    context.startActivity(new Intent(context, UserProfileDetailActivity.class)
                            .putExtra("id", feedBeans.get(getAdapterPosition()).getUserId())
                            .putExtra("userName", feedBeans.get(getAdapterPosition()).getFullName())
                            .putExtra("profileImage", feedBeans.get(getAdapterPosition()).getUserProfileImage())
                            .putExtra("age", "")
                            .putExtra("aboutMe", "")
                            .putExtra("distance", ""));

                }
            });
            userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the name opens that author's feed list through getUsersFeed.
                    getUsersFeed(getAdapterPosition());
                }
            });

            ClickGuard.guard(feedCard, new View[]{shareFeed, options, userImage, userName});
        }

    }

    /**
     * Opens the author's feed list only when the author's id differs from the session user's id,
     * so clicking one's own name does nothing. The session user id must not be null.
     */
    private void getUsersFeed(int adapterPosition) {
        if (!sessionMgmt.getUserId().equals(feedBeans.get(adapterPosition).getUserId())) {
            context.startActivity(new Intent(context, UserFeedsActivity.class)
                    .putExtra("userId", feedBeans.get(adapterPosition).getUserId())
                    .putExtra("userName", feedBeans.get(adapterPosition).getFullName()));
        }
    }

    /**
     * The third argument is the new like count. notifyDataSetChanged rebinds every visible row,
     * not only the changed one.
     */
    public void updateFeed(int position, String isLike, int likeText) {
        feedBeans.get(position).setIsLike(isLike);
        feedBeans.get(position).setLikeCount(likeText);
        notifyDataSetChanged();
    }

    /**
     * Uses the same flip rule as a like click, so calling it after a click restores the earlier
     * values. For example, "1" with 5 likes becomes "2" with 4 after the click, and this call
     * makes it "1" with 5 again.
     */
    public void revertFeedLike(int position) {
        int likeCount = feedBeans.get(position).getLikeCount();
        if (feedBeans.get(position).getIsLike().equals("1")) {
            likeCount--;
            updateFeed(position, "2", likeCount);
        } else {
            likeCount++;
            updateFeed(position, "1", likeCount);
        }
    }


    /**
     * Host callbacks. onLikeClicked fires only when online and before the local change; the other
     * two methods receive the raw adapter position.
     */
    public interface FeedListener {
        void onLikeClicked(int position);

        void onOptionMenuClicked(View view, int position);

        void onCardClicked(int position);
    }

    /**
     * Ad row holder. A card click reports the ad and then either opens the ad's URL or shows its
     * image full screen.
     */
    class AdsViewHolder extends RecyclerView.ViewHolder {

        private RoundRectCornerImageView adImage;
        private CustomTextView adTitle;
        private CardView adsCard;

        AdsViewHolder(View view) {
            super(view);
            adImage = view.findViewById(R.id.adsImage);
            adsCard = view.findViewById(R.id.adsCard);
            adTitle = view.findViewById(R.id.ad_titlle);
            adsCard.setOnClickListener(v -> {
                if (getAdapterPosition() >= 0 && getAdapterPosition() <= feedBeans.size()) {
                    // The ad id is reported through UpdateAdCount on each click that passes the
                    // position check.
                    new UpdateAdCount().updateCount(context, feedBeans.get(getAdapterPosition()).getAdsBean().getAdId());
                    if (feedBeans.get(getAdapterPosition()).getAdsBean() != null) {

                        // A non-null, non-empty URL is opened through appUtils. Otherwise the ad
                        // image is passed as a one-element array under "images" to the full-screen
                        // viewer.
                        if (feedBeans.get(getAdapterPosition()).getAdsBean().getAdUrl()!=null&&!feedBeans.get(getAdapterPosition()).getAdsBean().getAdUrl().equals("")) {
                            Log.d("ADSURL",feedBeans.get(getAdapterPosition()).getAdsBean().getAdUrl());
                            appUtils.url(context, feedBeans.get(getAdapterPosition()).getAdsBean().getAdUrl());
                        } else {
                            String[] images = new String[1];
                            images[0] = feedBeans.get(getAdapterPosition()).getAdsBean().getAdImage();
                            context.startActivity(new Intent(context, FullScreenImages.class).putExtra("images", images));

                        }
                    }
                }

            });
            ClickGuard.guard(adsCard);
        }
    }
}
