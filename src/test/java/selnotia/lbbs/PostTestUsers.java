package selnotia.lbbs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.activity.SectionMainActivity;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.entity.ItemEntity;
import com.eltevio.dgc.util.sp.SharedPrefUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

/**
 * The post page's tests: two posts more than the seed on the shared server (560, with twelve
 * replies, and 580), added before each test and taken out after; opening a post and its menu.
 */
final class PostTestUsers {

    private PostTestUsers() {
    }

    static void addPosts() {
        TestServer.add("posts", "post_id", "560", "kind_id", "301", "uid", "10003", "subject", "说说你走过最难忘的路",
                "content", "每人一段，越多越好。", "create_time", 1767225000L, "edit_time", 1767225000L, "reply_num", 12L, "read_num", 30L);
        for (long i = 1; i <= 12; i++) {
            TestServer.add("replies", "post_id", "560", "uid", i % 2 == 0 ? "10001" : "10002", "content", "第" + i + "段路",
                    "reply_time", 1767225000L + i * 600, "edit_time", 1767225000L + i * 600, "layer", i);
        }
        TestServer.add("posts", "post_id", "580", "kind_id", "302", "uid", "10001", "subject", "这条帖子发重复了",
                "content", "请忽略。", "create_time", 1767226000L, "edit_time", 1767226000L, "read_num", 1L);
    }

    /** Takes the two posts and 560's replies out, so that the other tests' feeds hold the seeded posts. */
    static void removePosts() {
        for (Map<String, Object> reply : TestServer.where("replies", "post_id", "560")) {
            TestServer.remove("replies", (String) reply.get("reply_id"));
        }
        TestServer.remove("posts", "560");
        TestServer.remove("posts", "580");
    }

    /**
     * Forgets the sign-ins: the preferences outlive a test, and a session or a manager's pm must
     * not reach the next tests.
     */
    static void logOut() {
        SharedPrefUtils sp = SharedPrefUtils.getInstance();
        for (String uid : new String[] {"10001", "10002", "10003"}) {
            sp.putSUDID(uid);
            sp.putSId(null);
            sp.putPm(-1);
        }
        sp.putSUDID(null);
        sp.putUserName(null);
        sp.putSafeMd5(null);
        sp.putUsrImgId(null);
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

    /** Opens the post as a list row does (ActivityUtil), and waits until it shows. */
    static LbbsPostViewActivity open(String postId) {
        return open(new Intent(RuntimeEnvironment.getApplication(), LbbsPostViewActivity.class).putExtra("post_id", postId));
    }

    static LbbsPostViewActivity open(Intent i) {
        LbbsPostViewActivity a = Robolectric.buildActivity(LbbsPostViewActivity.class, i).setup().get();
        TestServer.waitFor("post " + i.getExtras(), () -> a.replysAdapter != null && a.bGetPostInfoEnd);
        return a;
    }

    /** A channel's home, once its list of posts has the post. */
    static SectionMainActivity channel(String kindId, String postId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SectionMainActivity.class)
                .putExtra("from", "lbbs_post_view_activity").putExtra("kind_id", kindId);
        SectionMainActivity channel = Robolectric.buildActivity(SectionMainActivity.class, i).setup().get();
        ListView list = (ListView) channel.findViewById(R.id.posts_collection_lv);
        TestServer.waitFor("the channel's posts", () -> position(list, postId) >= 0);
        return channel;
    }

    /** Opens the post from its row in its channel's list of posts. */
    static LbbsPostViewActivity openFromChannel(String kindId, String postId) {
        SectionMainActivity channel = channel(kindId, postId);
        ListView list = (ListView) channel.findViewById(R.id.posts_collection_lv);
        int p = position(list, postId);
        list.performItemClick(null, p, p);
        return open(shadowOf(channel).getNextStartedActivity());
    }

    static int position(ListView list, String postId) {
        for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
            Object item = list.getAdapter().getItem(p);
            if (item instanceof PostsSimpleInfo && postId.equals(((PostsSimpleInfo) item).getPost_id())) return p;
        }
        return -1;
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
