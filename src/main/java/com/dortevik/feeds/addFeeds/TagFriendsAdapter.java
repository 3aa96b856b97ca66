/*
 * Shows a searchable list of friends, each with a check mark that a tap on its row toggles. It
 * keeps the full list and a filtered list that share the same Friends objects. A check made while
 * a filter is active is therefore still seen when getSelectedIds or getSelectedNames scan the full
 * list.
 */
package com.dortevik.feeds.addFeeds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.views.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class TagFriendsAdapter extends RecyclerView.Adapter<TagFriendsAdapter.MyViewHolder> {

    private Context context;
    /**
     * Filled with the constructor argument's elements, so filtering never changes the caller's
     * list, but the Friends objects are shared with it.
     */
    private List<Friends> list = new ArrayList<>();
    /**
     * Starts as the full list and is rebuilt by getFilteredList; position-based methods index into
     * it.
     */
    private List<Friends> filteredList = new ArrayList<>();

    public TagFriendsAdapter(Context context, List<Friends> list) {
        this.context = context;
        this.list.addAll(list);
        filteredList.addAll(list);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_friends_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.friendName.setText(filteredList.get(position).getName());
        Glide.with(context)
                .load(filteredList.get(position).getUserImage())
                .into(holder.userImage);

        // INVISIBLE, not GONE, keeps the mark's space so rows do not shift when toggled.
        if (filteredList.get(position).isChecked()) {
            holder.checked.setVisibility(View.VISIBLE);
        } else {
            holder.checked.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    /**
     * Scans the full list, not the filtered one, so friends hidden by the current search still
     * count; ids come out in original list order.
     */
    public List<String> getSelectedIds() {

        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked()) {
                ids.add(list.get(i).getFid());
            }
        }
        return ids;
    }

    /**
     * Same scan as getSelectedIds, collecting names in the same order.
     */
    public List<String> getSelectedNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked()) {
                names.add(list.get(i).getName());
            }
        }
        return names;
    }

    /**
     * Returns nothing; rebuilds filteredList by case-insensitive substring match. For example "an"
     * keeps "Dan" and "ANNA" but drops "Bob", and empty text restores every friend.
     */
    public void getFilteredList(CharSequence text) {
        filteredList.clear();
        if (text.length() == 0) {
            filteredList.addAll(list);
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getName().toLowerCase().contains(text.toString().toLowerCase())) {
                    filteredList.add(list.get(i));
                }
            }
            notifyDataSetChanged();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView userImage;
        private ImageView checked;
        private RelativeLayout row;
        private CustomTextView friendName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            userImage = itemView.findViewById(R.id.userImage);
            checked = itemView.findViewById(R.id.checked);
            friendName = itemView.findViewById(R.id.friendName);
            row = itemView.findViewById(R.id.row);

            // Toggles the flag on the filtered entry, which is the same object held in the full
            // list.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (filteredList.get(getAdapterPosition()).isChecked()) {
                        filteredList.get(getAdapterPosition()).setChecked(false);
                    } else {
                        filteredList.get(getAdapterPosition()).setChecked(true);
                    }
                    // Redraws every row so the check mark reflects the new flag.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
