package com.dortevik.baseClasses;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dortevik.utils.CustomToasts;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Base of the screens that offer "continue with Facebook" (the landing screen and sign-up step 1).
 * fbSignIn starts the Facebook login for the profile, email, birthday and gender; on success the
 * user's profile is read with a Graph "me" request and handed to facebookResponse, where the
 * subclass posts it to users/sociallogin.
 */
public abstract class FBLoginBaseFragment extends BaseFragment {

    private static final String FB_FIELDS = "id,name,email,gender,birthday,picture.type(large)";

    private CallbackManager callbackManager;

    /**
     * Receives the Graph "me" object: id, name, email, gender, birthday and picture.data.url.
     */
    public abstract void facebookResponse(JSONObject responseObject);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, com.facebook.GraphResponse response) {
                                if (object != null && isAdded()) {
                                    facebookResponse(object);
                                } else if (response != null && response.getError() != null && getActivity() != null) {
                                    CustomToasts.get().errorToastShort(getActivity(), response.getError().getErrorMessage());
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", FB_FIELDS);
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                if (getActivity() != null) {
                    CustomToasts.get().errorToastShort(getActivity(), error.getMessage());
                }
            }
        });
    }

    /**
     * Logs out any earlier Facebook session first, so the account chooser shows each time.
     */
    public void fbSignIn() {
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("public_profile", "email", "user_birthday", "user_gender"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
