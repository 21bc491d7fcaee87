/*
 * Exercises how the SDK asks an installed host app for its environment, domains, versions,
 * reward-ad toggle and cloud saves. HostAppStub installs a fake host package with a chosen signing
 * certificate and open-SDK version. setUp registers an app whose config carries gameId 9001,
 * initialises the SDK, waits for startup and collects every dispatched CallbackResult into
 * results. hostCertificate reads the accepted signature so the stub can be signed as the host the
 * SDK accepts. The other tests use a different certificate or no host at all, to cover the refused
 * and default answers.
 */
package com.meta.android.mpg.mix.host;

import static com.example.game.GameTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.example.game.GameTestSupport;
import com.meta.android.mpg.mix.callback.CallbackDispatcher;
import com.meta.android.mpg.mix.callback.CallbackResult;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.provider.EnvHelper;
import com.meta.android.mpg.mix.provider.SdkInvokeHelper;
import com.meta.android.mpg.mix.startup.StartupManager;
import com.meta.stubs.BackendStub;
import com.meta.stubs.HostAppStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostAppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the dispatcher callback set in setUp; the cloud-save assertions read it.
     */
    private final List<CallbackResult> results = new ArrayList<>();
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = GameTestSupport.startBackend();
        // The gameId in this config is the key the host stub is queried with below: 9001L for
        // reward-ad toggles and "9001" for cloud saves.
        backend.addApp("app-7", "s3cret", "{\"gameId\":\"9001\"}");
        SdkManager.getInstance().init(app, "app-7", "s3cret");
        await(() -> StartupManager.getInstance().isFinished());
        // Set after startup has finished, so only callbacks raised by the test body are collected.
        CallbackDispatcher.getInstance().setCallback(results::add);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The certificate the real host app is signed with: the one the SDK accepts. */
    static String hostCertificate() throws Exception {
        // Reads a private static array by reflection and takes entry 0. Renaming or emptying that
        // field makes every test that calls this fail.
        Field field = HostAppUtils.class.getDeclaredField("HOST_APP_SIGNATURES");
        field.setAccessible(true);
        return ((String[]) field.get(null))[0];
    }

    @Test
    public void signedHostAnswersEachCallFromItsState() throws Exception {
        HostAppStub host = HostAppStub.install("com.meta.box", hostCertificate(), 2);
        host.envName = "gray";
        host.apiMode = "sandbox";
        host.domains.put("/pay", "https://pay2.example");
        host.versionCode = 31200;
        host.versionName = "3.12.0";
        host.canShowRewardAd = true;
        host.cloudSaves.put("9001", "save-77");

        assertTrue(HostAppUtils.isHostAppSignatureValid(app));
        assertTrue(HostAppUtils.hasOpenSdkVersionTwo(app));
        assertEquals("gray", EnvHelper.getCurrentEnvName(app));
        assertEquals("sandbox", SdkInvokeHelper.getApiMode(app));
        SdkInvokeHelper.checkDomain("pay.example");
        assertEquals(Collections.singletonList("pay.example"), host.checkedDomains);
        assertEquals("https://pay2.example", SdkInvokeHelper.exchangeDomain("/pay"));
        assertEquals(31200, SdkInvokeHelper.getMetaAppVersionCode());
        assertEquals("3.12.0", SdkInvokeHelper.getMetaAppVersionName());
        assertTrue(SdkInvokeHelper.canShowRewardAd());

        // The toggle reads as open before any refresh. The two refreshes then show the value read
        // back through the host going to closed, as recorded in the stub for game 9001, and then
        // to open again.
        assertTrue(SdkInvokeHelper.isRewardAdToggleOpen());
        SdkInvokeHelper.refreshRewardAdToggle();
        assertEquals(Boolean.FALSE, host.rewardAdToggles.get(9001L));
        assertFalse(SdkInvokeHelper.isRewardAdToggleOpen());
        SdkInvokeHelper.refreshRewardAdToggle();
        assertTrue(SdkInvokeHelper.isRewardAdToggleOpen());

        // Called twice, but only one result arrives: the same save is reported once, with code
        // 5001 and the save id as its data.
        SdkInvokeHelper.checkLoadNewCloudSave();
        SdkInvokeHelper.checkLoadNewCloudSave();
        assertEquals(1, results.size());
        assertEquals(5001, results.get(0).code);
        assertEquals("save-77", results.get(0).data);
    }

    @Test
    public void envNameFallsBackToTheCodeThenTheOtherHost() throws Exception {
        // With only envCode 0 set, the first host yields "test". Once that host stops offering its
        // provider, the name comes from the second package, whose code 1 gives "pre".
        HostAppStub host = HostAppStub.install("com.meta.box", hostCertificate(), 1);
        host.envCode = 0;
        assertEquals("test", EnvHelper.getCurrentEnvName(app));
        host.envProvider = false;
        HostAppStub.install("com.meta.mgsipchost", hostCertificate(), 1).envCode = 1;
        assertEquals("pre", EnvHelper.getCurrentEnvName(app));
    }

    @Test
    public void hostSignedByAnotherIsNotTrusted() {
        // A certificate other than the accepted one. The host counts as installed but not valid,
        // so every host-backed answer falls back to its default even though the stub holds the
        // opposite values: no reward ad, toggle open, no cloud-save callback.
        HostAppStub host = HostAppStub.install("com.meta.box", "3082010a0282010100c4", 2);
        host.canShowRewardAd = true;
        host.rewardAdToggles.put(9001L, false);
        host.cloudSaves.put("9001", "save-1");

        assertTrue(HostAppUtils.isHostAppInstalled(app));
        assertFalse(HostAppUtils.isHostAppSignatureValid(app));
        assertFalse(SdkInvokeHelper.canShowRewardAd());
        assertTrue(SdkInvokeHelper.isRewardAdToggleOpen());
        SdkInvokeHelper.checkLoadNewCloudSave();
        assertTrue(results.isEmpty());
    }

    @Test
    public void withoutHostEachCallGivesItsDefault() {
        // No host installed: open-SDK version 0, environment "online", null API mode and domain,
        // version code 0, and the reward-ad toggle defaulting to open.
        assertFalse(HostAppUtils.isHostAppInstalled(app));
        assertEquals(0, HostAppUtils.getOpenSdkVersion(app));
        assertEquals("online", EnvHelper.getCurrentEnvName(app));
        assertNull(SdkInvokeHelper.getApiMode(app));
        assertNull(SdkInvokeHelper.exchangeDomain("/pay"));
        assertEquals(0, SdkInvokeHelper.getMetaAppVersionCode());
        assertFalse(SdkInvokeHelper.canShowRewardAd());
        assertTrue(SdkInvokeHelper.isRewardAdToggleOpen());
    }
}
