/*
 * Receives either an error code with a message or a parsed BaseResp.
 */
package com.meta.android.mpg.mix.open;

import com.meta.sdk.open.model.BaseResp;

public interface ResultCallback {
    void onError(int code, String msg);

    void onResponse(BaseResp baseResp);
}
