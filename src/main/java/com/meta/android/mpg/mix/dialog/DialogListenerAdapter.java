/*
 * Empty implementations of every DialogListener callback, so callers can subclass it and override
 * only what they need.
 */
package com.meta.android.mpg.mix.dialog;

public class DialogListenerAdapter implements CommonDialogFragment.DialogListener {

    @Override
    public void onCancel() {
        // doNothing
    }

    @Override
    public void onConfirm() {
        // doNothing
    }

    @Override
    public void onDismissed() {
        // doNothing
    }
}
