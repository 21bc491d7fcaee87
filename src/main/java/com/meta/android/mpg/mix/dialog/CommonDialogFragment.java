/*
 * A confirm/cancel dialog with an optional icon, title, message and two buttons, usually created
 * through the nested Builder. Builder.show copies its fields into a new instance and shows it
 * under the fixed tag "CommonDialogFragment", so the base class removes any earlier dialog shown
 * that way. The base onViewCreated reads isCanceledOnTouchOutside, isBackCancelable and
 * getDimAmount from these fields before initViews hides every part that has no content. A button
 * click dismisses first and only then asks ClickGuard whether to call the listener, and every
 * dismissal reports onDismissed.
 */
package com.meta.android.mpg.mix.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.util.DisplayUtils;
import com.meta.android.mpg.mix.constants.SizeConstants;
import com.meta.android.mpg.mix.click.ClickGuard;

public class CommonDialogFragment extends BaseDialogFragment {

    private DialogListener listener;
    /**
     * Set in onCreate to the smaller of 80% of the screen width and DIALOG_WIDTH converted to
     * pixels.
     */
    private int maxWidth;
    private String title;
    private CharSequence message;
    private String positiveText;
    private String negativeText;
    private int iconRes;              // 默认没有
    private boolean canceledOnTouchOutside;
    private boolean backCancelable;
    /**
     * Used directly as the window dim amount. It has no default here, so an instance built without
     * setDimAmount has 0 and the window is not dimmed.
     */
    private float dimAmount;

    private boolean showPositive;
    private boolean showNegative;

    public interface DialogListener {
        void onConfirm();

        void onCancel();

        void onDismissed();

    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setAutoDismiss(boolean autoDismiss) {
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    public void setShowNegative(boolean showNegative) {
        this.showNegative = showNegative;
    }

    public void setShowPositive(boolean showPositive) {
        this.showPositive = showPositive;
    }

    public void setBackCancelable(boolean backCancelable) {
        this.backCancelable = backCancelable;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    /**
     * Widened to public. The base onViewCreated uses it both for setCancelable and inside its
     * back-key listener.
     */
    @Override
    public boolean isBackCancelable() {
        return backCancelable;
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("mpg_common_dialog_fragment");
    }

    @Override
    protected void onViewReady() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private String title;
        private CharSequence message;
        private int iconRes;
        private DialogListener listener;
        /**
         * Builder has no setter for this field, so every dialog created by show() passes 0f and
         * gets no dimming.
         */
        private float dimAmount;

        /**
         * Both buttons, outside-touch cancel and back cancel all default to on. The button texts
         * stay null and fall back to built-in labels in initViews.
         */
        private boolean showPositive = true;
        private String positiveText;

        private boolean showNegative = true;
        private String negativeText;
        private boolean autoDismiss = true;
        private boolean canceledOnTouchOutside = true;  // 默认可以点击外部取消
        /**
         * 是否能够返回取消
         */
        private boolean backCancelable = true;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setListener(DialogListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        /**
         * Text and visibility are set together; passing false hides the button whatever the text
         * is.
         */
        public Builder setPositiveText(String positiveText, boolean showPositive) {
            this.showPositive = showPositive;
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText, boolean showNegative) {
            this.showNegative = showNegative;
            this.negativeText = negativeText;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Each call builds a fresh fragment and leaves the Builder unchanged. The settings are
         * stored in plain fields of the fragment, not in its arguments.
         */
        public void show(FragmentManager manager) {
            CommonDialogFragment dialogFragment = new CommonDialogFragment();
            dialogFragment.setTitle(title);
            dialogFragment.setMessage(message);
            dialogFragment.setIconRes(iconRes);
            dialogFragment.setAutoDismiss(autoDismiss);
            dialogFragment.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialogFragment.setListener(listener);
            dialogFragment.setDimAmount(dimAmount);

            dialogFragment.setPositiveText(positiveText);
            dialogFragment.setShowPositive(showPositive);
            dialogFragment.setNegativeText(negativeText);
            dialogFragment.setShowNegative(showNegative);
            dialogFragment.setBackCancelable(backCancelable);

            dialogFragment.show(manager, "CommonDialogFragment");
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setBackCancelable(boolean backCancelable) {
            this.backCancelable = backCancelable;
            return this;
        }
    }

    @Override
    protected String getDialogTag() {
        return "CommonDialogFragment";
    }

    @Override
    protected int getDialogWidth() {
        // Replaces the base default of 340. With getWidthRatio left at 0, this is the width that
        // computeDialogWidth starts from.
        return getResourceValue(SizeConstants.DIALOG_WIDTH);
    }

    @Override
    protected float getDimAmount() {
        return this.dimAmount;
    }


    @Override
    protected void initViews() {
        View root = getView();
        ImageView ivIcon = root.findViewById(ResourceHelper.getViewId("iv_dlg_icon"));
        TextView tvTitle = root.findViewById(ResourceHelper.getViewId("tv_dlg_title"));
        TextView tvMessage = root.findViewById(ResourceHelper.getViewId("tv_dlg_message"));
        View splitLine = root.findViewById(ResourceHelper.getViewId("view_split_line"));
        TextView btnNegative = root.findViewById(ResourceHelper.getViewId("btn_dlg_negative"));
        TextView btnPositive = root.findViewById(ResourceHelper.getViewId("btn_dlg_positive"));

        // The default 0 hides the icon; only positive values are loaded as an image.
        if (this.iconRes > 0) {
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(this.iconRes);
        } else {
            ivIcon.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty treats both null and "" as empty, so an unset title hides the view
        // instead of showing blank text.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        if (showNegative) {
            btnNegative.setVisibility(View.VISIBLE);
            // A null or empty negativeText falls back to the built-in label.
            btnNegative.setText(TextUtils.isEmpty(negativeText) ? "取消" : negativeText);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before ClickGuard is checked, so a click it rejects still
                    // dismisses the dialog but skips onCancel.
                    dismiss();
                    if (!ClickGuard.isClickAllowed()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        } else {
            btnNegative.setVisibility(View.GONE);
        }

        if (showPositive) {
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setText(TextUtils.isEmpty(positiveText) ? "确定" : positiveText);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as the negative button: dismiss first, then call onConfirm only
                    // if ClickGuard allows it.
                    dismiss();
                    if (!ClickGuard.isClickAllowed()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        } else {
            btnPositive.setVisibility(View.GONE);
        }
        // The divider shows only when both buttons are visible.
        splitLine.setVisibility((showPositive && showNegative) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: a 1080 px wide screen gives 864. If DIALOG_WIDTH converts to fewer pixels than
        // that, the smaller value is kept.
        maxWidth = (int) (DisplayUtils.getScreenWidth(getActivity()) * 0.8d);
        if (maxWidth > DisplayUtils.dip2px(getActivity(), SizeConstants.DIALOG_WIDTH)) {
            maxWidth = DisplayUtils.dip2px(getActivity(), SizeConstants.DIALOG_WIDTH);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super first runs the base DismissListener, then this listener's onDismissed. This
        // happens on every dismissal, in addition to any onConfirm or onCancel from a button.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed();
        }
    }
}
