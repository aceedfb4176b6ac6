package com.eltevio.dgc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

/** Job J25: friend requests are sent, answered, and need a card for a friend (not a net friend). */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestsTest {

	@Before
	public void setUp() {
		TestServer.pointApp();
	}

	private void ask(String toUid, int buttonId) {
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		((EditText) add.findViewById(R.id.add_friend_text)).setText(toUid);
		add.findViewById(buttonId).performClick();
	}

	/** Opens the request list and waits for its rows; the first row is the newest request. */
	private ListView requests() {
		FriendRequestListActivity list = Robolectric.buildActivity(FriendRequestListActivity.class).setup().get();
		final ListView listView = (ListView) list.findViewById(R.id.x_list_view);
		TestServer.waitFor("requests", () -> TestUsers.rows(listView) > 0);
		return listView;
	}

	@Test
	public void aNetFriendRequestIsAcceptedByTheOtherUser() {
		TestUsers.loginAs(TestUsers.YEDU, "夜读人");
		ask(TestUsers.XIAOCHENG, R.id.add_net_friend_btn);
		TestServer.waitFor("sent", () -> "好友请求已发送".equals(TestUsers.lastToast()));

		TestUsers.loginAs(TestUsers.XIAOCHENG, "小城故事");
		final ListView listView = requests();
		int before = TestUsers.rows(listView);
		View row = listView.getAdapter().getView(1, null, listView);
		assertEquals("夜读人", ((TextView) row.findViewById(R.id.req_name)).getText().toString());
		assertEquals("请求加你为网友", ((TextView) row.findViewById(R.id.req_flag)).getText().toString());

		listView.performItemClick(row, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor("accepted", () -> TestUsers.rows(listView) == before - 1);
	}

	@Test
	public void aFriendRequestNeedsTheCardOfTheOneWhoAcceptsIt() {
		// 10001 has a card, so asking works; 10003 has none, so accepting first asks for one
		TestUsers.loginAs(TestUsers.QINGFENG, "山间清风");
		ask(TestUsers.YEDU, R.id.add_friend_btn);
		TestServer.waitFor("sent", () -> "好友请求已发送".equals(TestUsers.lastToast()));

		TestUsers.loginAs(TestUsers.YEDU, "夜读人");
		FriendRequestListActivity screen = Robolectric.buildActivity(FriendRequestListActivity.class).setup().get();
		final ListView listView = (ListView) screen.findViewById(R.id.x_list_view);
		TestServer.waitFor("requests", () -> TestUsers.rows(listView) > 0);
		listView.performItemClick(null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor("card asked", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals("设置名片"));
		assertEquals(1, TestUsers.rows(listView));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MyCardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		MyCardActivity card = Robolectric.buildActivity(MyCardActivity.class).setup().get();
		((EditText) card.findViewById(R.id.card_name)).setText("夜读人");
		((EditText) card.findViewById(R.id.card_phone)).setText("13800000003");
		card.findViewById(R.id.card_save).performClick();
		TestServer.waitFor("card saved", card::isFinishing);

		final ListView again = requests();
		again.performItemClick(null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor("accepted", () -> TestUsers.rows(again) == 0);
	}
}
