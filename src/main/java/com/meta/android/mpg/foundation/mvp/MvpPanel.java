/*
 * The panel's window is a non-cancelable Dialog on the host activity, so the back key does not
 * close it; closing is left to onStop. The host's lifecycle is followed through application-wide
 * callbacks. They are registered in onStart, removed in onStop, and react only to events whose
 * activity is the host itself.
 */
package com.meta.android.mpg.foundation.mvp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.dialog.LoadingDialog;
import com.meta.android.mpg.mix.layout.ViewInflater;
import com.meta.android.mpg.mix.toast.ToastUtil;
import com.meta.android.mpg.mix.util.DisplayUtils;

/**
 * A panel over the game's activity that is the view of its presenter. The constructor creates the
 * presenter, inflates the layout and binds the views (initViews); onStart shows the panel in its
 * own window, onStop closes it. While it shows, the activity coming back to the front calls
 * onRestart (after it was stopped) and onResume; the activity's end closes the panel.
 */
public abstract class MvpPanel<P extends IPresenter> implements IView {
    protected P presenter;
    protected View rootView;
    protected Activity hostActivity;
    private Dialog dialog;
    private LoadingDialog loadingDialog;

    private final Application.ActivityLifecycleCallbacks hostCallbacks = new Application.ActivityLifecycleCallbacks() {
        // Set when the host stops and cleared on its next start, so onRestart fires once per stop.
        // The first start after registration does not call it.
        private boolean stopped;

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity == hostActivity && stopped) {
                stopped = false;
                onRestart();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == hostActivity) {
                onResume();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Once true, stays true until the host starts again.
            stopped |= activity == hostActivity;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == hostActivity) {
                onStop();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    /**
     * createPresenter, getLayoutId and initViews run from here, before a subclass's own field
     * initializers and constructor body. They must not depend on subclass fields. initViews can
     * rely on rootView and presenter being set.
     */
    public MvpPanel(Activity activity) {
        hostActivity = activity;
        presenter = createPresenter();
        rootView = LayoutInflater.from(ViewInflater.createThemedContext(activity)).inflate(getLayoutId(), null);
        initViews();
    }

    protected abstract P createPresenter();

    public abstract int getLayoutId();

    public abstract void initViews();

    /** Runs once the panel shows. */
    protected void onViewReady() {
    }

    protected int getWindowFlags() {
        return 0;
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    /** The width in landscape; in portrait the panel spans the screen. */
    public int getPanelWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /** The game's activity, or null once it is finishing. */
    public Activity getActivity() {
        // Code that touches the UI from a late answer should check this for null; dpToPx still
        // uses hostActivity directly.
        return hostActivity.isFinishing() || hostActivity.isDestroyed() ? null : hostActivity;
    }

    public int dpToPx(int dp) {
        return DisplayUtils.dpToPx(hostActivity, dp);
    }

    public void onStart() {
        // Once a dialog has been built, later calls do nothing, even after onStop, so a closed
        // panel is not shown again.
        if (dialog != null) {
            return;
        }
        dialog = new Dialog(hostActivity, ResourceHelper.getStyleId(hostActivity, "MpgSDKDialogFragmentStyle"));
        dialog.setContentView(rootView);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.addFlags(getWindowFlags());
        window.setGravity(getGravity());
        // In portrait the width is always MATCH_PARENT; in landscape it is getPanelWidth(), for
        // example a subclass returning dpToPx(360).
        window.setLayout(DisplayUtils.isLandscape(hostActivity) ? getPanelWidth() : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Registered before show, so a stop or destroy of the host while the panel is up is seen.
        hostActivity.getApplication().registerActivityLifecycleCallbacks(hostCallbacks);
        dialog.show();
        onViewReady();
    }

    /** Closes the panel for good: its presenter's later answers are not shown. */
    public void onStop() {
        // Unregistered first, so the host's later destroy cannot call onStop a second time after
        // an explicit close.
        hostActivity.getApplication().unregisterActivityLifecycleCallbacks(hostCallbacks);
        hideLoading();
        if (dialog != null) {
            dialog.dismiss();
        }
        presenter.detachView();
    }

    public void onRestart() {
    }

    protected void onResume() {
    }

    public void showLoading(String text) {
        // Replaces any loading dialog already showing, so at most one exists; text may be null.
        hideLoading();
        loadingDialog = new LoadingDialog(hostActivity, text);
        loadingDialog.show();
    }

    @Override
    public void showLoading() {
        showLoading(null);
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(hostActivity, msg);
    }
}
