/*
 * Shows a payment-step error in a CommonDialogFragment titled from the mpg_pay_error_title string.
 * The code is appended in parentheses, so code 502 with the message "Timeout" reads "Timeout
 * (502)".
 */
package com.meta.android.mpg.mix.core;

import android.app.Activity;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.dialog.CommonDialogFragment;

/**
 * Tells the user that a step of the payment failed, with the server's message and code.
 */
public final class PayErrorDialog {
    private PayErrorDialog() {
    }

    public static void show(Activity activity, int code, String msg) {
        CommonDialogFragment.builder()
                .setTitle(ResourceHelper.getString("mpg_pay_error_title"))
                .setMessage(msg + " (" + code + ")")
                .setNegativeText(null, false)
                .show(activity.getFragmentManager());
    }
}
