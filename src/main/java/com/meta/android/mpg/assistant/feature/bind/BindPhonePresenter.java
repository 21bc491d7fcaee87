/*
 * Presenter contract for the bind-phone dialog; it adds no methods.
 */
package com.meta.android.mpg.assistant.feature.bind;

import com.meta.android.mpg.foundation.mvp.IPresenter;

public interface BindPhonePresenter extends IPresenter {
}
