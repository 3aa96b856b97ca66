package com.dortevik.chat.utils.interfaces;

import android.view.View;

/**
 * Row actions of the conversation list handed back to the screen: the view touched (or null), the
 * value concerned (usually the row's bean), the adapter position and an action code.
 */
public interface ValueChangeListener {

    void onValueChange(View view, Object value, int position, int action);
}
