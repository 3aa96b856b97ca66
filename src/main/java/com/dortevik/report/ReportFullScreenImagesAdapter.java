/*
 * Shows a list of image addresses full screen, one per page, loading each into a zoomable
 * PhotoView with Glide. Each page is inflated, added to the pager container and returned as its
 * own key object. So isViewFromObject compares by identity, and destroyItem removes that same
 * view.
 */
package com.dortevik.report;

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

import java.util.ArrayList;

public class ReportFullScreenImagesAdapter extends PagerAdapter {

    private ArrayList<String> list;
    private Context context;
    private LayoutInflater mLayoutInflater;


    ReportFullScreenImagesAdapter(Context context, ArrayList<String> list) {
        this.list = list;
        this.context = context;

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The cast assumes the layout's root is a RelativeLayout. A different root type would
        // throw here and in destroyItem.
        return view == ((RelativeLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View itemView = mLayoutInflater.inflate(R.layout.full_screen_pager_item2, container, false);

        PhotoView imageView = itemView.findViewById(R.id.imageView);

        Glide.with(context).
                load(
                        list.get(position)).into(imageView);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout) object);
    }

    /**
     * POSITION_NONE makes the ViewPager drop and rebuild every page whenever notifyDataSetChanged
     * is called, so changes to the list always show.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
