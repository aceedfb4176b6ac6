/*
 * Drives the settings screen under Robolectric against the test server: clearing the picture and
 * audio caches, finding and installing a newer version, and choosing the language. Before each
 * test the app is pointed at the server and AccountScreens.newDevice() is called; after each, the
 * stored language is set back to -1, because the preferences singleton outlives a test. The
 * language tests follow the restart path: a choice sets the locale and starts MainActivity, and a
 * new MainApplication must apply the kept language again over the system locale.
 */
package com.eltevio.dgc.activity;

import static com.eltevio.dgc.activity.AccountScreens.confirmDialog;
import static com.eltevio.dgc.activity.AccountScreens.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.MainApplication;
import com.eltevio.dgc.push.service.UpdateService;
import com.eltevio.dgc.util.FileIO;
import com.eltevio.dgc.util.LanguageUtil;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Locale;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

/** The settings clear the caches, offer the new version and set the language. (Personal info: PersonalInfoTest.) */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    /**
     * The preferences singleton, shared across tests, hence the language reset in tearDown.
     */
    private SharedPrefUtils sp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestServer.pointApp();
        sp = SharedPrefUtils.getInstance();
        AccountScreens.newDevice();
    }

    @Test
    public void settingsClearTheCachesAndDownloadTheNewVersionForInstalling() throws Exception {
        // One file in each cache folder, so that each clear has something to delete.
        File img = new File(FileIO.getSelnotiaPath(app, "img_wh32"), "101.jpg");
        File audio = new File(FileIO.getSelnotiaPath(app, "audio_net"), "9.bgamr");
        // createNewFile returns false when the file already exists, so both files must be new.
        assertTrue(img.createNewFile() && audio.createNewFile());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.setting_clear_img_tv).performClick();
        // Clearing asks for confirmation first, then reports its outcome in a toast.
        assertEquals("确定要清除图片缓存吗？", confirmDialog());
        assertEquals(app.getString(R.string.oc_clear_cache_success), toast());
        // The picture clear removes the folder itself and leaves the audio cache alone.
        assertFalse(img.getParentFile().exists());
        assertTrue(audio.exists());
        settings.findViewById(R.id.setting_clear_audio_tv).performClick();
        confirmDialog();
        assertFalse(audio.getParentFile().exists());
        // nothing left to clear
        settings.findViewById(R.id.setting_clear_img_tv).performClick();
        confirmDialog();
        // A clear that removes nothing reports failure.
        assertEquals(app.getString(R.string.oc_clear_cache_fail), toast());

        settings.findViewById(R.id.setting_update_rl).performClick();
        // The version check answers over the network, so the test waits for the update dialog.
        TestServer.waitFor("the new version", () -> ShadowAlertDialog.getLatestAlertDialog() instanceof UpdateDialog);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.oc_update_ver) + "1.1", ((TextView) dialog.findViewById(R.id.ver_text)).getText().toString());
        // The server's version code, 2, is kept in the preferences.
        assertEquals(2, sp.getNewAppVer());
        dialog.findViewById(R.id.up_btn).performClick();
        // The update button starts UpdateService rather than downloading inline.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());

        // Robolectric does not run started services, so the service is built from the same intent
        // and given onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        TestServer.waitFor("the install prompt", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file has the same bytes as the APK the test server serves.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/app/ixoshop-1.1.apk")),
                Files.readAllBytes(Paths.get(install.getData().getPath())));
        // The downloaded archive's versionCode matches the 2 kept in the preferences.
        assertEquals(2, app.getPackageManager().getPackageArchiveInfo(install.getData().getPath(), 0).versionCode);
    }

    @After
    public void tearDown() {
        // Stores -1 so a language chosen here does not reach later tests through the shared
        // preferences.
        sp.putAppLanguage(-1);
    }

    @Test
    public void theLanguageChosenIsTheAppsLocaleAlsoAfterARestart() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_language_tv).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The chooser lists the languages in this order, so index 1 is English.
        assertArrayEquals(new CharSequence[]{"简体中文", "ENGLISH", "藏文"}, dialog.getItems());
        dialog.clickOnItem(1);
        assertEquals(LanguageUtil.Language.ENGLISH.getId(), sp.getAppLanguage());
        assertEquals(Locale.ENGLISH, app.getResources().getConfiguration().getLocales().get(0));
        // Choosing a language starts the main screen again.
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // the app starts again, with the system's locale: the kept language is set again
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(Locale.SIMPLIFIED_CHINESE);
        app.getResources().updateConfiguration(config, null);
        MainApplication restarted = new MainApplication();
        // attachBaseContext is protected in ContextWrapper; reflection attaches the new
        // application to the app's base context, as the system would before onCreate.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(restarted, app.getBaseContext());
        // onCreate must set the kept English locale over the Chinese one just applied.
        restarted.onCreate();
        assertEquals(Locale.ENGLISH, app.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void anAppAsNewAsTheServersIsNotOfferedAnUpdate() {
        // The app's version 2 equals the server's version 2, so no update is due.
        sp.putAppVer(2);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_update_rl).performClick();
        // The answer arrives asynchronously as the up-to-date toast.
        TestServer.waitFor("the answer", () -> app.getString(R.string.oc_update_newest).equals(toast()));
        // The toast alone is not enough: no update dialog may appear either.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof UpdateDialog);
    }

    @Test
    public void theLanguageRowShowsTheMainScreenTheMePageAndTheSettingsInTheLanguageChosen() {
        // Expected texts per language index, in the chooser's order: the three tabs, the Me page's
        // about row and the settings' language row.
        String[][] shown = {{"首页", "频道", "我", "关于我们", "多语言"}, {"Home", "Channel", "Me", "About us", "Language"},
                {"གཙོ་ངོས", "ཐག་ལམ", "ང", "ང་ཚོའི་སྐོར", "སྐད་ཡིག"}};
        // the main screen's own tabs (home, channels, me), whatever an earlier test kept
        sp.putTabs(null);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The order 1, 2, 0 changes the language on every pass and ends on item 0.
        for (int which : new int[]{1, 2, 0}) {
            settings.findViewById(R.id.setting_language_tv).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
            // The main screen is built from the intent the language choice started.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs_ll);
            // The third tab opens the Me page.
            tabs.getChildAt(2).performClick();
            // Advances the main looper by 400 ms, so delayed work from the tab switch runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            main.findViewById(R.id.me_setting_rl).performClick();
            // Settings is opened again from the Me page, so it is built in the new language and
            // the next pass uses it.
            settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            assertArrayEquals(shown[which], new String[]{text(tabs.getChildAt(0)), text(tabs.getChildAt(1)), text(tabs.getChildAt(2)),
                    text(((ViewGroup) main.findViewById(R.id.me_about_rl)).getChildAt(0)), text(settings.findViewById(R.id.setting_language_tv))});
        }
    }

    /**
     * Casts the view to TextView, so a view of any other kind throws ClassCastException.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
