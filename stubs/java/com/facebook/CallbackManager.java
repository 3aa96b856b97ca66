// Stand-in for the Facebook SDK (sign-in is not rebuilt here). The login stand-in opens no
// Facebook screen, so no activity result is ever Facebook's and onActivityResult handles none.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
