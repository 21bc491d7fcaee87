/*
 * Callbacks the presenter uses to advance or finish the bind-phone dialog.
 */
package com.meta.android.mpg.assistant.feature.bind;

import com.meta.android.mpg.foundation.mvp.IView;

public interface BindPhoneView extends IView {
    void showModifyBindState();

    void onBindSuccess();
}
