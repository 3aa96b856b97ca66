/*
 * Binds a list of MyImageBean entries to square gallery cells. Each cell's image is loaded from
 * the entry's URL with Glide, and its like count is shown as text. onCreateViewHolder inflates a
 * cell and onBindViewHolder fills it by position. Each holder's click listener opens
 * GalleryFullScreenImages at the tapped position for the stored userId. The adapter keeps the
 * caller's list object itself, so later changes to it appear only after the caller notifies the
 * adapter.
 */
package com.dortevik.userGallery.images;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.me.myProfile.MyImageBean;
import com.dortevik.userGallery.GalleryFullScreenImages;
import com.dortevik.views.CustomTextView;
import com.dortevik.views.RoundRectCornerImageView;
import com.dortevik.views.SquareLayout;

import java.util.List;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.MyViewHolder> {

    private Context context;
    private List<MyImageBean> list;
    private String userId;

    public ImagesAdapter(Context context, List<MyImageBean> list, String userId) {
        this.context = context;
        this.list = list;
        this.userId = userId;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_images_gallery_item, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Only the last cell gets the dp_40 bottom margin, leaving room below the final row. The
        // else branch resets the margin to 0 because a recycled holder may still carry it from
        // when it showed the last item.
        if (position == list.size() - 1) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.view.getLayoutParams();

            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int) context.getResources().getDimension(R.dimen.dp_40));
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.view.getLayoutParams();

            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, 0);
        }
        Glide.with(context)
                .load(list.get(position).getUrl())
                .into(holder.image);
        // An empty like count counts as 0. Any other value has to be a plain integer string, since
        // Integer.parseInt throws NumberFormatException on text such as "1k".
        int n = 0;
        if (!list.get(position).getLikeCount().equals("")) {
            n = Integer.parseInt(list.get(position).getLikeCount());
        }
        if (n > 1) {
            holder.likeCount.setText(list.get(position).getLikeCount());
        } else {
            holder.likeCount.setText(list.get(position).getLikeCount());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private RoundRectCornerImageView image;
        private CustomTextView likeCount;
        private SquareLayout view;

        MyViewHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.view);
            image = itemView.findViewById(R.id.image);
            likeCount = itemView.findViewById(R.id.like_count);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the adapter position and the userId given to the constructor; the
                    // other extras are fixed values ("0" and empty strings). getAdapterPosition is
                    // read at click time, so it gives the item's current place, not the one it had
                    // when the holder was built.
                    context.startActivity(new Intent(context, GalleryFullScreenImages.class).putExtra("position", getAdapterPosition()).putExtra("notification_cick", "0").putExtra("imageUrl", "").putExtra("file_id", "").putExtra("id", "").putExtra("userID", userId));
                }
            });
        }
    }


}
