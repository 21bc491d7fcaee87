/*
 * Supplies the shared window setup and show/dismiss behaviour for the SDK's dialog fragments, and
 * subclasses supply a layout id, a tag and their view binding. onCreate applies the no-title style
 * and passes any arguments to onArgumentsReceived. onViewCreated sets gravity, dim, animations,
 * the cancel rules and the immersive flags, then calls initViews. onResume starts the page timer
 * and sizes the window from computeDialogWidth, and onPause ends the timer. Showing first removes
 * any fragment already registered under the same tag, and both showing and dismissing commit in a
 * way that tolerates state loss.
 */
package com.meta.android.mpg.mix.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.util.AppHolder;
import com.meta.android.mpg.mix.util.DisplayUtils;
import com.meta.android.mpg.mix.analytics.PageTimer;
import com.meta.android.mpg.mix.layout.ViewInflater;

/**
 * Base for the SDK's dialog fragments. Window gravity, dim, size and cancel rules come from
 * overridable hooks. Each visible period is reported to PageTimer under getDialogTag(), and
 * onViewReady runs once per instance.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Run after the framework's own dismiss handling; only one listener is held, so a new one
     * replaces the old.
     */
    private DismissListener dismissListener;
    /**
     * Set the first time onViewCreated runs, so onViewReady fires once per instance even if the
     * view is created again.
     */
    protected boolean viewReady = false;

    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Resolves the raw value through DisplayUtils with the themed application context from
     * getThemeContext, not with the activity.
     */
    protected int getResourceValue(int value) {
        return DisplayUtils.resolveValue(getThemeContext(), value);
    }

    protected void onArgumentsReceived(Bundle arguments) {
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    protected int getDialogWidth() {
        return getResourceValue(340);
    }

    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    protected boolean isBackCancelable() {
        return true;
    }

    protected int getHorizontalMargin() {
        return 0;
    }

    protected int getStyleRes() {
        return ResourceHelper.getStyleId(getActivity(), "MpgSDKDialogFragmentStyle");
    }

    protected abstract String getDialogTag();

    protected boolean isBackDismissAllowed() {
        return false;
    }

    protected abstract void onViewReady();

    protected int getWindowAnimations() {
        return 0;
    }

    @Override
    public void dismiss() {
        // Always uses dismissAllowingStateLoss, so a dismiss after the activity has saved its
        // state commits instead of throwing.
        dismissAllowingStateLoss();
    }

    /**
     * A positive getWidthRatio overrides getDialogWidth, and a positive margin is then taken off
     * both sides. Example: a 1080 px screen with ratio 0.9 gives 972, and a margin of 20 brings it
     * to 932. WRAP_CONTENT passes through unchanged.
     */
    private int computeDialogWidth() {
        int margin = getHorizontalMargin();
        float widthRatio = getWidthRatio();
        int width = getDialogWidth();
        if (widthRatio > 0) {
            width = (int) (DisplayUtils.getScreenWidth(getActivity()) * widthRatio);
        }

        if (margin > 0 && (width > 0 || width == WindowManager.LayoutParams.MATCH_PARENT)) {
            // MATCH_PARENT is a negative constant, so it must become a real pixel width before the
            // margins can be subtracted.
            if (width == WindowManager.LayoutParams.MATCH_PARENT) {
                width = DisplayUtils.getScreenWidth(getActivity());
            }
            width = width - margin * 2;
        }

        return width;
    }

    protected float getWidthRatio() {
        return 0;
    }

    protected boolean hasNoDim() {
        return false;
    }

    protected abstract void initViews();

    protected Context getThemeContext() {
        return ViewInflater.createThemedContext(AppHolder.getContext());
    }

    protected float getDimAmount() {
        return 0.7f;
    }

    public abstract int getLayoutId();

    protected int getWindowHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected boolean shouldHideSystemUi() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, so it has to run here.
        setStyle(DialogFragment.STYLE_NO_TITLE, getStyleRes());
        if (getArguments() != null) {
            // Arguments reach the subclass before any view exists, so fields set from them are
            // ready for initViews.
            onArgumentsReceived(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Ignores the supplied inflater and container and inflates through ViewInflater, passing
        // 375 together with the layout id.
        return ViewInflater.inflateWithWidth(getActivity(), 375, getLayoutId());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the timing span opened in onResume under the same tag, so each visible period
        // forms one start/end pair.
        PageTimer.getInstance().endPage(getDialogTag());
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTimer.getInstance().startPage(getDialogTag());
        // The size is applied on every resume, so a change in screen width is picked up again
        // through computeDialogWidth.
        getDialog().getWindow().setLayout(computeDialogWidth(), getWindowHeight());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = getGravity();
        window.setDimAmount(hasNoDim() ? 0f : getDimAmount());
        params.windowAnimations = getWindowAnimations();
        // Gravity and animations are set on a copy of the attributes and only take effect once
        // that copy is written back.
        window.setAttributes(params);
        boolean cancelableOutside = isCanceledOnTouchOutside();
        // Cancelable is only ever switched on here. When isBackCancelable is false, the dialog
        // keeps its existing state and the key listener below handles back.
        if (isBackCancelable()) {
            dialog.setCancelable(true);
        }
        dialog.setCanceledOnTouchOutside(cancelableOutside);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the key. Back with repeat count 0 is swallowed when
                // isBackDismissAllowed is true or when the dialog is not back-cancelable. In every
                // other case it falls through to the dialog's default back handling.
                return keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0
                        && (isBackDismissAllowed() || !isBackCancelable());
            }
        });
        if (shouldHideSystemUi()) {
            // 进入沉浸式全屏显示
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        // Runs on every view creation, while onViewReady below is guarded by viewReady.
        initViews();
        if (!viewReady) {
            viewReady = true;
            onViewReady();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        // The removal runs in its own transaction, so a second show under the same tag replaces
        // the first dialog instead of stacking on it.
        Fragment inManager = manager.findFragmentByTag(tag);
        if (inManager != null) {
            transaction.remove(inManager);
        }
        transaction.commitAllowingStateLoss();
        showWithFallback(manager, tag);
    }

    private void showWithFallback(FragmentManager manager, String tag) {
        try {
            // getMethod finds only public methods of this class or its supertypes. If no
            // showAllowingStateLoss(FragmentManager, String) exists, or the call throws, the catch
            // branch shows the dialog another way.
            Method method = BaseDialogFragment.class.getMethod("showAllowingStateLoss", FragmentManager.class, String.class);
            method.invoke(this, manager, tag);
        } catch (Exception e) {
            e.printStackTrace();

            // showAllowingStateLoss 不可用时：状态未保存则正常 show，否则以允许状态丢失的方式提交
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isStateSaved()) {
                super.show(manager, tag);
            } else {
                commitShow(manager, tag);
            }
        }
    }

    /**
     * Adds this fragment with commitAllowingStateLoss, so it works even after onSaveInstanceState,
     * where a plain commit would throw.
     */
    private void commitShow(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(BaseDialogFragment.this, tag);
        transaction.commitAllowingStateLoss();
    }

}
