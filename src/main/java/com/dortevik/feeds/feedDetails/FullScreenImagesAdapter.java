/*
 * Pages through an array of image URLs, loading each one into a zoomable PhotoView with Glide. The
 * pager calls instantiateItem to inflate and attach a page, and destroyItem to detach it.
 */
package com.dortevik.feeds.feedDetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.dortevik.R;

public class FullScreenImagesAdapter extends PagerAdapter {
    private String[] list;
    private LayoutInflater mLayoutInflater;
    private Context context;

    FullScreenImagesAdapter(Context mContext, String[] list) {
        this.list = list;
        this.context = mContext;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the inflated root itself as the page key, so an identity check
        // is enough. The cast requires that root to be a RelativeLayout.
        return view == ((RelativeLayout) o);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.full_screen_pager_item2, container, false);

        PhotoView imageView = (PhotoView) itemView.findViewById(R.id.imageView);
        Glide.with(context).load(list[position]).into(imageView);

        // The inflate call did not attach the view to the container, so the page must be added
        // here.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout) object);
    }
}
