/*
 * Robolectric tests launch the main activity against the test server and check what the views
 * show. They wait on view or adapter state, not on fixed delays. The helpers send a touch or click
 * and then idle the main looper, so work the app posts runs before the next check. The list tests
 * cover paging, the end of the feed, pull-to-refresh and per-channel counts. The tab test drags a
 * cell in the tab popup, destroys the activity and launches a new one to check the order was kept.
 */
package com.eltevio.dgc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltevio.dgc.adapter.HotFragmentAdapter;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.fragment.hot.HotFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selnotia.ixoshop.R;
import selnotia.ixoshop.StartApp;
import selnotia.ixoshop.TestServer;

/** The home feed pages and refreshes; the home tabs keep the order they are dragged to. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    private static int posts(ListView list) {
        // The list's adapter is a HeaderViewListAdapter because the list carries header and footer
        // views, so the cast holds only while it does. Unwrapping counts only the posts, so 10
        // means ten posts whatever the header and footer add.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** A finger put down at fromY, moved in steps to toY and lifted. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY, long holdMs) {
        // Every event reuses this down time as its gesture start, so the view reads down, moves
        // and up as one gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Advances the main looper's clock by holdMs before the first move, which runs any
        // callbacks delayed that long. The tab test holds for 600 ms and the refresh test for 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        // Ten evenly spaced moves, where step i puts the finger at fraction i/10 of the way. From
        // y 100 to 500 that gives 140, 180 and so on up to 500, so the last move lands exactly on
        // the target.
        for (int i = 1; i <= 10; i++) {
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
            // Idling after each move lets posted scroll or layout work run before the next event
            // arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls to the end and taps the footer, which loads more. */
    private static void loadMore(ListView list) {
        // Selecting the last row lays out the footer, so the findViewById lookup below can find
        // it.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((View) list.findViewById(R.id.xlistview_footer_content).getParent().getParent()).performClick();
    }

    private static String footer(ListView list) {
        // The footer hint changes text when the server has no more posts, and the paging test uses
        // that to detect the end of the feed.
        return ((TextView) list.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString();
    }

    @Test
    public void loadMoreFetchesTheNextPageAndPullToRefreshTheFirstAgain() throws Exception {
        Activity main = StartApp.launch().get();
        ListView list = (ListView) main.findViewById(R.id.x_list_view);
        // The server's first page holds ten posts.
        TestServer.waitFor("the first page", () -> posts(list) == 10);
        loadMore(list);
        // The second load appends three posts, so 10 + 3 = 13, which is the whole feed.
        TestServer.waitFor("the second page", () -> posts(list) == 13);
        loadMore(list);
        // A third load adds nothing; only the footer hint changes, and the count stays at 13.
        TestServer.waitFor("the end of the feed", () -> footer(list).equals(main.getString(R.string.xlistview_footer_not_more_data)));
        assertEquals(13, posts(list));

        // Scrolling back to the top makes the downward drag pull the refresh header instead of
        // scrolling the list.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A 400-pixel downward drag from y 100 to y 500, with no hold.
        drag(list, 100, 100, 100, 500, 0);
        // The refresh replaces the list rather than appending to it, so the count drops back to
        // the first page's 10.
        TestServer.waitFor("the first page again", () -> posts(list) == 10);
    }

    @Test
    public void everyPostShowsTheTodayCountOfItsChannel() throws Exception {
        Activity main = StartApp.launch().get();
        ListView list = (ListView) main.findViewById(R.id.x_list_view);
        TestServer.waitFor("the first page", () -> posts(list) == 10);
        ListAdapter posts = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // the first page holds several posts of one channel, each to show that channel's count
        Map<String, String> today = new HashMap<String, String>();
        // Asks the server for each post's channel directly; a repeated channel overwrites its key
        // with the same count.
        for (int i = 0; i < posts.getCount(); i++) {
            String channel = ((PostsSimpleInfo) posts.getItem(i)).getKind_id();
            try (InputStream in = new URL(TestServer.baseUrl() + "api/new_channel_home?id=" + channel).openStream()) {
                today.put(channel, new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("today_num"));
            }
        }
        // Fewer distinct channels than posts proves that at least two posts share a channel, so
        // the checks below cover a shared count.
        assertTrue(today.size() < posts.getCount());
        // Waits until every item's today_num equals its channel's count from the server, and only
        // then checks the rendered rows.
        TestServer.waitFor("each channel's count on its posts", () -> {
            for (int i = 0; i < posts.getCount(); i++) {
                PostsSimpleInfo post = (PostsSimpleInfo) posts.getItem(i);
                if (!today.get(post.getKind_id()).equals(post.getToday_num())) return false;
            }
            return true;
        });
        for (int i = 0; i < posts.getCount(); i++) {
            String channel = ((PostsSimpleInfo) posts.getItem(i)).getKind_id();
            // A null convertView makes the adapter inflate a fresh row, so the text comes from
            // binding position i and not from a reused view.
            TextView count = (TextView) posts.getView(i, null, list).findViewById(R.id.today_num);
            assertEquals(today.get(channel), count.getText().toString());
        }
    }

    private static PopupWindow openTabsPopup(Activity main) {
        main.findViewById(R.id.home_nav_jt_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is taken from the application shadow as the most recently shown PopupWindow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        // Reads only the child views that are laid out; the test expects all eight tabs to be
        // among them.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.home_pop_grid_item_tv)).getText().toString());
        }
        return names;
    }

    @Test
    public void homeTabsDraggedToANewOrderKeepItAfterARestart() throws Exception {
        ActivityController<?> controller = StartApp.launch();
        Activity main = (Activity) controller.get();
        // the tabs come from the server
        TestServer.waitFor("the server's tabs", () -> ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount() == 8);
        PopupWindow popup = openTabsPopup(main);
        GridView grid = (GridView) popup.getContentView().findViewById(R.id.dragGridView);
        assertEquals(Arrays.asList("热门", "户外徒步", "本地生活", "摄影分享", "最新回复", "图片", "声音", "当地活动"), names(grid));
        // The drag runs from the centre of the first cell to the centre of the third.
        View from = grid.getChildAt(0), to = grid.getChildAt(2);
        drag(grid, from.getLeft() + from.getWidth() / 2f, from.getTop() + from.getHeight() / 2f,
                to.getLeft() + to.getWidth() / 2f, to.getTop() + to.getHeight() / 2f, 600);
        // Dropping the first tab on the third shifts the two tabs between them left by one, and
        // the dragged tab takes third place.
        assertEquals(Arrays.asList("户外徒步", "本地生活", "热门", "摄影分享", "最新回复", "图片", "声音", "当地活动"), names(grid));
        // Tapping finish closes the popup; the restart check below depends on the new order being
        // kept.
        main.findViewById(R.id.pop_win_hint_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the activity through destroy makes the next launch a fresh activity that must
        // read the order from storage.
        controller.pause().stop().destroy();

        Activity again = StartApp.launch().get();
        PopupWindow popup2 = openTabsPopup(again);
        GridView grid2 = (GridView) popup2.getContentView().findViewById(R.id.dragGridView);
        assertEquals(Arrays.asList("户外徒步", "本地生活", "热门", "摄影分享", "最新回复", "图片", "声音", "当地活动"), names(grid2));
        // back closes the popup, not the app
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(popup2.isShowing());
        assertFalse(again.isFinishing());
        // the pages follow: the hot page is the third
        ViewPager pages = (ViewPager) again.findViewById(R.id.viewpager);
        // The pager follows the stored order: the first tab moved to third place, and page index 2
        // is the HotFragment.
        assertTrue(((HotFragmentAdapter) pages.getAdapter()).getItem(2) instanceof HotFragment);
    }
}
