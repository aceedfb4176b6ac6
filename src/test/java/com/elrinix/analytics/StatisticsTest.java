/*
 * Robolectric tests of session statistics: setUp points the app at TestServer, clears the recorded
 * "analytics" uploads, starts SelnotiaBaseActivity and waits for the first upload. comeBackLater
 * pauses the screen, moves the stored session end 31 s into the past and resumes, which the tests
 * expect to end the session and send another upload. The tests read each upload as a map with
 * LASTRECORD and DATA, and they check the sessions still waiting in the upload preferences. The
 * last test counts the log-in event in StatService's records.
 */
package com.elrinix.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.eltevio.dgc.activity.LoginActivity;
import com.tencent.stat.StatService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.ixoshop.TestServer;

/** The app's own statistics agent uploads each session to its server; Tencent's statistics hear the pages and events. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * Taken from PreferencesFactory.GetPreferences; the tests read and write session_id,
     * session_end_time and host in it.
     */
    SharedPreferences config;
    ActivityController<SelnotiaBaseActivity> screen;

    @Before
    public void setUp() throws Exception {
        TestServer.pointApp();
        config = PreferencesFactory.GetPreferences(RuntimeEnvironment.getApplication());
        // Cleared before the activity starts, so index 0 is always this test's first upload and
        // not one left over from an earlier test.
        uploads().clear();
        screen = Robolectric.buildActivity(SelnotiaBaseActivity.class).setup();
        // the app's first start uploads the device at once
        TestServer.waitFor("the first upload", () -> uploads().size() == 1);
    }

    List<Map<String, Object>> uploads() {
        return TestServer.all("analytics");
    }

    /** Leaves the screen and comes back more than 30 s later: a new session. */
    void comeBackLater() {
        screen.pause();
        // commit writes the backdated time before resume reads it; 31000 ms puts the end 1 s past
        // the 30 s gap that the method's comment names.
        config.edit().putLong("session_end_time", System.currentTimeMillis() - 31000).commit();
        screen.resume();
    }

    @Test
    public void eachSessionIsUploadedWithItsPages() {
        Map<String, Object> device = uploads().get(0);
        assertEquals("1.0", device.get("VERSION"));
        String first = config.getString("session_id", null);
        // The first upload's LASTRECORD carries the session that is current at that moment.
        assertEquals(first, ((Map<?, ?>) device.get("LASTRECORD")).get("SESSIONID"));
        assertTrue(StatService.getRecords().contains("page_begin " + SelnotiaBaseActivity.class.getName()));

        comeBackLater();
        TestServer.waitFor("the session's upload", () -> uploads().size() == 2);
        Map<?, ?> last = (Map<?, ?>) uploads().get(1).get("LASTRECORD");
        // After the return, the second upload reports the ended session with a single PAGELIST
        // entry in the form name,number,number; and a new session_id has been stored.
        assertEquals(first, last.get("SESSIONID"));
        assertTrue((String) last.get("PAGELIST"), ((String) last.get("PAGELIST")).matches("SelnotiaBaseActivity,\\d+,\\d+;"));
        assertTrue(!first.equals(config.getString("session_id", null)));
    }

    @Test
    public void aSessionThatCouldNotBeUploadedGoesWithTheNextUpload() {
        // Port 1 on the loopback address is expected to refuse the connection, so the session's
        // upload fails, and the test waits until last_success_time_info is no longer empty.
        config.edit().putString("host", "http://127.0.0.1:1/").commit();
        String missed = config.getString("session_id", null);
        comeBackLater();
        SharedPreferences pending = PreferencesFactory.GetUpLoadPreferences(RuntimeEnvironment.getApplication());
        TestServer.waitFor("the failure", () -> !pending.getString("last_success_time_info", "").isEmpty());
        String next = config.getString("session_id", null);

        config.edit().putString("host", TestServer.baseUrl()).commit();
        comeBackLater();
        TestServer.waitFor("the upload", () -> uploads().size() == 2);
        assertEquals(missed, ((Map<?, ?>) uploads().get(1).get("LASTRECORD")).get("SESSIONID"));
        // The held-back session travels in LASTRECORD and the session that followed it travels in
        // DATA; afterwards the stored upload_info is expected to be emptied.
        List<?> data = (List<?>) uploads().get(1).get("DATA");
        assertEquals(1, data.size());
        assertEquals(next, ((Map<?, ?>) data.get(0)).get("SESSIONID"));
        TestServer.waitFor("the sent sessions dropped", () -> pending.getString("upload_info", "").isEmpty());
    }

    @Test
    public void sessionsPastTheFirstThousandWaitForTheNextUpload() {
        SharedPreferences pending = PreferencesFactory.GetUpLoadPreferences(RuntimeEnvironment.getApplication());
        StringBuilder stored = new StringBuilder();
        // 1200 stored sessions, each beginning with '#' and numbered s1 to s1200 in order.
        for (int i = 1; i <= 1200; i++) stored.append("#s").append(i).append(" 1000 5000 Main,1000,5000;");
        pending.edit().putString("upload_info", stored.toString()).commit();
        comeBackLater();
        TestServer.waitFor("the session's upload", () -> uploads().size() == 2);
        int sent = ((List<?>) uploads().get(1).get("DATA")).size();
        // The stored value changes only once the reply to the upload has been handled, so the
        // leftover is read after that.
        TestServer.waitFor("the upload's answer", () -> !pending.getString("upload_info", "").equals(stored.toString()));
        String left = pending.getString("upload_info", "");
        // Splitting on '#' yields an empty first piece before the leading '#', so pieces minus one
        // is the entry count: "#s1 ..;#s2 ..;" gives 3 pieces and 2 entries. The leftover has to
        // start at s(sent+1), so the oldest sessions go first.
        assertEquals(1200 - sent, left.split("#").length - 1);
        assertTrue(left, left.startsWith("#s" + (sent + 1) + " "));
    }

    @Test
    public void enteringTheLogInScreenIsTracked() {
        String event = "event click_event {name=TO_LOGIN}";
        // Counted before and after, because StatService's records may already hold this event from
        // an earlier test; only an increase of exactly one is asserted.
        int before = Collections.frequency(StatService.getRecords(), event);
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(before + 1, Collections.frequency(StatService.getRecords(), event));
    }
}
