/*
 * Keeps the coupon list and the selected id behind the coupon dialog. Every new list, whether the
 * initial one or one fetched from CouponRepository, goes through applyCoupons. applyCoupons
 * refills the list in place, sets each coupon's selected flag from selectedId and pushes the list
 * to the view. setSelectedId alone changes only the id; the flags follow on the next apply.
 */
package com.meta.android.mpg.mix.coupon;

import android.text.TextUtils;

import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.model.Coupon;
import com.meta.android.mpg.mix.repository.CouponRepository;
import com.meta.android.mpg.mix.repository.CouponUtils;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class CouponPresenter extends BasePresenter<CouponView> implements CouponController {

    private CouponRepository repository = new CouponRepository();
    /**
     * The same list object is returned by getCoupons and handed to the view, so it is cleared and
     * refilled rather than replaced.
     */
    private List<Coupon> coupons = new ArrayList<>();
    private String selectedId;

    public CouponPresenter(CouponView view) {
        super(view);
    }

    private void applyCoupons(List<Coupon> list) {
        // Copied first, as the list may be this presenter's own from getCoupons.
        List<Coupon> source = list == null ? null : new ArrayList<>(list);
        coupons.clear();
        if (source != null) {
            coupons.addAll(source);
        }
        for (Coupon coupon : coupons) {
            // A null or empty id leaves every coupon unselected, and any coupons sharing the id
            // are all marked selected.
            coupon.selected = !TextUtils.isEmpty(selectedId) && selectedId.equals(coupon.id);
        }
        // The view may be gone, for example after the dialog closes, so the list is updated
        // without being shown.
        if (mView != null) {
            mView.showCoupons(coupons);
        }
    }

    @Override
    public void setSelectedId(String id) {
        this.selectedId = id;
    }

    @Override
    public void setSelection(String id, List<Coupon> list) {
        this.selectedId = id;
        applyCoupons(list);
    }

    @Override
    public void fetchCoupons() {
        startLoading();
        // Loading starts before the request and stops in both callbacks. On failure the current
        // list is kept unchanged.
        repository.fetchCoupons(new ResultCallback<List<Coupon>>() {
            @Override
            public void onSuccess(List<Coupon> list) {
                stopLoading();
                // The fetched list is ordered by CouponUtils.sort before the flags are set.
                applyCoupons(CouponUtils.sort(list));
            }

            @Override
            public void onFailure(int code, String message) {
                stopLoading();
            }
        });
    }

    @Override
    public List<Coupon> getCoupons() {
        return coupons;
    }

    @Override
    public String getSelectedId() {
        return selectedId;
    }
}
