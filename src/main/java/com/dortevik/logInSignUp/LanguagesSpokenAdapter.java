/*
 * Draws one checkbox per LanguagesBean and stores each tick on the bean. getView adds a click
 * listener that handles the optional first "selectAll" row: ticking it ticks or clears every row,
 * and unticking any other row unticks it. setSelectedlanguages loads an earlier choice from an id
 * string, and the two getters read the current ticks back in list order.
 */
package com.dortevik.logInSignUp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.dortevik.R;
import com.dortevik.network.userAttributes.LanguagesBean;

import java.util.Arrays;
import java.util.List;

/**
 * Checkable list of languages for the "languages spoken" dialogs (sign-up step and filter). The
 * ticks are kept on the beans. The filter screen puts a "selectAll" row first: ticking it ticks
 * or clears every row.
 */
public class LanguagesSpokenAdapter extends BaseAdapter {

    private static final String SELECT_ALL_ID = "selectAll";

    private final Context context;
    /**
     * The caller's list itself, not a copy. It may be null, and getCount then reports 0, so every
     * loop here simply does nothing.
     */
    private final List<LanguagesBean> list;

    public LanguagesSpokenAdapter(Context context, List<LanguagesBean> list) {
        this.context = context;
        this.list = list;
    }

    /** Ids of the ticked rows, comma-separated. */
    public String getSelectedLanguagesIds() {
        StringBuilder ids = new StringBuilder();
        // The loop runs to getCount, which is also 0 when the list is null.
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).isChecked()) {
                if (ids.length() > 0) ids.append(",");
                ids.append(list.get(i).getId());
            }
        }
        return ids.toString();
    }

    /** Names of the ticked rows (the "select all" row left out), joined with ", ". */
    public String getSelectedLanguagesNames() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < getCount(); i++) {
            LanguagesBean bean = list.get(i);
            // The select-all row is left out by its id, so "selectAll" never appears among the
            // names.
            if (bean.isChecked() && !SELECT_ALL_ID.equals(bean.getId())) {
                if (names.length() > 0) names.append(", ");
                names.append(bean.getName());
            }
        }
        return names.toString();
    }

    /**
     * Sets every row, the select-all row included, then redraws.
     */
    public void setAllValues(boolean checked) {
        for (int i = 0; i < getCount(); i++) {
            list.get(i).setChecked(checked);
        }
        notifyDataSetChanged();
    }

    /** Ticks exactly the rows whose ids are in the comma-separated text. */
    public void setSelectedlanguages(String ids) {
        // The ids are not trimmed, so "2,5" ticks the rows with ids 2 and 5, while "2, 5" does not
        // match 5. Every row not listed is unticked, including the select-all row.
        List<String> selected = Arrays.asList((ids == null ? "" : ids).split(","));
        for (int i = 0; i < getCount(); i++) {
            list.get(i).setChecked(selected.contains(list.get(i).getId()));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and its checkbox is refilled and its listener replaced below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_login_check, parent, false);
        CheckBox check = view.findViewById(R.id.check);
        final LanguagesBean bean = list.get(position);
        check.setText(bean.getName());
        check.setChecked(bean.isChecked());
        // The listener is set again on every getView call, so it captures the bean of the current
        // position and not that of an earlier one.
        check.setOnClickListener(v -> {
            boolean checked = ((CheckBox) v).isChecked();
            if (SELECT_ALL_ID.equals(bean.getId())) {
                setAllValues(checked);
            } else {
                bean.setChecked(checked);
                // Only a select-all row in first position is cleared. Ticking every other row by
                // hand does not tick it.
                if (!checked && getCount() > 0 && SELECT_ALL_ID.equals(list.get(0).getId())) {
                    list.get(0).setChecked(false);
                    // Redraws so the select-all box shows its cleared state. A plain row's tick is
                    // already drawn by the checkbox itself.
                    notifyDataSetChanged();
                }
            }
        });
        return view;
    }
}
