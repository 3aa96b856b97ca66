/*
 * Shows the items of its shown list as text rows and reports the tapped item to onPicked, which
 * subclasses implement and whose list they fill. Each row's click listener is set once when its
 * holder is made and looks up the position at tap time, so a recycled row reports the item it
 * currently shows.
 */
package com.dortevik.logInSignUp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.R;
import com.dortevik.views.CustomTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List of a dialog that picks one item: each shown item is a row with its name (toString), and a
 * tap hands the item to onPicked.
 */
public abstract class SingleChoiceAdapter<T> extends RecyclerView.Adapter<SingleChoiceAdapter<T>.ViewHolder> {

    /**
     * Rows are inflated from this context, not from the parent's.
     */
    private final Context context;
    /**
     * Filled and changed by subclasses; rows are read from it by position, so it must match what
     * the adapter has been told about.
     */
    protected final List<T> shown = new ArrayList<>();

    SingleChoiceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Receives the object stored in shown, not its position.
     */
    abstract void onPicked(T item);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_login_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The row text is whatever toString of the item returns.
        holder.name.setText(shown.get(position).toString());
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    /**
     * An inner class, so each holder reaches its adapter's shown list and onPicked.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final CustomTextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(v -> {
                // NO_POSITION is returned while the row is being removed or the data is not yet
                // laid out; such taps are ignored and never index the list.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onPicked(shown.get(position));
                }
            });
        }
    }
}
