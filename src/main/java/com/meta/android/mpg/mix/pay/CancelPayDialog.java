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

    private int height;

    /** height: the panel's, so the question covers it; 0 or less keeps the dialog's own. */
    public static void show(FragmentManager fragmentManager, int height, CancelListener listener) {
        CancelPayDialog dialog = new CancelPayDialog();
        dialog.height = height;
        dialog.setTitle(ResourceHelper.getString("mpg_pay_cancel_title"));
        dialog.setPositiveText(ResourceHelper.getString("mpg_pay_cancel_confirm"));
        dialog.setNegativeText(ResourceHelper.getString("mpg_pay_cancel_continue"));
        dialog.setShowPositive(true);
        dialog.setShowNegative(true);
        dialog.setBackCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setListener(new DialogListener() {
            @Override
            public void onConfirm() {
                listener.onCancel();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismissed() {
            }
        });
        dialog.show(fragmentManager, "CancelPayDialog");
    }

    @Override
    protected int getWindowHeight() {
        return height > 0 ? height : super.getWindowHeight();
    }
}
