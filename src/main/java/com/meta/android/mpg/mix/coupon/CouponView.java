/*
 * View contract the presenter calls with its current coupon list to display.
 */
package com.meta.android.mpg.mix.coupon;

import com.meta.android.mpg.foundation.mvp.IView;
import com.meta.android.mpg.mix.model.Coupon;

import java.util.List;

interface CouponView extends IView {
    void showCoupons(List<Coupon> coupons);
}
