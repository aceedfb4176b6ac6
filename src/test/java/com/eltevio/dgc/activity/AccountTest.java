/*
 * Robolectric tests drive the register, log-in and bind screens against TestServer, and read what
 * happened from toasts, the shared preferences and the intents each screen starts. Every test
 * begins and ends with a new device id from AccountScreens.newDevice, because the preferences
 * outlive a test. setUp also ends any QQ session left open. The first test fills the forms one
 * field at a time, so each click shows the next refusal. The QQ test follows the bind screen and
 * then a second device. The last test uses logInFrom to check which screen opens after a log-in.
 */
package com.eltevio.dgc.activity;

import static com.eltevio.dgc.activity.AccountScreens.confirmDialog;
import static com.eltevio.dgc.activity.AccountScreens.sendCode;
import static com.eltevio.dgc.activity.AccountScreens.started;
import static com.eltevio.dgc.activity.AccountScreens.text;
import static com.eltevio.dgc.activity.AccountScreens.toast;
import static com.eltevio.dgc.activity.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.tencent.TencentQQHelper;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.LoginDialog;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

/**
 * What the log-in and register screens refuse; QQ sign-in and binding; the screen that
 * asked for the log-in. (Register, log out and log in again: MeFragmentTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Context ctx;
    private SharedPrefUtils sp;

    /**
     * pointApp must run before any screen is built, so that every request made during setup
     * already goes to the test server.
     */
    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        TestServer.pointApp();
        sp = SharedPrefUtils.getInstance();
        AccountScreens.newDevice();
        // The QQ test depends on the first tap of a fresh LoginActivity starting a new QQ session,
        // and TencentQQHelper.login toggles the session, so no session may be left open here.
        Tencent.createInstance(TencentQQHelper.APP_ID, ctx).logout(ctx);
    }

    @After
    public void tearDown() {
        // A new device after the test keeps this test's log-in out of the preferences that the
        // next test reads.
        AccountScreens.newDevice();
    }

    /**
     * These screens finish themselves once a register, log-in or bind succeeds, so isFinishing is
     * the success signal the tests wait for.
     */
    private static boolean finished(Activity activity) {
        return activity.isFinishing();
    }

    @Test
    public void aWrongCodeOrAnEmptyFieldIsRefusedWithTheAppsMessage() {
        String phone = AccountScreens.newPhone();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View registerBtn = register.findViewById(R.id.register_btn);

        // With every field empty, the phone check fires first, and it fires locally, so the toast
        // can be asserted at once.
        registerBtn.performClick();
        assertEquals(ctx.getString(R.string.oc_sms_phone_error_toast), toast());
        // a registered phone gets no code on this screen
        type(register, R.id.register_phone_et, "13800000001");
        // 13800000001 is an already registered number. The refusal comes back from the server
        // later, so the test waits for it instead of asserting.
        register.findViewById(R.id.register_send_code_btn).performClick();
        TestServer.waitFor("the answer", () -> "该手机号已注册".equals(toast()));
        type(register, R.id.register_phone_et, phone);
        // Now the phone is valid but the code field is empty, so the code toast shows.
        registerBtn.performClick();
        assertEquals(ctx.getString(R.string.oc_login_code_error_toast), toast());
        // sendCode confirms the number dialog and waits for the countdown. The code it returns is
        // the last one TestServer recorded for this phone.
        String code = sendCode(register, R.id.register_send_code_btn, phone);
        type(register, R.id.register_code_et, code);
        registerBtn.performClick();
        // Phone and code are now filled, so the empty password is the first check that fails.
        assertEquals(ctx.getString(R.string.oc_login_pwd_error_toast), toast());

        // a code that the phone did not get
        type(register, R.id.register_code_et, code.equals("123456") ? "654321" : "123456");
        type(register, R.id.register_pwd_et, "secret1");
        registerBtn.performClick();
        // Only the server knows the code is wrong. The screen must stay open and no user name may
        // be stored.
        TestServer.waitFor("the refusal", () -> "验证码错误".equals(toast()));
        assertFalse(finished(register));
        assertNull(sp.getUserName());


        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone_et, "13800000001");
        login.findViewById(R.id.login_btn).performClick();
        // The log-in screen checks the password locally before it calls the server. With only the
        // phone typed, it refuses at once.
        assertEquals(ctx.getString(R.string.oc_login_pwd_error_toast), toast());
        type(login, R.id.login_pwd_et, "wrong");
        login.findViewById(R.id.login_btn).performClick();
        // A filled but wrong password goes to the server, hence the wait for its toast.
        TestServer.waitFor("the refusal", () -> "手机号或密码错误".equals(toast()));
        assertFalse(finished(login));
    }

    @Test
    public void qqSignInOfAnUnboundAccountBindsARegisteredPhoneThenSignsInDirectly() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The QQ stubs return TEST_NICKNAME and TEST_OPENID. The QQ account is not bound yet, so
        // the log-in screen hands both to BindLoginActivity and finishes.
        login.findViewById(R.id.login_qq_btn).performClick();
        // peekNextStartedActivity leaves the intent in place, so that started can still take it
        // and check its class.
        TestServer.waitFor("the binding screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent toBind = started(login, BindLoginActivity.class);
        assertEquals(UserInfo.TEST_NICKNAME, toBind.getStringExtra("nickname"));
        assertEquals(Tencent.TEST_OPENID, toBind.getStringExtra("openid"));
        assertEquals("qq", toBind.getStringExtra("bind_kind"));
        assertTrue(finished(login));

        // Building the bind screen from the same intent is what puts the QQ nickname at the start
        // of its hint.
        BindLoginActivity bind = Robolectric.buildActivity(BindLoginActivity.class, toBind).setup().get();
        assertTrue(text(bind, R.id.bind_login_hint_tv).startsWith(UserInfo.TEST_NICKNAME));
        // Binding to the registered phone 13800000003 logs in as that user. The preferences' sUdid
        // then changes from the device id that newDevice set to the user id 10003.
        type(bind, R.id.bind_login_phone_et, "13800000003");
        type(bind, R.id.bind_login_code_et, sendCode(bind, R.id.bind_login_send_code_btn, "13800000003"));
        bind.findViewById(R.id.bind_login_btn).performClick();
        TestServer.waitFor("bound", () -> finished(bind));
        assertEquals("10003", sp.getsUdid());
        assertEquals("夜读人", sp.getUserName());

        // on another device, the bound QQ account signs in at once; the first tap ends the QQ
        // session that is still open (TencentQQHelper.login toggles)
        AccountScreens.newDevice();
        // The new device starts with no one logged in, but the QQ session from the bind is still
        // open.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        next.findViewById(R.id.login_qq_btn).performClick();
        // The second tap starts a new session. The QQ account is bound now, so the screen signs in
        // and finishes without opening the bind screen, as the null intent below shows.
        next.findViewById(R.id.login_qq_btn).performClick();
        TestServer.waitFor("signed in", () -> finished(next));
        assertNull(shadowOf(next).getNextStartedActivity());
        assertEquals("10003", sp.getsUdid());
        assertEquals("夜读人", sp.getUserName());
        assertEquals("13800000003", sp.getPhoneNum());
    }

    /** Logs in a seeded user on the log-in screen that the intent opens; returns what it opened next. */
    private Intent logInFrom(Intent toLogin) {
        // The seeded user 13800000002 with password 123456 logs in. After finishing, the screen
        // opens whatever the extras of toLogin ask for.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.login_phone_et, "13800000002");
        type(login, R.id.login_pwd_et, "123456");
        login.findViewById(R.id.login_btn).performClick();
        TestServer.waitFor("logged in", () -> finished(login));
        // This returns the intent the screen started after the log-in and removes it from the
        // queue; it is null if no screen was started.
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void onceLoggedInTheScreenThatAskedForTheLogInOpens() {
        // LoginDialog with the flag post_page: its btn2 must close the dialog and start
        // LoginActivity. After the log-in, that screen opens PostedNewActivity.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        LoginDialog dialog = new LoginDialog(home);
        dialog.setFlag("post_page", null, null);
        dialog.show();
        dialog.findViewById(R.id.btn2).performClick();
        assertFalse(dialog.isShowing());
        Intent next = logInFrom(started(home, LoginActivity.class));
        assertEquals("com.eltevio.dgc.activity.PostedNewActivity", next.getComponent().getClassName());

        PindaoInfo channel = new PindaoInfo();
        channel.setId("301");
        // With page section_main and a PindaoInfo whose id is 301, the screen opens
        // SectionMainActivity and copies the id into the kind_id extra, so kind_id is 301.
        next = logInFrom(new Intent(ctx, LoginActivity.class).putExtra("page", "section_main").putExtra("pindao_info", channel));
        assertEquals("com.eltevio.dgc.activity.SectionMainActivity", next.getComponent().getClassName());
        assertEquals("301", next.getStringExtra("kind_id"));
        // The second log-in of the same seeded user leaves that user's name in the preferences.
        assertEquals("小城故事", sp.getUserName());
    }
}
