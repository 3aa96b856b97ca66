/*
 * Copies the education levels into the single-choice adapter's shown list and passes each pick on
 * to the listener.
 */
package com.dortevik.logInSignUp;

import android.content.Context;

import com.dortevik.network.userAttributes.EducationBean;

import java.util.List;

/**
 * List of education levels in the education dialog; a tap picks one and reports it.
 */
public class EducationAdapter extends SingleChoiceAdapter<EducationBean> {

    private final OnEducationSelected listener;

    public EducationAdapter(Context context, List<EducationBean> list, OnEducationSelected listener) {
        super(context);
        // A null list leaves the dialog empty instead of failing.
        if (list != null) shown.addAll(list);
        this.listener = listener;
    }

    @Override
    void onPicked(EducationBean item) {
        // With no listener, a tap does nothing.
        if (listener != null) {
            listener.onEducationSelected(item);
        }
    }

    public interface OnEducationSelected {
        void onEducationSelected(EducationBean educationBean);
    }
}
