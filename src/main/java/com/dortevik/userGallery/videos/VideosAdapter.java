/*
 * Shows a list of video entries as square thumbnails. A tapped video opens in an external player,
 * and remove taps are reported to a caller-supplied OnRemoveVideo callback. The adapter never
 * changes its list itself: the callback receives the adapter position, and the caller has to
 * update the list and notify. Whether the remove button shows is read from
 * GalleryActivity.user.INSTANCE.isMyGallery() when each holder is created.
 */
package com.dortevik.userGallery.videos;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.me.myProfile.MyImageBean;
import com.dortevik.userGallery.GalleryActivity;
import com.dortevik.views.RoundRectCornerImageView;
import com.dortevik.views.SquareLayout;

import java.util.List;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.MyViewHolder> {

    private Context context;
    private List<MyImageBean> list;
    private OnRemoveVideo onRemoveVideo;

    public VideosAdapter(Context context, List<MyImageBean> list, OnRemoveVideo onRemoveVideo) {
        this.context = context;
        this.list = list;
        this.onRemoveVideo = onRemoveVideo;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_video_gallery_item, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Only the final position gets the dp_40 bottom margin. All other positions are reset to
        // 0, because a recycled holder may still carry the margin from when it showed the last
        // item.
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
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private RoundRectCornerImageView image;
        private SquareLayout view;
        private ImageView remove;

        MyViewHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.view);
            remove = itemView.findViewById(R.id.remove);
            // Visibility is fixed when the holder is built. A holder created before the
            // isMyGallery flag changes keeps its old remove-button state, because binding does not
            // set it again.
            if (!GalleryActivity.user.INSTANCE.isMyGallery()) {
                remove.setVisibility(View.GONE);
            } else {
                remove.setVisibility(View.VISIBLE);
            }
            image = itemView.findViewById(R.id.image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION (-1) while the item is being removed
                    // or before layout settles. The check keeps list.get and the callback from
                    // being called with -1.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        openVideo(list.get(position).getUrl());
                    }
                }
            });
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onRemoveVideo.onRemoveVideo(position);
                    }
                }
            });
        }
    }

    /**
     * Asks the system for an activity that can view the URL as "video/mp4". When resolveActivity
     * finds none, the tap does nothing and no message is shown.
     */
    private void openVideo(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(path), "video/mp4");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public interface OnRemoveVideo {
        public void onRemoveVideo(int position);
    }


}
