// Stand-in for Facebook Login (sign-in is not rebuilt here). There is no Facebook account on this
// machine: the account that "signs in" is given by the JVM system property
// dortevik.facebookAccount = "id,name,email[,gender[,birthday MM/dd/yyyy[,picture url]]]".
// With it set, a login answers the registered callback with success and a token for that
// account (which GraphRequest.newMeRequest then describes); without it the login is cancelled,
// as when the user backs out of Facebook's screen.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        FacebookCallback<LoginResult> target = callback;
        String account = System.getProperty("dortevik.facebookAccount", "");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target == null) return;
            if (account.trim().isEmpty()) {
                target.onCancel();
                return;
            }
            String[] f = account.split(",", -1);
            try {
                JSONObject profile = new JSONObject().put("id", f[0].trim())
                        .put("name", f.length > 1 ? f[1].trim() : "")
                        .put("email", f.length > 2 ? f[2].trim() : "")
                        .put("gender", f.length > 3 ? f[3].trim() : "")
                        .put("birthday", f.length > 4 ? f[4].trim() : "")
                        .put("picture", new JSONObject().put("data",
                                new JSONObject().put("url", f.length > 5 ? f[5].trim() : "")));
                AccessToken token = new AccessToken(UUID.randomUUID().toString(), f[0].trim(), profile);
                AccessToken.setCurrentAccessToken(token);
                target.onSuccess(new LoginResult(token, new LinkedHashSet<>(permissions)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
