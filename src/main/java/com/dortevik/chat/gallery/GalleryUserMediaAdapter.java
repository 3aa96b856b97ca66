/*
 * Binds conversation media into grid cells of four kinds: an image, a video with its thumbnail and
 * duration, an audio item with its duration, and a "more" tile. layoutType 1, set through
 * setLayoutSize, is a compact mode. It forces each cell to dp_70 square and caps the list at ten
 * items plus the more tile, which opens GalleryUserMediaActivity. Other taps open GalleryActivity
 * at the tapped position. In any other mode every item is shown.
 */
package com.dortevik.chat.gallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.chat.audio.MediaPlayerUtils;
import com.dortevik.chat.bean.conversation.ConversationDetailBean;
import com.dortevik.chat.utils.FileUtils;
import com.dortevik.chat.utils.GlideUtils;
import com.dortevik.chat.utils.ValidationUtils;

import java.io.File;
import java.util.ArrayList;

public class GalleryUserMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ArrayList<ConversationDetailBean> mConversationList;
    /**
     * Only the value 1 changes behaviour; it is 0 until setLayoutSize is called.
     */
    public int layoutType;
    /**
     * Cell width and height in pixels for compact mode; 0 until setLayoutSize runs.
     */
    public int values;
    private Context mContext;
    private String mReceiverName;

    private final int VIEW_TYPE_IMAGE = 1;
    private final int VIEW_TYPE_VIDEO = 2;
    private final int VIEW_TYPE_AUDIO = 3;
    private final int VIEW_TYPE_MORE = 4;

    public GalleryUserMediaAdapter(Context context, ArrayList<ConversationDetailBean> detailBeans, String name) {
        mContext = context;
        mConversationList = detailBeans;
        mReceiverName = name;
    }

    /**
     * Call this before the first bind so that compact sizing and the item cap apply to every cell.
     */
    public void setLayoutSize(int layoutType) {
        this.layoutType = layoutType;
        values = mContext.getResources().getDimensionPixelSize(R.dimen.dp_70);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 2, 3 or 4 falls through to the image layout.
        if (viewType == VIEW_TYPE_VIDEO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_user_video, parent, false);
            return new MediaVideoViewHolder(view);
        } else if (viewType == VIEW_TYPE_AUDIO){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_user_gallery_audio, parent, false);
            return new MediaAudioViewHolder(view);
        } else if (viewType == VIEW_TYPE_MORE){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_user_gallery_more, parent, false);
            return new MediaMoreViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_user_gallary_image, parent, false);
        return new MediaImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // In compact mode the item's existing layout params are changed in place to a square of
        // values pixels.
        if (layoutType == 1){
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.width = values;
            layoutParams.height = values;
        }

        // For the more tile at position 10, item 10 is still fetched, but no branch below binds it
        // because MediaMoreViewHolder has no views.
        ConversationDetailBean object = mConversationList.get(position);
        if (holder instanceof MediaImageViewHolder){
            String localFilePath = object.getLocalFilePath();
            // Images load only from the local path; an empty path skips the load.
            if (!ValidationUtils.isFieldEmpty(localFilePath)) {
                Glide.with(mContext)
                        .load(localFilePath)
                        .apply(GlideUtils.createRequestOptions())
                        .into(((MediaImageViewHolder) holder).mPhotoImg);
            } else {
                Glide.with(mContext).clear(((MediaImageViewHolder) holder).mPhotoImg);
                ((MediaImageViewHolder) holder).mPhotoImg.setImageDrawable(null);
            }
        } else if (holder instanceof MediaVideoViewHolder){
            ((MediaVideoViewHolder) holder).mDuration.setText(MediaPlayerUtils.getTimeString(object.getDuration()));
            // The base64 thumb is decoded first. If it throws, Glide draws a bitmap from the local
            // video file instead.
            try {
                String videoThumb = object.getVideoThumb();
                ((MediaVideoViewHolder) holder).mPhotoImg.setImageBitmap(FileUtils.convertBase64ToBitmap(videoThumb));
            } catch (Exception e){
                e.printStackTrace();
                String localFilePath = object.getLocalFilePath();
                if (!ValidationUtils.isFieldEmpty(localFilePath)) {
                    Glide.with(mContext).asBitmap()
                            .load(Uri.fromFile(new File(localFilePath)))
                            .into(((MediaVideoViewHolder) holder).mPhotoImg);
                } else {
                    Glide.with(mContext).clear(((MediaVideoViewHolder) holder).mPhotoImg);
                    ((MediaVideoViewHolder) holder).mPhotoImg.setImageDrawable(null);
                }
            }
        } else if (holder instanceof MediaAudioViewHolder){
            ((MediaAudioViewHolder) holder).mDuration.setText(MediaPlayerUtils.getTimeString(object.getDuration()));
        }

        // The listener captures the position it was bound with.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This branch applies only to the more tile. With 15 items, getItemCount is 11 and
                // position 10 is the more tile. With 5 items, no position takes this branch.
                if (getItemViewType(position) == VIEW_TYPE_MORE){
                    Intent intent = new Intent(mContext, GalleryUserMediaActivity.class);
                    intent.putExtra("receiverName", mReceiverName);
                    mContext.startActivity(intent);
                } else {
                    // GalleryActivity receives the tapped position, the receiver name and
                    // isFromUserProfile set to true.
                    Intent intent = new Intent(mContext, GalleryActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isFromUserProfile",true);
                    intent.putExtra("receiverName", mReceiverName);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // For example, 15 items in compact mode give 11, 7 items give 7, and 15 items in any other
        // mode give 15.
        int size = mConversationList.size();
        // compact layout shows at most 10 items plus a "more" tile
        if (layoutType == 1 && size > 10) size = 11;
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // count equals 10 only when getItemCount is 11. With the layoutType check, that happens
        // only in compact mode with more than ten items, so the more tile appears only at position
        // 10.
        int count = getItemCount() - 1;
        if (layoutType == 1 && count == 10 && position == count){
            return VIEW_TYPE_MORE;
        }

        ConversationDetailBean object = mConversationList.get(position);
        // message type 3 is video, 4 is audio
        if (object.getType() == 3){
            return VIEW_TYPE_VIDEO;
        } else if (object.getType() == 4){
            return VIEW_TYPE_AUDIO;
        }
        return VIEW_TYPE_IMAGE;
    }


    /**
     * Holds the single photo view for image cells.
     */
    private class MediaImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView mPhotoImg;
        public MediaImageViewHolder(View itemView) {
            super(itemView);
            mPhotoImg = itemView.findViewById(R.id.mGalleryPhoto);

        }
    }

    /**
     * Holds the thumbnail and duration label for video cells.
     */
    private class MediaVideoViewHolder extends RecyclerView.ViewHolder {

        public ImageView mPhotoImg;
        public TextView mDuration;

        public MediaVideoViewHolder(View itemView) {
            super(itemView);
            mPhotoImg = itemView.findViewById(R.id.mVideoThumb);
            mDuration = itemView.findViewById(R.id.mDuration);
        }
    }

    /**
     * Audio cells show only a duration label.
     */
    private class MediaAudioViewHolder extends RecyclerView.ViewHolder {

        public TextView mDuration;

        public MediaAudioViewHolder(View itemView) {
            super(itemView);
            mDuration = itemView.findViewById(R.id.mDuration);
        }
    }

    /**
     * Has no child views; only the click handling in onBindViewHolder applies to it.
     */
    private class MediaMoreViewHolder extends RecyclerView.ViewHolder {

        public MediaMoreViewHolder(View itemView) {
            super(itemView);
        }
    }
}
