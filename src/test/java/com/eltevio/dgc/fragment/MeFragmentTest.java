/*
 * Robolectric tests of MeFragment, hosted through AccountScreens.show, with app requests pointed
 * at the test server. setUp and tearDown bracket each test, and tearDown closes open screens and
 * gives the device a new identity. A test either starts logged out or seeds the shared preferences
 * with loggedInAs so the page starts logged in. The tests cover registering, logging out and back
 * in, the server profile header and avatar upload, red-dot counters, and which screen each row
 * opens. Screens are built with Robolectric from the intents the shadow activities record, and
 * results are delivered by hand.
 */
package com.eltevio.dgc.fragment;

import static com.eltevio.dgc.activity.AccountScreens.confirmDialog;
import static com.eltevio.dgc.activity.AccountScreens.sendCode;
import static com.eltevio.dgc.activity.AccountScreens.started;
import static com.eltevio.dgc.activity.AccountScreens.toast;
import static com.eltevio.dgc.activity.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.activity.ActsListActivity;
import com.eltevio.dgc.activity.ChatActivity;
import com.eltevio.dgc.activity.CommListActivity;
import com.eltevio.dgc.activity.HistoryActivity;
import com.eltevio.dgc.activity.InboxMeActivity;
import com.eltevio.dgc.activity.AccountScreens;
import com.eltevio.dgc.activity.LoginActivity;
import com.eltevio.dgc.activity.RegisterActivity;
import com.eltevio.dgc.activity.MoreInfoWebViewActivity;
import com.eltevio.dgc.activity.SettingActivity;
import com.eltevio.dgc.activity.TopicsActivity;
import com.eltevio.dgc.activity.VisitorInfoListActivity;
import com.eltevio.dgc.activity.wallet.WalletActivity;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.activity.AddPhotosActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

/**
 * On the me page, a new user registers, logs out and logs in again; the page of a
 * logged-in user, its red dots, its rows; changing the avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    private Context ctx;
    /**
     * The preference singleton is the same one the app reads, so values written here are what the
     * fragment shows.
     */
    private SharedPrefUtils sp;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        TestServer.pointApp();
        sp = SharedPrefUtils.getInstance();
    }

    @After
    public void tearDown() {
        AccountScreens.closeAll();
        // newDevice returns the new device id; the first test shows that a logged-out user's sUdid
        // falls back to it.
        AccountScreens.newDevice();
    }

    private MeFragment showMePage() {
        return AccountScreens.show(new MeFragment());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** A seeded user who logged in on this device before; the server's profile replaces the stored one. */
    private void loggedInAs(String uid, String phone) {
        // Storing the uid as sUdid makes the page start logged in. The stale name and image id "0"
        // let the tests see the server's profile replace them.
        sp.putSUDID(uid);
        sp.putUserName("旧名字");
        sp.putPhoneNum(phone);
        sp.putUsrImgId("0");
    }

    @Test
    public void aNewUserRegistersWithTheSentCodeLogsOutAndLogsInAgainWithThePassword() {
        // The device id is kept so the test can check that logging out returns sUdid to it.
        String device = AccountScreens.newDevice();
        String phone = AccountScreens.newPhone();
        // The default nickname is the prefix followed by the phone from index 7 on; for an
        // 11-digit number that is its last four digits.
        String name = "手机用户" + phone.substring(7);
        MeFragment me = showMePage();
        View page = me.getView();
        TextView nick = (TextView) page.findViewById(R.id.me_nick);
        assertEquals(ctx.getString(R.string.oc_me_un_login_hint_one), nick.getText().toString());

        // logged out, the me page's button opens the log-in screen, and that the register screen
        page.findViewById(R.id.user_home_logout_btn).performClick();
        // started returns the intent the fragment launched, and the log-in screen is built from
        // it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(me.getActivity(), LoginActivity.class)).setup().get();
        login.findViewById(R.id.login_register_tv).performClick();
        // The register screen is started for a result, so its RESULT_OK can finish the log-in
        // screen later.
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();
        type(register, R.id.register_phone_et, phone);
        // sendCode returns the verification code the server sent for this phone.
        String code = sendCode(register, R.id.register_send_code_btn, phone);
        type(register, R.id.register_code_et, code);
        type(register, R.id.register_pwd_et, "secret1");
        register.findViewById(R.id.register_btn).performClick();

        TestServer.waitFor("registered", register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(ctx.getString(R.string.user_regist_success_tips), toast());
        TestServer.waitFor("the name on the me page", () -> name.equals(nick.getText().toString()));
        assertEquals(String.format(ctx.getString(R.string.oc_me_login_phone), phone),
                ((TextView) page.findViewById(R.id.me_phone)).getText().toString());
        // Robolectric does not deliver the result between the two built activities, so it is
        // handed to the log-in screen here; the screen then finishes itself.
        shadowOf(login).receiveResult(toRegister.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());

        // log out through the me page's dialog, which asks with the layout's own message: back to the device
        page.findViewById(R.id.user_home_logout_btn).performClick();
        // confirmDialog returns the dialog's message; after it, the page shows the logged-out hint
        // again.
        assertEquals(ctx.getString(R.string.dgc_user_home_logout_tips), confirmDialog());
        assertEquals(ctx.getString(R.string.oc_me_un_login_hint_one), nick.getText().toString());
        assertEquals(device, sp.getsUdid());

        // Built with no intent, as if the log-in screen were opened directly.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.login_phone_et, phone);
        type(again, R.id.login_pwd_et, "secret1");
        again.findViewById(R.id.login_btn).performClick();
        TestServer.waitFor("logged in", again::isFinishing);
        TestServer.waitFor("the name on the me page", () -> name.equals(nick.getText().toString()));
        assertEquals(phone, sp.getPhoneNum());
    }

    @Test
    public void theHeaderShowsTheServersProfileAndTheAvatarCanBeReplacedByAnUpload() throws Exception {
        loggedInAs("10002", "13800000002");
        MeFragment me = showMePage();
        View page = me.getView();
        // The server's profile for 10002 replaces the stored name.
        TestServer.waitFor("the profile", () -> "小城故事".equals(text(page, R.id.me_nick)));
        assertEquals(String.format(ctx.getString(R.string.oc_me_login_uid), "10002"), text(page, R.id.me_uid));
        // The stored image id "0" is replaced by the server's 102.
        assertEquals("102", sp.getUserImgId());
        ImageView head = (ImageView) page.findViewById(R.id.touxiang);

        // the avatar: a photo chosen in AddPhotosActivity comes back as result 79
        head.performClick();
        ShadowActivity host = shadowOf(me.getActivity());
        ShadowActivity.IntentForResult pick = host.getNextStartedActivityForResult();
        assertEquals(AddPhotosActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The photo picker is started with add_head_img_action set to 1.
        assertEquals(1, pick.intent.getIntExtra("add_head_img_action", 0));
        File photo = new File(ctx.getCacheDir(), "head.png");
        Files.copy(Paths.get("stubs/data/img/103.png"), photo.toPath());
        host.receiveResult(pick.intent, 79, new Intent().putExtra("chosen_head_photo_data", photo.getPath()));

        // The upload gives the user a new image id, so the stored 102 changes.
        TestServer.waitFor("the new avatar", () -> !"102".equals(sp.getUserImgId()));
        String imgId = sp.getUserImgId();
        // Reads the profile straight from the server; the \A delimiter makes the Scanner return
        // the whole response as one token.
        JSONObject profile = new JSONObject(new Scanner(new URL(TestServer.baseUrl() + "api/get_user_info?phone_uid=10002")
                .openStream(), "UTF-8").useDelimiter("\\A").next());
        assertEquals(imgId, profile.getString("img_id"));
        TestServer.waitFor("the avatar shown", () -> head.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void redDotsShowTheCountsAndOpeningARowClearsItsOwn() {
        loggedInAs("10001", "13800000001");
        // The counters are seeded before the page is created: wallet 3, messages 120, freq 0, feed
        // 4.
        sp.putWalletNew(3);
        sp.putUmsgNew(120);
        sp.putFreqCnt(0);
        sp.putFeedCnt(4);
        View page = showMePage().getView();
        View wallet = page.findViewById(R.id.me_my_wallet_hint_tv);
        View chat = page.findViewById(R.id.me_my_chat_hint_tv);
        View feed = page.findViewById(R.id.me_my_dynamic_hint_tv);
        assertEquals(View.VISIBLE, wallet.getVisibility());
        assertEquals("3", ((TextView) wallet).getText().toString());
        // A count of 120 is shown as three middle dots instead of digits.
        assertEquals("\u00B7\u00B7\u00B7", ((TextView) chat).getText().toString());
        assertEquals(View.VISIBLE, feed.getVisibility());

        // Opening the dynamic row clears only its own counter: feed goes to 0 and hides, and the
        // message count stays at 120.
        page.findViewById(R.id.me_my_dynamic_rl).performClick();
        assertEquals(View.GONE, feed.getVisibility());
        assertEquals(0, sp.getFeedCnt());
        assertEquals(120, sp.getUmsgNew());
        assertEquals(View.VISIBLE, chat.getVisibility());
        page.findViewById(R.id.me_my_chat_ll).performClick();
        assertEquals(View.GONE, chat.getVisibility());
    }

    @Test
    public void eachRowOpensItsScreenAndLoggedOutSomeOpenTheLogInScreen() {
        loggedInAs("10001", "13800000001");
        MeFragment me = showMePage();
        View page = me.getView();
        // rows and screens are parallel arrays: the row at index i should open screens[i].
        int[] rows = {R.id.me_my_wallet_ll, R.id.me_my_chat_ll, R.id.me_my_dynamic_rl, R.id.me_my_topic_rl,
                R.id.me_my_follow_rl, R.id.me_my_visitor_rl, R.id.me_my_read_rl, R.id.me_my_collect_rl,
                R.id.me_about_rl, R.id.me_setting_rl};
        Class<?>[] screens = {WalletActivity.class, ChatActivity.class, InboxMeActivity.class, TopicsActivity.class,
                CommListActivity.class, VisitorInfoListActivity.class, HistoryActivity.class, ActsListActivity.class,
                MoreInfoWebViewActivity.class, SettingActivity.class};
        Activity host = me.getActivity();
        for (int i = 0; i < rows.length; i++) {
            page.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(host).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Each screen is told the logged-in uid as to_uid.
            assertEquals("10001", intent.getStringExtra("to_uid"));
        }

        // A null user name makes the page treat the user as logged out, even though sUdid is still
        // set.
        sp.putUserName(null);
        for (int i = 0; i < rows.length; i++) {
            page.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(host).getNextStartedActivity();
            // Logged out, the first four rows (wallet, chat, dynamic, topic) open the log-in
            // screen instead; the rest open their own screens as before.
            assertEquals((i < 4 ? LoginActivity.class : screens[i]).getName(), intent.getComponent().getClassName());
        }
    }
}
