/*
 * Handles one command type from an incoming bundle and reports through resultCallback.
 */
package com.meta.android.mpg.mix.open;

import android.os.Bundle;

public interface CommandHandler {
    void handle(int commandType, Bundle bundle, ResultCallback resultCallback);
}
