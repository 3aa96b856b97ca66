// Stand-in for Google Play services location settings (not in the build: it needs the Play
// services app): the answer of SettingsClient when the settings are satisfied.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
