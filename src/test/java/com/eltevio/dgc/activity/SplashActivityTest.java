package com.eltevio.dgc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.util.sp.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import selnotia.http.HttpPostJson;
import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;
import selnotia.util.MyFormat;

/** From the launcher, the splash registers the device, gets a session, then opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Context ctx;
    private SharedPrefUtils sp;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        TestServer.pointApp();
        sp = SharedPrefUtils.getInstance();
        // the preferences' singleton outlives a test: start as a device that never ran the app
        sp.putSUDID(null);
        sp.putTempUDID(null);
    }

    /** Starts the launcher and waits until it opens the main screen. */
    private void launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        TestServer.waitFor("the main screen", () -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals("com.eltevio.dgc.MainActivity", next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** The server knows the session: a request that sends it is answered. */
    private boolean accepted(String sid) throws Exception {
        return HttpPostJson.getJson(UrlApi.getUrl(ctx, R.string.is_registed_url), "s_id", sid,
                "phone", "13800000001").getBoolean("ret");
    }

    @Test
    public void theFirstStartRegistersTheDeviceAndKeepsASession() throws Exception {
        launch();
        String udid = sp.getsUdid();
        assertTrue(MyFormat.isNumber(udid));
        assertNotNull(sp.getSafeMd5());
        assertEquals(udid, sp.getTempUdid());
        assertTrue(accepted(sp.getsId()));
    }

    @Test
    public void aDeviceThatTheServerRefusesIsRegisteredAgain() throws Exception {
        sp.putSUDID("424242");
        sp.putSafeMd5("not-the-key");
        sp.putSId("stale-session");
        launch();
        assertNotEquals("424242", sp.getsUdid());
        assertTrue(accepted(sp.getsId()));
    }
}
