/*
 * Drives the payment panel dialog end to end against stub billing and coupon services. setUp
 * starts the backend, gives account tok-9 two coupons, registers an app with needCoupon on,
 * initialises the SDK, signs in and waits for startup before building the game activity the panel
 * is shown over. show opens the panel for a 60 Gems product with scene code 170 and records each
 * outcome in results. open also waits until the pay button has text. view searches every dialog
 * Robolectric has recorded for a showing one holding the id, which reaches nested dialogs such as
 * the coupon list and confirmations. orderId reads the order the panel created so billing state
 * can be checked.
 */
package com.meta.android.mpg.mix.pay;

import static com.example.game.GameTestSupport.await;
import static com.example.game.GameTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.game.GameTestSupport;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.core.PayParams;
import com.meta.android.mpg.mix.core.PaySession;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.event.PayEvent;
import com.meta.android.mpg.mix.event.PayEventBus;
import com.meta.android.mpg.mix.order.PayRequest;
import com.meta.android.mpg.mix.startup.StartupManager;
import com.meta.android.mpg.web.MpgWebActivity;
import com.meta.stubs.BackendStub;
import com.meta.stubs.BillingService;
import com.meta.stubs.CouponService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayPanelTest {
    private BackendStub backend;
    private BillingService billing;
    private Activity game;
    /**
     * Each panel outcome as "code text", in arrival order; the channel test indexes it once per
     * attempt.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = GameTestSupport.startBackend();
        billing = BillingService.install(backend);
        CouponService coupons = CouponService.install(backend);
        // c1 takes 100 off with a limit of 500, and c2 has discount 8 with a limit of 1000. At a
        // price of 600 the coupon test finds one usable coupon and sees 600 drop to 500, which
        // matches c1.
        coupons.give("tok-9", "{\"id\":\"c1\",\"type\":1,\"amount\":100,\"limit\":500,\"endTime\":9000000000000}");
        coupons.give("tok-9", "{\"id\":\"c2\",\"type\":2,\"discount\":8,\"limit\":1000,\"endTime\":9000000000000}");
        backend.addApp("app-9", "s", "{\"needCoupon\":true}");
        SdkManager.getInstance().init(RuntimeEnvironment.getApplication(), "app-9", "s");
        GameTestSupport.signIn("acc-9", "tok-9");
        await(() -> StartupManager.getInstance().isFinished());
        game = Robolectric.buildActivity(GameTestSupport.GameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void show(int price) {
        PayRequest request = new PayRequest();
        request.sceneCode = "170";
        // Prices are whole minor units: 600 shows as ¥6, and the third channel charges 600 of the
        // balance set with setLeCoins.
        PayPanel.show(game, new PayParams("gem-60", "60 Gems", price, 1), request,
                (code, text) -> results.add(code + " " + text));
    }

    private void open(int price) throws Exception {
        show(price);
        await(() -> !text("tv_pay_btn").isEmpty());
    }

    private static <V extends View> V view(String id) {
        // Robolectric keeps dismissed dialogs in this list, so isShowing filters them out; the
        // first showing match wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View found = dialog.findViewById(ResourceHelper.getId(id));
            if (found != null && dialog.isShowing()) {
                return (V) found;
            }
        }
        // Thrown as AssertionError, so callers polling for a dialog that has not appeared yet can
        // catch it and retry.
        throw new AssertionError("not showing: " + id);
    }

    private static String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private long orderId() {
        return PaySession.getInstance().order.id;
    }

    @Test
    public void payingThroughEachChannelEndsWithTheBillingsUnpaidAnswer() throws Exception {
        billing.setLeCoins("tok-9", 10_000);
        // Expected payChannel codes in the billing order for the first, second and third channel
        // rows. Each pass opens a fresh panel on which the first row starts selected.
        int[] codes = {1, 2, 32};
        for (int i = 0; i < codes.length; i++) {
            open(600);
            assertEquals("60 Gems", text("tv_product_name"));
            assertEquals("¥6", text("tv_pay_real_price"));
            LinearLayout channels = view("ll_pay_channel");
            assertTrue(channels.getChildAt(0).isSelected());
            if (i > 0) {
                tap(channels.getChildAt(i));
                assertTrue(channels.getChildAt(i).isSelected() && !channels.getChildAt(0).isSelected());
            }
            // Once the balance has loaded, the third channel's button shows the price in balance
            // units, so the test waits for it before tapping. That channel then asks for
            // confirmation, showing balance 10000 and amount 600.
            if (codes[i] == 32) {
                await(() -> text("tv_pay_btn").equals("立即支付 600乐币"));
            }
            tap(view("rl_parent_pay"));
            if (codes[i] == 32) {
                assertEquals("乐币余额：10000", text("tv_pay_balance"));
                assertEquals("需支付：600乐币", text("tv_lecoin_amount"));
                tap(view("tv_lecoin_pay_sure"));
            }
            // Copied to an effectively final local for the lambda. The billing stub leaves these
            // orders unpaid, so every channel ends with "1 unpaid".
            int done = i + 1;
            await(() -> results.size() == done);
            assertEquals("1 unpaid", results.get(i));
            assertEquals(codes[i], billing.order(orderId()).get("payChannel").getAsInt());
        }
        // One start event per attempt, three in all; the last carries scene code 170 from show.
        await(() -> backend.events("event_intermodal_sdk_pay_start").size() == 3);
        assertEquals("170", backend.events("event_intermodal_sdk_pay_start").get(2).get("sceneCode").getAsString());
    }

    @Test
    public void chosenCouponChangesThePriceAndSurvivesReopeningTheDialog() throws Exception {
        open(600);
        // Picking the single usable coupon takes 100 off 600, giving a real price of ¥5 over the
        // origin ¥6 and a coupon row of -¥1.
        await(() -> text("tv_coupon").equals("1张可用"));
        tap(view("tv_coupon"));
        ListView list = view("lv_coupon");
        list.performItemClick(null, 0, 0);
        assertEquals("¥5", text("tv_pay_real_price"));
        assertEquals("¥6", text("tv_pay_origin_price"));
        assertEquals("-¥1", text("tv_coupon"));

        // Reopening the list and quitting it without a choice keeps c1, and the order sent to
        // billing carries c1 and amount 500.
        tap(view("tv_coupon"));
        tap(view("img_coupon_quit"));
        assertEquals("¥5", text("tv_pay_real_price"));
        tap(view("rl_parent_pay"));
        await(() -> !results.isEmpty());
        assertEquals("c1", billing.order(orderId()).get("couponId").getAsString());
        assertEquals(500, billing.order(orderId()).get("amount").getAsInt());
    }

    @Test
    public void onlyAConfirmedCancelGivesCode10() throws Exception {
        open(600);
        long id = orderId();
        // Closing asks for confirmation. The negative button keeps the panel open with no result;
        // only the positive one reports 10 and leads billing to cancel the order.
        tap(view("iv_dialog_close"));
        tap(view("btn_dlg_negative"));
        assertTrue(results.isEmpty());
        tap(view("iv_dialog_close"));
        tap(view("btn_dlg_positive"));
        assertEquals("[10 pay cancel]", results.toString());
        await(() -> "cancelled".equals(billing.order(id).get("status").getAsString()));
    }

    @Test
    public void payEvent3010AsksAgainAndHearsAPaidOrder() throws Exception {
        open(600);
        // The order is marked paid in the stub before the events are posted. After 3010 the panel
        // asks billing again and reports the paid order as a single "0 success".
        billing.setPaid(orderId());
        PayEventBus.getInstance().post(new PayEvent(3001));
        PayEventBus.getInstance().post(new PayEvent(3010));
        await(() -> !results.isEmpty());
        assertEquals("[0 success]", results.toString());
    }

    @Test
    public void shortLeCoinsOpenEntry70AndServiceOpensItsPage() throws Exception {
        // A balance of 100 is below the 600 price, so the third channel's button switches to its
        // recharge text. Paying then opens the recharge web page for app-9, and the service button
        // opens a second web page with its own title.
        billing.setLeCoins("tok-9", 100);
        open(600);
        tap(((LinearLayout) view("ll_pay_channel")).getChildAt(2));
        assertEquals("乐币不足，去充值", text("tv_pay_btn"));
        tap(view("rl_parent_pay"));
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(MpgWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(MpgWebActivity.EXTRA_URL)
                .startsWith("https://app-v6.gamehub.example/rechargeleicon.html?appId=app-9"));
        tap(view("btn_pay_service"));
        assertEquals("客服", shadowOf(game).getNextStartedActivity().getStringExtra(MpgWebActivity.EXTRA_TITLE));
    }

    @Test
    public void withoutNeedCouponTheRowHidesAndABillingErrorShowsTheErrorDialog() throws Exception {
        // Clearing the flag on the shared config after startup hides the coupon row. A price of 0
        // makes billing reject the order, and the error dialog shows the stub's message with
        // status 400.
        SdkManager.getInstance().getConfig().needCoupon = false;
        show(0);
        assertEquals(View.GONE, view("rl_coupon_item").getVisibility());
        // view throws until the error dialog is showing, so the poll treats that AssertionError as
        // not yet.
        await(() -> {
            try {
                return text("tv_dlg_message").equals("an order needs a product and a price (400)");
            } catch (AssertionError notYet) {
                return false;
            }
        });
    }
}
