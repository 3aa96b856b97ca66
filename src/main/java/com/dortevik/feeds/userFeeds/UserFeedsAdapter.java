package com.dortevik.feeds.userFeeds;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.R;
import com.dortevik.feeds.MyFeedsBean;
import com.dortevik.feeds.myFeeds.MyFeedsAdapter;

import java.util.List;

/**
 * Feed list of one user: the own feeds list's cards, likes and sharing, with the options button
 * shown to open the report dialog, and the user's photo opening the feed like the rest of the card
 * (not the own profile).
 */
public class UserFeedsAdapter extends MyFeedsAdapter {
    private final FeedListener feedListener;

    public UserFeedsAdapter(Activity context, List<MyFeedsBean> feedBeans, FeedListener feedListener) {
        super(context, feedBeans, feedListener);
        this.feedListener = feedListener;
    }

    // MyFeedsAdapter's row holder is private to its package, so a row is changed as it is added to the list.
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView list) {
        super.onAttachedToRecyclerView(list);
        list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View row) {
                View options = row.findViewById(R.id.options);
                options.setVisibility(View.VISIBLE);
                options.setOnClickListener(v -> {
                    int position = list.getChildAdapterPosition(row);
                    if (position != RecyclerView.NO_POSITION) {
                        feedListener.onOptionMenuClicked(position);
                    }
                });
                View userImage = row.findViewById(R.id.userImage);
                userImage.setOnClickListener(null);
                userImage.setClickable(false);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View row) {
            }
        });
    }

    public interface FeedListener extends MyFeedsAdapter.FeedListener {
        void onOptionMenuClicked(int position);

        @Override
        default void onOptionMenuClicked(View v, int position) {
            onOptionMenuClicked(position);
        }
    }
}
