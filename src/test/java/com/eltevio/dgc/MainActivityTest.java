/*
 * Robolectric tests of MainActivity against TestServer. start either launches through the splash,
 * where the tabs come from the server, or builds MainActivity alone with the tabs stored in
 * SharedPrefUtils, and it keeps the activity, the pager and the tab row in fields for the helpers.
 * choose taps a tab, runs the main looper for 400 ms of fake time and returns the fragment at the
 * pager's current item. post calls the server directly through HttpPostJson to set up server-side
 * state before the screen starts, and tearDown clears the stored tabs and login.
 */
package com.eltevio.dgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.activity.AccountScreens;
import com.eltevio.dgc.adapter.MainFragmentAdapter;
import com.eltevio.dgc.fragment.MeFragment;
import com.eltevio.dgc.fragment.SectionFragment;
import com.eltevio.dgc.fragment.WaterFallFlowFragment;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.LoginDialog;
import com.eltevio.dgc.widget.custom.OCTitleLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import selnotia.http.HttpPostJson;
import selnotia.ixoshop.R;
import selnotia.ixoshop.StartApp;
import selnotia.ixoshop.TestServer;
import selnotia.lbbs.LbbsPostViewActivity;

/** The main screen's tabs, title bar and back key; the red dots' counts it fetches. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;
    private ViewPager pager;
    private LinearLayout tabs;

    /** The tab setting and the login live on in the preferences' singleton: the next test starts without them. */
    @After
    public void tearDown() {
        // All three are set to null after every test, whether or not that test changed them.
        SharedPrefUtils.getInstance().putTabs(null);
        SharedPrefUtils.getInstance().putUserName(null);
        SharedPrefUtils.getInstance().putSafeMd5(null);
    }

    /** Through the splash, which keeps the server's tabs; else the main screen alone, with the stored ones. */
    private ActivityController<?> start(boolean splash) throws Exception {
        // TestServer is pointed at before the activity exists, so the first requests the screen
        // makes already reach it.
        TestServer.pointApp();
        ActivityController<?> controller = splash ? StartApp.launch() : Robolectric.buildActivity(MainActivity.class).setup();
        main = (MainActivity) controller.get();
        pager = (ViewPager) main.findViewById(R.id.main_viewpager);
        tabs = (LinearLayout) main.findViewById(R.id.main_tabs_ll);
        return controller;
    }

    /** Taps the tab and waits for its page to be put in. */
    private Fragment choose(int tab) {
        tabs.getChildAt(tab).performClick();
        // idleFor runs the main-looper tasks that fall due within 400 ms of fake time, delayed
        // ones included, which plain idle would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Reading the pager's current item rather than the tapped index means that a tab which
        // does not switch pages returns the page still shown.
        return ((MainFragmentAdapter) pager.getAdapter()).getZeroFragmentList().get(pager.getCurrentItem());
    }

    private JSONObject post(int url, Object... values) {
        // Blocking on the test thread; url is an R.string id that UrlApi turns into the full
        // address.
        return HttpPostJson.getJson(UrlApi.getUrl(RuntimeEnvironment.getApplication(), url), values);
    }

    private void pressBack() {
        // A full press is sent, down and then up, and the following idle runs whatever the press
        // posted, such as the toast.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theServersTabsOpenTheirPagesAndBackTwiceExits() throws Exception {
        start(true);
        // The six labels, in order, of the tabs the server hands to the splash.
        String[] names = {"首页", "频道", "图片", "网页", "商城", "我"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        Fragment channels = choose(1);
        assertTrue(channels instanceof SectionFragment);
        assertTrue(channels.getView().isShown());
        assertTrue(choose(2) instanceof WaterFallFlowFragment);
        Fragment me = choose(5);
        assertTrue(me instanceof MeFragment);
        assertTrue(me.getView().isShown());
        assertTrue(tabs.getChildAt(5).isSelected());
        // the Me page has no left title button
        OCTitleLayout title = (OCTitleLayout) main.findViewById(R.id.custom_title_layout);
        assertEquals(View.GONE, title.getLeftExpandRL().getVisibility());

        // The first back press only shows back_press_tips and leaves the activity running; the
        // second one finishes it.
        pressBack();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.back_press_tips), ShadowToast.getTextOfLatestToast());
        pressBack();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aTabsPageShowsItsNameInTheTitle() throws Exception {
        start(true);
        choose(1);
        OCTitleLayout title = (OCTitleLayout) main.findViewById(R.id.custom_title_layout);
        assertEquals("频道", title.getTitleTex().getText().toString());
    }

    @Test
    public void aPostingTabInTheSettingAsksALoggedOutUserToLogIn() throws Exception {
        // Tab setting with ids 0 and 3; the next assertion shows that id 3 becomes the tab
        // labelled 发帖 at index 1.
        SharedPrefUtils.getInstance().putTabs("[{\"id\":0},{\"id\":3}]");
        start(false);
        assertEquals("发帖", ((TextView) tabs.getChildAt(1)).getText().toString());
        // logged out, the posting tab opens the log-in dialog and the pager stays on its page
        choose(1);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    @Test
    public void aDoubleTapOnTheTitleTakesTheFeedToItsTopAndAPostLinkOpensThePost() throws Exception {
        ActivityController<?> controller = start(true);
        TestServer.waitFor("the home feed", () -> StartApp.shownTexts(main.getWindow().getDecorView()).contains("晨光里的湖面"));
        ListView list = (ListView) main.findViewById(R.id.x_list_view);
        // The list is scrolled to row 8 and laid out first, so the later check for row 0 can only
        // pass if the double tap scrolled the list back.
        list.setSelection(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        View title = main.findViewById(R.id.custom_title_layout);
        for (int i = 0; i < 2; i++) {
            long down = SystemClock.uptimeMillis();
            // Each tap is a down and an up 30 ms apart at (300, 20), with 100 ms between the taps,
            // close enough for a double tap, unlike the last test, which waits longer than the
            // timeout.
            title.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 20, 0));
            title.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, 300, 20, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getFirstVisiblePosition());

        // The intent is delivered to the running activity, which is expected to start
        // LbbsPostViewActivity with the same post_id.
        Intent link = new Intent(main, MainActivity.class);
        link.putExtra("START_POSTS_DETAILS_ACTIVITY", true);
        link.putExtra("post_id", "501");
        controller.newIntent(link);
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(LbbsPostViewActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("501", post.getStringExtra("post_id"));
    }

    @Test
    public void eachResumeOfALoggedInUserShowsTheServersCountsOnTheMePage() throws Exception {
        // a new user A gets two messages and a friend request from 10003
        TestServer.pointApp();
        // A fresh phone is registered with the code sent to it; user 10003 then sends two messages
        // and a friend request with flag 1.
        String phone = AccountScreens.newPhone();
        post(R.string.sms_send_code_url, "phone", phone);
        JSONObject a = post(R.string.regist_auto_url, "phone", phone, "code", AccountScreens.codeSentTo(phone), "pwd", "secret1");
        String uid = a.getString("phone_uid");
        post(R.string.sns_send_msg, "uid", "10003", "to_uid", uid, "msg", "在吗");
        post(R.string.sns_send_msg, "uid", "10003", "to_uid", uid, "msg", "周末去爬山");
        post(R.string.sns_make_friend_url, "uid", "10003", "to_uid", uid, "flag", 1);
        SharedPrefUtils sp = SharedPrefUtils.getInstance();
        // The tabs are cleared and the login is stored before start, so the screen opens logged in
        // with its stored tabs; index 2 is the Me page.
        sp.putTabs(null);
        sp.putSUDID(uid);
        sp.putSafeMd5(a.getString("safe_md5"));
        sp.putUserName(a.getString("user_name"));

        // the main screen alone, with home, channels and me
        ActivityController<?> controller = start(false);
        TextView chat = (TextView) choose(2).getView().findViewById(R.id.me_my_chat_hint_tv);
        // two messages, and one more while a request waits
        TestServer.waitFor("the count", () -> "3".equals(chat.getText().toString()));
        assertEquals(1, sp.getFreqCnt());
        // A reads the messages on another device: back on the main screen, the request is left
        post(R.string.sns_get_msgs, "uid", uid, "to_uid", "10003");
        controller.pause().resume();
        TestServer.waitFor("the request alone", () -> "1".equals(chat.getText().toString()));
        assertEquals(0, sp.getUmsgNew());
    }

    @Test
    public void twoTapsOnTheTitleFurtherApartThanADoubleTapLeaveTheFeedWhereItIs() throws Exception {
        start(true);
        TestServer.waitFor("the home feed", () -> StartApp.shownTexts(main.getWindow().getDecorView()).contains("晨光里的湖面"));
        ListView list = (ListView) main.findViewById(R.id.x_list_view);
        list.setSelection(8);
        shadowOf(Looper.getMainLooper()).idle();
        int shown = list.getFirstVisiblePosition();
        View title = main.findViewById(R.id.custom_title_layout);
        for (int i = 0; i < 2; i++) {
            long down = SystemClock.uptimeMillis();
            title.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 20, 0));
            title.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, 300, 20, 0));
            // Waiting the double-tap timeout plus 100 ms between taps makes them two single taps,
            // so the list keeps the row it showed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        }
        assertEquals(shown, list.getFirstVisiblePosition());
    }
}
