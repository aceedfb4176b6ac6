package selnotia.lbbs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.entity.ItemEntity;
import com.eltevio.dgc.util.format.StringUtil;
import com.eltevio.dgc.util.sp.SharedPrefUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

/** Logging a seeded user in, and opening a post and its menu, for the post page's tests. */
final class PostTestUsers {

    static final String QINGFENG = "13800000001", XIAOCHENG = "13800000002", YEDU = "13800000003";

    private PostTestUsers() {
    }

    /** Signs in with the seeded password and keeps what the server gives as LoginActivity.saveLogin does. */
    static void logIn(String phone) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TestServer.pointApp();
        JSONObject api = post(UrlApi.getUrl(ctx, R.string.login_auto_url),
                "phone=" + phone + "&pwd=123456&app_kind=" + ctx.getString(R.string.ibg_kind));
        SharedPrefUtils sp = SharedPrefUtils.getInstance();
        sp.putSUDID(api.getString("phone_uid"));
        sp.putPhoneNum(api.getString("phone"));
        sp.putUserName(api.getString("user_name"));
        sp.putSId(api.getString("session_id"));
        sp.putSafeMd5(api.getString("safe_md5"));
        sp.putUsrImgId(api.getString("img_id"));
        StringUtil.pm(api.getInt("pm"), null);
    }

    static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** Opens the post as a list row does, and waits until its subject shows. */
    static LbbsPostViewActivity open(String postId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LbbsPostViewActivity.class).putExtra("post_id", postId);
        LbbsPostViewActivity a = Robolectric.buildActivity(LbbsPostViewActivity.class, i).setup().get();
        TestServer.waitFor("post " + postId, () -> a.replysAdapter != null && a.bGetPostInfoEnd);
        return a;
    }

    static String subject(LbbsPostViewActivity a) {
        return ((TextView) a.topAreaView.findViewById(R.id.subject)).getText().toString();
    }

    /** The shown row of the reply at index, scrolled to. */
    static View row(LbbsPostViewActivity a, int index) {
        ListView lv = a.listView;
        lv.setSelection(lv.getHeaderViewsCount() + index);
        shadowOf(Looper.getMainLooper()).idle();
        return lv.getChildAt(lv.getHeaderViewsCount() + index - lv.getFirstVisiblePosition());
    }

    /** The names of the items of the title's more menu, opened by its button. */
    static ListView menu(LbbsPostViewActivity a) {
        a.findViewById(R.id.section_more).performClick();
        return (ListView) a.popMenu.getContentView().findViewById(R.id.pop_list_view);
    }

    /** Taps the more menu's item with this name; fails when the menu has none. */
    static void tapMenu(LbbsPostViewActivity a, String name) {
        ListView lv = menu(a);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((ItemEntity) lv.getAdapter().getItem(i)).getItemName().equals(name)) {
                lv.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + name);
    }

    /** Whether the more menu has an item with this name. */
    static boolean hasMenu(LbbsPostViewActivity a, String name) {
        ListView lv = menu(a);
        boolean found = false;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            found |= ((ItemEntity) lv.getAdapter().getItem(i)).getItemName().equals(name);
        }
        a.popMenu.dismiss();
        return found;
    }
}
