/*
 * Shows a swipeable set of images from a list of image URLs, with one page per URL, each page
 * inflated from view_pager_imageview and filled by Glide. instantiateItem adds the inflated view
 * to the container and returns that same view as the page key, and destroyItem removes it again.
 * isViewFromObject therefore compares the view with the key directly. Tapping any page opens
 * FullScreenImages with the whole URL list.
 */
package com.dortevik.feeds.feedDetails;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.feeds.MyFeedsBean;

import java.util.List;

public class ImagesPagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<String> list;
    private MyFeedsBean feed;

    public ImagesPagerAdapter(Context context, List<String> list, MyFeedsBean feed){
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        this.feed = feed;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key is the inflated root, so this cast needs view_pager_imageview's root to be
        // a LinearLayout; any other root type throws ClassCastException here and in destroyItem.
        return view == ((LinearLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false because the view is added to the container explicitly before being
        // returned.
        View view = mLayoutInflater.inflate(R.layout.view_pager_imageview, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

        Glide.with(mContext).load(list.get(position)).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int len = list.size();
                String[] items = new String[len];
                // The array is sized to the list, so toArray fills it in place and returns the
                // same array.
                items = list.toArray(items);
                // Every URL goes under the "images" extra, not only the tapped one, and the page
                // position is not passed.
                mContext.startActivity(new Intent(mContext, FullScreenImages.class).putExtra("images",items));
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((LinearLayout)object);
    }
}
