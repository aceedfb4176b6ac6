package selnotia.ixoshop;

import android.os.Environment;

import com.eltevio.dgc.MainApplication;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as every test runs it (robolectric.properties): with its external storage mounted, as on
 * a phone. Robolectric reports it removed, and FileIOUtils would then write under the host's
 * /system.
 */
public class TestApplication extends MainApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
