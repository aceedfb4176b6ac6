package selnotia.ixoshop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrinix.analytics.PreferencesFactory;
import com.eltevio.dgc.util.sp.SharedPrefUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the server replacement once per JVM (on a free port) and points the app at it; waits
 * for background work by idling the main looper.
 */
public final class TestServer {

    private static final String BASE_URL = "stubserver.test.baseUrl";

    private TestServer() {
    }

    /**
     * The running server's address. Robolectric may load this class once per sandbox, so the
     * address is kept in a system property and the server started only once.
     */
    public static synchronized String baseUrl() {
        String url = System.getProperty(BASE_URL);
        if (url == null) {
            try {
                url = StubServer.start(0).baseUrl();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(BASE_URL, url);
        }
        return url;
    }

    /**
     * Stores the server's address as the app's DNS url, which UrlApi and HttpUtil.getServerPath
     * both follow, and as the statistics agent's host. Call it in each test, after the
     * application has started.
     */
    public static String pointApp() {
        String url = baseUrl();
        SharedPrefUtils.getInstance().putDNSUrl(url);
        PreferencesFactory.GetPreferences(RuntimeEnvironment.getApplication()).edit().putString("host", url).commit();
        return url;
    }

    /** Idles the main looper until condition holds; fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
