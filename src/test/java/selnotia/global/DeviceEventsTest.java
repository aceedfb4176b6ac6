package selnotia.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.eltevio.dgc.push.service.UpdateService;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.selnotia.img.CommCutImgUtil;
import com.selnotia.img.ImageNetUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.widget.ImageUploadWidget;

import java.util.Arrays;

/** The network switches picture downloads on and off; a shake; the update's notification. */
@RunWith(RobolectricTestRunner.class)
public class DeviceEventsTest {

    private Application app;

    @Before
    public void setUp() {
        TestServer.pointApp();
        app = RuntimeEnvironment.getApplication();
    }

    /** The preferences' singleton outlives the test: the next one finds the server again. */
    @After
    public void tearDown() {
        TestServer.pointApp();
    }

    /** The device's networks become types (the first one active; or none, -1), and the system tells the app. */
    private void network(int... types) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int t : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            boolean up = Arrays.stream(types).anyMatch(type -> type == t);
            shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(cm).setActiveNetworkInfo(types[0] < 0 ? null : cm.getNetworkInfo(types[0]));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noNetworkStopsPictureDownloadsAndWifiStartsThemAgain() {
        SelnotiaBaseActivity screen = Robolectric.buildActivity(SelnotiaBaseActivity.class).setup().get();
        ImageUploadWidget upload = new ImageUploadWidget(screen);
        upload.setInitInfo(screen);
        TextView status = (TextView) upload.getImgUploadLayout().findViewById(R.id.net_status);
        CommCutImgUtil pictures = new CommCutImgUtil(screen, 200, 200, true);
        final Bitmap[] loaded = new Bitmap[2];

        network(-1);
        assertTrue(ImageNetUtils.bNotLoadFromNetWork);
        assertEquals("未知", status.getText().toString());
        assertSame(pictures.DEFAULT_IMG, pictures.getCommBmp("108", b -> loaded[0] = b));

        network(ConnectivityManager.TYPE_WIFI);
        assertFalse(ImageNetUtils.bNotLoadFromNetWork);
        assertEquals("WIFI网络", status.getText().toString());
        pictures.getCommBmp("109", b -> loaded[1] = b);
        TestServer.waitFor("the picture", () -> loaded[1] != null);
        assertNull(loaded[0]);
    }

    @Test
    public void wifiLoadsPicturesWhileMobileDataIsAlsoOnAndTheUserTurnedThemOffThere() {
        SelnotiaBaseActivity screen = Robolectric.buildActivity(SelnotiaBaseActivity.class).setup().get();
        CommCutImgUtil pictures = new CommCutImgUtil(screen, 200, 200, true);
        final Bitmap[] loaded = new Bitmap[1];
        app.getSharedPreferences(app.getString(R.string.huashuo_setting_sec), 0).edit().putBoolean("net_down_img", false).commit();

        network(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE);
        assertFalse(ImageNetUtils.bNotLoadFromNetWork);
        pictures.getCommBmp("107", b -> loaded[0] = b);
        TestServer.waitFor("the picture", () -> loaded[0] != null);
    }

    @Test
    public void shakingThePostPageVibratesWhileItShows() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<LbbsPostViewActivity> page = Robolectric.buildActivity(LbbsPostViewActivity.class,
                new Intent().putExtra("page", "posted_page").putExtra("post_id", "501").putExtra("kind_id", "301")).setup();

        // two strong jolts 200 ms apart
        for (float z : new float[] {40, -40}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {0, 0, z}).build());
            Thread.sleep(200);
        }
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        page.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void theUpdateDownloadShowsInTheAppsNotificationChannelUntilItEnds() {
        // no server: the download fails (SettingsTest downloads and installs)
        SharedPrefUtils.getInstance().putDNSUrl("http://127.0.0.1:1/");
        Robolectric.buildService(UpdateService.class).create().get().onStartCommand(new Intent(), 0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertNotNull(nm.getNotificationChannel(shown.getChannelId()));
        TestServer.waitFor("the failure", () -> "新版本下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
