package selnotia.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import selnotia.ixoshop.TestServer;
import selnotia.util.MyFormat;

/** Job J02: the device is registered, gets a session and keeps it; a stale session is renewed. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSessionTest {

    /** A seeded user's phone: is_registed_url answers ret true for it once the session is accepted. */
    static final String PHONE = "13800000001";

    private Context ctx;
    private SelnotiaDb db;
    private SharedPrefUtils sp;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        TestServer.pointApp();
        db = new SelnotiaDb(ctx);
        sp = SharedPrefUtils.getInstance();
        db.deleteRecord("ibg_udid");
    }

    /** As SelnotiaBaseActivity.forceGetIbgUdid and dealUdidRetJson do it. */
    private String registerDevice() throws Exception {
        JSONObject reg = HttpPostJson.getJson(UrlApi.getUrl(ctx, R.string.phone_user_udid_url), "imei", null,
                "imsi", null, "serial_num", "unknown", "mac", null, "android_id", null,
                "ibg_kind", ctx.getString(R.string.ibg_kind), "ibg_ver", ctx.getString(R.string.version),
                "m", "robolectric", "model", "robolectric", "sdk_ver", "35", "module", "test");
        assertTrue(reg.getBoolean("ret"));
        String udid = reg.getString("udid");
        assertTrue(MyFormat.isNumber(udid));
        assertFalse(reg.getString("safe_md5").isEmpty());
        db.forceSaveKeyValue("ibg_udid", udid, "");
        db.forceSaveKeyValue("safe_md5", reg.getString("safe_md5"), "");
        return udid;
    }

    private static JSONObject await(AtomicReference<JSONObject> ref) {
        TestServer.waitFor("reply", () -> ref.get() != null);
        return ref.get();
    }

    @Test
    public void aRegisteredDeviceGetsASessionThatItsRequestsKeep() throws Exception {
        String udid = registerDevice();

        // as SelnotiaBaseActivity.getSessionId and saveSessionId
        HttpAsyn asyn = new HttpAsyn(db);
        AtomicReference<JSONObject> session = new AtomicReference<JSONObject>();
        asyn.getJsonByPostFunc(UrlApi.getUrl(ctx, R.string.get_sessionid_url), session::set,
                "udid", udid, "safe_md5", sp.getSafeMd5());
        String sid = await(session).getString("session_id");
        db.forceSaveKeyValue("session_id", sid, "");

        // kept where both kinds of request read it
        assertEquals(udid, sp.getsUdid());
        assertEquals(sid, sp.getsId());

        // NetApi (through HttpAsyn) sends it with the request, and the server accepts it
        AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
        NetApi api = new NetApi(db);
        api.setListener(new NetApi.NetApiListener() {
            public void preLoad() {
            }

            public boolean processResult(JSONObject json) {
                return true;
            }

            public boolean updateUi(JSONObject json) {
                answer.set(json);
                return true;
            }
        });
        api.postApi(R.string.is_registed_url, new Object[]{"phone", PHONE, "app_kind", ctx.getString(R.string.ibg_kind)});
        assertTrue(await(answer).getBoolean("ret"));
        assertEquals(sid, sp.getsId());
    }

    @Test
    public void ocHttpRenewsAStaleSessionAndSendsTheRequestAgain() throws Exception {
        registerDevice();
        sp.putSId("stale-session");

        AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
        new OCHttp(new OCHttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo raw) {
                try {
                    answer.set(new JSONObject((String) raw.result));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }).send(UrlApi.getUrl(ctx, R.string.is_registed_url), false, "phone", PHONE, "app_kind", "x");

        assertTrue(await(answer).getBoolean("ret"));
        String renewed = sp.getsId();
        assertNotEquals("stale-session", renewed);
        assertTrue(HttpPostJson.getJson(UrlApi.getUrl(ctx, R.string.is_registed_url), "s_id", renewed, "phone", PHONE)
                .getBoolean("ret"));
    }

    @Test
    public void httpAsynStoresANewSessionWhenItsOwnIsRejected() throws Exception {
        String udid = registerDevice();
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
        registerDevice();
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

    @Test
    public void serverPathRequestsGoToTheSameServer() {
        assertEquals(UrlApi.getBaseUrl(ctx), "http://" + new HttpUtil(ctx).getServerPath());
    }
}
