/*
 * Runs the payment panel: it shows the product, price, coupon row and a row of pay channels, and
 * hands user actions to a PayPresenter, whose results come back through the PayPanelContract
 * callbacks. show() builds the panel, stores the PayCallback, sets the title, calls onStart (which
 * joins the PayEventBus) and then asks the presenter to create the order. selectedChannel is the
 * shared state behind the price texts, the pay button, the code-2 loading check and the LeCoin
 * confirm dialog, so every change to it is followed by refreshPanel. Results reach the caller as
 * code 0 for success, 10 for cancel, or whatever onResult forwards; each of these ends in onStop,
 * which leaves the bus.
 */
package com.meta.android.mpg.mix.pay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.MvpPanel;
import com.meta.android.mpg.mix.analytics.PayAnalytics;
import com.meta.android.mpg.mix.callback.PayCallback;
import com.meta.android.mpg.mix.channel.PayChannel;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.core.PayErrorDialog;
import com.meta.android.mpg.mix.core.PayHelper;
import com.meta.android.mpg.mix.core.PayParams;
import com.meta.android.mpg.mix.core.PaySession;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.coupon.CouponDialog;
import com.meta.android.mpg.mix.event.PayEvent;
import com.meta.android.mpg.mix.event.PayEventBus;
import com.meta.android.mpg.mix.event.PayEventListener;
import com.meta.android.mpg.mix.model.Coupon;
import com.meta.android.mpg.mix.order.PayRequest;
import com.meta.android.mpg.mix.layout.ViewInflater;
import com.meta.android.mpg.mix.urls.UrlHelper;
import com.meta.android.mpg.mix.util.AppHolder;
import com.meta.android.mpg.mix.util.DisplayUtils;
import com.meta.android.mpg.mix.util.UiThread;
import com.meta.android.mpg.shared.data.model.GameEntry;
import com.meta.android.mpg.shared.data.model.InitConfig;
import com.meta.android.mpg.web.MpgWebActivity;

import java.util.List;

/**
 * The type Pay panel.
 *
 */
public class PayPanel extends MvpPanel<PayPresenter>
        implements PayPanelContract, PayEventListener {

    /**
     * Null until loadChannels finds at least one channel; while null, the pay click does nothing
     * and showPayConfirm returns early.
     */
    private PayChannel selectedChannel;

    /**
     * The Title.
     */
    private String title;

    private TextView productName;
    private TextView realPrice;
    private TextView originPrice;
    private ImageView closeButton;
    private LinearLayout payChannelContainer;
    private TextView payButton;
    private RelativeLayout payRoot;
    /**
     * Stays 0 when payParams is null; it is passed to every price, button and coupon helper and to
     * createOrder.
     */
    private int bizType;
    private RelativeLayout couponItem;
    private TextView couponText;
    private RelativeLayout couponTitle;
    private RelativeLayout couponContent;

    /**
     * Set from the orientation in initViews and read by getGravity, the background choice and
     * renderChannels, so it must be set before any of those run.
     */
    private boolean centered;
    /**
     * Assigned by show after construction and may be null; every use checks it first.
     */
    private PayCallback payCallback;
    /**
     * Stays 0 until the runnable posted in initViews measures rootView after layout, so a dialog
     * opened before then is given 0.
     */
    private int panelHeight = 0;

    /**
     * Instantiates a new Pay panel.
     *
     * @param activity  the activity
     * @param payParams the pay params
     * @param request   the request
     */
    public PayPanel(Activity activity, PayParams payParams, PayRequest request) {
        super(activity);
        // The presenter is already in place here, because init is called right after super; it
        // gets the request and params even when payParams is null.
        presenter.init(request, payParams);
        if (payParams != null) {
            this.title = payParams.getProductName();
            this.bizType = payParams.getBizType();
        }
    }

    private void loadChannels() {
        List<PayChannel> channels = PayHelper.parseChannels(PaySession.getInstance().channelConfig);
        // With an empty list nothing is rendered and selectedChannel stays null.
        if (!channels.isEmpty()) {
            // 默认支付渠道
            selectedChannel = channels.get(0);
            renderChannels(channels);
        }
    }

    /**
     * Keeps the dialog's last flag so that reopening CouponDialog starts from the same state.
     */
    private boolean couponApplied;

    private void showCouponDialog() {
        if (getActivity() != null) {
            // Passes the current price, the full coupon list and the chosen coupon's id (null when
            // none), so the dialog can mark the current choice.
            CouponDialog.showDialog(getActivity().getFragmentManager(),
                    presenter.getPayInfo().price,
                    presenter.coupons,
                    presenter.getPayInfo().coupon == null ? null : presenter.getPayInfo().coupon.id,
                    couponApplied,
                    panelHeight,
                    new CouponDialog.CouponSelectListener() {
                        @Override
                        public void onSelected(boolean couponApplied, List<Coupon> disableCoupons, Coupon selectedCoupon) {
                            // The qualified name is needed because the parameter shadows the
                            // field.
                            PayPanel.this.couponApplied = couponApplied;
                            // The presenter is updated first so that the refresh below already
                            // prices in the new coupon; onCouponSelected refreshes again after it
                            // restyles the row.
                            presenter.updateCoupons(disableCoupons, selectedCoupon);
                            refreshPanel();
                            onCouponSelected(selectedCoupon);
                        }
                    });
        }
    }

    private String couponSummary() {
        // Only coupons that PayHelper accepts for bizType are counted: for example, three usable
        // coupons format "mpg_pay_coupon_use_number" with "3", and none gives
        // "mpg_pay_coupon_null".
        List<Coupon> validatedCoupons = PayHelper.filterUsableCoupons(bizType, presenter.coupons);
        return validatedCoupons.isEmpty() ? ResourceHelper.getString("mpg_pay_coupon_null") :
                ResourceHelper.formatString("mpg_pay_coupon_use_number",
                new Object[]{String.valueOf(validatedCoupons.size())});
    }

    private void bindViews() {
        closeButton = (ImageView) ResourceHelper.findView(rootView, "iv_dialog_close");
        productName = (TextView) ResourceHelper.findView(rootView, "tv_product_name");
        realPrice = (TextView) ResourceHelper.findView(rootView, "tv_pay_real_price");
        originPrice = (TextView) ResourceHelper.findView(rootView, "tv_pay_origin_price");
        payChannelContainer = (LinearLayout) ResourceHelper.findView(rootView, "ll_pay_channel");
        payButton = (TextView) ResourceHelper.findView(rootView, "tv_pay_btn");
        payRoot = (RelativeLayout) ResourceHelper.findView(rootView, "rl_parent_pay");
        // setFlags replaces the paint's flags, so afterwards only strike-through and anti-alias
        // are set.
        originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        couponItem = (RelativeLayout) ResourceHelper.findView(rootView, "rl_coupon_item");
        couponText = (TextView) ResourceHelper.findView(rootView, "tv_coupon");

        couponTitle = (RelativeLayout) ResourceHelper.findView(rootView, "rl_parent_coupon_title");
        couponContent = (RelativeLayout) ResourceHelper.findView(rootView, "rl_parent_coupon_content");

        InitConfig config = SdkManager.getInstance().getConfig();
        // A null config hides the coupon row just as needCoupon false does.
        boolean isCouponOn = (config != null && config.needCoupon);
        couponItem.setVisibility(isCouponOn ? View.VISIBLE : View.GONE);
    }

    private void queryPending() {
        if (isPendingChannel()) {
            showLoading("正在查询");
        }
    }

    /**
     * Show.
     *
     * @param activity  the activity
     * @param payParams the pay params
     * @param request   the request
     * @param callback  the callback
     */
    public static void show(Activity activity, PayParams payParams,
                                      PayRequest request, PayCallback callback) {
        // The callback is stored before loadOrder, so results from order creation can reach it;
        // bindTitle needs productName, which bindViews sets.
        PayPanel panel = new PayPanel(activity, payParams, request);
        panel.payCallback = callback;
        panel.bindTitle();
        panel.onStart();
        panel.loadOrder();
    }

    private void refreshPayButton() {
        payRoot.setBackgroundResource(PayHelper.getPayButtonBackground(selectedChannel));
        payButton.setText(PayHelper.getPayButtonText(
                selectedChannel, presenter.getPayInfo(), bizType, presenter.extra));
        // With no channel the icon id is 0, which clears the left drawable.
        int iconId = selectedChannel != null ? selectedChannel.iconRes : 0;
        payButton.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
    }

    private void bindTitle() {
        productName.setText(title);
    }

    private void refreshPrice() {
        String realPriceText = PayHelper.getRealPriceText(
                selectedChannel, presenter.getPayInfo(), bizType, presenter.extra);
        realPrice.setText(realPriceText);

        String originPriceText = PayHelper.getOriginPriceText(selectedChannel,
                presenter.getPayInfo(), bizType, presenter.extra);
        originPrice.setText(originPriceText);
    }

    private void renderChannels(List<PayChannel> channels) {
        // Clearing first keeps a second render from appending duplicate items.
        payChannelContainer.removeAllViews();

        int count = channels.size();
        Context context = ViewInflater.wrap(AppHolder.getContext());
        // Landscape panels are 375dp wide, the same as getPanelWidth, so the channel items are
        // sized from that width instead of the screen width; all items share one LayoutParams
        // built from the count and this width.
        int width = centered ? DisplayUtils.dpToPx(context, 375)
                : DisplayUtils.getScreenWidth(context);
        LinearLayout.LayoutParams lp = PayHelper.getChannelLayoutParams(count, width);
        for (PayChannel channel : channels) {
            View itemView = PayHelper.createChannelView(getActivity(), channel);
            itemView.setOnClickListener(new ChannelClickListener());
            // Compares by identity; on the first render selectedChannel is channels.get(0), so
            // only the first item starts selected.
            itemView.setSelected(channel == selectedChannel);
            payChannelContainer.addView(itemView, lp);
        }
    }

    private boolean isPendingChannel() {
        return selectedChannel != null && selectedChannel.code == 2;
    }

    private void cancelPay() {
        if (payCallback != null) {
            // Reports 10 to the caller, then tells the presenter, then stops the panel, which also
            // leaves the event bus.
            payCallback.onResult(10, "pay cancel");
        }
        presenter.onPayCanceled();
        onStop();
    }

    @Override
    public int getGravity() {
        return centered ? Gravity.CENTER : Gravity.BOTTOM;
    }

    @Override
    public void openLeCoinRecharge() {
        if (getActivity() != null) {
            // Looks up model entry 70, builds its URL with UrlHelper and opens it in
            // MpgWebActivity under the entry's title.
            GameEntry entry = SdkManager.getInstance().getModel()
                    .getEntry(70);
            String url = UrlHelper.buildUrl(entry.url);
            MpgWebActivity.start(getActivity(), url, entry.title);
        }
    }

    private void bindClicks() {
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                PayAnalytics.trackClick("关闭按钮");

                if (getActivity() != null) {
                    // The panel is only cancelled after the user confirms in CancelPayDialog; the
                    // dialog's onCancel leads to cancelPay.
                    CancelPayDialog.show(hostActivity.getFragmentManager(),
                            panelHeight,
                            new CancelPayDialog.CancelListener() {
                                @Override
                                public void onCancel() {
                                    PayAnalytics.trackClick("确认取消支付");

                                    cancelPay();
                                }
                            });
                }
            }
        });

        couponText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                PayAnalytics.trackClick("优惠券按钮");
                showCouponDialog();
            }
        });

        payRoot.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Two analytics calls are made before presenter.pay, and a click with no selected
                // channel is ignored.
                if (selectedChannel != null) {
                    PayAnalytics.trackClick(selectedChannel.name + "支付按钮");
                    PayAnalytics.trackPayClick(selectedChannel.code, bizType,
                            PaySession.getInstance().order,
                            presenter.getPayInfo(), presenter.extra);
                    presenter.pay(selectedChannel.code);
                }
            }
        });

        ResourceHelper.findView(rootView, "btn_pay_service").setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                PayAnalytics.trackClick("客服");
                MpgWebActivity.startCustomerService(getActivity());
            }
        });
    }

    /**
     * Load order.
     */
    public void loadOrder() {
        presenter.createOrder(bizType);
    }

    @Override
    protected PayPresenter createPresenter() {
        return new PayPresenter(this);
    }

    @Override
    protected int getWindowFlags() {
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out past the screen decorations.
        return WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    }

    @Override
    protected void onViewReady() {
        // Runs on the UI thread, and only shows the loading state when the order already exists
        // and the selected channel has code 2.
        UiThread.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (presenter.isOrderCreated()) {
                    if (isPendingChannel()) {
                        queryPending();
                    }
                }
            }
        });
    }

    @Override
    public void onError(int code, String msg) {
        if (getActivity() != null) {
            // Errors are shown in a dialog and the panel stays open.
            PayErrorDialog.show(getActivity(), code, msg);
        }
    }

    @Override
    public void onResult(int resultCode, String resultDesc) {
        if (payCallback != null) {
            // Passes the presenter's code and text on as given, then reloads the balance and
            // closes the panel.
            payCallback.onResult(resultCode, resultDesc);
        }
        onPayStateChanged();
    }

    @Override
    public void onPayEvent(PayEvent event) {
        // Only event type 3010 starts a pay-result query; null and all other events are ignored.
        if (event != null && event.getType() == 3010) {
            presenter.queryPayResult();
        }
    }

    @Override
    public void onCouponSelected(Coupon coupon) {
        String rightIconKey;
        // A chosen coupon gives pink backgrounds, the coupon's own text in orange and an orange
        // arrow; no coupon gives gray backgrounds and the usable-count summary.
        if (coupon != null) {
            couponTitle.setBackgroundResource(ResourceHelper.getDrawableRes("mpg_bg_coupon_title_pink"));
            couponContent.setBackgroundResource(ResourceHelper.getDrawableRes("mpg_bg_coupon_content_pink"));
            couponText.setText(PayHelper.getCouponText(coupon));
            couponText.setTextColor(Color.parseColor("#FF7210"));
            rightIconKey = "mpg_icon_pay_arrow_orange";
        } else {
            couponTitle.setBackgroundResource(ResourceHelper.getDrawableRes("mpg_bg_coupon_title_gray"));
            couponContent.setBackgroundResource(ResourceHelper.getDrawableRes("mpg_bg_coupon_content_gray"));
            couponText.setText(couponSummary());
            couponText.setTextColor(Color.parseColor("#999999"));
            rightIconKey = "mpg_icon_pay_arrow";
        }
        // Only the right-side drawable is set, so any other compound drawables on the text are
        // cleared.
        couponText.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceHelper.getDrawableRes(rightIconKey), 0);
        refreshPanel();
    }

    @Override
    public void onChannelUpdated() {
        // Only the button text changes, and only when the LeCoin channel is selected; the price
        // texts are left as they are.
        if (selectedChannel != null && selectedChannel.code == PayHelper.CHANNEL_LECOIN) {
            this.payButton.setText(PayHelper.getPayButtonText(this.selectedChannel, presenter.getPayInfo(), bizType, presenter.extra));
        }
    }

    public void onPayStateChanged() {
        // The balance reload is requested before the panel stops.
        reloadPayState();
        onStop();
    }

    @Override
    public void onStart() {
        // The check keeps a repeated onStart from registering twice.
        if (!PayEventBus.getInstance().isRegistered(this)) {
            PayEventBus.getInstance().register(this);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Called on every stop, including cancel, success and result, so events stop reaching the
        // panel once it closes.
        PayEventBus.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * The LeCoins may have been topped up while the panel was away.
     */
    private void reloadPayState() {
        presenter.loadLeCoinBalance();
    }

    @Override
    public void onRestart() {
        // Restart and resume both reload the LeCoin balance.
        reloadPayState();
    }

    @Override
    protected void onResume() {
        reloadPayState();
    }

    @Override
    public void onPaySuccess() {
        if (payCallback != null) {
            // Success is reported to the caller as code 0 with "success".
            payCallback.onResult(0, "success");
        }
        onPayStateChanged();
    }

    /**
     * Refresh panel.
     */
    public void refreshPanel() {
        // Prices are refreshed first, then the pay button; both read selectedChannel and the
        // presenter's current pay info.
        refreshPrice();
        refreshPayButton();
    }

    @Override
    public int getPanelWidth() {
        // The same 375dp that renderChannels uses for landscape.
        return dpToPx(375);
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutRes("mpg_pay_panel_view");
    }

    @Override
    public void initViews() {
        // Must come first, because the background choice and renderChannels below read it.
        centered = DisplayUtils.isLandscape(getActivity());
        PayAnalytics.trackPanelShow();

        bindViews();

        // The height is only known after a layout pass, so it is read from a posted runnable.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                panelHeight = rootView.getHeight();
            }
        });

        rootView.setBackgroundResource(
                ResourceHelper.getDrawableRes(centered ? "mpg_shape_white_corner_16" : "mpg_shape_white_top_corner_16")
        );

        // Channels are rendered after bindViews because they need payChannelContainer; click
        // handlers are attached last.
        loadChannels();
        bindClicks();
    }

    @Override
    public void showPayConfirm() {
        if (getActivity() != null && selectedChannel != null) {
            // The amount comes from PayHelper for bizType and is shown with the LeCoin balance; on
            // confirm, selectedChannel's code is read at that moment, not when the dialog opened.
            int price = PayHelper.getPayAmount(
                    bizType, presenter.getPayInfo(), presenter.extra);
            LeCoinPayConfirmDialog.showDialog(getActivity().getFragmentManager(),
                    price,
                    presenter.getPayInfo().leCoinBalance,
                    panelHeight,
                    new LeCoinPayConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            presenter.confirmPay(selectedChannel.code);
                        }
                    });
        }
    }

    @Override
    public void onPayPressed() {
        // A loading state is shown as soon as the presenter reports that pay was pressed.
        showLoading("去支付");
    }

    /**
     * 渠道事件
     *
     */
    public class ChannelClickListener extends SafeClickListener {
        @Override
        public void onSafeClick(View v) {
            Object tag = v.getTag();
            // Clicks are ignored unless the view's tag is a PayChannel and both a selected channel
            // and the container exist.
            if (tag instanceof PayChannel && selectedChannel != null &&
                    payChannelContainer != null) {
                PayChannel channel = (PayChannel) tag;
                // Choosing the channel that is already selected returns early, so nothing is
                // tracked or refreshed.
                if (channel.code == selectedChannel.code) {
                    return;
                }

                selectedChannel = channel;
                PayAnalytics.trackChannelSelected(channel.code);

                int count = payChannelContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = payChannelContainer.getChildAt(i);
                    // Every child is re-marked by code; the cast needs each child's tag to be a
                    // PayChannel.
                    child.setSelected(((PayChannel) child.getTag()).code == selectedChannel.code);
                }

                // Prices and the button are redrawn for the new channel.
                refreshPanel();
            }
        }
    }
}
