/*
 * Shows a list of languages with a check mark on the selected one and lets the user pick another.
 * The selection lives in the selected flags of the LanguageBean list itself. Tapping an unselected
 * row either re-flags the list and notifies the optional listener at once, or, when
 * shouldShowDialog is set, first asks for confirmation in a dialog. getSelectedLanguageId and
 * setSelectedLanguage read and write the same flags from outside the adapter.
 */
package com.dortevik.me.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.R;
import com.dortevik.views.CustomTextView;

import java.util.List;

public class LanguageSettingsAdapter extends RecyclerView.Adapter<LanguageSettingsAdapter.MyViewHolder> {

    private Context context;
    private List<LanguageBean> list;
    /**
     * When true, a tap goes through confirmationDialog instead of changing the flags directly.
     */
    private boolean shouldShowDialog;
    /**
     * Null until setSelectionListener is called; every call site checks it before use.
     */
    private OnLanguageSelected onLanguageSelected;

    public LanguageSettingsAdapter(Context context, List<LanguageBean> list, boolean shouldShowDialog) {
        this.context = context;
        this.list = list;
        this.shouldShowDialog = shouldShowDialog;
    }

    @Override
    public LanguageSettingsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.language_settings_item, parent, false);
        return new LanguageSettingsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LanguageSettingsAdapter.MyViewHolder holder, final int position) {
        holder.language.setText(list.get(position).getLanguage());
        // Text colour is black in both branches, so only the check mark's visibility differs.
        // INVISIBLE keeps the icon's space, so row layout does not shift. Both branches run on
        // every bind because holders are recycled.
        if (list.get(position).isSelected()) {
            holder.checked.setVisibility(View.VISIBLE);
            holder.language.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            holder.checked.setVisibility(View.INVISIBLE);
            holder.language.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView language;
        private ImageView checked;
        private RelativeLayout languageRow;

        public MyViewHolder(View view) {
            super(view);
            language = (CustomTextView) view.findViewById(R.id.language);
            checked = (ImageView) view.findViewById(R.id.checked);
            languageRow = (RelativeLayout) view.findViewById(R.id.languageRow);

            languageRow.setOnClickListener(v -> {
                // Ignores taps while the holder is not bound to a position, for example during a
                // layout change.
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                // Tapping the already-selected row does nothing: no dialog, no callback and no
                // redraw.
                if (list.get(getAdapterPosition()).isSelected())
                    return;
                else {
                    if (shouldShowDialog) {
                        confirmationDialog(getAdapterPosition());
                    } else {
                        try {
                            // Clearing every flag before setting the tapped one leaves exactly one
                            // language selected.
                            for (int i = 0; i < list.size(); i++) {
                                list.get(i).setSelected(false);
                            }

                            list.get(getAdapterPosition()).setSelected(true);
                            if (onLanguageSelected != null) {
                                onLanguageSelected.onLanguageSelected(String.valueOf(list.get(getAdapterPosition()).getId()), getAdapterPosition());
                            }
                            // The whole list is redrawn because the previously checked row may be
                            // anywhere.
                            notifyDataSetChanged();
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the id of the last selected item in list order as a string. It returns "" when no
     * item is selected or the list is empty.
     */
    public String getSelectedLanguageId() {
        String language = "";
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelected())
                language = String.valueOf(list.get(i).getId());
        }
        return language;
    }

    /**
     * Selects the item whose id equals the parsed number and clears all others, so an unknown id
     * leaves nothing selected. For example, "3" checks the item with id 3. A non-numeric argument,
     * including the "" that getSelectedLanguageId can return, makes Integer.parseInt throw
     * NumberFormatException.
     */
    public void setSelectedLanguage(String languageId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == Integer.parseInt(languageId)) {
                list.get(i).setSelected(true);
            } else {
                list.get(i).setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public interface OnLanguageSelected {
        void onLanguageSelected(String id, int adapterPosition);
    }

    public void setSelectionListener(OnLanguageSelected onLanguageSelected) {
        this.onLanguageSelected = onLanguageSelected;
    }

    /**
     * Unlike the direct path, Yes does not change any selected flag. It only passes the tapped
     * row's id and position to the listener and redraws, so the check mark stays on the old row
     * until something such as setSelectedLanguage moves it. The dialog is not cancelable, so only
     * Yes or No closes it.
     */
    private void confirmationDialog(final int position) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        alertDialog.setMessage(context.getString(R.string.application_will_be_restarted));
        alertDialog.setPositiveButton(context.getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onLanguageSelected != null) {
                            onLanguageSelected.onLanguageSelected(String.valueOf(list.get(position).getId()), position);
                        }
                        LanguageSettingsAdapter.this.notifyDataSetChanged();
                    }
                });
        alertDialog.setNegativeButton(context.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
