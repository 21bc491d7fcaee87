/*
 * Receives the host app's answer through the Intent that starts this activity. ResponseHandler
 * checks the answer and calls back with either an error or a response. A response is cast to
 * AuthResp and passed to AuthResultDispatcher for the game's listener. The activity has no screen
 * of its own and closes as soon as the dispatch call returns.
 */
package com.meta.android.mpg.mix.open;

import android.app.Activity;
import android.os.Bundle;

import com.meta.android.mpg.mix.util.Logger;
import com.meta.sdk.open.model.AuthResp;
import com.meta.sdk.open.model.BaseResp;

/**
 * Started by the host app with its answer: hands the Intent to ResponseHandler and the AuthResp
 * to the game's listener, then closes. An answer that fails the checks is only logged, so it
 * cannot take the place of the real one.
 */
public class AuthResponseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResponseHandler.getInstance().dispatch(getIntent(), new ResultCallback() {
            @Override
            public void onError(int code, String msg) {
                Logger.log("AuthResponseActivity", "error " + code + ": " + msg);
            }

            @Override
            public void onResponse(BaseResp resp) {
                // The cast assumes the response is an AuthResp; any other BaseResp type would
                // throw ClassCastException here.
                AuthResultDispatcher.getInstance().onAuthResult((AuthResp) resp);
            }
        });
        // Runs right after dispatch returns, whatever its outcome, so this activity never stays on
        // screen.
        finish();
    }
}
