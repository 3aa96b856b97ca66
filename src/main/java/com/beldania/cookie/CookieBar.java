/*
 * Shows a temporary coloured banner at the top of an activity's decor view. Builder collects the
 * texts, colour resources and duration. Builder.show creates the bar and calls the private show.
 * show removes any earlier banner, found by its class tag, adds the new one, slides it in once it
 * is measured and schedules dismiss on the main looper. dismiss runs either from that timer or
 * from a tap, and only the first call on an instance animates the view out and removes it.
 */
package com.beldania.cookie;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A coloured banner that slides in at the top of an activity, shows a title and/or message for a
 * while and slides out again; a tap closes it early. A new banner replaces the one showing.
 */
public class CookieBar {

    /**
     * Length of both the slide-in and the slide-out animation, in milliseconds.
     */
    private static final long ANIMATION_MS = 250L;
    private static final int DEFAULT_DURATION_MS = 2000;

    private final Activity activity;
    private final Builder params;
    private View bannerView;

    private CookieBar(Builder builder) {
        this.activity = builder.activity;
        this.params = builder;
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private int titleColor;
        private int messageColor;
        private int backgroundColor;
        /**
         * Milliseconds the banner stays before the scheduled dismiss; it goes straight to
         * postDelayed.
         */
        private long duration = DEFAULT_DURATION_MS;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** Colour resource of the title text. */
        public Builder setTitleColor(int colorRes) {
            // A value of 0, the default, makes text() use white instead of resolving a resource.
            this.titleColor = colorRes;
            return this;
        }

        /** Colour resource of the message text. */
        public Builder setMessageColor(int colorRes) {
            this.messageColor = colorRes;
            return this;
        }

        /** Colour resource of the banner. */
        public Builder setBackgroundColor(int colorRes) {
            // A value of 0 makes buildView take the theme's colorAccent instead.
            this.backgroundColor = colorRes;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public CookieBar create() {
            return new CookieBar(this);
        }

        public CookieBar show() {
            CookieBar cookieBar = create();
            cookieBar.show();
            return cookieBar;
        }
    }

    private void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The tag is the CookieBar Class object, which every instance shares, so a banner left by
        // any earlier CookieBar in this window is found and dropped at once, without animation.
        View old = decor.findViewWithTag(CookieBar.class);
        if (old != null) {
            decor.removeView(old);
        }
        bannerView = buildView();
        bannerView.setTag(CookieBar.class);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        decor.addView(bannerView, lp);
        bannerView.setOnClickListener(v -> dismiss());
        // The view has height 0 until it is laid out, so the offset is set in a post. For a 200 px
        // banner it starts at -200 and animates to 0.
        bannerView.post(() -> {
            bannerView.setTranslationY(-bannerView.getHeight());
            bannerView.animate().translationY(0).setDuration(ANIMATION_MS).start();
        });
        // This also fires after a tap has already dismissed the banner; dismiss then returns early
        // because bannerView is null.
        new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, params.duration);
    }

    private void dismiss() {
        final View view = bannerView;
        if (view == null || view.getParent() == null) {
            return;
        }
        // Cleared before animating, so a second call, such as the timer after a tap, stops at the
        // null check instead of animating again.
        bannerView = null;
        view.animate().translationY(-view.getHeight()).setDuration(ANIMATION_MS)
                .withEndAction(() -> {
                    // The parent is checked again when the animation ends, because a newer
                    // banner's show may already have removed this view from the decor.
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                }).start();
    }

    private View buildView() {
        float density = activity.getResources().getDisplayMetrics().density;
        // 16 dp in pixels; for example, a density of 2.0 gives 32 px.
        int padding = (int) (16 * density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The banner is drawn over the very top of the decor view, so the status bar height is
        // added to the top padding to keep the text below it.
        layout.setPadding(padding, padding + statusBarHeight(), padding, padding);
        layout.setBackgroundColor(params.backgroundColor != 0
                ? ContextCompat.getColor(activity, params.backgroundColor)
                : ThemeResolver.getColor(activity, com.dortevik.R.attr.colorAccent, Color.DKGRAY));
        if (!TextUtils.isEmpty(params.title)) {
            layout.addView(text(params.title, params.titleColor, 16, true));
        }
        if (!TextUtils.isEmpty(params.message)) {
            layout.addView(text(params.message, params.messageColor, 14, false));
        }
        return layout;
    }

    private TextView text(String value, int colorRes, int sizeSp, boolean bold) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(colorRes != 0 ? ContextCompat.getColor(activity, colorRes) : Color.WHITE);
        if (bold) {
            view.setTypeface(view.getTypeface(), android.graphics.Typeface.BOLD);
        }
        return view;
    }

    private int statusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name. An id of 0 means it was not
        // found, and then no extra padding is added.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
