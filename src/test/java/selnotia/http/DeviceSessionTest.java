package selnotia.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.selnotia.NetApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import selnotia.dbop.SelnotiaDb;
import selnotia.ixoshop.R;
import selnotia.ixoshop.StartApp;
import selnotia.ixoshop.TestServer;

/** After the splash (SplashActivityTest registers the device): a stale session is renewed. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSessionTest {

    /** A seeded user's phone: is_registed_url answers ret true for it once the session is accepted. */
    static final String PHONE = "13800000001";

    private Context ctx;
    private SelnotiaDb db;
    private SharedPrefUtils sp;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        db = new SelnotiaDb(ctx);
        sp = SharedPrefUtils.getInstance();
        db.deleteRecord("ibg_udid");
        // the splash registers the device and gets its session
        StartApp.launch();
    }

    private static JSONObject await(AtomicReference<JSONObject> ref) {
        TestServer.waitFor("reply", () -> ref.get() != null);
        return ref.get();
    }

    /** An OCHttp callback that keeps the reply's JSON in ref. */
    private static OCHttpCallBack answerTo(AtomicReference<JSONObject> ref) {
        return new OCHttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo raw) {
                try {
                    ref.set(new JSONObject((String) raw.result));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        };
    }

    @Test
    public void ocHttpRenewsAStaleSessionAndSendsTheRequestAgain() throws Exception {
        sp.putSId("stale-session");

        AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
        new OCHttp(answerTo(answer)).send(UrlApi.getUrl(ctx, R.string.is_registed_url), false, "phone", PHONE, "app_kind", "x");

        assertTrue(await(answer).getBoolean("ret"));
        String renewed = sp.getsId();
        assertNotEquals("stale-session", renewed);
        assertTrue(HttpPostJson.getJson(UrlApi.getUrl(ctx, R.string.is_registed_url), "s_id", renewed, "phone", PHONE)
                .getBoolean("ret"));

        // the same with the caller's parameters in an object
        sp.putSId("stale-session");
        AtomicReference<JSONObject> again = new AtomicReference<JSONObject>();
        WRequestParams params = new WRequestParams();
        params.addBodyParameter("phone", PHONE, "app_kind", "x");
        new OCHttp(answerTo(again)).send(UrlApi.getUrl(ctx, R.string.is_registed_url), params, false);
        assertTrue(await(again).getBoolean("ret"));
    }

    @Test
    public void httpAsynStoresANewSessionWhenItsOwnIsRejected() throws Exception {
        String udid = sp.getsUdid();
        sp.putSId("stale-session");

        AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
        new HttpAsyn(db).getJsonByPostFunc(R.string.is_registed_url, answer::set, "phone", PHONE);

        // the request itself is not sent again: the caller is told the session was refreshed
        JSONObject json = await(answer);
        assertTrue(json.getBoolean("session_failed"));
        assertEquals(ctx.getString(R.string.session_refresh), json.getString("msg"));
        assertNotEquals("stale-session", sp.getsId());
        assertNotNull(sp.getsId());
        assertEquals(udid, db.queryOnlyValue("ibg_udid"));
    }

    @Test
    public void netApiRunsProcessResultWhereAskedAndUpdateUiOnTheMainThread() throws Exception {
        final List<String> seen = new ArrayList<String>();
        NetApi.NetApiListener listener = new NetApi.NetApiListener() {
            public void preLoad() {
                seen.add("preLoad");
            }

            public boolean processResult(JSONObject json) {
                seen.add("process:" + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker"));
                return false;
            }

            public boolean updateUi(JSONObject json) {
                seen.add("ui:" + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker"));
                return false;
            }
        };
        NetApi onThread = new NetApi(db);
        onThread.setListener(listener);
        onThread.setProcessDataOnThread(true);
        onThread.postApi(R.string.is_registed_url, new Object[]{"phone", PHONE});
        TestServer.waitFor("first reply", () -> seen.size() == 3);
        NetApi onUi = new NetApi(ctx);
        onUi.setListener(listener);
        onUi.postApi(UrlApi.getUrl(ctx, R.string.is_registed_url), new Object[]{"phone", PHONE});
        TestServer.waitFor("second reply", () -> seen.size() == 6);

        assertEquals("[preLoad, process:worker, ui:main, preLoad, process:main, ui:main]", seen.toString());
    }
}
