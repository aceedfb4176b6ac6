/*
 * Registers a fresh user through the register screen, then edits the name and the phone on the
 * personal-info screen. Each edit goes through the change screen that personal-info starts for
 * result, and the test feeds that result back by hand. Finally it logs out from settings and logs
 * in again with the new phone and the same password, to show that the server kept both edits. The
 * value from getsUdid is read before registering and again after, and each of those values must
 * return after logout and after the new login.
 */
package com.eltevio.dgc.activity;

import static com.eltevio.dgc.activity.AccountScreens.confirmDialog;
import static com.eltevio.dgc.activity.AccountScreens.sendCode;
import static com.eltevio.dgc.activity.AccountScreens.text;
import static com.eltevio.dgc.activity.AccountScreens.toast;
import static com.eltevio.dgc.activity.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.eltevio.dgc.util.sp.SharedPrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

/** The name and the phone changed from the personal info; log out from the settings. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

    /**
     * Used only to load the expected toast and dialog texts from resources.
     */
    private Application app;
    private SharedPrefUtils sp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestServer.pointApp();
        sp = SharedPrefUtils.getInstance();
        AccountScreens.newDevice();
    }

    @After
    public void tearDown() {
        AccountScreens.newDevice();
    }

    /** A new user, registered on the server and logged in on this device. */
    private String newUser() {
        // sendCode's return value is typed into the code field, so the form is filled the way a
        // user would fill it.
        String phone = AccountScreens.newPhone();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_phone_et, phone);
        type(register, R.id.register_code_et, sendCode(register, R.id.register_send_code_btn, phone));
        type(register, R.id.register_pwd_et, "secret1");
        register.findViewById(R.id.register_btn).performClick();
        // Callers read getsUdid right after this method, so it returns only once the register
        // screen has finished.
        TestServer.waitFor("registered", register::isFinishing);
        return phone;
    }

    @Test
    public void theNameAndThePhoneChangeFromPersonalInfoAndLogOutIsInTheSettings() {
        String device = sp.getsUdid();
        newUser();
        String uid = sp.getsUdid();
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(info);

        info.findViewById(R.id.personal_info_name_rl).performClick();
        ShadowActivity.IntentForResult toName = shadow.getNextStartedActivityForResult();
        ChangePhoneActivity name = Robolectric.buildActivity(ChangePhoneActivity.class, toName.intent).setup().get();
        // Saving before anything is typed is refused with the same-value hint toast, not sent.
        name.findViewById(R.id.change_save_btn).performClick();
        assertEquals(app.getString(R.string.oc_change_is_same_hint), toast());
        type(name, R.id.change_value_et, "新名字");
        name.findViewById(R.id.change_save_btn).performClick();
        TestServer.waitFor("saved", name::isFinishing);
        // Robolectric does not route a finished activity's result back, so the change screen's
        // result code is handed to the info screen by hand, with no data.
        shadow.receiveResult(toName.intent, shadowOf(name).getResultCode(), null);
        assertEquals("新名字", text(info, R.id.personal_info_name_tv));
        // The info screen sets its own result to RESULT_OK once the name has changed.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());

        String newPhone = AccountScreens.newPhone();
        info.findViewById(R.id.personal_info_phone_rl).performClick();
        ShadowActivity.IntentForResult toPhone = shadow.getNextStartedActivityForResult();
        ChangePhoneActivity phone = Robolectric.buildActivity(ChangePhoneActivity.class, toPhone.intent).setup().get();
        type(phone, R.id.change_value_et, newPhone);
        type(phone, R.id.change_code_et, sendCode(phone, R.id.change_send_code_btn, newPhone));
        phone.findViewById(R.id.change_save_btn).performClick();
        TestServer.waitFor("saved", phone::isFinishing);
        shadow.receiveResult(toPhone.intent, shadowOf(phone).getResultCode(), null);
        // The info screen shows the new number once it has the change screen's result.
        assertEquals(newPhone, text(info, R.id.personal_info_phone_tv));

        // the server keeps both: a new log-in with the new phone gets the new name
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_logout_btn).performClick();
        // Logging out asks first; the check is on the dialog's message, after which settings
        // finishes.
        assertEquals(app.getString(R.string.dgc_user_home_logout_tips), confirmDialog());
        assertTrue(settings.isFinishing());
        // After logout, the value read before registering is back.
        assertEquals(device, sp.getsUdid());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone_et, newPhone);
        type(login, R.id.login_pwd_et, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        TestServer.waitFor("logged in", login::isFinishing);
        // The same id as after registering shows that the new phone logs into the same account.
        assertEquals(uid, sp.getsUdid());
        assertEquals("新名字", sp.getUserName());
    }
}
