// Stand-in for the Google Analytics tracker (play-services-analytics is not served): analytics
// is a service not rebuilt here; the app only hands the tracker around.
package com.google.android.gms.analytics;

public class Tracker {
}
