/*
 * Dialog that asks the user to confirm a LeCoin payment and shows the amount and the current
 * balance. showDialog puts the amount, the balance and an optional height into the fragment
 * arguments and attaches the listener to the instance. onCreate reads the arguments back, and
 * initViews fills the text and wires the cancel and confirm buttons. Background, gravity and width
 * change with whether the device counts as a pad.
 */
package com.meta.android.mpg.mix.pay;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.util.AppHolder;
import com.meta.android.mpg.mix.util.DisplayUtils;
import com.meta.android.mpg.mix.dialog.BaseDialogFragment;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.layout.ViewInflater;

/**
 * 乐币支付确认框
 *
 */
public class LeCoinPayConfirmDialog extends BaseDialogFragment {


    public interface ConfirmListener {
        void onConfirm();

    }
    private static final String TAG = "LeCoinPayConfirmDialogFragment";
    private static final String EXTRA_KEY_LE_COIN_BALANCE = "EXTRA_KEY_LE_COIN_BALANCE";
    private static final String EXTRA_KEY_PAY_AMOUNT = "EXTRA_KEY_PAY_AMOUNT";
    private static final String EXTRA_KEY_HEIGHT_DIALOG = "EXTRA_KEY_HEIGHT_DIALOG";


    public static void showDialog(FragmentManager fragmentManager, int amount, long balance,int dialogHeight, ConfirmListener listener) {
        LeCoinPayConfirmDialog fragment = new LeCoinPayConfirmDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_KEY_PAY_AMOUNT, amount);
        arguments.putLong(EXTRA_KEY_LE_COIN_BALANCE, balance);
        // A height of 0 or less is not stored, so getInt in onCreate returns 0 and getWindowHeight
        // falls back to 310 dp; passing -1, for example, gives a 310 dp dialog.
        if (dialogHeight > 0)
            arguments.putInt(EXTRA_KEY_HEIGHT_DIALOG, dialogHeight);
        fragment.setArguments(arguments);
        // The listener is kept only in this field and not in the arguments. A fragment the system
        // recreates from its arguments therefore has no listener, and its confirm button only
        // dismisses.
        fragment.confirmListener = listener;
        fragment.show(fragmentManager, TAG);
    }

    /**
     * Window height in pixels, where 0 means the 310 dp default.
     */
    public  int dialogHeight = 0;
    private int payAmount;
     private long leCoinBalance;
     public LeCoinPayConfirmDialog.ConfirmListener confirmListener;
    private boolean isPad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isPad chooses the background in initViews, the placement in getGravity and the width in
        // getDialogWidth.
        isPad = DisplayUtils.isPad(getActivity());
        Bundle arguments = getArguments();
        // With no arguments, the amount, balance and height stay 0.
        if (arguments != null) {
            payAmount = arguments.getInt(EXTRA_KEY_PAY_AMOUNT);
            leCoinBalance = arguments.getLong(EXTRA_KEY_LE_COIN_BALANCE);
            dialogHeight = arguments.getInt(EXTRA_KEY_HEIGHT_DIALOG);
        }
    }

    @Override
    protected void initViews() {
        getView().setBackgroundResource(ResourceHelper.getDrawableId(isPad ? "mpg_shape_white_corner_16" : "mpg_shape_white_top_corner_16"));
        TextView balanceView = (TextView) ResourceHelper.findView(getView(), "tv_pay_balance");
        TextView amountView = (TextView) ResourceHelper.findView(getView(), "tv_lecoin_amount");
        balanceView.setText(ResourceHelper.getString("mpg_pay_lecoin_balance", leCoinBalance));
        amountView.setText(ResourceHelper.getString("mpg_pay_le_coin_amount", payAmount));

        ResourceHelper.setClickListener(getView(), "tv_cancel_button", new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
        ResourceHelper.setClickListener(getView(), "tv_lecoin_pay_sure", new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The listener runs before dismiss, and a null listener still lets the button
                // close the dialog.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dismiss();
            }
        });
    }

    @Override
    protected String getDialogTag() {
        return TAG;
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("mpg_dialog_view_lecoin_pay_confirm");
    }


    @Override
    protected int getWindowHeight() {
        Context context = ViewInflater.wrapContext(AppHolder.getContext());
        // A non-zero stored height is used as it is; otherwise 310 dp is converted to pixels with
        // the application context wrapped by ViewInflater.
        return dialogHeight == 0 ? DisplayUtils.dpToPx(context, 310) : dialogHeight;
    }

    @Override
    protected void onViewReady() {
    }

    @Override
    protected int getGravity() {
        return isPad ? Gravity.CENTER : Gravity.BOTTOM;
    }

    @Override
    protected int getDialogWidth() {
        // A pad gets a fixed width from getResourceValue(375); any other device fills the parent's
        // width.
        return isPad? getResourceValue(375) : ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
