package selnotia.ixoshop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrinix.analytics.PreferencesFactory;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.http.HttpCache;
import com.ixmerel.tools.http.WHttpUtils;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the server replacement once per JVM (on a free port), points the app at it and reaches
 * its rows; waits for background work by idling the main looper.
 */
public final class TestServer {

    private static final String BASE_URL = "stubserver.test.baseUrl";
    private static final String SERVER = "stubserver.test.server";

    private TestServer() {
    }

    /**
     * The running server's address. Robolectric may load this class once per sandbox, so the
     * address (and the server, for its rows) is kept in the system properties and the server
     * started only once.
     */
    public static synchronized String baseUrl() {
        String url = System.getProperty(BASE_URL);
        if (url == null) {
            try {
                StubServer server = StubServer.start(0);
                url = server.baseUrl();
                System.getProperties().put(SERVER, server);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(BASE_URL, url);
        }
        return url;
    }

    /** The server's rows of table (the live list). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> all(String table) {
        return (List<Map<String, Object>>) store("all", table);
    }

    /** The server's rows of table whose value under key reads as value. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> where(String table, String key, Object value) {
        return (List<Map<String, Object>>) store("where", table, key, value);
    }

    /** Adds a row of these names and values to table (with a new id when it names none); returns it. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> add(String table, Object... kv) {
        baseUrl();
        try {
            Class<?> row = System.getProperties().get(SERVER).getClass().getClassLoader().loadClass("stubserver.Store$Row");
            return (Map<String, Object>) store("add", table, row.getConstructor(Object[].class).newInstance((Object) kv));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the row whose key is id out of table. */
    public static void remove(String table, String id) {
        store("remove", table, id);
    }

    /**
     * Calls the server's Store. A sandbox other than the one that started the server has loaded
     * the server's classes anew, so the Store is reached by reflection and its rows read as maps.
     */
    private static Object store(String method, Object... args) {
        baseUrl();
        Object server = System.getProperties().get(SERVER);
        try {
            Object store = server.getClass().getField("store").get(server);
            for (Method m : store.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) return m.invoke(store, args);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException(method);
    }

    /**
     * Stores the server's address as the app's DNS url, which UrlApi and HttpUtil.getServerPath
     * both follow, and as the statistics agent's host. Call it in each test, after the
     * application has started. The test then starts as a new process would: an earlier test's
     * requests have ended and their replies have landed, and the replies that OCHttp kept in
     * memory for an earlier test's user are gone.
     */
    public static String pointApp() {
        String url = baseUrl();
        try {
            Field executor = WHttpUtils.class.getDeclaredField("EXECUTOR");
            executor.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(null);
            waitFor("an earlier test's requests", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
            Field cache = OCHttp.class.getDeclaredField("httpCache");
            cache.setAccessible(true);
            Field map = HttpCache.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<?, ?>) map.get(cache.get(null))).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
