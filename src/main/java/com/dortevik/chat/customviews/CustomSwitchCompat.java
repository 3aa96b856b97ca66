/*
 * A SwitchCompat whose checked state can be changed from code without reaching the user's
 * listener. setOnCheckedChangeListener wraps the given listener in one that first checks
 * mIgnoreCheckedChange. setProgrammaticallyChecked raises that flag only while its own setChecked
 * call runs.
 */
package com.dortevik.chat.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

public class CustomSwitchCompat extends SwitchCompat {

    private boolean mIgnoreCheckedChange = false;

    public CustomSwitchCompat(Context context) {
        super(context);
    }

    public CustomSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwitchCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (mIgnoreCheckedChange) {
                    return;
                } else if (listener != null) {
                    listener.onCheckedChanged(view, isChecked);
                }
            }
        });
    }

    public void setProgrammaticallyChecked(boolean on, boolean notifyListener) {
        // With notifyListener false the flag is true during setChecked, so the wrapper returns
        // early; it is then reset so user taps still notify.
        mIgnoreCheckedChange = !notifyListener;
        setChecked(on);
        mIgnoreCheckedChange = false;
    }

}
