/*
 * Robolectric tests that drive the post view activity against a shared test server. Each test
 * signs in as a fixture user, opens a post through the PostTestUsers helpers, then clicks views or
 * taps items in the title's more menu. It then polls with TestServer.waitFor until the server
 * round trip shows up in the activity's fields, its views or a toast. Many tests then open the
 * same post again in a new activity, so the check reads what the server stored rather than what
 * the page updated locally. Each test runs in this order: the extra posts are added, the test
 * runs, the user is signed out, and the extra posts are removed.
 */
package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.activity.EditPostActivity;
import com.eltevio.dgc.activity.SupportPostedListActivity;
import com.eltevio.dgc.activity.TestUsers;
import com.eltevio.dgc.activity.VisitorInfoListActivity;
import com.eltevio.dgc.entity.SupportPosted;
import com.eltevio.dgc.entity.VisitorInfo;
import com.eltevio.dgc.UrlApi;
import com.mirotra.redefine.SuperLinkRL;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

/** The post page. */
@RunWith(RobolectricTestRunner.class)
public class PostPageTest {

    /**
     * Adds post 560 with its twelve replies and post 580 before every test. The paging test needs
     * 560's replies, and the delete test removes 580 through the page, so 580 has to be added
     * again each time.
     */
    @Before
    public void addPosts() {
        PostTestUsers.addPosts();
    }

    /**
     * Clears the stored sign-ins before the added posts are removed, so no session or manager pm
     * reaches the next test.
     */
    @After
    public void logOut() {
        PostTestUsers.logOut();
        PostTestUsers.removePosts();
    }


    @Test
    public void aPostShowsItsTextPictureLinkRepliesAndSubReplies() throws Exception {
        TestUsers.loginAs(TestUsers.XIAOCHENG);
        // The post is opened from its row in channel 301's list. The intent checked here is the
        // one that list row starts, not one built by hand.
        LbbsPostViewActivity a = PostTestUsers.openFromChannel("301", "501");
        assertTrue(PostTestUsers.subject(a).endsWith("周末登山小记"));
        // The post's content is expected to be split into child views in this order: text at 0, a
        // picture at 1, text at 2 and a link view at 3.
        LinearLayout content = (LinearLayout) a.topAreaView.findViewById(R.id.dynamic_view);
        assertEquals("早上六点出发，山顶的云海很美。", ((TextView) content.getChildAt(0)).getText().toString().trim());
        assertTrue(content.getChildAt(1) instanceof ImageView);
        assertEquals("下次一起去吧！路线：", ((TextView) content.getChildAt(2)).getText().toString().trim());
        assertTrue(content.getChildAt(3) instanceof SuperLinkRL);
        // Each entry of replysList holds its own sub-replies in its list field. Here the first
        // reply carries one sub-reply.
        assertEquals("照片拍得真好！", a.replysList.get(0).content);
        assertEquals("谢谢！", a.replysList.get(0).list.get(0).content);
        assertEquals("下次算我一个。", a.replysList.get(1).content);
    }

    @Test
    public void aPostWithAClipShowsItsPlayer() throws Exception {
        TestUsers.loginAs(TestUsers.XIAOCHENG);
        LbbsPostViewActivity a = PostTestUsers.open("508");
        // isShown is true only when the player view and all of its ancestors are visible, so a
        // player inside a hidden container fails this check.
        assertTrue(a.topAreaView.findViewById(R.id.play_audio).isShown());
    }

    @Test
    public void repliesArePagedAndTheirOrderFlips() throws Exception {
        TestUsers.loginAs(TestUsers.XIAOCHENG);
        LbbsPostViewActivity a = PostTestUsers.open("560");
        // Post 560 has twelve replies, and the first page holds ten. Tapping loadingStatus fetches
        // the remaining two, and the reply at index 11 then has layer 12, so the replies come in
        // ascending layer order.
        assertEquals(10, a.replysList.size());
        a.loadingStatus.performClick();
        TestServer.waitFor("the next page", () -> a.replysList.size() == 12);
        assertEquals(12, a.replysList.get(11).layer);

        PostTestUsers.tapMenu(a, "排序");
        // After the sort item is tapped, the reply with layer 12 must come first. The null and
        // empty guards keep get(0) from throwing while the list is being refilled.
        TestServer.waitFor("newest first", () -> a.replysList != null && !a.replysList.isEmpty() && a.replysList.get(0).layer == 12);
        assertEquals(a.getString(R.string.oc_posts_details_desc_replays), ShadowToast.getTextOfLatestToast());

        PostTestUsers.tapMenu(a, "刷新");
        // After a refresh, only the first page of ten replies is loaded again.
        TestServer.waitFor("reloaded", () -> a.bGetPostInfoEnd && a.replysList != null && a.replysList.size() == 10);
    }

    @Test
    public void aPraiseCountsAndStaysAfterAReload() throws Exception {
        TestUsers.loginAs(TestUsers.YEDU);
        LbbsPostViewActivity a = PostTestUsers.open("502");
        TextView count = (TextView) a.topAreaView.findViewById(R.id.posts_details_zan_tv);
        // The signed-in user praises post 502 and then its first reply, and both counts start at
        // 0.
        assertEquals("0", count.getText().toString());
        a.topAreaView.findViewById(R.id.posts_details_zan_ll).performClick();
        TestServer.waitFor("praised", () -> "1".equals(count.getText().toString()));
        // and a reply's
        PostTestUsers.row(a, 0).findViewById(R.id.post_zan_ly).performClick();
        // The reply's count is read from replysList, because its row view may be rebuilt after the
        // server answers.
        TestServer.waitFor("reply praised", () -> a.replysList.get(0).praise_num == 1);

        // A new activity fetches the post again, so the count of 1 and both isPraise flags must
        // come from the server. The second tap on the same button then takes the praise back.
        LbbsPostViewActivity again = PostTestUsers.open("502");
        assertEquals("1", ((TextView) again.topAreaView.findViewById(R.id.posts_details_zan_tv)).getText().toString());
        assertTrue(again.info.isPraise);
        assertTrue(again.replysList.get(0).isPraise);
        assertEquals(1, again.replysList.get(0).praise_num);
        again.topAreaView.findViewById(R.id.posts_details_zan_ll).performClick();
        TestServer.waitFor("unpraised", () -> "0".equals(((TextView) again.topAreaView.findViewById(R.id.posts_details_zan_tv)).getText().toString()));
        assertFalse(PostTestUsers.open("502").info.isPraise);
    }

    @Test
    public void aPostIsPraisedFromItsRowInAList() throws Exception {
        TestUsers.loginAs(TestUsers.XIAOCHENG);
        // channel only returns once the list holds post 506, so position below finds a real row.
        ListView list = (ListView) PostTestUsers.channel("301", "506").findViewById(R.id.posts_collection_lv);
        int p = PostTestUsers.position(list, "506");
        // getView with a null convertView builds a fresh row that is not attached to the list. Its
        // praise button still runs the adapter's listener, and the test watches that row's own
        // count view go from 4 to 5.
        View row = list.getAdapter().getView(p, null, list);
        TextView count = (TextView) row.findViewById(R.id.hot_item_good);
        assertEquals("4", count.getText().toString());
        row.findViewById(R.id.hot_item_good_ll).performClick();
        TestServer.waitFor("praised", () -> "5".equals(count.getText().toString()));
        LbbsPostViewActivity a = PostTestUsers.open("506");
        assertTrue(a.info.isPraise);
        // info.praise_num holds the count as a string, so it is compared with "5".
        assertEquals("5", a.info.praise_num);
        // taken back, so that the other tests find the hot list's order of the seed
        a.topAreaView.findViewById(R.id.posts_details_zan_ll).performClick();
        // The count is read again from the view each time, because the page redraws it after the
        // server answers.
        TestServer.waitFor("unpraised", () -> "4".equals(((TextView) a.topAreaView.findViewById(R.id.posts_details_zan_tv)).getText().toString()));
    }

    @Test
    public void aPostIsCollectedAndUncollectedAndAReplyReported() throws Exception {
        TestUsers.loginAs(TestUsers.YEDU);
        // The collect item toggles. Once the post is collected, the menu offers the uncollect item
        // instead, and after uncollecting, a freshly opened page offers the collect item again.
        LbbsPostViewActivity a = PostTestUsers.open("509");
        PostTestUsers.tapMenu(a, "收藏");
        // The toast text is the only sign that the server accepted the request, so the latest
        // toast is polled.
        TestServer.waitFor("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        LbbsPostViewActivity again = PostTestUsers.open("509");
        PostTestUsers.tapMenu(again, "取消收藏");
        TestServer.waitFor("uncollected", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PostTestUsers.hasMenu(PostTestUsers.open("509"), "收藏"));

        // a reply, with the first reason offered
        LbbsPostViewActivity b = PostTestUsers.open("502");
        // Tapping a reply's lbbs_post_img opens replysAdapter.popupWindow. Its warning item opens
        // a dialog of reasons, and clickOnItem(0) picks the first one.
        PostTestUsers.row(b, 0).findViewById(R.id.lbbs_post_img).performClick();
        b.replysAdapter.popupWindow.getContentView().findViewById(R.id.hot_more_pop_warning_ll).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestServer.waitFor("reported", () -> "已举报".equals(ShadowToast.getTextOfLatestToast()));
        // The isReport flag is read from a freshly opened page, so it comes from the server.
        assertTrue(PostTestUsers.open("502").replysList.get(0).isReport);
    }

    @Test
    public void sharingTakesTheLinkTheServerGives() throws Exception {
        TestUsers.loginAs(TestUsers.XIAOCHENG);
        LbbsPostViewActivity a = PostTestUsers.open("501");
        PostTestUsers.tapMenu(a, "分享");
        // OnekeyShare.getLastShared returns a map of what was last shared. The url must be the
        // exact link the server gives for post 501, not one built on the device.
        TestServer.waitFor("shared", () -> OnekeyShare.getLastShared() != null
                && "http://share.example/app/ixoshop/post/501".equals(OnekeyShare.getLastShared().get("url")));
        HashMap<String, Object> shared = OnekeyShare.getLastShared();
        assertEquals("周末登山小记", shared.get("title"));
        // The title comes from the post's subject, and the platform entry must be the one string
        // this share item uses.
        assertEquals("Wechat", shared.get("platform"));
    }

    @Test
    public void theOwnerEditsAndDeletesTheirPostAndOthersCannot() throws Exception {
        TestUsers.loginAs(TestUsers.XIAOCHENG);
        // The menu of post 512 shows no edit item to XIAOCHENG. The same menu shows it to QINGFENG
        // below.
        assertFalse(PostTestUsers.hasMenu(PostTestUsers.open("512"), "编辑"));

        TestUsers.loginAs(TestUsers.QINGFENG);
        LbbsPostViewActivity a = PostTestUsers.open("512");
        PostTestUsers.tapMenu(a, "编辑");
        // The editor is started for a result, so the intent is taken from
        // getNextStartedActivityForResult, and the test builds the editor itself.
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        EditPostActivity editor = Robolectric.buildActivity(EditPostActivity.class, edit).setup().get();
        assertEquals("加了头灯和急救包。", ((TextView) editor.findViewById(R.id.edit_post_content)).getText().toString());
        ((TextView) editor.findViewById(R.id.edit_post_subject)).setText("装备清单（第二版）");
        editor.findViewById(R.id.custom_right_btn).performClick();
        TestServer.waitFor("edited", editor::isFinishing);
        // Robolectric does not pass a finished activity's result back by itself. The test checks
        // the editor's result code 89, then hands it to the post page with receiveResult, which
        // makes the page reload.
        assertEquals(89, shadowOf(editor).getResultCode());
        shadowOf(a).receiveResult(edit, 89, shadowOf(editor).getResultIntent());
        TestServer.waitFor("reloaded", () -> a.bGetPostInfoEnd && PostTestUsers.subject(a).endsWith("装备清单（第二版）"));
        // A fresh page shows the new subject, so the edit reached the server.
        assertTrue(PostTestUsers.subject(PostTestUsers.open("512")).endsWith("装备清单（第二版）"));

        LbbsPostViewActivity b = PostTestUsers.open("580");
        PostTestUsers.tapMenu(b, "删除");
        // Deleting needs a confirmation, and the positive button of the latest dialog confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("deleted", b::isFinishing);
        Intent i = new Intent(b, LbbsPostViewActivity.class).putExtra("post_id", "580");
        // The page is built directly instead of through open. open waits for a loaded post, which
        // never comes for a deleted id, while this page is expected to finish itself and show a
        // toast.
        LbbsPostViewActivity gone = Robolectric.buildActivity(LbbsPostViewActivity.class, i).setup().get();
        TestServer.waitFor("gone", gone::isFinishing);
        assertEquals("帖子不存在或已被删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterTheOwnerReturnsFromEditingATappedPicturePreviewsThePostsPicturesOnce() throws Exception {
        TestUsers.loginAs(TestUsers.QINGFENG);
        LbbsPostViewActivity a = PostTestUsers.open("504");
        PostTestUsers.tapMenu(a, "编辑");
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        // The edit result is passed in without running the editor. The content has one picture
        // tag, so after the reload the page holds exactly one picture.
        shadowOf(a).receiveResult(edit, EditPostActivity.RESULT_EDITED, new Intent().putExtra("subject", "晨光里的湖面").putExtra("content", "清晨的湖面很安静。\n[img:109]"));
        TestServer.waitFor("reloaded", () -> a.bGetPostInfoEnd);

        LinearLayout content = (LinearLayout) a.topAreaView.findViewById(R.id.dynamic_view);
        content.getChildAt(1).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        // Tapping the picture at child 1 starts the preview with a photos_data list of size 1 and
        // chosen_position 0. The post's single picture is therefore neither counted twice nor
        // offered at a wrong position.
        assertEquals(1, ((List<?>) preview.getSerializableExtra("photos_data")).size());
        assertEquals(0, preview.getIntExtra("chosen_position", -1));
    }

    @Test
    public void managersPutAPostOnTopOfItsChannelAndPinItOnTheHotList() throws Exception {
        // 10001 owns channel 301
        TestUsers.loginAs(TestUsers.QINGFENG);
        // The channel owner sees the channel-top item but not the app-wide pin item.
        LbbsPostViewActivity a = PostTestUsers.open("509");
        assertFalse(PostTestUsers.hasMenu(a, "置顶"));
        PostTestUsers.tapMenu(a, "频道置顶");
        // Bit 0 of info.label marks a post on top of its channel. For example, a label of 3 gives
        // 3 & 1 = 1. Each poll opens a new page, so the bit is read from the server.
        TestServer.waitFor("on top", () -> (PostTestUsers.open("509").info.label & 1) == 1);
        PostTestUsers.tapMenu(PostTestUsers.open("509"), "频道置顶");
        TestServer.waitFor("off top", () -> (PostTestUsers.open("509").info.label & 1) == 0);

        // 10003 is a manager of the whole app
        TestUsers.loginAs(TestUsers.YEDU);
        PostTestUsers.tapMenu(PostTestUsers.open("509"), "置顶");
        // Once the post is pinned, the menu offers the unpin item in place of the pin item.
        TestServer.waitFor("pinned", () -> PostTestUsers.hasMenu(PostTestUsers.open("509"), "取消置顶"));
        // The hot list is asked for directly as a form POST with index=0 and size=1, so only its
        // first entry comes back, and that entry must be post 509.
        JSONObject hots = PostTestUsers.post(UrlApi.getUrl(RuntimeEnvironment.getApplication(), R.string.get_hots_url), "index=0&size=1");
        assertEquals("509", hots.getJSONArray("list").getJSONObject(0).getString("post_id"));

        // the author is neither
        TestUsers.loginAs(TestUsers.XIAOCHENG);
        LbbsPostViewActivity own = PostTestUsers.open("509");
        // The author gets the edit item but neither manager item.
        assertTrue(PostTestUsers.hasMenu(own, "编辑"));
        assertFalse(PostTestUsers.hasMenu(own, "频道置顶"));
        assertFalse(PostTestUsers.hasMenu(own, "取消置顶"));

        // the manager takes the pin back
        TestUsers.loginAs(TestUsers.YEDU);
        PostTestUsers.tapMenu(PostTestUsers.open("509"), "取消置顶");
        // After the manager unpins, the pin item is offered again, so the hot list returns to its
        // earlier state for the other tests.
        TestServer.waitFor("unpinned", () -> PostTestUsers.hasMenu(PostTestUsers.open("509"), "置顶"));
    }

    @Test
    public void whoPraisedAndWhoVisitedAPostAreListed() throws Exception {
        TestUsers.loginAs(TestUsers.QINGFENG);
        LbbsPostViewActivity a = PostTestUsers.open("501");
        // Tapping the count text, not its surrounding layout, opens the list of users who praised
        // the post.
        a.topAreaView.findViewById(R.id.posts_details_zan_tv).performClick();
        Intent praised = shadowOf(a).getNextStartedActivity();
        assertEquals(SupportPostedListActivity.class.getName(), praised.getComponent().getClassName());
        SupportPostedListActivity s = Robolectric.buildActivity(SupportPostedListActivity.class, praised).setup().get();
        ListView praisers = (ListView) s.findViewById(R.id.support_list);
        // The adapter is set only once the list has loaded, so the poll checks it before reading
        // any names.
        TestServer.waitFor("who praised", () -> praisers.getAdapter() != null && names(praisers).contains("夜读人"));
        assertTrue(names(praisers).contains("小城故事"));

        PostTestUsers.tapMenu(a, "访客");
        Intent visited = shadowOf(a).getNextStartedActivity();
        VisitorInfoListActivity v = Robolectric.buildActivity(VisitorInfoListActivity.class, visited).setup().get();
        ListView visitors = (ListView) v.findViewById(R.id.support_list);
        // The visitors list is opened from the menu item and checked by name in the same way as
        // the praisers list.
        TestServer.waitFor("who visited", () -> names(visitors).contains("小城故事"));
        assertTrue(names(visitors).contains("夜读人"));
        assertTrue(names(visitors).contains("山间清风"));
        // 山间清风 owns the post's channel (户外徒步): its creator, the only one
        for (int i = 0; i < visitors.getAdapter().getCount(); i++) {
            // assertEquals on two booleans checks both directions: the named visitor must be the
            // creator, and every other visitor must not be. Items that are not VisitorInfo are
            // skipped.
            Object item = visitors.getAdapter().getItem(i);
            if (item instanceof VisitorInfo) assertEquals("山间清风".equals(((VisitorInfo) item).getName()), ((VisitorInfo) item).isCreator());
        }
    }

    /**
     * Collects the names of both entry types from a list's adapter and skips any other items. A
     * set is used, so order and repeated names do not matter to the checks.
     */
    static Set<String> names(ListView list) {
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SupportPosted) names.add(((SupportPosted) item).getName());
            if (item instanceof VisitorInfo) names.add(((VisitorInfo) item).getName());
        }
        return names;
    }
}
