/*
 * Exercises the coupon picker. It checks how rows render amount, threshold and validity, which
 * taps reach the listener, and the refresh that loads the signed-in user's coupons from the stub.
 * It also checks CouponPresenter's reselection. setUp signs in with token tok-7, and refresh
 * requests carry that token, so CouponService returns only that user's coupons. Each listener call
 * is stored in heard as noUse, the coupon list and the picked coupon, in that order.
 */
package com.meta.android.mpg.mix.coupon;

import static com.example.game.GameTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.game.GameTestSupport;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.model.Coupon;
import com.meta.stubs.BackendStub;
import com.meta.stubs.CouponService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CouponDialogTest {
    private BackendStub backend;
    private Activity game;
    private final List<Object[]> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = GameTestSupport.startBackend();
        backend.addApp("app-7", "s", "{}");
        SdkManager.getInstance().init(RuntimeEnvironment.getApplication(), "app-7", "s");
        GameTestSupport.signIn("acc-7", "tok-7");
        game = Robolectric.buildActivity(GameTestSupport.GameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Amounts and limits are in cents: 500 renders as ¥5 and a 3000 limit as a 30 threshold. A
     * limit of 0 means no threshold, and type 2 shows its discount instead of an amount. The start
     * time is fixed so the validity text is predictable.
     */
    static Coupon coupon(String id, int type, int amount, double discount, int limit, long end) {
        Coupon c = new Coupon();
        c.id = id;
        c.type = type;
        c.amount = amount;
        c.discount = discount;
        c.limit = limit;
        c.startTime = 1700049600000L;
        c.endTime = end;
        c.description = "coupon " + id;
        return c;
    }

    private CouponDialog open(int price, String selectedId, Coupon... coupons) {
        // The varargs go in as a new ArrayList rather than Arrays.asList's fixed-size view.
        CouponDialog.showDialog(game.getFragmentManager(), price, new ArrayList<>(Arrays.asList(coupons)),
                selectedId, false, 0, (noUse, data, result) -> heard.add(new Object[]{noUse, data, result}));
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the fragment is found by the tag showDialog uses.
        return (CouponDialog) game.getFragmentManager().findFragmentByTag("CouponDialogFragment");
    }

    private static void tap(View dialogView, String id) {
        GameTestSupport.tap(ResourceHelper.findView(dialogView, id));
    }

    private static void tapRow(CouponDialog dialog, int position) {
        ((ListView) ResourceHelper.findView(dialog.getView(), "lv_coupon")).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String rowText(CouponDialog dialog, int position, String id) {
        ListView list = (ListView) ResourceHelper.findView(dialog.getView(), "lv_coupon");
        // Asks the adapter for a fresh row view, so rows can be read without any layout pass.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) ResourceHelper.findView(row, id)).getText().toString();
    }

    @Test
    public void pickedCouponReachesTheListenerAndClosesTheDialog() {
        Coupon five = coupon("c5", 1, 500, 0, 3000, Coupon.MAX_END_TIME);
        // The price of 6000 is above c5's 3000 limit, so c5 is usable.
        CouponDialog dialog = open(6000, null, five, coupon("c8", 2, 0, 8.5, 0, 1907582400000L));
        assertEquals("¥5", rowText(dialog, 0, "tv_coupon_number"));
        assertEquals("满30元可用", rowText(dialog, 0, "tv_coupon_max"));
        // MAX_END_TIME renders as open-ended validity rather than a date range.
        assertEquals("长期有效", rowText(dialog, 0, "tv_coupon_time"));
        assertEquals("8.5折", rowText(dialog, 1, "tv_coupon_number"));
        assertEquals("无门槛", rowText(dialog, 1, "tv_coupon_max"));
        assertEquals("2023.11.15-2030.06.13", rowText(dialog, 1, "tv_coupon_time"));

        tapRow(dialog, 0);
        assertEquals(1, heard.size());
        // noUse is false when a coupon is picked, and the picked coupon is the third value.
        assertEquals(false, heard.get(0)[0]);
        assertEquals("c5", ((Coupon) heard.get(0)[2]).id);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void refreshShowsTheUsersCouponsFromTheServerSorted() throws Exception {
        CouponService coupons = CouponService.install(backend);
        coupons.give("tok-7", "{\"id\":\"late\",\"type\":1,\"amount\":100,\"endTime\":1907582400000}");
        coupons.give("tok-7", "{\"id\":\"soon\",\"type\":2,\"discount\":9,\"endTime\":1900000000000}");
        // A coupon for another token must not appear in the list.
        coupons.give("someone-else", "{\"id\":\"x\",\"type\":1,\"amount\":100,\"endTime\":1907582400000}");
        CouponDialog dialog = open(1000, null);
        View view = dialog.getView();
        // No coupons were passed in, so the empty view shows before the refresh.
        assertEquals(View.VISIBLE, ResourceHelper.findView(view, "ll_coupon_empty").getVisibility());

        tap(view, "img_coupon_refresh");
        ListView list = (ListView) ResourceHelper.findView(view, "lv_coupon");
        // The list turns visible only once the server's answer has been applied.
        await(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getCount());
        // Only the two tok-7 coupons are listed, and the discount one comes first although it was
        // given second.
        assertEquals("9折", rowText(dialog, 0, "tv_coupon_number"));
        assertEquals("¥1", rowText(dialog, 1, "tv_coupon_number"));
    }

    @Test
    public void unusableTapsAreIgnoredAndASecondTapDeselects() {
        Coupon big = coupon("big", 1, 500, 0, 9000, Coupon.MAX_END_TIME);
        Coupon used = coupon("used", 1, 300, 0, 0, Coupon.MAX_END_TIME);
        // A price of 1000 is below big's 9000 limit, so big is unusable; used starts out selected.
        CouponDialog dialog = open(1000, "used", big, used);
        tapRow(dialog, 0);
        // A tap on an unusable row reaches nobody.
        assertTrue(heard.isEmpty());

        tapRow(dialog, 1);
        // Tapping the selected row deselects it, without calling the listener or closing the
        // dialog.
        assertFalse(used.selected);
        assertTrue(heard.isEmpty());
        assertTrue(dialog.isAdded());
        tap(dialog.getView(), "img_coupon_quit");
        // Quitting reports a null coupon and closes the dialog.
        assertNull(heard.get(0)[2]);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void noCouponReportsNoneButNotForAnEmptyList() {
        CouponDialog empty = open(1000, null);
        // With an empty list, the no-coupon row does nothing and the dialog stays open.
        tap(empty.getView(), "rl_coupon_sel");
        assertTrue(heard.isEmpty());
        assertTrue(empty.isAdded());
        // Dismissed before the next dialog opens under the same tag.
        empty.dismiss();

        CouponDialog dialog = open(1000, "c1", coupon("c1", 1, 100, 0, 0, Coupon.MAX_END_TIME));
        tap(dialog.getView(), "rl_coupon_sel");
        // Choosing no coupon reports noUse true, a null coupon and the whole list.
        assertEquals(true, heard.get(0)[0]);
        assertNull(heard.get(0)[2]);
        assertEquals(1, ((List<?>) heard.get(0)[1]).size());
    }

    @Test
    public void reselectingWithThePresentersOwnListKeepsEveryCoupon() {
        // A presenter with a null view, tested without any dialog.
        CouponPresenter presenter = new CouponPresenter(null);
        Coupon eight = coupon("c8", 2, 0, 8.5, 0, Coupon.MAX_END_TIME);
        presenter.setSelection(null, Arrays.asList(coupon("c5", 1, 500, 0, 0, Coupon.MAX_END_TIME), eight));
        // The list passed back is the presenter's own; both coupons must survive, and c8 must end
        // up selected.
        presenter.setSelection("c8", presenter.getCoupons());
        assertEquals(2, presenter.getCoupons().size());
        assertTrue(eight.selected);
    }
}
