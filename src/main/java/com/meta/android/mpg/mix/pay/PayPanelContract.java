package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.foundation.mvp.IView;

/**
 * The interface Pay panel contract.
 *
 */
public interface PayPanelContract extends IView {
}
