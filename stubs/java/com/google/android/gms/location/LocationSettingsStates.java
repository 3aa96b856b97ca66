// Stand-in for Google Play services location settings (not in the build: it needs the Play
// services app). The settings stand-in never asks the user to change settings, so no result
// intent carries setting states and fromIntent finds none.
package com.google.android.gms.location;

import android.content.Intent;

public final class LocationSettingsStates {
    private LocationSettingsStates() {
    }

    public static LocationSettingsStates fromIntent(Intent intent) {
        return null;
    }
}
