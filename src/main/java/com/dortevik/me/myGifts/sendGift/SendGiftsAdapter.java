/*
 * Shows a grid of SendGiftsBean gifts that the user can toggle freely, with any number selected.
 * The selection flag lives in each bean of the list passed to the constructor, so a tap changes
 * that caller-owned list. onBindViewHolder only mirrors the flag as the check mark's visibility.
 * getSelectedGifts reads the same flags to return the chosen gift ids.
 */
package com.dortevik.me.myGifts.sendGift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.views.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SendGiftsAdapter extends RecyclerView.Adapter<SendGiftsAdapter.MyViewHolder> {

    private Context context;
    private List<SendGiftsBean> giftsBeanList;

    public SendGiftsAdapter(Context context, List<SendGiftsBean> giftsBeanList) {
        this.context = context;
        this.giftsBeanList = giftsBeanList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.send_gift_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        SendGiftsBean sendGiftsBean = giftsBeanList.get(position);

        Glide.with(context).load(sendGiftsBean.getGiftImage())
                .into(holder.giftImage);

        holder.giftName.setText(sendGiftsBean.getGiftName());


        if (sendGiftsBean.isSelected()) {
            holder.isSelected.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the check mark's space, unlike GONE, so the card does not reflow
            // when selection changes. Setting both states matters for recycled holders.
            holder.isSelected.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return giftsBeanList.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private CircleImageView giftImage;
        private CustomTextView giftName;
        private ImageView isSelected;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cardView);
            giftImage = itemView.findViewById(R.id.giftImage);
            giftName = itemView.findViewById(R.id.giftName);
            isSelected = itemView.findViewById(R.id.isSelected);


            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the tapped gift's selection and rebinds all rows. A tap while the row
                    // has no adapter position (-1) is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    try {
                        if (giftsBeanList.get(getAdapterPosition()).isSelected()) {
                            giftsBeanList.get(getAdapterPosition()).setSelected(false);
                        } else {
                            giftsBeanList.get(getAdapterPosition()).setSelected(true);
                        }
                        // Rebinds every row, which redraws the toggled row's check mark from its
                        // bean's new flag.
                        notifyDataSetChanged();
                    } catch (ArrayIndexOutOfBoundsException exception) {
                        exception.printStackTrace();
                    }


                }
            });

        }
    }

    /**
     * Collects the ids of selected beans in list order and returns a new list, empty when nothing
     * is selected. Example: A selected, B not, C selected gives [A's id, C's id].
     */
    public List<String> getSelectedGifts() {
        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < giftsBeanList.size(); i++) {
            if (giftsBeanList.get(i).isSelected()) {
                stringList.add(giftsBeanList.get(i).getGiftId());
            }
        }
        return stringList;
    }
}
