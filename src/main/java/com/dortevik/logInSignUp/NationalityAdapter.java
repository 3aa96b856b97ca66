/*
 * Lists countries for the nationality dialog and narrows them by name as the user types. The
 * adapter keeps the full copy in list and rebuilds the parent's shown list from it for each query,
 * so clearing the query brings every country back. getFilter leaves the real work to
 * getFilteredList on the UI thread, and a tap on a shown row hands that country's id and name to
 * the listener.
 */
package com.dortevik.logInSignUp;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import com.dortevik.network.userAttributes.CountriesBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searchable list of countries for the nationality dialog. A tap reports the country's id and
 * name to the selection listener.
 */
public class NationalityAdapter extends SingleChoiceAdapter<CountriesBean> implements Filterable {

    /**
     * The full, unfiltered copy. shown is always rebuilt from it and never from its own earlier
     * contents.
     */
    private final List<CountriesBean> list = new ArrayList<>();
    private OnNationalitySelected selectionListener;

    public NationalityAdapter(Context context, List<CountriesBean> list) {
        super(context);
        if (list != null) {
            this.list.addAll(list);
            shown.addAll(list);
        }
    }

    public void setSelectionListener(OnNationalitySelected selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Keeps the countries whose name contains the query, ignoring case; an empty query shows all.
     */
    public void getFilteredList(CharSequence query) {
        // A null query counts as empty. The query is trimmed and lowercased with the device
        // locale, so " ind" matches "India" and "Indonesia".
        String text = query == null ? "" : query.toString().trim().toLowerCase(Locale.getDefault());
        shown.clear();
        for (CountriesBean bean : list) {
            // A country with a null name is shown only when the query is empty.
            if (text.isEmpty() || (bean.getName() != null && bean.getName().toLowerCase(Locale.getDefault()).contains(text))) {
                shown.add(bean);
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
                // performFiltering runs off the main thread, so it only passes the text along. The
                // list itself is changed in publishResults, which runs on the UI thread.
                results.values = constraint;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                getFilteredList(constraint);
            }
        };
    }

    @Override
    void onPicked(CountriesBean bean) {
        // With no listener set, a tap has no effect.
        if (selectionListener != null) {
            selectionListener.onNationalitySelected(bean.getId(), bean.getName());
        }
    }

    public interface OnNationalitySelected {
        void onNationalitySelected(String id, String name);
    }
}
