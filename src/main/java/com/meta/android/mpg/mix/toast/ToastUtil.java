/*
 * Shows short toasts, either on a given context or on the application context held by AppHolder.
 */
package com.meta.android.mpg.mix.toast;

import android.content.Context;
import android.widget.Toast;

import com.meta.android.mpg.mix.util.AppHolder;

public final class ToastUtil {
    private ToastUtil() {
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** A toast on the application's context, for code without an activity at hand. */
    public static void showGlobal(String text) {
        // AppHolder.init must have run first; before that the context is null.
        show(AppHolder.getContext(), text);
    }
}
