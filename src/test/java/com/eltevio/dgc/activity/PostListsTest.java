/*
 * Exercises the main screen's post lists against the test server. tab() opens a home sub-tab from
 * the tabs popup, and pages() and loadMore() page through it by tapping the footer. tap() and
 * opened() open a post, while menu() and acts() drive a row's long-press menu and count the
 * collect and report records it leaves. The setup adds 22 posts before each test and removes them
 * after, so the expected counts include them. The waterfall tests write a tab setting to shared
 * preferences, which tearDown resets.
 */
package com.eltevio.dgc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.adapter.HotFragmentAdapter;
import com.eltevio.dgc.entity.ScrollTabsEntity;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.widget.listview.XMultiListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;
import selnotia.lbbs.LbbsPostViewActivity;

/**
 * The home sub-tabs beyond hot (each from the navigation the server gives) and a
 * channel's picture waterfall (from the tab setting) show their posts, page on and open a post;
 * the rows' menus praise, collect and report.
 */
@RunWith(RobolectricTestRunner.class)
public class PostListsTest {

    /**
     * The posts this test adds to the server and takes out after it: 21 pictured activity posts
     * with a recording in 摄影分享, older than the seeded ones, so that every list has a next page;
     * and one a month old, which the lists' 30 days leave out.
     */
    private final List<String> added = new ArrayList<String>();

    /**
     * Set by tab() or by the waterfall tests; opened() and loadMore() read it, so it must be set
     * before they are called.
     */
    private Activity main;

    @Before
    public void start() throws Exception {
        // Times are in seconds: post i is 20 days plus i seconds old, e.g. i = 1 gives now −
        // 1728001, so higher i is older.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 1; i <= 21; i++) {
            added.add((String) TestServer.add("posts", "kind_id", "303", "uid", "10001", "subject", "旧照片" + i,
                    "content", "[img:106]", "create_time", now - 20 * 86400 - i, "praise_num", 0L, "reply_num", 0L,
                    "read_num", 1L, "flag", 128L, "start_time", "2025-10-01 09:00:00", "end_time", "2025-10-01 12:00:00",
                    "xid", "111", "xlen", 3000L).get("post_id"));
        }
        // 31 × 86400 = 2678400 seconds before now.
        added.add((String) TestServer.add("posts", "kind_id", "302", "uid", "10001", "subject", "上个月的活动",
                "content", "[img:106]", "create_time", now - 31 * 86400, "flag", 128L).get("post_id"));
        TestUsers.loginAs(TestUsers.XIAOCHENG);
    }

    @After
    public void tearDown() {
        // A tab setting left behind would shape the next test's main screen.
        SharedPrefUtils.getInstance().putTabs(null);
        TestUsers.logout();
        for (String id : added) TestServer.remove("posts", id);
    }

    /** Opens the main screen and, from the home tabs' popup, the sub-tab of that name; returns its list. */
    private ListView tab(String name) {
        // A new main screen on each call, so the pager and popup start fresh.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pages = (ViewPager) main.findViewById(R.id.viewpager);
        // The pager reaching 8 pages shows that the server's navigation has arrived.
        TestServer.waitFor("the server's tabs", () -> pages.getAdapter().getCount() == 8);
        main.findViewById(R.id.home_nav_jt_ll).performClick();
        // Idling lets the popup show before it is fetched as the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.dragGridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((ScrollTabsEntity) grid.getAdapter().getItem(i)).getTab_name())) {
                // Taps every cell whose name matches; if none matches, the current page stays and
                // its list is returned.
                grid.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After the tap, the current item is the chosen sub-tab, and its fragment's view holds the
        // posts list.
        View page = ((HotFragmentAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView();
        return (ListView) page.findViewById(R.id.posts_collection_lv);
    }

    private static ListAdapter posts(ListView list) {
        // The list wraps its adapter for headers and footers, so this inner adapter counts posts
        // only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Taps the footer, which loads more; waits until the list holds count rows, or (-1) says it has no more. */
    private void loadMore(View list, int count) {
        ((View) list.findViewById(R.id.xlistview_footer_content).getParent().getParent()).performClick();
        String end = main.getString(R.string.xlistview_footer_not_more_data);
        // With count −1 the wait ends once the footer shows the no-more text instead of a row
        // count.
        TestServer.waitFor(count + " rows", () -> count < 0 ? footer(list).equals(end) : count(list) == count);
    }

    private static int count(View list) {
        // A ListView is counted without headers; the waterfall's XMultiListView by its own
        // adapter.
        return list instanceof ListView ? posts((ListView) list).getCount() : ((XMultiListView) list).getAdapter().getCount();
    }

    private static String footer(View list) {
        return ((TextView) list.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString();
    }

    /** Taps the row as a finger would: its own listener where it has one, else the list's. */
    private static View tap(ListView list, int position) {
        int p = position + list.getHeaderViewsCount();
        View row = list.getAdapter().getView(p, null, list);
        // performClick returns false when the row has no listener; then the list's item click runs
        // at the header-adjusted position.
        if (!row.performClick()) list.performItemClick(row, p, p);
        return row;
    }

    /** The post page that was opened last; returns its intent. */
    private Intent opened(String postId) {
        // Each call takes the next started intent, so one tap can be checked only once.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LbbsPostViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(postId, intent.getStringExtra("post_id"));
        return intent;
    }

    /** Shows the first page, loads the next one and then the end; each list pages by 20. */
    private void pages(ListView list, int all) {
        // E.g. all = 34: 20 rows, then 14, then the footer's no-more text.
        TestServer.waitFor("the first page", () -> posts(list).getCount() == 20);
        loadMore(list, all);
        loadMore(list, -1);
        assertEquals(all, posts(list).getCount());
    }

    @Test
    public void latestRepliesPageAndOpenAPost() {
        ListView list = tab("最新回复");
        // 34 rows split as 20 on the first page and 14 on the second.
        pages(list, 34);
        // the first row is the post replied to last (the other tests' replies count too)
        PostsSimpleInfo first = (PostsSimpleInfo) posts(list).getItem(0);
        assertEquals(first.getSubject(), ((TextView) tap(list, 0).findViewById(R.id.hot_item_title_tv)).getText().toString());
        opened(first.getPost_id());
    }

    @Test
    public void picturePostsPageAndOpenAPost() {
        ListView list = tab("图片");
        pages(list, 26);
        assertEquals("手机拍照小技巧", ((TextView) tap(list, 0).findViewById(R.id.posts_title_tv)).getText().toString());
        // The intent also carries the list's post object, checked through its id.
        assertEquals("508", ((PostsSimpleInfo) opened("508").getSerializableExtra("simpleInfo")).getPost_id());
    }

    @Test
    public void activityPostsPageAndOpenAPost() {
        ListView list = tab("当地活动");
        // 23 rows split as 20 on the first page and 3 on the second.
        pages(list, 23);
        View row = tap(list, 0);
        assertEquals("【活动】新开的书店", ((TextView) row.findViewById(R.id.common_posts_title)).getText().toString());
        opened("510");
    }

    /** An activity from 09:00 to 12:00 shows both times, not only its day. */
    @Test
    public void anActivityOnTheHourShowsItsTimes() {
        ListView list = tab("当地活动");
        TestServer.waitFor("the first page", () -> posts(list).getCount() == 20);
        int p = 0;
        while (!((PostsSimpleInfo) posts(list).getItem(p)).getSubject().startsWith("旧照片")) p++;
        View row = list.getAdapter().getView(p + list.getHeaderViewsCount(), null, list);
        String time = ((TextView) row.findViewById(R.id.item_activity_time_tv)).getText().toString();
        // Only the end is compared, which must hold both the start and the end time of day, 09:00
        // and 12:00.
        assertTrue(time, time.endsWith("10月01日 09:00--25年10月01日 12:00"));
    }

    @Test
    public void aChannelTabPagesItsPostsAndOpensOne() {
        ListView list = tab("摄影分享");
        pages(list, 24);
        assertEquals("夜景怎么拍", ((TextView) tap(list, 0).findViewById(R.id.hot_item_title_tv)).getText().toString());
        opened("511");
    }

    @Test
    public void voicePostsPageAndOpenAPost() {
        ListView list = tab("声音");
        // two posts a row, ten a page
        TestServer.waitFor("the first page", () -> posts(list).getCount() == 5);
        loadMore(list, 10);
        loadMore(list, 12);
        assertEquals(main.getString(R.string.xlistview_footer_not_more_data), footer(list));
        View row = posts(list).getView(0, null, list);
        assertEquals("手机拍照小技巧", ((TextView) row.findViewById(R.id.voice_posts_item_subject_tv)).getText().toString());
        ((ViewGroup) row).getChildAt(0).performClick();
        assertEquals("audio_page", opened("508").getStringExtra("page"));
    }

    @Test
    public void theWaterfallShowsAChannelsPicturesAndItsPhotosButtonPostsThere() {
        // The tab setting as JSON: the entry with id 4 and kind_id 303 makes the main screen show
        // that channel's waterfall.
        SharedPrefUtils.getInstance().putTabs("[{\"id\":4,\"page\":{\"kind_id\":\"303\"}},{\"id\":0}]");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        XMultiListView list = (XMultiListView) main.findViewById(R.id.x_multi_list_view);
        // Ten per page here: 10, then 20, then 23, then the end.
        TestServer.waitFor("the first page", () -> count(list) == 10);
        ImageView first = (ImageView) list.findViewById(R.id.water_fall_item_siv);
        // Waits until the image loader has put a bitmap in the first cell.
        TestServer.waitFor("its picture", () -> first.getDrawable() instanceof BitmapDrawable);
        loadMore(list, 20);
        loadMore(list, 23);
        loadMore(list, -1);
        list.getAdapter().getView(0, null, list).performClick();
        opened("508");

        View photos = main.findViewById(R.id.custom_right_expand_ll);
        photos.performClick();
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(PicPostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("303", post.getStringExtra("kind_id"));
        // With the stored phone number cleared, the photos button starts login instead of the post
        // form.
        SharedPrefUtils.getInstance().putPhoneNum(null);
        photos.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The long-press menu: view, collect, report; a post is collected and reported once. */
    @Test
    public void aRowsMenuCollectsAndReportsAPostOnce() {
        ListView list = tab("最新回复");
        TestServer.waitFor("the first page", () -> posts(list).getCount() == 20);
        // Positions here include headers, so the scan starts at the header count and uses the full
        // adapter.
        int p = list.getHeaderViewsCount();
        while (!"511".equals(((PostsSimpleInfo) list.getAdapter().getItem(p)).getPost_id())) p++;
        View row = list.getAdapter().getView(p, null, list);

        menu(row, 1);
        // menu(row, −1) only reads labels; item 1 reads 已收藏 once the collect is stored.
        TestServer.waitFor("collected", () -> menu(row, -1).get(1).equals("已收藏"));
        assertEquals(1, acts("511", 0));
        menu(row, 1);
        // A second collect only shows the 已收藏 toast.
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());

        menu(row, 2);
        // Item 0 of the reason list is stored as the report's reason, 垃圾广告.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestServer.waitFor("reported", () -> menu(row, -1).get(2).equals("已举报"));
        assertTrue(TestServer.where("acts", "post_id", "511").stream().anyMatch(act -> "垃圾广告".equals(act.get("reason"))));
        menu(row, 2);
        // A second report with another reason is refused by toast, and the count stays at 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("已举报", ShadowToast.getTextOfLatestToast());
        assertEquals(1, acts("511", 1));

        menu(row, 0);
        Intent view = shadowOf(main).getNextStartedActivity();
        // The menu's view item opens the post with the page extra hotInfo_page and the row's post
        // object.
        assertEquals("hotInfo_page", view.getStringExtra("page"));
        assertEquals("511", ((PostsSimpleInfo) view.getSerializableExtra("hotInfo")).getPost_id());
    }

    /** The waterfall's bar: praise and collect each go on and off again; a tap first closes the bar. */
    @Test
    public void theWaterfallsBarPraisesAndCollectsAndTakesThemBack() {
        SharedPrefUtils.getInstance().putTabs("[{\"id\":4,\"page\":{\"kind_id\":\"303\"}}]");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        XMultiListView list = (XMultiListView) main.findViewById(R.id.x_multi_list_view);
        TestServer.waitFor("the first page", () -> count(list) == 10);
        View row = list.getAdapter().getView(0, null, list);
        View bar = row.findViewById(R.id.water_fall_item_operate_ll);
        // A long press shows the bar; a plain tap while it shows only closes it and starts no
        // activity.
        row.performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        row.performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // The server's stored record, so later reads see the counts the server changed.
        Map<String, Object> post = TestServer.where("posts", "post_id", "508").get(0);
        TextView good = (TextView) row.findViewById(R.id.water_fall_item_operate_good_tv);
        row.performLongClick();
        row.findViewById(R.id.water_fall_item_operate_good_ll).performClick();
        // Praise takes 508 from 2 to 3, and a second tap takes it back to 2.
        TestServer.waitFor("praised", () -> "3".equals(good.getText().toString()));
        assertEquals(3L, post.get("praise_num"));
        row.findViewById(R.id.water_fall_item_operate_good_ll).performClick();
        TestServer.waitFor("unpraised", () -> "2".equals(good.getText().toString()));
        assertEquals(2L, post.get("praise_num"));

        View collect = row.findViewById(R.id.water_fall_item_operate_collection_iv);
        collect.performClick();
        // The collected state shows as the background's drawable resource.
        TestServer.waitFor("collected", () -> shadowOf(collect.getBackground()).getCreatedFromResId() == R.drawable.water_fall_flow_collected);
        assertEquals(1, acts("508", 0));
        collect.performClick();
        TestServer.waitFor("uncollected", () -> acts("508", 0) == 0);
    }

    /** Opens the row's long-press menu; taps its item (unless -1); returns its labels. */
    private static List<String> menu(View row, int item) {
        // Every call long-presses again, so each opens a new dialog and closes it by tapping an
        // item or dismissing.
        row.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = (ListView) dialog.getWindow().findViewById(R.id.pop_list_view);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            labels.add(((TextView) items.getAdapter().getView(i, null, items).findViewById(R.id.pop_item_tv)).getText().toString());
        }
        if (item >= 0) items.performItemClick(null, item, item);
        else dialog.dismiss();
        // Idling runs the tap's or the dismissal's queued work before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return labels;
    }

    /** How many times the logged-in user collected (op 0) or reported (op 1) the post. */
    private static int acts(String postId, int op) {
        int n = 0;
        for (Map<String, Object> act : TestServer.where("acts", "post_id", postId)) {
            // Only records of uid 10002 count; op is stored as a long, hence the cast.
            if ("10002".equals(act.get("uid")) && (long) act.get("op") == op) n++;
        }
        return n;
    }
}
