/*
 * Lists recorded voice clips, each row showing a play or pause icon from the clip's playing flag,
 * plus its time text. Playback state lives in the VoiceBean list. A tap clears every other clip's
 * flag, lets the listener act on the tapped clip, then redraws all rows. Removal is left entirely
 * to the listener.
 */
package com.dortevik.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.R;
import com.dortevik.views.CustomTextView;

import java.util.List;

public class ReportsVoiceAdapter extends RecyclerView.Adapter<ReportsVoiceAdapter.MyViewHolder> {

    private Context context;
    private OnVoiceRemove onVoiceRemove;
    private List<VoiceBean> list;

    public ReportsVoiceAdapter(Context context, List<VoiceBean> list, OnVoiceRemove onVoiceRemove) {
        this.context = context;
        this.list = list;
        this.onVoiceRemove = onVoiceRemove;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_voice_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if (list.get(position).isPlaying())
            holder.audioFile.setImageResource(R.drawable.inline_audio_pause);
        else holder.audioFile.setImageResource(R.drawable.inline_audio_play);

        holder.voiceTime.setText(list.get(position).getTime());

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Leaves the flag at pos as it is. With three clips and pos 1, clips 0 and 2 become not
     * playing while clip 1 keeps its value. A pos outside the range clears all of them.
     */
    public void setAllNotPlaying(int pos) {
        for (int i = 0; i < list.size(); i++) {
            if (pos != i)
                list.get(i).setPlaying(false);
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView removeImage, audioFile;
        private CustomTextView voiceTime;

        MyViewHolder(View itemView) {
            super(itemView);

            audioFile = itemView.findViewById(R.id.audioFile);
            removeImage = itemView.findViewById(R.id.removeImage);
            voiceTime = itemView.findViewById(R.id.voiceTime);

            audioFile.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Clearing runs before the listener, so only the tapped clip can still be flagged
                // as playing when notifyDataSetChanged redraws the icons.
                setAllNotPlaying(position);
                onVoiceRemove.onVoiceClicked(position);
                notifyDataSetChanged();
            });
            removeImage.setOnClickListener(view -> {
                int position = getAdapterPosition();
                // Nothing is removed here and no refresh happens. The caller must change the list
                // and notify the adapter.
                if (position != RecyclerView.NO_POSITION) {
                    onVoiceRemove.onVoiceRemove(position);
                }
            });

        }

    }

    public interface OnVoiceRemove {
        void onVoiceRemove(int position);

        void onVoiceClicked(int position);

    }
}
