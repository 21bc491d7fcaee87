/*
 * What a presenter may ask of its view: a loading indicator and toasts.
 */
package com.meta.android.mpg.foundation.mvp;

public interface IView {
    void showLoading();

    void hideLoading();

    void showToast(String msg);
}
