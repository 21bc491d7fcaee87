/*
 * onCreate builds the presenter first. onCreateView then inflates the layout, and onViewCreated
 * wires dialog behaviour before calling initView and then initData. Every onResume re-applies the
 * window's gravity and size. The presenter is detached only in onDestroy, and dismissing hides any
 * loading dialog first.
 */
package com.meta.android.mpg.foundation.mvp;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.analytics.PageTimer;
import com.meta.android.mpg.mix.dialog.LoadingDialog;
import com.meta.android.mpg.mix.layout.ViewInflater;
import com.meta.android.mpg.mix.toast.ToastUtil;
import com.meta.android.mpg.mix.util.DisplayUtils;

/**
 * A dialog fragment that is the view of its presenter: it creates the presenter, sizes and places
 * its window from its hooks, hands the back key to onBackKeyPressed and reports each visible period
 * under getFragmentTag().
 */
public abstract class MvpDialogFragment<P extends IPresenter> extends DialogFragment implements IView {
    /**
     * Created in onCreate, before any view exists, so initView and initData may already use it.
     */
    protected P presenter;
    private LoadingDialog loadingDialog;
    /**
     * Starts as WRAP_CONTENT and is replaced in onCreateView by the root's layout width; for
     * example, a root declared match_parent yields MATCH_PARENT.
     */
    private int layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    protected abstract P createPresenter();

    protected abstract void initView();

    protected abstract String getFragmentTag();

    protected void initData() {
    }

    /**
     * Subclasses must return a real layout from this or from getLayoutId; the default 0 names no
     * layout.
     */
    public int getLayoutResId() {
        return 0;
    }

    public int getLayoutId() {
        return getLayoutResId();
    }

    /** The width that the layout gives its root. */
    protected int getDialogWidth() {
        return layoutWidth;
    }

    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    /** The back key closes the dialog unless a subclass says otherwise. */
    protected void onBackKeyPressed() {
        dismiss();
    }

    protected int dp2px(int dp) {
        return DisplayUtils.dip2px(getActivity(), dp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, ResourceHelper.getStyleId(getActivity(), "MpgSDKDialogFragmentStyle"));
        presenter = createPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against a parent so that the root keeps its layout width.
        View view = LayoutInflater.from(ViewInflater.createThemedContext(getActivity()))
                .inflate(getLayoutId(), new FrameLayout(getActivity()), false);
        // Read here so that onResume can size the window to it through getDialogWidth.
        layoutWidth = view.getLayoutParams().width;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        // Consumes both the down and the up of the back key, so the dialog's own cancel never
        // runs; onBackKeyPressed fires once, on up. Other keys return false and are handled as
        // usual.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                onBackKeyPressed();
            }
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tag must stay the same between onResume and onPause, since start and end are matched
        // only by it.
        PageTimer.getInstance().startPage(getFragmentTag());
        Window window = getDialog().getWindow();
        window.setGravity(getGravity());
        // Full screen wins; the width and height hooks are then ignored.
        if (isFullScreen()) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            window.setLayout(getDialogWidth(), getDialogHeight());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTimer.getInstance().endPage(getFragmentTag());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs before the super call, so a loading dialog never outlives the fragment's dialog.
        hideLoading();
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void showLoading() {
        // One LoadingDialog, without text, is created on first use and reused; hideLoading only
        // dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), null);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(getActivity(), msg);
    }
}
