/*
 * Shows and hides one shared loading overlay through the single instance returned by get(). The
 * overlay is a KProgressHUD using the custom_loader layout. Because the HUD is held in one field,
 * showProgress and disMissProgress act on the same overlay no matter which screen calls them.
 */
package com.dortevik.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.dortevik.R;

public class CustomProgress {
    private KProgressHUD progressDialog = null;
    private static CustomProgress progressD = new CustomProgress();

    public static CustomProgress get() {
        return progressD;
    }

    public void showProgress(Context ctx, Boolean isCancelAbleForUser) {
        try {

            // ctx has to be an Activity; any other Context throws ClassCastException, which is not
            // caught here. A BadTokenException from a window that is already gone is swallowed,
            // and nothing is shown.
            if (!((Activity) ctx).isFinishing() && !((Activity) ctx).isDestroyed()) {
                View loadingView = LayoutInflater.from(ctx).inflate(R.layout.custom_loader, null, false);

                // Each call creates a new HUD and overwrites the field. An earlier HUD that is
                // still showing is dismissed first so it is not left on screen.
                disMissProgress();
                progressDialog = KProgressHUD.create(ctx)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(isCancelAbleForUser)
                        .setAnimationSpeed(2)
                        .setBackgroundColor(Color.TRANSPARENT)
                        .setCustomView(loadingView)
                        .setDimAmount(0.5f)
                        .show();
            }
        } catch (WindowManager.BadTokenException e) {
        }
    }

    public void disMissProgress() {
        try {

            // Dismisses only a HUD that exists and is showing. The field is not cleared afterward,
            // and any exception during dismiss is ignored.
            if (progressD != null && progressDialog != null) {
                Log.e("Before d", "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
                if (progressDialog.isShowing()) {
                    Log.e("final dialog", "dismiss@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
        }
    }

}
