/*
 * Shows one checkbox per hobby and writes each tick back to that hobby's bean. The two getters
 * then read the ticked beans in list order to build the ids for the request and the names for the
 * screen. Because the beans are shared with the caller, the same objects carry the choice into the
 * next dialog.
 */
package com.dortevik.logInSignUp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.R;
import com.dortevik.network.userAttributes.HobbiesBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkable list of hobbies. The ticks are kept on the beans, so reopening the dialog shows the
 * earlier choice.
 */
public class HobbiesAdapter extends RecyclerView.Adapter<HobbiesAdapter.ViewHolder> {

    private final Context context;
    /**
     * A copy of the list that still holds the caller's bean objects, so a tick changes the
     * caller's beans as well.
     */
    private final List<HobbiesBean> list = new ArrayList<>();

    public HobbiesAdapter(Context context, List<HobbiesBean> list) {
        this.context = context;
        if (list != null) this.list.addAll(list);
    }

    /** Ids of the ticked hobbies, comma-separated, as users/editprofileNew takes them. */
    public String getSelectedHobbieIds() {
        // Ticked ids are joined in list order. For example, ticked ids 3 and 7 give "3,7", and no
        // tick gives an empty string.
        StringBuilder ids = new StringBuilder();
        for (HobbiesBean bean : list) {
            if (bean.isChecked()) {
                if (ids.length() > 0) ids.append(",");
                ids.append(bean.getId());
            }
        }
        return ids.toString();
    }

    /** Names of the ticked hobbies, for the field on the screen. */
    public String getSelectedHobbyNames() {
        StringBuilder names = new StringBuilder();
        for (HobbiesBean bean : list) {
            if (bean.isChecked()) {
                // Names are joined with a comma and a space, such as "Music, Travel", unlike the
                // ids.
                if (names.length() > 0) names.append(", ");
                names.append(bean.getName());
            }
        }
        return names.toString();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_login_check, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.check.setText(list.get(position).getName());
        // Setting the state on every bind stops a recycled checkbox from keeping another row's
        // tick.
        holder.check.setChecked(list.get(position).isChecked());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.check);
            // A click listener is used instead of a checked-change listener, so the setChecked
            // call in onBindViewHolder never writes back to a bean.
            check.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // A tap that lands while the row has no adapter position is dropped, so no bean is
                // changed.
                if (position != RecyclerView.NO_POSITION) {
                    list.get(position).setChecked(check.isChecked());
                }
            });
        }
    }
}
