/*
 * Shows picked image Uris as thumbnails loaded by Glide, each with a remove button. Tapping remove
 * deletes that Uri from the list passed to the constructor, refreshes the view and then calls the
 * host's OnImageRemove callback.
 */
package com.dortevik.feeds.addFeeds;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.views.RoundRectCornerImageView;

import java.util.List;

public class GetImagesAdapter extends RecyclerView.Adapter<GetImagesAdapter.MyViewHolder> {

    /**
     * Fired after the entry is removed and the view refreshed, so the host already sees the
     * smaller list.
     */
    public interface OnImageRemove{
        public void onRemove();
    }
    private Context context;
    /**
     * The caller's own list: removals here change it in place.
     */
    private List<Uri> list;
    private OnImageRemove onImageRemove;

    public GetImagesAdapter(Context context, List<Uri> list,OnImageRemove onImageRemove) {
        this.context = context;
        this.list = list;
        this.onImageRemove=onImageRemove;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.added_image_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Glide loads each Uri asynchronously into the item's rounded image view.
        Glide.with(context)
                .load(list.get(position))
                .into(holder.feedImage);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private RoundRectCornerImageView feedImage;
        private ImageView removeImage;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            feedImage = itemView.findViewById(R.id.feedImage);
            removeImage = itemView.findViewById(R.id.removeImage);

            removeImage.setOnClickListener(view -> {

                // The position can be NO_POSITION while a layout update is pending, and removing
                // at it would throw.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Removal comes before notifying and before the callback, so both see the updated
                // list.
                list.remove(position);
                notifyDataSetChanged();
                onImageRemove.onRemove();
            });
        }
    }
}
