package com.dortevik.logInSignUp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.R;
import com.dortevik.network.userAttributes.EducationBean;
import com.dortevik.views.CustomTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List of education levels in the education dialog; a tap picks one and reports it.
 */
public class EducationAdapter extends RecyclerView.Adapter<EducationAdapter.ViewHolder> {

    private final Context context;
    private final List<EducationBean> list = new ArrayList<>();
    private final OnEducationSelected listener;

    public EducationAdapter(Context context, List<EducationBean> list, OnEducationSelected listener) {
        this.context = context;
        if (list != null) this.list.addAll(list);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_login_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(list.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final CustomTextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.onEducationSelected(list.get(position));
                }
            });
        }
    }

    public interface OnEducationSelected {
        void onEducationSelected(EducationBean educationBean);
    }
}
