/*
 * Robolectric tests open the me page's list screens, each with to_uid set to the logged-in seeded
 * user, and read the text of every row. column waits for rows and then builds each row through the
 * adapter, skipping header rows. The feed test switches the ViewPager and reads the second tab's
 * list through reflection. The picture test drives LastPostsAdapter directly with parsed JSON. The
 * history test opens two posts one second apart, so that the order by read time is fixed.
 */
package com.eltevio.dgc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.adapter.LastPostsAdapter;
import com.eltevio.dgc.entity.LastPosts;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import selnotia.ixoshop.R;
import selnotia.ixoshop.StartApp;
import selnotia.ixoshop.TestServer;
import selnotia.lbbs.LbbsPostViewActivity;

/** The me page's feeds, topics, replies, history and collections list the user's own items. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

	@Before
	public void setUp() {
		TestServer.pointApp();
	}

	@After
	public void tearDown() {
		// Logging out keeps one test's user from carrying over into the next.
		TestUsers.logout();
	}

	/** Starts a screen as the me page does, with to_uid the logged-in user. */
	private <T extends Activity> T open(Class<T> cls, String uid) {
		// The user id travels in the to_uid extra, as the me page sends it.
		return Robolectric.buildActivity(cls, new Intent().putExtra("to_uid", uid)).setup().get();
	}

	/** Each shown row's text in the view with id, once the list has rows. */
	private List<String> column(final ListView list, int id) {
		// The wait ensures the rows exist before they are read; an empty list would otherwise pass
		// the contains checks silently.
		TestServer.waitFor("rows", () -> TestUsers.rows(list) > 0);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < TestUsers.rows(list); i++) {
			// getView is called with no view to reuse, so each row is built anew from the
			// adapter's item.
			View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	@Test
	public void myFeedsAreMineAndRepliesToMinePlusMyFriendsFeeds() throws Exception {
		TestUsers.loginAs(TestUsers.QINGFENG);
		InboxMeActivity inbox = open(InboxMeActivity.class, TestUsers.QINGFENG);
		ListView mine = (ListView) inbox.findViewById(R.id.x_list_view);
		// The first tab lists the user's own posts and replies, and also replies by others under
		// those posts. The user name column therefore includes another user.
		List<String> titles = column(mine, R.id.trends_title);
		// my post 501 and my reply under 502; the replies others wrote under 501
		assertTrue(titles.contains("周末登山小记"));
		assertTrue(titles.contains("新手该带哪些装备？"));
		assertTrue(column(mine, R.id.trends_user_name).contains("小城故事"));

		((ViewPager) inbox.findViewById(R.id.inbox_viewPager)).setCurrentItem(1);
		Field tab2 = InboxMeActivity.class.getDeclaredField("listView2");
		tab2.setAccessible(true);
		ListView friends = (ListView) tab2.get(inbox);
		List<String> names = column(friends, R.id.trends_user_name);
		assertTrue(names.contains("小城故事"));
		// The friends tab shows friends' feeds only, not the user's own.
		assertTrue(!names.contains("山间清风"));
	}

	@Test
	public void myTopicsAndMyRepliesAreMine() {
		TestUsers.loginAs(TestUsers.QINGFENG);
		ListView topics = (ListView) open(TopicsActivity.class, TestUsers.QINGFENG).findViewById(R.id.x_list_view);
		assertTrue(column(topics, R.id.trends_title).contains("周末登山小记"));
		for (String name : column(topics, R.id.trends_user_name)) assertEquals("山间清风", name);

		ListView replies = (ListView) open(CommListActivity.class, TestUsers.QINGFENG).findViewById(R.id.x_list_view);
		List<String> contents = column(replies, R.id.trends_content);
		// The content and title columns are read from the same rows in the same order, so one
		// index names the same row in both.
		int at = contents.indexOf("登山鞋、雨衣和足够的水。");
		assertEquals("新手该带哪些装备？", column(replies, R.id.trends_title).get(at));
		for (String name : column(replies, R.id.trends_user_name)) assertEquals("山间清风", name);
	}

	@Test
	public void aTopicRowReusedForAPostWithFewerPicturesShowsOnlyItsOwn() {
		// No log-in is needed, because the adapter is fed parsed JSON and nothing waits on the
		// server.
		TopicsActivity topics = open(TopicsActivity.class, TestUsers.QINGFENG);
		List<LastPosts> posts = new Gson().fromJson("[{\"content\":\"四张[img:1][img:2][img:3][img:4]\"},"
				+ "{\"content\":\"一张[img:5]\"}]", new TypeToken<List<LastPosts>>() {
		}.getType());
		LastPostsAdapter adapter = new LastPostsAdapter(topics, posts);
		// The first post has four img markers, so all four picture views show.
		View row = adapter.getView(0, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.trend_img4).getVisibility());
		// Passing the old row as convertView reuses it for a post with a single picture. Pictures
		// 2 to 4 must not stay visible from the earlier post.
		adapter.getView(1, row, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.trend_img1).getVisibility());
		for (int id : new int[] { R.id.trend_img2, R.id.trend_img3, R.id.trend_img4 }) {
			assertTrue(row.findViewById(id).getVisibility() != View.VISIBLE);
		}
	}

	@Test
	public void myHistoryListsThePostsIReadLastFirst() throws Exception {
		TestUsers.loginAs(TestUsers.XIAOCHENG);
		// two posts read, a second apart
		for (String[] read : new String[][] { { "501", "周末登山小记" }, { "503", "老街新开了一家面馆" } }) {
			Activity post = Robolectric.buildActivity(LbbsPostViewActivity.class, new Intent().putExtra("post_id", read[0])).setup().get();
			TestServer.waitFor(read[1], () -> StartApp.shownTexts(post.getWindow().getDecorView()).toString().contains(read[1]));
			// The one-second gap gives the two reads distinct times. Post 503, read last, must
			// then come first.
			Thread.sleep(1000);
		}
		HistoryActivity history = open(HistoryActivity.class, TestUsers.XIAOCHENG);
		ListView list = (ListView) history.findViewById(R.id.x_list_view);
		List<String> subjects = column(list, R.id.history_subject);
		// Newest first: post 503's subject, then post 501's.
		assertEquals("[老街新开了一家面馆, 周末登山小记]", subjects.toString());
	}

	@Test
	public void myCollectionsAreThePostsICollected() {
		TestUsers.loginAs(TestUsers.XIAOCHENG);
		ListView acts = (ListView) open(ActsListActivity.class, TestUsers.XIAOCHENG).findViewById(R.id.x_list_view);
		// The collections screen shows each collected post's subject and its owner's name.
		assertTrue(column(acts, R.id.acts_subject).contains("老街新开了一家面馆"));
		assertTrue(column(acts, R.id.acts_owner_name).contains("夜读人"));
	}
}
