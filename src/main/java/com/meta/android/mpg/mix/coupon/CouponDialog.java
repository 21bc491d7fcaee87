/*
 * Shows a dialog listing coupons for a price and lets the user pick one coupon or choose no
 * coupon, then reports the choice to a CouponSelectListener. showDialog packs its inputs into
 * arguments, and onCreate reads them back. In landscape it shows a centered dialog 375dp wide;
 * otherwise it shows a full-width sheet at the bottom. initData hands the initial id and list to
 * the presenter, which sets the selected flags and calls showCoupons. From then on the presenter's
 * list and id are what clicks and results use. Choosing a coupon, choosing no coupon on a
 * non-empty list, and quitting all call notifyListener before dismiss.
 */
package com.meta.android.mpg.mix.coupon;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.MvpDialogFragment;
import com.meta.android.mpg.mix.analytics.CouponAnalytics;
import com.meta.android.mpg.mix.layout.ViewInflater;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.model.Coupon;
import com.meta.android.mpg.mix.util.AppHolder;
import com.meta.android.mpg.mix.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponDialog extends MvpDialogFragment<CouponController> implements CouponView {

    private CouponAdapter adapter;
    public  List<Coupon> coupons = new ArrayList<>();
    private ListView couponList;
    public  String selectedId;
    private ImageView refreshIcon;
    private ObjectAnimator refreshAnimator;
    private ImageView noUseIcon;
    private View emptyView;
    public  boolean noUseCoupon = false;
    public  int price;
    /**
     * Set directly on the instance in showDialog rather than through arguments, so a fragment the
     * system recreates has a null listener and notifyListener reports nothing.
     */
    private CouponDialog.CouponSelectListener listener;
    /**
     * 0 selects the default height of 310dp in getDialogHeight.
     */
    public  int height = 0;
    /**
     * Set from the orientation in onCreate, before initView and the size and gravity methods read
     * it.
     */
    private boolean centered = false;

    public interface CouponSelectListener {
        void onSelected(boolean noUseCoupon, List<Coupon> data, Coupon result);
    }

    /**
     * A negative height is not stored, so readArguments reads 0 and the default height is used. A
     * null list is not stored, so coupons becomes null and the presenter starts with an empty
     * list.
     */
    public static void showDialog(FragmentManager fragmentManager, int price,
                                  ArrayList<Coupon> coupons,
                                  String selectedId, boolean noUseCoupon, int height,
                                  CouponDialog.CouponSelectListener listener) {
        CouponDialog dialog = new CouponDialog();
        Bundle args = new Bundle();
        args.putInt("EXTRA_PRICE", price);
        if (coupons != null) {
            args.putSerializable("EXTRA_DATA_LIST", coupons);
        }
        args.putString("EXTRA_ID", selectedId);
        args.putBoolean("EXTRA_NO_USE_COUPON", noUseCoupon);
        if (height >= 0) {
            args.putInt("EXTRA_HEIGHT", height);
        }
        dialog.setArguments(args);
        dialog.listener = listener;
        dialog.show(fragmentManager, "CouponDialogFragment");
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            price = args.getInt("EXTRA_PRICE");
            selectedId = args.getString("EXTRA_ID");
            noUseCoupon = args.getBoolean("EXTRA_NO_USE_COUPON");
            coupons = (List<Coupon>) args.getSerializable("EXTRA_DATA_LIST");
            height = args.getInt("EXTRA_HEIGHT");
        }
    }

    @Override
    protected void initView() {
        View view = getView();
        // Assumes initView runs after the view is created, as getView would otherwise be null
        // here.
        view.setBackgroundResource(ResourceHelper.getDrawableId(centered ? "mpg_shape_white_corner_16" : "mpg_shape_white_top_corner_16"));

        refreshIcon = (ImageView) ResourceHelper.findView(view, "img_coupon_refresh", new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                presenter.fetchCoupons();
            }
        });
        ResourceHelper.findView(view, "img_coupon_quit", new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                closeWithResult();
            }
        });
        ResourceHelper.findView(view, "rl_coupon_sel", new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                CouponAnalytics.trackNoUseClick();
                confirmSelection();
            }
        });
        noUseIcon = (ImageView) ResourceHelper.findView(view, "img_coupon_unsel");
        emptyView = ResourceHelper.findView(view, "ll_coupon_empty");
        couponList = (ListView) ResourceHelper.findView(view, "lv_coupon");
        adapter = new CouponAdapter(getActivity(), price);
        couponList.setAdapter(adapter);
        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position is checked against the presenter's list, which is the list the
                // adapter shows, before it is used to fetch a coupon.
                if (position < 0 || position >= presenter.getCoupons().size()) {
                    return;
                }
                Coupon coupon = presenter.getCoupons().get(position);
                toggleCoupon(coupon, position);
            }
        });
        noUseIcon.setImageResource(ResourceHelper.getDrawableId(
                noUseCoupon ? "mpg_icon_coupon_sel" : "mpg_icon_coupon_unsel"));
    }

    @Override
    protected int getDialogWidth() {
        return centered ? dp2px(375) : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getDialogHeight() {
        Context context = ViewInflater.wrap(AppHolder.getContext());
        return height == 0 ? DisplayUtils.dip2px(context, 310) : height;
    }

    @Override
    protected int getGravity() {
        return centered ? Gravity.CENTER : Gravity.BOTTOM;
    }

    /**
     * Ignores coupons that are not usable at the price, and always unchecks the no-use option.
     * Clicking the selected coupon deselects it, clears the selected id and leaves the dialog
     * open. Clicking another coupon clears every other selection by id, stores its id, reports the
     * result and dismisses.
     */
    private void toggleCoupon(Coupon clickBean, int position) {
        if (!clickBean.isUsable(price)) {
            return;
        }
        boolean selected = clickBean.selected;
        setNoUseChecked(false);
        clickBean.selected = !selected;
        if (selected) {
            presenter.setSelectedId(null);
        } else {
            for (Coupon bean : adapter.getData()) {
                if (!bean.id.equals(clickBean.id)) {
                    bean.selected = false;
                }
            }
            presenter.setSelectedId(clickBean.id);
        }
        // Repaints the rows so the selection icons match the changed flags before any dismiss.
        adapter.notifyDataSetChanged();
        if (!selected) {
            notifyListener();
            dismiss();
        }
    }

    private void setNoUseChecked(boolean checked) {
        noUseCoupon = checked;
        noUseIcon.setImageResource(ResourceHelper.getDrawableId(
                checked ? "mpg_icon_coupon_sel" : "mpg_icon_coupon_unsel"));
    }

    /**
     * Marks no-use even when the list is empty, but then returns without clearing the id,
     * reporting or closing.
     */
    private void confirmSelection() {
        setNoUseChecked(true);
        if (presenter.getCoupons().isEmpty()) {
            return;
        }
        presenter.setSelectedId(null);
        notifyListener();
        dismiss();
    }

    private void closeWithResult() {
        notifyListener();
        dismiss();
    }

    /**
     * Looks for the coupon whose id equals the presenter's selected id. The loop does not stop
     * early, so with duplicate ids the last match wins. The listener is still called, with a null
     * coupon, when nothing matches.
     */
    private void notifyListener() {
        if (listener != null) {
            String id = presenter.getSelectedId();
            List<Coupon> list = presenter.getCoupons();
            Coupon selected = null;
            if (!TextUtils.isEmpty(id) && list != null && !list.isEmpty()) {
                for (Coupon coupon : list) {
                    if (id.equals(coupon.id)) {
                        selected = coupon;
                    }
                }
            }
            listener.onSelected(noUseCoupon, presenter.getCoupons(), selected);
        }
    }

    @Override
    public void showCoupons(List<Coupon> data) {
        adapter.setData(data);
        // A null or empty list hides the list and shows the empty view.
        setEmptyState(data == null || data.isEmpty());
    }

    private void setEmptyState(boolean empty) {
        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
            couponList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            couponList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading() {
        // Any running animation is cancelled first, so repeated refreshes never leave several
        // animators spinning the icon.
        if (refreshAnimator != null) {
            refreshAnimator.cancel();
        }
        if (refreshIcon == null || refreshIcon.getVisibility() != View.VISIBLE) {
            return;
        }
        // Pivoting at the icon's centre makes it spin in place. Each turn lasts 400ms and repeats
        // until hideLoading cancels it.
        refreshIcon.setPivotX(refreshIcon.getWidth() / 2);
        refreshIcon.setPivotY(refreshIcon.getHeight() / 2);
        refreshAnimator = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0, 360);
        refreshAnimator.setDuration(400).setRepeatCount(ValueAnimator.INFINITE);
        refreshAnimator.start();
    }

    @Override
    public void hideLoading() {
        if (refreshAnimator != null) {
            refreshAnimator.cancel();
            refreshAnimator = null;
        }
    }

    @Override
    public String getFragmentTag() {
        return "CouponDialogFragment";
    }

    @Override
    protected CouponController createPresenter() {
        return new CouponPresenter(this);
    }

    @Override
    protected void initData() {
        // Uses the values readArguments stored in onCreate.
        presenter.setSelection(selectedId, coupons);
    }

    @Override
    public int getLayoutResId() {
        return ResourceHelper.getLayoutId("mpg_dialog_coupon");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        centered = DisplayUtils.isLandscape(getActivity());
        CouponAnalytics.trackShow();
    }
}
