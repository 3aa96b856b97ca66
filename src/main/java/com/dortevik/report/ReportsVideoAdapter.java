/*
 * Lists picked video Uris in a RecyclerView, showing a thumbnail made from each file with a play
 * icon and a remove button. It keeps the caller's list by reference. A tap on the play icon hands
 * the video's Uri string to OnVideoRemove. A removal tells the listener and then deletes the entry
 * from the shared list.
 */
package com.dortevik.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.views.RoundRectCornerImageView;

import java.util.List;

public class ReportsVideoAdapter extends RecyclerView.Adapter<ReportsVideoAdapter.MyViewHolder> {

    private Context context;
    private OnVideoRemove onVideoRemove;
    private List<Uri> list;

    public ReportsVideoAdapter(Context context, List<Uri> list, OnVideoRemove onVideoRemove) {
        this.context = context;
        this.list = list;
        this.onVideoRemove = onVideoRemove;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.added_image_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The thumbnail is decoded from the Uri's path on the main thread at every bind, so it
        // only works where that path names a readable file. createVideoThumbnail returns null when
        // the file cannot be read.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(list.get(position).getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
        Glide.with(context).load(bitmap).into(holder.feedImage);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private RoundRectCornerImageView feedImage;
        private ImageView removeImage;
        private ImageView videoIcon;

        MyViewHolder(View itemView) {
            super(itemView);
            feedImage = itemView.findViewById(R.id.feedImage);
            removeImage = itemView.findViewById(R.id.removeImage);
            videoIcon = itemView.findViewById(R.id.videoIcon);

            // The play icon is shown on every row and is the only tap target that opens the video.
            // The thumbnail itself gets no listener here.
            videoIcon.setVisibility(View.VISIBLE);
            videoIcon.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                onVideoRemove.onVideoClicked(list.get(position).toString());
            });

            removeImage.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The listener is told before the entry is removed, so the index still names the
                // removed video. Every row is then rebound.
                onVideoRemove.onVideoRemove(position);
                list.remove(position);
                ReportsVideoAdapter.this.notifyDataSetChanged();

            });
        }

    }

    public interface OnVideoRemove {
        void onVideoRemove(int position);

        void onVideoClicked(String url);
    }
}
