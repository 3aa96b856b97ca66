/*
 * Lists address strings in a RecyclerView and reports taps by row index. The click listener is
 * given to the constructor. Each bind sets a fresh click handler on the row's text view that
 * passes the bound position back, so the caller looks the address up in its own list.
 */
package com.dortevik.home.selectLocation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.R;
import com.dortevik.views.CustomTextView;

import java.util.List;

public class SelectLocationAdapter extends RecyclerView.Adapter<SelectLocationAdapter.ViewHolder> {

    private Context context;
    private List<AddressBeen> list;
    private SelectLocationAdapter.AddressClickListener addressClickListener;

    public SelectLocationAdapter(Context context, List<AddressBeen> list, SelectLocationAdapter.AddressClickListener addressClickListener) {
        this.context = context;
        this.list = list;
        this.addressClickListener = addressClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_location_adapter_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        AddressBeen addressBeen = list.get(position);
        holder.customTextView.setText(addressBeen.getAddressString());
        // The handler is replaced on every bind because holders are recycled, and it captures the
        // position given to that bind, e.g. a row bound at 3 reports 3 until it is bound again.
        holder.customTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressClickListener.onAddressClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView customTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            customTextView = itemView.findViewById(R.id.item_view);
        }
    }

    public interface AddressClickListener {
        void onAddressClicked(int position);
    }
}
