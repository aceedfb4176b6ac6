/*
 * Drives the post-writing screen under Robolectric against the test server and checks what a sent
 * post leaves there. Before each test, uid 10001 is logged in and fresh device pictures are
 * installed. After each test, the user is logged out and the posts with either subject these tests
 * use are removed. The first test picks two pictures through the picker activity, waits for their
 * uploads, sends, then reads the post back through the server's tables and its HTTP API. The
 * second test covers how the channel is set, the subject and text limits, and a drawing sent as
 * the only content; the third covers emoji insertion.
 */
package com.eltevio.dgc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.event.PostsRefreshEvent;
import com.eltevio.dgc.fragment.hot.HotFragment;
import com.eltevio.dgc.util.DBManager;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.activity.AddPhotosActivity;
import com.net.android.widget.PaintBoardDialog;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import selnotia.ixoshop.DevicePictures;
import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;
import selnotia.lbbs.LBbsPostInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostedNewActivityTest {

    /**
     * Replaced before each test by a fresh DevicePictures.install().
     */
    DevicePictures media;

    /** Hears what the home list hears. */
    public static class Home {
        /**
         * Holds the action of the last PostsRefreshEvent received; it stays null if none arrives
         * while this object is registered.
         */
        String refreshed;

        /**
         * EventBus finds this handler by its onEventMainThread name and calls it on the main
         * thread; the test registers an instance only around the send.
         */
        public void onEventMainThread(PostsRefreshEvent e) {
            refreshed = e.action;
        }
    }

    /**
     * Runs before each test, so every post sent here carries uid 10001.
     */
    @Before
    public void logIn() throws Exception {
        TestUsers.loginAs(TestUsers.QINGFENG);
        media = DevicePictures.install();
    }

    /**
     * Deletes the posts by post_id after looking them up by subject, so a rerun does not find two
     * posts with the same subject.
     */
    @After
    public void tearDown() {
        TestUsers.logout();
        // the other tests' feeds hold the seeded posts only
        for (String subject : new String[] {"山顶的两张照片", "一碗面"}) {
            for (Map<String, Object> post : TestServer.where("posts", "subject", subject)) TestServer.remove("posts", (String) post.get("post_id"));
        }
    }

    /**
     * Fetches a test-server API path with a plain GET and parses the body as UTF-8 JSON;
     * try-with-resources closes the stream even if parsing throws.
     */
    static JSONObject get(String path) throws Exception {
        try (InputStream in = new URL(TestServer.baseUrl() + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /**
     * Sends the way a user does, through the title bar's right button; when a check fails the
     * screen shows a toast instead of sending.
     */
    static void send(PostedNewActivity a) {
        ((OCTitleLayout) a.findViewById(R.id.custom_title_layout)).getRightBtn().performClick();
    }

    @Test
    public void writesAPostWithTwoPicturesIntoTheChannel() throws Exception {
        // Counts are read before the send, so the checks at the end expect exactly one more, e.g.
        // 5 becoming 6, whatever earlier tests left.
        int todayBefore = get("api/new_channel_home?id=301").getInt("today_num");
        // Cast to long so that postsBefore + 1 boxes to a Long, which the later
        // assertEquals(Object, Object) needs to match the stored value.
        long postsBefore = (long) TestServer.where("channels", "id", "301").get(0).get("post_num");
        media.add("Camera", "a.jpg", 640, 480, Color.RED);
        media.add("Camera", "b.jpg", 640, 480, Color.BLUE);
        LBbsPostInfo info = new LBbsPostInfo();
        info.kind_id = "301";
        info.kind = "户外徒步";
        // Page section_lbbs with an lbbs_Info carrying kind_id and kind sets the channel before
        // anything is picked.
        PostedNewActivity a = Robolectric.buildActivity(PostedNewActivity.class, new Intent()
                .putExtra("page", "section_lbbs").putExtra("lbbs_Info", info)).setup().get();
        assertEquals("发布到：户外徒步", ((TextView) a.findViewById(R.id.posted_channel_tv)).getText().toString());

        // the add tile opens the picker; two pictures are picked there
        GridView grid = (GridView) a.findViewById(R.id.posted_gv);
        // On a fresh grid, position 0 is the add tile; clicking it starts the picker for a result.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Robolectric starts no activity by itself, so the picker is built from the very intent
        // the post screen sent.
        AddPhotosActivity picker = Robolectric.buildActivity(AddPhotosActivity.class, pick).setup().get();
        GridView pics = (GridView) picker.findViewById(R.id.add_photos_gv);
        // Ticks the items at positions 1 and 2 of the picker grid.
        for (int i = 1; i <= 2; i++) {
            pics.getAdapter().getView(i, null, pics).findViewById(R.id.add_photos_item_chose_iv).performClick();
        }
        picker.findViewById(R.id.custom_right_btn).performClick();
        // Hands the picker's result code and intent back to the post screen as onActivityResult
        // would receive them.
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Two pictures plus the add tile make three grid items.
        assertEquals(3, grid.getAdapter().getCount());
        // Uploads run in the background; this waits until the static sendImages list holds two
        // entries.
        TestServer.waitFor("uploads", () -> PostedNewActivity.sendImages.size() == 2);
        // uploaded pictures show their remove button
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.gridview_imgbtn).getVisibility());

        ((EditText) a.findViewById(R.id.posted_subject_et)).setText("山顶的两张照片");
        ((EditText) a.findViewById(R.id.posted_content_et)).setText("今天天气很好");
        // Registered only for the send, so events from other screens or tests are not counted.
        Home home = new Home();
        EventBus.getDefault().register(home);
        send(a);
        // Sending is asynchronous; the screen finishing marks that it is done.
        TestServer.waitFor("sent", a::isFinishing);
        EventBus.getDefault().unregister(home);
        assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
        // The refresh event names HotFragment, the list that must reload to show the new post.
        assertEquals(HotFragment.class.getName(), home.refreshed);

        List<Map<String, Object>> posts = TestServer.where("posts", "subject", "山顶的两张照片");
        assertEquals(1, posts.size());
        Map<String, Object> post = posts.get(0);
        assertEquals("301", post.get("kind_id"));
        assertEquals("10001", post.get("uid"));
        String content = (String) post.get("content");
        // Finds each [img:id] marker written into the content; each of the two ids is then looked
        // up on the post page.
        Matcher m = Pattern.compile("\\[img:(\\d+)\\]").matcher(content);
        // The typed text comes first, then a newline, then the picture markers.
        assertTrue(content.startsWith("今天天气很好\n[img:"));
        // the post page has it with both pictures (their sizes come from the pictures kept)
        JSONObject page = get("api/post_info2?post_id=" + post.get("post_id") + "&uid=10001");
        assertEquals("山顶的两张照片", page.getString("subject"));
        assertEquals("户外徒步", page.getString("kind"));
        for (int i = 0; i < 2; i++) {
            assertTrue(m.find());
            assertTrue(page.getString("content").contains("[img:" + m.group(1) + "]"));
            // The key is w followed by the picture id, e.g. w17 for [img:17].
            assertTrue(page.getJSONObject("img_wh").getInt("w" + m.group(1)) >= 480);
        }
        // the home list has it with both pictures
        org.json.JSONArray hots = get("api/get_hots?index=0&size=100").getJSONArray("list");
        JSONObject item = null;
        for (int i = 0; i < hots.length(); i++) {
            if (hots.getJSONObject(i).getString("post_id").equals(post.get("post_id"))) item = hots.getJSONObject(i);
        }
        assertEquals(2, item.getJSONArray("img_list").length());
        // and the channel counts it
        assertEquals(postsBefore + 1, TestServer.where("channels", "id", "301").get(0).get("post_num"));
        assertEquals(todayBefore + 1, get("api/new_channel_home?id=301").getInt("today_num"));
    }

    @Test
    public void theChannelComesFromWhereItOpensOrIsChosenAndASubjectAndTextAreNeeded() throws Exception {
        // A followed channel saved in the local database for uid 10001; it is expected as the
        // chooser's first item below.
        PindaoInfo followed = new PindaoInfo();
        followed.setId("302");
        followed.setTitle("本地生活");
        DBManager.createDb(org.robolectric.RuntimeEnvironment.getApplication(), "10001").saveOrUpdate(followed);
        // from a channel's home the channel is given
        PostedNewActivity fromChannel = Robolectric.buildActivity(PostedNewActivity.class, new Intent()
                .putExtra("page", "section_main").putExtra("pindao_info", followed)).setup().get();
        assertEquals("发布到：本地生活", ((TextView) fromChannel.findViewById(R.id.posted_channel_tv)).getText().toString());

        // Started with no extras, so no channel is set and sending stops at the channel check.
        PostedNewActivity a = Robolectric.buildActivity(PostedNewActivity.class).setup().get();
        send(a);
        assertEquals("点这里选择频道", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.posted_channel_tv).performClick();
        // Clicking the channel line opens a list dialog of channels; item 0 is the one saved
        // above.
        AlertDialog channels = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(channels).clickOnItem(0);
        assertEquals("发布到：本地生活", ((TextView) a.findViewById(R.id.posted_channel_tv)).getText().toString());

        ((EditText) a.findViewById(R.id.posted_subject_et)).setText("面");
        // A one-character subject fails the 2-to-64 rule; the empty content is not reached, so the
        // subject is checked first.
        send(a);
        assertEquals("标题要2到64个字", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.posted_subject_et)).setText("一碗面");
        // The subject now passes and the empty content fails the two-character minimum.
        send(a);
        assertEquals("内容至少要2个字", ShadowToast.getTextOfLatestToast());

        // a drawing goes into the text as a picture
        a.findViewById(R.id.posted_paint_btn).performClick();
        PaintBoardDialog paint = (PaintBoardDialog) ShadowDialog.getLatestDialog();
        View board = paint.findViewById(R.id.paint_area);
        // The drawing surface is the first child of the paint area.
        View surface = ((android.view.ViewGroup) board).getChildAt(0);
        // A down at (5,5) and an up at (50,50) 9 ms later make one stroke.
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, 50, 50, 0));
        // Uploading the drawing puts its [img:id] marker into the content box asynchronously.
        paint.findViewById(R.id.paint_upload_btn).performClick();
        EditText text = (EditText) a.findViewById(R.id.posted_content_et);
        TestServer.waitFor("drawing", () -> text.getText().toString().contains("[img:"));
        // The marker alone is more than two characters, so the content check now passes.
        send(a);
        TestServer.waitFor("sent", a::isFinishing);
        Map<String, Object> post = TestServer.where("posts", "subject", "一碗面").get(0);
        assertEquals("302", post.get("kind_id"));
        // The content is exactly one marker, the drawing with nothing typed.
        assertTrue((String) post.get("content"), ((String) post.get("content")).matches("\\[img:\\d+\\]"));
    }

    @Test
    public void aPickedEmojiShowsAsItsPicture() {
        // Started with no extras; only the content box and the emoji grid are used.
        PostedNewActivity a = Robolectric.buildActivity(PostedNewActivity.class).setup().get();
        EditText text = (EditText) a.findViewById(R.id.posted_content_et);
        text.setText("早");
        a.findViewById(R.id.emoji_btn).performClick();
        ((GridView) a.findViewById(R.id.emoji_grid)).performItemClick(null, 3, 3);
        // The emoji goes in as its text code, after the existing text.
        assertEquals("早[f003]", text.getText().toString());
        // The code "[f003]" has 6 characters after the 1-character text, so it spans 1 to 7.
        ImageSpan[] emoji = text.getText().getSpans(1, 7, ImageSpan.class);
        // The last span in that range draws R.drawable.f003.
        assertEquals(R.drawable.f003, shadowOf(emoji[emoji.length - 1].getDrawable()).getCreatedFromResId());
    }
}
