/*
 * Covers the SDK's dialogs shown over a game activity: CommonDialogFragment built through its
 * builder, ClickGuard's dropping of quick repeat clicks, the dim hooks, LoadingDialog's size and
 * ContentDialogFragment's lifecycle callbacks. setUp starts the backend stub because showing a
 * CommonDialogFragment reports a page-time event to it. It initialises only AppHolder, not the
 * full SDK. Each listener callback appends a word to heard, so the tests check both which
 * callbacks fired and in what order.
 */
package com.meta.android.mpg.mix.dialog;

import static com.example.game.GameTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.game.GameTestSupport;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.click.ClickGuard;
import com.meta.android.mpg.mix.util.AppHolder;
import com.meta.stubs.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private BackendStub backend;
    private Activity game;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = GameTestSupport.startBackend();
        AppHolder.init(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(GameTestSupport.GameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private CommonDialogFragment.Builder builder() {
        // The adapter lets this listener override only the three callbacks it records.
        return CommonDialogFragment.builder().setListener(new DialogListenerAdapter() {
            @Override
            public void onConfirm() {
                heard.add("confirm");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }

            @Override
            public void onDismissed() {
                heard.add("dismissed");
            }
        });
    }

    private View shown() {
        // Idling runs the pending show transaction, so the fragment and its view exist before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return ((CommonDialogFragment) game.getFragmentManager().findFragmentByTag("CommonDialogFragment")).getView();
    }

    private static View find(View root, String name) {
        return root.findViewById(ResourceHelper.getId(name));
    }

    @Test
    public void commonDialogShowsTextsAndConfirmReachesTheListener() throws Exception {
        builder().setTitle("Save progress?").setMessage("Your farm will sync.")
                .setIconRes(android.R.drawable.ic_dialog_info)
                .setPositiveText("Sync", true).setNegativeText("Later", true).show(game.getFragmentManager());
        View root = shown();
        assertEquals("Save progress?", ((TextView) find(root, "tv_dlg_title")).getText().toString());
        assertEquals("Later", ((TextView) find(root, "btn_dlg_negative")).getText().toString());
        assertEquals(View.VISIBLE, find(root, "iv_dlg_icon").getVisibility());
        // With both buttons present, the split line between them shows.
        assertEquals(View.VISIBLE, find(root, "view_split_line").getVisibility());

        find(root, "btn_dlg_positive").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirm is heard before the dismissal callback.
        assertEquals(List.of("confirm", "dismissed"), heard);

        await(() -> !backend.events("event_intermodal_sdk_page_time").isEmpty());
        // The page name reported is the fragment's class name.
        assertEquals("CommonDialogFragment",
                backend.events("event_intermodal_sdk_page_time").get(0).get("page_name").getAsString());
    }

    @Test
    public void emptyTextsAndASingleButtonHideTheirViews() {
        // A null positive text together with false hides the positive button; a null negative text
        // leaves that button its default label.
        builder().setMessage("Only a message").setPositiveText(null, false).setNegativeText(null, true)
                .show(game.getFragmentManager());
        View root = shown();
        assertEquals(View.GONE, find(root, "tv_dlg_title").getVisibility());
        assertEquals(View.GONE, find(root, "iv_dlg_icon").getVisibility());
        assertEquals(View.GONE, find(root, "btn_dlg_positive").getVisibility());
        // With a single button left, the split line is hidden as well.
        assertEquals(View.GONE, find(root, "view_split_line").getVisibility());
        assertEquals("取消", ((TextView) find(root, "btn_dlg_negative")).getText().toString());
    }

    @Test
    public void aSecondClickInsideTheGuardWindowIsDropped() {
        builder().setTitle("First").show(game.getFragmentManager());
        // This click goes through and closes the first dialog with cancel then dismissed.
        find(shown(), "btn_dlg_negative").performClick();
        builder().setTitle("Second").show(game.getFragmentManager());
        // The looper clock has not moved since the first click, so this click falls inside
        // ClickGuard's interval and confirm never arrives.
        find(shown(), "btn_dlg_positive").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel", "dismissed", "dismissed"), heard);
    }

    @Test
    public void ofTwoClicksInOneMillisecondOnlyTheFirstGetsThrough() {
        builder().show(game.getFragmentManager());
        View positive = find(shown(), "btn_dlg_positive");
        // Starts outside any guard window, so the first click surely counts.
        GameTestSupport.waitOutClickGuard();
        positive.performClick();
        // Made at the same clock time as the one before, so ClickGuard drops it.
        positive.performClick();
        assertEquals(1, Collections.frequency(heard, "confirm"));
        // Advancing exactly MIN_INTERVAL_MS is enough for the next click to pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ClickGuard.MIN_INTERVAL_MS));
        positive.performClick();
        assertEquals(2, Collections.frequency(heard, "confirm"));
    }

    public static class UndimmedDialog extends CommonDialogFragment {
        @Override
        protected boolean hasNoDim() {
            return true;
        }
    }

    @Test
    public void theDimHooksGiveTheWindowsDim() {
        CommonDialogFragment dimmed = new CommonDialogFragment();
        // The amount is set before show; the test reads it back from the window attributes once
        // the looper has run the show.
        dimmed.setDimAmount(0.35f);
        dimmed.show(game.getFragmentManager(), "dimmed");
        CommonDialogFragment undimmed = new UndimmedDialog();
        undimmed.setDimAmount(0.35f);
        undimmed.show(game.getFragmentManager(), "undimmed");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.35f, dimmed.getDialog().getWindow().getAttributes().dimAmount, 0.001f);
        assertEquals(0f, undimmed.getDialog().getWindow().getAttributes().dimAmount, 0f);
    }

    @Test
    public void loadingDialogShowsItsTextIn100dpWindow() {
        LoadingDialog loading = new LoadingDialog(game, "Loading the map");
        loading.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Loading the map",
                ((TextView) shown.findViewById(ResourceHelper.getId("tv_message"))).getText().toString());
        float density = game.getResources().getDisplayMetrics().density;
        // 100dp in pixels, rounded half up: at density 1.5 that is (int) (150 + 0.5) = 150, and at
        // 2.0 it is 200.
        assertEquals((int) (100 * density + 0.5f), shown.getWindow().getAttributes().width);
    }

    public static class NoticeDialog extends ContentDialogFragment {
        @Override
        protected int getLayoutId() {
            return ResourceHelper.getLayoutId("mpg_common_progress_dialog");
        }
    }

    @Test
    public void contentDialogHandsItsLifecycleToTheListener() {
        NoticeDialog dialog = new NoticeDialog();
        // listener is a field set directly, before show.
        dialog.listener = new ContentDialogFragment.LifecycleListener() {
            @Override
            public void onViewCreated(View root, ContentDialogFragment dialogFragment) {
                heard.add("created");
            }

            @Override
            public void onResumed() {
                heard.add("resumed");
            }

            @Override
            public void onPaused() {
                heard.add("paused");
            }

            @Override
            public void onDismiss(android.content.DialogInterface d) {
                heard.add("dismiss");
            }

            @Override
            public void onViewDestroyed() {
                heard.add("destroyed");
            }
        };
        dialog.show(game.getFragmentManager(), "notice");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // created and resumed come from showing; dismiss is reported before pause and the view's
        // teardown.
        assertEquals(List.of("created", "resumed", "dismiss", "paused", "destroyed"), heard);
        // After dismissal, no fragment remains under the notice tag.
        assertNull(game.getFragmentManager().findFragmentByTag("notice"));
    }
}
