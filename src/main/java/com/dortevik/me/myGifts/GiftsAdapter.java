/*
 * Shows gifts as circular images with a count badge and lets only one gift be selected at a time.
 * A tap on an unselected gift first sends its position and id to the OnGiftsAction listener. It
 * then marks that gift selected and every other gift unselected in the shared list, and redraws so
 * bind colours the chosen gift yellow and the rest grey.
 */
package com.dortevik.me.myGifts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.views.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GiftsAdapter extends RecyclerView.Adapter<GiftsAdapter.MyViewHolder> {

    private Context context;
    private List<GiftsBean> giftsBeanList;
    private OnGiftsAction onGiftsAction;

    public GiftsAdapter(Context context, List<GiftsBean> giftsBeanList, OnGiftsAction onGiftsAction) {
        this.context = context;
        // The caller's list is kept by reference, so the selected flags set here are visible to
        // whoever owns it.
        this.giftsBeanList = giftsBeanList;
        this.onGiftsAction = onGiftsAction;
    }

    @Override
    public GiftsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_item, parent, false);
        return new GiftsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GiftsAdapter.MyViewHolder holder, int position) {

        Glide.with(context).load(giftsBeanList.get(position).getGiftImage()).into(holder.giftImage);
        holder.count.setText(giftsBeanList.get(position).getGiftCount());

        // Both branches set the badge background and the border, since a recycled holder would
        // otherwise keep the last row's colours.
        if (giftsBeanList.get(position).isSelected()) {
            holder.count.setBackgroundResource(R.drawable.yellow_round_solid);
            holder.giftImage.setBorderColor(ContextCompat.getColor(context, R.color.yellowDark));
        } else {
            holder.count.setBackgroundResource(R.drawable.grey_full_round_solid);
            holder.giftImage.setBorderColor(ContextCompat.getColor(context, R.color.grey));
        }

    }

    @Override
    public int getItemCount() {
        return giftsBeanList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView giftImage;
        private CustomTextView count;
        private RelativeLayout giftItem;

        MyViewHolder(View itemView) {
            super(itemView);

            giftImage = itemView.findViewById(R.id.giftImage);
            count = itemView.findViewById(R.id.giftCount);
            giftItem = itemView.findViewById(R.id.giftItem);

            giftItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // A tap on the gift that is already selected does nothing and fires no
                        // callback.
                        if (!giftsBeanList.get(getAdapterPosition()).isSelected()) {

                            // The listener runs before the flags change, so during the call the
                            // previous gift is still marked selected.
                            onGiftsAction.onGiftsClicked(getAdapterPosition(), giftsBeanList.get(getAdapterPosition()).getGiftId());
                            // Clearing every other flag leaves at most one gift selected; for
                            // example, tapping row 2 of 4 leaves only row 2 true.
                            for (int i = 0; i < giftsBeanList.size(); i++) {
                                if (i == getAdapterPosition()) {
                                    giftsBeanList.get(i).setSelected(true);
                                } else {
                                    giftsBeanList.get(i).setSelected(false);
                                }
                            }
                            notifyDataSetChanged();
                        }
                    } catch (IndexOutOfBoundsException ex) {
                        // the adapter position can be invalid while the list is being updated
                    }
                }
            });
        }
    }

    /**
     * Receives the tapped position and that gift's id from getGiftId.
     */
    public interface OnGiftsAction {
        void onGiftsClicked(int position, String giftID);
    }

}
