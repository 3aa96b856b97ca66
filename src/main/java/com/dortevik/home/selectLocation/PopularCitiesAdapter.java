/*
 * Shows popular city names in a RecyclerView and reports taps to a listener. Each holder wires its
 * click handler once, when it is created. At click time the handler looks the item up through
 * getAdapterPosition, so a recycled row reports the city it currently shows. The listener comes
 * from setListener and is read only when a tap happens.
 */
package com.dortevik.home.selectLocation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.R;
import com.dortevik.views.CustomTextView;

import java.util.List;

public class PopularCitiesAdapter extends RecyclerView.Adapter<PopularCitiesAdapter.MyViewHolder> {

    private List<PopularCityBean> list;
    private CityClickListener cityClickListener;

    public PopularCitiesAdapter(List<PopularCityBean> list) {

        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_city_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(itemView);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.city.setText(list.get(position).getCity());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Must be called before any city is tapped, because the click handler calls the listener
     * without a null check.
     */
    public void setListener(CityClickListener cityClickListener) {
        this.cityClickListener = cityClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView city;

        MyViewHolder(View itemView) {
            super(itemView);
            city = itemView.findViewById(R.id.city);
            city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cityClickListener.onCityClicked(list.get(getAdapterPosition()));
                }
            });
        }
    }

    public interface CityClickListener {
        void onCityClicked(PopularCityBean popularCityBean);
    }
}
