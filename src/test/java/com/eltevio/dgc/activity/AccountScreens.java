package com.eltevio.dgc.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.util.sp.SharedPrefUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

/** What the account tests do on the screens: type, confirm a dialog, read a toast and a code. */
public final class AccountScreens {

    private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 10000000L * 10);

    /** Hosts of fragments shown, destroyed after each test so that they leave the event bus. */
    private static final List<ActivityController<FragmentActivity>> HOSTS = new ArrayList<ActivityController<FragmentActivity>>();

    private AccountScreens() {
    }

    /**
     * A device of its own, as SplashActivity registers it, that nobody is logged in on. The
     * preferences outlive a test, so each account test starts and ends on a new one.
     */
    public static String newDevice() {
        String device = "device" + System.nanoTime();
        SharedPrefUtils.getInstance().putSUDID(device);
        SharedPrefUtils.getInstance().putTempUDID(device);
        return device;
    }

    /** A phone number that no user has yet. */
    public static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000L);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast (BaseFragmentActivity.showCustomToast or Toast.makeText). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.custom_toast_tv)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a WAlertDialog and confirms it; returns its title. */
    public static String confirmDialog() {
        TestServer.waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String title = ((TextView) dialog.getWindow().findViewById(R.id.dialog_title)).getText().toString();
        dialog.getWindow().findViewById(R.id.dialog_sure_ll).performClick();
        ShadowAlertDialog.reset();
        return title;
    }

    /** The newest code that the server replacement sent to the phone, as the phone receives it. */
    @SuppressWarnings("unchecked")
    public static String codeSentTo(String phone) {
        String url = TestServer.baseUrl();
        String port = url.substring(url.lastIndexOf(':') + 1, url.length() - 1);
        List<Map<String, Object>> inbox = (List<Map<String, Object>>) System.getProperties().get("stubserver.sms." + port);
        String code = null;
        for (Map<String, Object> sms : inbox) {
            if (phone.equals(sms.get("phone"))) code = (String) sms.get("code");
        }
        return code;
    }

    /**
     * Taps the send button of an SMS code form, confirms the number, and returns the code once the
     * form counts down to the next send.
     */
    public static String sendCode(Activity activity, int buttonId, String phone) {
        TextView button = (TextView) activity.findViewById(buttonId);
        button.performClick();
        confirmDialog();
        String counting = RuntimeEnvironment.getApplication().getString(R.string.oc_sms_code_count_time);
        TestServer.waitFor("the countdown", () -> button.getText().toString().endsWith(counting));
        return codeSentTo(phone);
    }

    /** Shows the fragment in an activity of its own, as a tab of the main screen. */
    public static <T extends Fragment> T show(T fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        HOSTS.add(controller);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    public static void closeAll() {
        for (ActivityController<FragmentActivity> controller : HOSTS) {
            controller.pause().stop().destroy();
        }
        HOSTS.clear();
    }

    /** The activity that the context started last, checked to be cls. */
    public static Intent started(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to be started, was " + intent);
        }
        return intent;
    }
}
