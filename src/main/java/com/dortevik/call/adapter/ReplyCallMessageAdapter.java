/*
 * Shows a fixed array of strings in a list widget, one text row per string. Each row view keeps
 * its looked-up TextView in a holder stored as the view's tag, so recycled rows are refilled
 * without another lookup.
 */
package com.dortevik.call.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortevik.R;

public class ReplyCallMessageAdapter extends BaseAdapter {

    private Context context;
    private String[] data;
    private LayoutInflater mInflator;

    public ReplyCallMessageAdapter(Context context, String[] data) {
        this.context = context;
        this.data = data;
        mInflator = LayoutInflater.from(context);
    }

    public int getCount() {
        return data.length;
    }

    public String getItem(int position) {
        return data[position];
    }

    /**
     * The position doubles as the row id, so ids follow array order.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        CustomViewHolder holder = null;
        // A row is inflated and its holder tagged only when the list has no recycled view to
        // offer; otherwise the holder comes back from the tag.
        if (convertView == null) {

            convertView = mInflator.inflate(R.layout.dialog_video_call_message_item, parent, false);
            holder = new CustomViewHolder();
            holder.txtTitle = convertView.findViewById(R.id.textview);
            convertView.setTag(holder);

        } else {
            holder = (CustomViewHolder) convertView.getTag();
        }

        holder.txtTitle.setText(data[position]);

        return convertView;
    }

    private static class CustomViewHolder {
        TextView txtTitle;

    }
}
