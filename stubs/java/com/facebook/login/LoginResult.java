// Stand-in for the Facebook SDK (sign-in is not rebuilt here).
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public final class LoginResult {
    private final AccessToken accessToken;
    private final Set<String> grantedPermissions;

    LoginResult(AccessToken accessToken, Set<String> grantedPermissions) {
        this.accessToken = accessToken;
        this.grantedPermissions = grantedPermissions;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * Unlike the SDK, this holds every permission the login asked for.
     */
    public Set<String> getRecentlyGrantedPermissions() {
        return grantedPermissions;
    }
}
