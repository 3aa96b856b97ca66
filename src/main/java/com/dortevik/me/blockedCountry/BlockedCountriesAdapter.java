/*
 * Shows a searchable list of checkable LanguagesBean rows and reports whether every row is
 * checked. Two lists are kept: list holds the full set and filteredList holds the rows on screen.
 * Both hold the same bean objects, so toggling a row in the filtered view also changes the bean in
 * the full list. A click toggles a bean, and shouldSelectAll then tells the OnActionListener
 * whether all are checked. setAllValues checks or clears everything, getFilteredList narrows the
 * visible rows, and getSelectedLanguagesIds turns the checked beans into an id string.
 */
package com.dortevik.me.blockedCountry;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.R;
import com.dortevik.network.userAttributes.LanguagesBean;

import java.util.ArrayList;
import java.util.List;

public class BlockedCountriesAdapter extends RecyclerView.Adapter<BlockedCountriesAdapter.MyViewHolder> {

    private Context context;
    /**
     * Copy of the caller's list made in the constructor, so later adds or removals on the caller's
     * list don't change the rows here; the beans themselves are shared.
     */
    private List<LanguagesBean> list = new ArrayList<>();
    private List<LanguagesBean> filteredList = new ArrayList<>();
    private OnActionListener onActionListener;

    public BlockedCountriesAdapter(Context context, List<LanguagesBean> list, BlockedCountriesAdapter.OnActionListener onActionListener) {
        this.context = context;
        this.list.addAll(list);
        filteredList.addAll(list);
        this.onActionListener = onActionListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.block_country_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The row whose name equals the localized select_all string is drawn bold, and every other
        // row is reset to normal because holders are recycled.
        if (filteredList.get(position).getName().equals(context.getString(R.string.select_all))) {
            holder.language.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.language.setTypeface(Typeface.DEFAULT);
        }
        holder.language.setText(filteredList.get(position).getName());
        holder.language.setChecked(filteredList.get(position).isChecked());
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CheckBox language;

        public MyViewHolder(View itemView) {
            super(itemView);
            language = itemView.findViewById(R.id.hobby);
            language.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filteredList.get(getAdapterPosition()).isChecked()) {
                        filteredList.get(getAdapterPosition()).setChecked(false);
                    } else {
                        filteredList.get(getAdapterPosition()).setChecked(true);
                    }


                    // Redraws first, then checks the full list, so the listener learns whether
                    // this click completed or broke an all-checked state.
                    notifyDataSetChanged();
                    shouldSelectAll();
                }
            });
        }
    }

    private void shouldSelectAll() {
        boolean isAllChecked = true;
        // Scans the full list, not the filtered one, so rows hidden by a search still count; an
        // empty list reports true.
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isChecked()) {
                isAllChecked = false;
                break;
            }
        }
        onActionListener.onSelectAll(isAllChecked);
    }

    public interface OnActionListener {
        void onSelectAll(boolean isAllSelected);
    }

    public String getSelectedLanguagesIds() {
        List<String> mList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked()) {
                mList.add(list.get(i).getId());
            }
        }
        // List.toString gives, for example, [3, 7]; stripping the brackets leaves "3, 7", and no
        // checked rows give an empty string.
        String ids = mList.toString();
        ids = ids.replace("[", "");
        ids = ids.replace("]", "");

        return ids;
    }

    public void setAllValues(boolean isChecked) {
        for (int i = 0; i < this.list.size(); i++) {
            this.list.get(i).setChecked(isChecked);
        }
        notifyDataSetChanged();
    }

    public void getFilteredList(CharSequence s) {
        filteredList.clear();
        // An empty query restores every row, including the select-all row, which a non-empty query
        // always drops; for example, "in" keeps every name containing "in", ignoring case.
        if (s.length() == 0) {
            filteredList.addAll(list);
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).getName().toLowerCase().contains(context.getString(R.string.select_all).toLowerCase())) {
                    if (list.get(i).getName().toLowerCase().contains(s.toString().toLowerCase())) {
                        filteredList.add(list.get(i));
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
}
