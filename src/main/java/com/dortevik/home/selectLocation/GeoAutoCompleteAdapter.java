/*
 * Backs an autocomplete widget with addresses from the platform Geocoder. The widget's Filter runs
 * performFiltering off the UI thread, which calls findLocations with the typed text.
 * publishResults then swaps the result list on the UI thread and redraws. getCount, getItem and
 * getView all read that shared resultList, so the rows show the last search that found something.
 */
package com.dortevik.home.selectLocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dortevik.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeoAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private static final int MAX_RESULTS = 10;
    private Context mContext;
    /**
     * Starts empty and is only ever replaced as a whole, by publishResults, never edited in place.
     */
    private List<GeoSearchResult> resultList = new ArrayList<GeoSearchResult>();

    public GeoAutoCompleteAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public GeoSearchResult getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the row position, so it changes meaning whenever a new result list
        // arrives.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when the list has no recycled view to reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.geo_search_result, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.geo_search_result_text))
                .setText(getItem(position).getAddress());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values unset and count at 0, so publishResults treats
                // it as no results.
                if (constraint != null) {
                    List<GeoSearchResult> geoSearchResults = findLocations(mContext, constraint.toString());
                    filterResults.values = geoSearchResults;
                    filterResults.count = geoSearchResults.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With zero results the previous resultList is kept and the view is only
                // invalidated.
                if (results != null && results.count > 0) {
                    resultList = (List<GeoSearchResult>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }


    private List<GeoSearchResult> findLocations(Context context, String strLocation) {
        List<GeoSearchResult> listAddress = new ArrayList<>();
        // Geocodes in the locale of the current resource configuration and asks for at most
        // MAX_RESULTS (10) matches.
        Geocoder geocoder = new Geocoder(context, context.getResources().getConfiguration().locale);
        try {
            List<Address> locationList = geocoder.getFromLocationName(strLocation, MAX_RESULTS);
            if (locationList != null) {
                for (int i = 0; i < locationList.size(); i++) {
                    Address currentAddress = locationList.get(i);

                    if (currentAddress.getMaxAddressLineIndex() != -1) {

                        listAddress.add(new GeoSearchResult(currentAddress));
                    }
                }
            }
        } catch (IOException e) {
            // A Geocoder I/O failure is only logged; nothing was added before the call threw, so
            // the method returns an empty list.
            e.printStackTrace();
        }
        return listAddress;
    }
}
