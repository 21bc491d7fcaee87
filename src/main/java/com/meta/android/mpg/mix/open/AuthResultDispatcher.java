/*
 * A process-wide singleton that passes an AuthResp to the AuthListener last registered through
 * setCallback.
 */
package com.meta.android.mpg.mix.open;

import com.meta.android.mpg.mix.auth.AuthListener;
import com.meta.sdk.open.model.AuthResp;

public class AuthResultDispatcher {

    public static abstract class Holder {
        /**
         * Created when the Holder class is first initialized, which happens on the first
         * getInstance call.
         */
        public static final AuthResultDispatcher INSTANCE = new AuthResultDispatcher();

        public static AuthResultDispatcher getInstance() {
            return INSTANCE;
        }
    }

    public AuthListener callback;

    public static AuthResultDispatcher getInstance() {
        return Holder.getInstance();
    }

    public void setCallback(AuthListener callback) {
        this.callback = callback;
    }

    // Delivers the result once, then drops the callback
    public void onAuthResult(AuthResp response) {
        // The local copy keeps the null check and the call on the same listener even if the field
        // changes in between.
        AuthListener callback = this.callback;
        if (callback != null) {
            callback.onAuthResult(response);
        }
        // The field is cleared even when no listener was set, so later results are dropped until
        // setCallback is called again.
        this.callback = null;
    }
}
