/*
 * A yes/no fragment dialog shown over the pay panel. Only the positive button, "give up", calls
 * the caller's listener. The negative button, the back key and a touch outside all close the
 * dialog without calling anything, so the payment just continues.
 */
package com.meta.android.mpg.mix.pay;

import android.app.FragmentManager;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.dialog.CommonDialogFragment;

/**
 * Asks whether to give up the payment; only "give up" reaches the listener.
 */
public class CancelPayDialog extends CommonDialogFragment {

    public interface CancelListener {
        void onCancel();
    }

    /** height: the panel's; the question is only as tall as its content, so it does not use it. */
    public static void show(FragmentManager fragmentManager, int height, CancelListener listener) {
        CancelPayDialog dialog = new CancelPayDialog();
        dialog.setTitle(ResourceHelper.getString("mpg_pay_cancel_title"));
        dialog.setPositiveText(ResourceHelper.getString("mpg_pay_cancel_confirm"));
        dialog.setNegativeText(ResourceHelper.getString("mpg_pay_cancel_continue"));
        dialog.setShowPositive(true);
        dialog.setShowNegative(true);
        // Back and a touch outside both close the question through the dialog's own cancel, which
        // the onCancel below ignores.
        dialog.setBackCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setListener(new DialogListener() {
            @Override
            public void onConfirm() {
                // The confirm button means giving up the payment; listener must not be null,
                // because it is called without a check.
                listener.onCancel();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismissed() {
            }
        });
        // The tag names this dialog in the FragmentManager.
        dialog.show(fragmentManager, "CancelPayDialog");
    }
}
