/*
 * Shows picked image Uris as thumbnails in a RecyclerView, each with a remove button. The adapter
 * keeps the caller's own list object, so a removal here changes that list too. A tap on a
 * thumbnail or a removal is reported back to the caller through OnImageRemove.
 */
package com.dortevik.report;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.views.RoundRectCornerImageView;

import java.util.List;

public class ReportsImagesAdapter extends RecyclerView.Adapter<ReportsImagesAdapter.MyViewHolder> {

    private Context context;
    private OnImageRemove onImageRemove;
    private List<Uri> list;

    public ReportsImagesAdapter(Context context, List<Uri> list, OnImageRemove onImageRemove) {
        this.context = context;
        this.list = list;
        this.onImageRemove = onImageRemove;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.added_image_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Glide.with(context).load(list.get(position)).into(holder.feedImage);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private RoundRectCornerImageView feedImage;
        private ImageView removeImage;

        MyViewHolder(View itemView) {
            super(itemView);
            feedImage = itemView.findViewById(R.id.feedImage);
            removeImage = itemView.findViewById(R.id.removeImage);


            // A tap on the image reports no position, only that some image was tapped.
            feedImage.setOnClickListener(view -> onImageRemove.onImageClicked());
            removeImage.setOnClickListener(view -> {
                // The position is read when the click happens, not when the row was bound, because
                // removals shift items. NO_POSITION during a pending layout is ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The caller hears of the removal before the entry leaves the list, so at that
                // moment the index still points at the item being removed. notifyDataSetChanged
                // then rebinds every row.
                onImageRemove.onRemove(position);
                list.remove(position);
                ReportsImagesAdapter.this.notifyDataSetChanged();

            });
        }

    }

    public interface OnImageRemove {
        void onRemove(int position);
        void onImageClicked();
    }
}
