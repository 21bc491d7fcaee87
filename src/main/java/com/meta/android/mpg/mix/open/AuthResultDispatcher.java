package com.meta.android.mpg.mix.open;

import com.meta.android.mpg.mix.auth.AuthCallback;
import com.meta.sdk.open.model.AuthResp;

public class AuthResultDispatcher {

    /**
     * The nested holder creates the instance on first use, and class initialisation runs it only
     * once.
     */
    public static abstract class Holder {
        public static final AuthResultDispatcher INSTANCE = new AuthResultDispatcher();

        public static AuthResultDispatcher getInstance() {
            return INSTANCE;
        }
    }

    public AuthCallback callback;

    public static AuthResultDispatcher getInstance() {
        return Holder.getInstance();
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    // Delivers the result once, then drops the callback
    public void onAuthResult(AuthResp response) {
        // The local copy keeps the null check and the call on the same object.
        AuthCallback callback = this.callback;
        if (callback != null) {
            callback.onResult(response);
        }
        // A later result is dropped until setCallback is called again.
        this.callback = null;
    }
}
