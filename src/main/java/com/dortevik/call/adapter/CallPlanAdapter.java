/*
 * Binds a list of call-plan entries into RecyclerView rows, each filled by the inner holder from
 * one entry. The holder sets the minute and price text. It picks the popular badge and a
 * free-minutes caption from the row's adapter position, and picks colors from the entry's popular
 * flag, so the two styles are set apart. A tap on a row sends the entry and its fields back to the
 * activity given to the constructor. The adapter keeps the list reference it is handed, so the
 * caller's edits to that list show up once the adapter is notified.
 */
package com.dortevik.call.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.R;
import com.dortevik.call.CallPlanActivity;
import com.dortevik.call.bean.CallPlanPojo;
import com.dortevik.views.CustomTextView;

import java.util.ArrayList;

public class CallPlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<CallPlanPojo> arrayList;
    CallPlanActivity callPlanActivity;

    public CallPlanAdapter(Context context, ArrayList<CallPlanPojo> arrayList, CallPlanActivity callPlanActivity) {
        this.context = context;
        this.arrayList = arrayList;
        this.callPlanActivity = callPlanActivity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_call_plans, parent, false);
        return new CallPlanHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates CallPlanHolder instances; another
        // view type would need its own branch here.
        CallPlanHolder holderObj = (CallPlanHolder) holder;
        holderObj.setData(arrayList.get(position));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    private class CallPlanHolder extends RecyclerView.ViewHolder {
        CustomTextView mostPopularTV, minuteTV, minuteTextTV, amountTV, bottomFreeMinutes, bottomFreeMinutes2;
        LinearLayout mainLL;

        public CallPlanHolder(View view) {
            super(view);
            mostPopularTV = view.findViewById(R.id.mostPopularTV);
            minuteTV = view.findViewById(R.id.minuteTV);
            minuteTextTV = view.findViewById(R.id.minuteTextTV);
            amountTV = view.findViewById(R.id.amountTV);
            mainLL = view.findViewById(R.id.mainLL);
            bottomFreeMinutes = view.findViewById(R.id.freeMinutes);
            bottomFreeMinutes2 = view.findViewById(R.id.freeMinutes2);
        }

        public void setData(final CallPlanPojo pojo) {
            minuteTV.setText(pojo.getMinute());
            // The amount string is shown with a dollar prefix, so "4.99" becomes "$4.99".
            amountTV.setText("$" + pojo.getAmount());
            // The badge depends only on position: the second row (position 1) shows it in bold,
            // and every other row keeps its space but hides it.
            if (getAdapterPosition() == 1) {
                mostPopularTV.setVisibility(View.VISIBLE);
                mostPopularTV.setTypeface(mostPopularTV.getTypeface(), Typeface.BOLD);
            } else {
                mostPopularTV.setVisibility(View.INVISIBLE);
            }

            // Positions 1, 3 and 5 get the first caption with the one, two or three free-minutes
            // string, and the second caption is removed; for example, position 3 shows
            // free_two_mins. All other rows hide the first caption and show the second.
            if (getAdapterPosition() == 1 || getAdapterPosition() == 3 || getAdapterPosition() == 5) {
                if (getAdapterPosition() == 1) {
                    bottomFreeMinutes.setText(R.string.free_one_mins);
                }
                if (getAdapterPosition() == 3) {
                    bottomFreeMinutes.setText(R.string.free_two_mins);
                }
                if (getAdapterPosition() == 5) {
                    bottomFreeMinutes.setText(R.string.free_three_mins);
                }
                bottomFreeMinutes.setVisibility(View.VISIBLE);
                bottomFreeMinutes2.setVisibility(View.GONE);
            } else {
                bottomFreeMinutes.setVisibility(View.GONE);
                bottomFreeMinutes2.setVisibility(View.VISIBLE);
            }

            // The green or primary styling follows the entry's flag, not the position, so a
            // flagged entry at position 0 is green but has no badge.
            if (pojo.getIsShowPopular()) {
                mainLL.setBackground(context.getResources().getDrawable(R.drawable.green_round_bg));
                amountTV.setTextColor(context.getResources().getColor(R.color.light_green));
                minuteTV.setTextColor(context.getResources().getColor(R.color.light_green));
                minuteTextTV.setTextColor(context.getResources().getColor(R.color.light_green));
            } else {
                mainLL.setBackground(context.getResources().getDrawable(R.drawable.transparent_round_bg));
                amountTV.setTextColor(context.getResources().getColor(R.color.primary_voip));
                minuteTV.setTextColor(context.getResources().getColor(R.color.primary_voip));
                minuteTextTV.setTextColor(context.getResources().getColor(R.color.primary_voip));
            }

            // getAdapterPosition is read when the tap happens, not at bind time, so it reports the
            // row's current place; RecyclerView returns NO_POSITION (-1) while the row is being
            // removed.
            mainLL.setOnClickListener(view -> {
                callPlanActivity.getSelectedPlanData(pojo, pojo.getProductPlan(), pojo.getAmount(), pojo.getMinute(), getAdapterPosition());
            });
        }
    }
}
