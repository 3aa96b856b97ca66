/*
 * Pages through a user's gallery images full screen, each page showing a zoomable image, its like
 * count and a like button. Like state is kept as strings in the MyImageBean list. A tap passes the
 * position to the LikeUnlike listener, then updateView flips isLike, moves the count by one and
 * redraws. Because getItemPosition returns POSITION_NONE, that redraw rebuilds every page from the
 * edited list. When ownid equals userid, meaning the viewer owns the gallery, the like bar is
 * hidden.
 */
package com.dortevik.userGallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.dortevik.R;
import com.dortevik.me.myProfile.MyImageBean;
import com.dortevik.views.CustomTextView;

import java.util.ArrayList;

public class GalleryFullScreenImagesAdapter extends PagerAdapter {

    private ArrayList<MyImageBean> list;
    private Context context;
    private String ownid, userid;
    private LayoutInflater mLayoutInflater;
    private LikeUnlike likeUnlike;


    /**
     * ownid is dereferenced for every page, so it must be non-null. userid may be null and then
     * simply never matches.
     */
    GalleryFullScreenImagesAdapter(Context context, ArrayList<MyImageBean> list,
                                   LikeUnlike likeUnlike, String ownid, String userid) {
        this.list = list;
        this.context = context;
        this.ownid = ownid;
        this.userid = userid;
        this.likeUnlike = likeUnlike;

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == ((RelativeLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View itemView = mLayoutInflater.inflate(R.layout.full_screen_pager_item, container, false);

        PhotoView imageView = itemView.findViewById(R.id.imageView);
        CustomTextView likeText= itemView.findViewById(R.id.likeText);
        CustomTextView likeCountText = itemView.findViewById(R.id.likeCountText);
        ImageView likeIcon = itemView.findViewById(R.id.likeIcon);
        LinearLayout likeLayout = itemView.findViewById(R.id.like_layout);
        LinearLayout likeLayoutRoot = itemView.findViewById(R.id.like_layout_root);

        Glide.with(context).
                load(
                        list.get(position).getUrl()).into(imageView);

        // This raw count is replaced below by the count plus a word whenever the count is
        // non-null.
        likeCountText.setText(list.get(position).getLikeCount());

        if (ownid.equals(userid)) {
            likeLayoutRoot.setVisibility(View.GONE);
        }

        int count = 0;
        // An empty count stays 0 and gets the singular word. 0 or 1 uses R.string.like and 2 or
        // more uses R.string.likes, so "3" shows "3 " followed by the likes text. A non-numeric
        // count throws NumberFormatException.
        if (list.get(position).getLikeCount() != null) {
            if (!list.get(position).getLikeCount().equals(""))
                count = Integer.parseInt(list.get(position).getLikeCount());
            if (count <= 1) {
                likeCountText.setText(list.get(position).getLikeCount() + " " + context.getString(R.string.like));
            } else {
                likeCountText.setText(list.get(position).getLikeCount() + " " + context.getString(R.string.likes));
            }

        }
        if (list.get(position).getIsLike() != null) {
            // Only "1" counts as liked. Any other non-null value shows the unliked colour and
            // icon, and null leaves the layout's defaults.
            if (list.get(position).getIsLike().equals("1")) {
                likeText.setTextColor(ContextCompat.getColor(context, R.color.yellowDark));
                likeIcon.setImageResource(R.mipmap.like_selected);

            } else {
                likeText.setTextColor(ContextCompat.getColor(context, R.color.feedsTextlikeComment));
                likeIcon.setImageResource(R.mipmap.like);

            }
        }

        likeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is told first. updateView then changes the list itself, without
                // waiting for the listener.
                likeUnlike.likeUnlike(position);
                updateView(position);

            }
        });

        // The pager's children are not in item order, so the page is found by its position.
        itemView.setTag(position);
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout) object);
    }

    public interface LikeUnlike
    {
        void likeUnlike(int pos);
    }


    /**
     * Toggles the like at pos: a liked "5" becomes an unliked "4", and an unliked "5" becomes a
     * liked "6". An empty count leaves the item unchanged, but the pages are still rebuilt.
     */
    public void updateView(int pos) {
        if (list.get(pos).getLikeCount().equals("")) {

        } else {
            if (list.get(pos).getIsLike().equals("1")) {
                list.get(pos).setIsLike("0");
                int count = Integer.parseInt(list.get(pos).getLikeCount());
                int setItemCount = count - 1;
                list.get(pos).setLikeCount(setItemCount + "");
            } else {
                list.get(pos).setIsLike("1");
                int c = Integer.parseInt(list.get(pos).getLikeCount());
                int nc = c + 1;
                list.get(pos).setLikeCount(nc + "");
            }

        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
