/*
 * Robolectric tests move between seeded users with TestUsers.loginAs. A request is sent from
 * AddFriendActivity, answered through the dialog of FriendRequestListActivity, and the result is
 * read from the address book tab of ChatActivity or FriendListActivity. Server replies arrive
 * asynchronously, so every toast, row count and list entry is checked with TestServer.waitFor.
 * After each dialog button, the main looper is idled so that the work the click posted runs before
 * the next check.
 */
package com.eltevio.dgc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.entity.FriendInfo;
import com.eltevio.dgc.widget.custom.OCTitleLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

/**
 * Friend requests are sent, refused or accepted, and the two then find each other in the
 * address book; a friend (not a net friend) needs a card.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestsTest {

	@Before
	public void setUp() {
		// The server address must be set before any screen loads its lists.
		TestServer.pointApp();
	}

	@After
	public void tearDown() {
		// Logging out after each test means the next test's loginAs starts from nobody.
		TestUsers.logout();
	}

	/**
	 * Types the target uid and taps either the friend or the net friend button. The activity is
	 * returned so that a caller can watch the dialogs it opens.
	 */
	private AddFriendActivity ask(String toUid, int buttonId) {
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		((EditText) add.findViewById(R.id.add_friend_text)).setText(toUid);
		add.findViewById(buttonId).performClick();
		return add;
	}

	/** Opens the request list and waits for its rows; the first row is the newest request. */
	private ListView requests() {
		// The list is built fresh on each call, so it loads the requests as the server holds them
		// at that moment.
		FriendRequestListActivity list = Robolectric.buildActivity(FriendRequestListActivity.class).setup().get();
		final ListView listView = (ListView) list.findViewById(R.id.x_list_view);
		TestServer.waitFor("requests", () -> TestUsers.rows(listView) > 0);
		return listView;
	}

	/** Answers the first request with the dialog's button. */
	private void answer(ListView requests, int button) {
		// Position 1 is the row these tests treat as the newest request; the first test also reads
		// it with getView(1).
		requests.performItemClick(null, 1, 0);
		// The click opens a dialog. NEUTRAL refuses the request and POSITIVE accepts it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs what the button click posted, before the caller starts waiting on the row
		// count.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until a group of the address book (0 friends, 1 net friends, 2 strangers) shows name. */
	private static void assertInGroup(final ExpandableListView list, final int group, final String name) {
		TestServer.waitFor(name + " in group " + group, () -> names(list, group).contains(name));
	}

	private static List<String> names(ExpandableListView list, int group) {
		List<String> names = new ArrayList<String>();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The condition covers an adapter that is still null, or has too few groups, before
		// loading. In that case the list of names stays empty, and waitFor tries again instead of
		// failing.
		for (int i = 0; adapter != null && group < adapter.getGroupCount() && i < adapter.getChildrenCount(group); i++) {
			names.add(((FriendInfo) adapter.getChild(group, i)).getName());
		}
		return names;
	}

	/** The address book as the me page's message screen shows it. */
	private static ExpandableListView addressBook(String uid) {
		// ChatActivity started with to_uid, as the me page starts it; its tab2_listView is the
		// address book.
		ChatActivity chats = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("to_uid", uid)).setup().get();
		return (ExpandableListView) chats.findViewById(R.id.tab2_listView);
	}

	@Test
	public void aRefusedRequestMakesNoFriendsAndAnAcceptedOneMakesNetFriends() {
		TestUsers.loginAs(TestUsers.YEDU);
		// The net friend button needs no card, so the request goes out right away.
		ask(TestUsers.XIAOCHENG, R.id.add_net_friend_btn);
		TestServer.waitFor("sent", () -> "好友请求已发送".equals(TestUsers.lastToast()));

		TestUsers.loginAs(TestUsers.XIAOCHENG);
		ListView list = requests();
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("夜读人", ((TextView) row.findViewById(R.id.req_name)).getText().toString());
		assertEquals("请求加你为网友", ((TextView) row.findViewById(R.id.req_flag)).getText().toString());
		// Answering removes the request's row. If there are 3 rows before, the wait below expects
		// 2.
		final int before = TestUsers.rows(list);
		answer(list, DialogInterface.BUTTON_NEUTRAL);
		TestServer.waitFor("refused", () -> TestUsers.rows(list) == before - 1);

		// refused: they are no friends, so the request can be made again
		TestUsers.loginAs(TestUsers.YEDU);
		ask(TestUsers.XIAOCHENG, R.id.add_net_friend_btn);
		TestServer.waitFor("sent again", () -> "好友请求已发送".equals(TestUsers.lastToast()));
		TestUsers.loginAs(TestUsers.XIAOCHENG);
		final ListView again = requests();
		answer(again, DialogInterface.BUTTON_POSITIVE);
		TestServer.waitFor("accepted", () -> TestUsers.rows(again) == before - 1);

		// Accepting a net friend request puts each user in group 1 of the other's address book.
		// Both sides are checked, each while logged in as that user.
		assertInGroup(addressBook(TestUsers.XIAOCHENG), 1, "夜读人");
		TestUsers.loginAs(TestUsers.YEDU);
		assertInGroup(addressBook(TestUsers.YEDU), 1, "小城故事");
	}

	@Test
	public void aFriendRequestNeedsTheCardsOfBoth() {
		// 10003 has no card yet: asking for a friend offers to set one
		TestUsers.loginAs(TestUsers.YEDU);
		// The user asking has no card yet, so instead of sending, the screen opens a dialog whose
		// positive button offers to set one.
		Activity add = ask(TestUsers.QINGFENG, R.id.add_friend_btn);
		TestServer.waitFor("card asked", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("设置名片", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// 10001 has a card, so its request goes out; accepting it needs 10003's card too
		TestUsers.loginAs(TestUsers.QINGFENG);
		ask(TestUsers.YEDU, R.id.add_friend_btn);
		TestServer.waitFor("sent", () -> "好友请求已发送".equals(TestUsers.lastToast()));
		TestUsers.loginAs(TestUsers.YEDU);
		// The screen is kept here, and not taken from requests(), because the test later reads
		// which activity it started.
		FriendRequestListActivity screen = Robolectric.buildActivity(FriendRequestListActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.x_list_view);
		TestServer.waitFor("requests", () -> TestUsers.rows(list) > 0);
		answer(list, DialogInterface.BUTTON_POSITIVE);
		// The receiver has no card either, so accepting is refused with the same card dialog. The
		// request stays, as the row count of 1 shows.
		TestServer.waitFor("card asked", () -> "设置名片".equals(
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()));
		assertEquals(1, TestUsers.rows(list));
		// The dialog's positive button must open MyCardActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MyCardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		MyCardActivity card = Robolectric.buildActivity(MyCardActivity.class).setup().get();
		((EditText) card.findViewById(R.id.card_name)).setText("夜读人");
		((EditText) card.findViewById(R.id.card_phone)).setText("13800000003");
		card.findViewById(R.id.card_save).performClick();
		// Saving the card finishes MyCardActivity, which is the signal that the server stored it.
		TestServer.waitFor("card saved", card::isFinishing);

		final ListView again = requests();
		answer(again, DialogInterface.BUTTON_POSITIVE);
		// With the card in place, accepting succeeds and the last request row goes away.
		TestServer.waitFor("accepted", () -> TestUsers.rows(again) == 0);
		// A friend request, unlike a net friend request, lands in group 0.
		assertInGroup(addressBook(TestUsers.YEDU), 0, "山间清风");
	}

	@Test
	public void theFriendsScreenOpensFromTheMessagesAndShowsTheAddressBook() {
		TestUsers.loginAs(TestUsers.QINGFENG);
		ChatActivity chats = Robolectric.buildActivity(ChatActivity.class).setup().get();
		((OCTitleLayout) chats.findViewById(R.id.custom_title_layout)).getRightBtn().performClick();
		Intent opened = shadowOf(chats).getNextStartedActivity();
		assertEquals(FriendListActivity.class.getName(), opened.getComponent().getClassName());
		FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class, opened).setup().get();
		((OCTitleLayout) friends.findViewById(R.id.custom_title_layout)).getRightBtn().performClick();
		assertEquals(AddFriendActivity.class.getName(), shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
		// The address book sits on the second tab, so the tab is chosen before its list is read.
		friends.findViewById(R.id.chart_tab2).performClick();
		ExpandableListView book = (ExpandableListView) friends.findViewById(R.id.tab2_listView);
		assertInGroup(book, 0, "小城故事");
	}
}
