/*
 * Contract a presenter offers to its view.
 */
package com.meta.android.mpg.foundation.mvp;

public interface IPresenter {
    /** The view is gone: results that come later are not shown. */
    void detachView();
}
