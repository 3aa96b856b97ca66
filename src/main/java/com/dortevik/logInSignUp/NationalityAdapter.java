package com.dortevik.logInSignUp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.R;
import com.dortevik.network.userAttributes.CountriesBean;
import com.dortevik.views.CustomTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searchable list of countries for the nationality dialog. A tap reports the country's id and
 * name to the selection listener.
 */
public class NationalityAdapter extends RecyclerView.Adapter<NationalityAdapter.ViewHolder> implements Filterable {

    private final Context context;
    private final List<CountriesBean> list = new ArrayList<>();
    private final List<CountriesBean> filteredList = new ArrayList<>();
    private OnNationalitySelected selectionListener;

    public NationalityAdapter(Context context, List<CountriesBean> list) {
        this.context = context;
        if (list != null) {
            this.list.addAll(list);
            this.filteredList.addAll(list);
        }
    }

    public void setSelectionListener(OnNationalitySelected selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Keeps the countries whose name contains the query, ignoring case; an empty query shows all.
     */
    public void getFilteredList(CharSequence query) {
        String text = query == null ? "" : query.toString().trim().toLowerCase(Locale.getDefault());
        filteredList.clear();
        for (CountriesBean bean : list) {
            if (text.isEmpty() || (bean.getName() != null && bean.getName().toLowerCase(Locale.getDefault()).contains(text))) {
                filteredList.add(bean);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = constraint;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                getFilteredList(constraint);
            }
        };
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_login_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(filteredList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final CustomTextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && selectionListener != null) {
                    CountriesBean bean = filteredList.get(position);
                    selectionListener.onNationalitySelected(bean.getId(), bean.getName());
                }
            });
        }
    }

    public interface OnNationalitySelected {
        void onNationalitySelected(String id, String name);
    }
}
