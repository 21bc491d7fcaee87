/*
 * Base of the SDK's presenters. Every call to the view is null-checked, so after detachView it is
 * dropped instead of reaching a closed screen.
 */
package com.meta.android.mpg.foundation.mvp;

/**
 * Holds the view until it is detached, and passes loading and toasts on to it while it is there.
 */
public abstract class BasePresenter<V extends IView> implements IPresenter {
    protected V mView;

    public BasePresenter(V view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    protected void showLoading() {
        if (mView != null) {
            mView.showLoading();
        }
    }

    protected void hideLoading() {
        if (mView != null) {
            mView.hideLoading();
        }
    }

    /**
     * startLoading and stopLoading are aliases of showLoading and hideLoading, with the same null
     * checks.
     */
    protected void startLoading() {
        showLoading();
    }

    protected void stopLoading() {
        hideLoading();
    }

    protected void showToast(String msg) {
        if (mView != null) {
            mView.showToast(msg);
        }
    }
}
