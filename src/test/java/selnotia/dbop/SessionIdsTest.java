package selnotia.dbop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.util.sp.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.ixoshop.R;

/** The device and session ids, and the server address, that every request is built from. */
@RunWith(RobolectricTestRunner.class)
public class SessionIdsTest {

    @Test
    public void idsStoredThroughSelnotiaDbReachSharedPrefUtilsAndBack() {
        Context ctx = RuntimeEnvironment.getApplication();
        SelnotiaDb db = new SelnotiaDb(ctx);
        SharedPrefUtils sp = SharedPrefUtils.getInstance();

        // as SelnotiaBaseActivity.dealUdidRetJson and saveSessionId store them
        db.forceSaveKeyValue("ibg_udid", "10042", "");
        db.forceSaveKeyValue("safe_md5", "md5-of-10042", "");
        db.forceSaveKeyValue("session_id", "s-1", "");
        assertEquals("10042", sp.getsUdid());
        assertEquals("md5-of-10042", sp.getSafeMd5());
        assertEquals("s-1", sp.getsId());

        // as OCHttp stores a new session; HttpAsyn reads it from the db
        sp.putSId("s-2");
        assertEquals("s-2", db.queryOnlyValue("session_id"));

        // as HttpAsyn drops a rejected device
        db.deleteRecord("ibg_udid");
        db.deleteRecord("session_id");
        assertNull(db.queryOnlyValue("ibg_udid"));
        assertNull(sp.getsId());
    }

    @Test
    public void urlsFollowTheStoredServerAddressElseBaseUrl() {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPrefUtils.getInstance().putDNSUrl(null);
        assertEquals(ctx.getString(R.string.base_url) + "api/comm_cut_img?id=7&w=600&h=800",
                UrlApi.getImgUrl(ctx, R.string.comm_cut_img_url, "7", 600, 800));

        SharedPrefUtils.getInstance().putDNSUrl("http://localhost:5/");
        assertEquals("http://localhost:5/api/get_sessionid", UrlApi.getUrl(ctx, R.string.get_sessionid_url));
        assertEquals("http://localhost:5/api/comm_cut_img?id=7", UrlApi.getImgUrl(ctx, R.string.comm_cut_img_url, "7"));
    }
}
