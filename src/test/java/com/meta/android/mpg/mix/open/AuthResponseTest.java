/*
 * Tests how a login answer from the host app is checked and delivered. setUp initialises
 * SdkContext with app key key-3f9 and sends every AuthResp that reaches AuthResultDispatcher into
 * received. answer builds a host reply carrying this app's package, that key, a session id and
 * auth code auth-551. errorOf passes an intent straight to ResponseHandler and returns the error
 * code it reports, failing the test if the answer is accepted. Delivery through
 * AuthResponseActivity must reach the listener once even when the same intent arrives twice, and
 * answers that fail a check must never reach it.
 */
package com.meta.android.mpg.mix.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;

import com.meta.android.mpg.mix.util.SessionManager;
import com.meta.sdk.open.model.AuthResp;
import com.meta.sdk.open.model.BaseResp;
import com.meta.sdk.open.model.EnvType;
import com.meta.sdk.open.model.SdkConfig;
import com.meta.stubs.HostAppStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthResponseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<AuthResp> received = new ArrayList<>();

    @Before
    public void setUp() {
        SdkContext.getInstance().init(app, new SdkConfig("key-3f9", "game", EnvType.ONLINE, false));
        AuthResultDispatcher.getInstance().setCallback(received::add);
    }

    private Intent answer(String sessionId) throws Exception {
        return HostAppStub.loginAnswer(app.getPackageName(), "key-3f9", sessionId, "auth-551");
    }

    private static int errorOf(Intent intent) {
        // One-element array so the anonymous callback can write the code. It stays 0 if onError
        // never runs.
        int[] heard = {0};
        ResponseHandler.getInstance().dispatch(intent, new ResultCallback() {
            @Override
            public void onError(int code, String msg) {
                heard[0] = code;
            }

            @Override
            public void onResponse(BaseResp baseResp) {
                fail("answer accepted");
            }
        });
        return heard[0];
    }

    @Test
    public void hostAnswerReachesTheListenerOnce() throws Exception {
        Intent answer = answer(SessionManager.getSessionId());
        Robolectric.buildActivity(AuthResponseActivity.class, answer).create();
        Robolectric.buildActivity(AuthResponseActivity.class, answer).create();
        assertEquals(1, received.size());
        assertEquals("auth-551", received.get(0).authCode);
        assertEquals(0, received.get(0).errCode);
    }

    @Test
    public void answersFailingTheChecksEndInTheirError() throws Exception {
        Intent wrongSession = answer("another-session");
        // Built from the current session, then stripped of its app key, so the only thing wrong
        // with this answer is the missing key.
        Intent noAppKey = answer(SessionManager.getSessionId());
        noAppKey.removeExtra("meta_req_app_key");
        // Replacing the checksum with 32 zero bytes, using a session other than the current one,
        // and removing the app key each give error 2; an empty intent gives 1.
        assertEquals(2, errorOf(answer(SessionManager.getSessionId()).putExtra("meta_req_checksum", new byte[32])));
        assertEquals(2, errorOf(wrongSession));
        assertEquals(2, errorOf(noAppKey));
        assertEquals(1, errorOf(new Intent()));

        // Also confirms that the activity path drops a rejected answer instead of passing it to
        // the listener.
        Robolectric.buildActivity(AuthResponseActivity.class, wrongSession).create();
        assertTrue(received.isEmpty());
    }
}
