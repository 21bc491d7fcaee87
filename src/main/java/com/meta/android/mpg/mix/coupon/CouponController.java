/*
 * Presenter contract for the coupon dialog: loading coupons, holding the list and the selected id,
 * and setting both at once.
 */
package com.meta.android.mpg.mix.coupon;

import com.meta.android.mpg.foundation.mvp.IPresenter;
import com.meta.android.mpg.mix.model.Coupon;

import java.util.List;

interface CouponController extends IPresenter {
    void fetchCoupons();

    List<Coupon> getCoupons();

    String getSelectedId();

    void setSelectedId(String selectedId);

    void setSelection(String selectedId, List<Coupon> list);
}
