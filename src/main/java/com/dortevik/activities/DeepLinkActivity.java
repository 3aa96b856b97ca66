/*
 * Handles an incoming VIEW link by treating its last path segment as a Base64 token, decoding it
 * to an id, and opening a profile or feed screen depending on the path. When no session is logged
 * in, it opens the splash screen instead. The activity finishes itself on every path through
 * onCreate. The static helpers convert text to and from Base64 and hand back their input when
 * conversion throws.
 */
package com.dortevik.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.dortevik.feeds.feedDetails.FeedDetailsDeepLinkActivity;
import com.dortevik.home.userDetails.UserProfileDetailActivity;
import com.dortevik.utils.SessionMgmt;

public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DeepLinkActivity", "onCreate");
        Intent appLinkIntent = getIntent();

        if (appLinkIntent == null || appLinkIntent.getData() == null) {
            finish();
            return;
        }
        if (Intent.ACTION_VIEW.equals(appLinkIntent.getAction())) {
            // Scheme, host and path are joined with no separators; later steps use only the text
            // after the last slash and whether "profile" or "sharefeed" appears.
            openDeepLink(appLinkIntent.getData().getScheme() + appLinkIntent.getData().getHost() + appLinkIntent.getData().getPath());
        }

        finish();
    }

    void openDeepLink(String URL) {

        // For a path ending /profile/X, userid is X.
        String userid = URL.substring(URL.lastIndexOf('/') + 1);
        String userIdString = getDecodedString(String.valueOf(userid));

        // Decoding failed when the result equals the input
        if (userIdString.equals(userid)) {
            Toast.makeText(this, "Link not valid", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        SessionMgmt sessMgmnt = new SessionMgmt(this);

        if (sessMgmnt.isLoggedIn()) {

            if (URL.contains("profile")) {
                startActivity(new Intent(this, UserProfileDetailActivity.class).putExtra("id", getDecodedString(String.valueOf(userid))).putExtra("fromDeepLinking", "true"));

            } else if (URL.contains("sharefeed")) {
                startActivity(new Intent(this, FeedDetailsDeepLinkActivity.class).putExtra("feedId", getDecodedString(String.valueOf(userid))));
            }
        } else {
            // A logged-out user goes to splash without the decoded id being passed along.
            startActivity(new Intent(this, SplashActivity.class));
        }
    }



    public static String getEncodedString(String str) {
        String data = str;
        try {
            byte[] dataInBytes = data.getBytes("UTF-8");
            String encodedString = Base64.encodeToString(dataInBytes,
                    Base64.DEFAULT);
            return encodedString;
        } catch (Exception e) {
            e.printStackTrace();
            return str;
        }
    }

    public static String getDecodedString(String str) {
        String data = str;
        try {
            byte[] dataDec = Base64.decode(data, Base64.DEFAULT);
            String decodedString = new String(dataDec, "UTF-8");
            return decodedString;
        } catch (Exception e) {
            e.printStackTrace();
            // Returning the unchanged input is what the equality check in openDeepLink relies on
            // to detect a bad token.
            return str;
        }
    }
}
