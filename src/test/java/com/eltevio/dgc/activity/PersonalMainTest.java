/*
 * Opens another user's personal page by user_id and checks what it shows for different logged-in
 * users. For a plain user it shows the name, the posts and a letter button that starts a chat. For
 * a manager it adds a mute button, and the mute round-trips through the server. A plain user gets
 * no mute button. Each check waits on a visible change, because the page fills in only after its
 * server data arrives.
 */
package com.eltevio.dgc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.fragment.chat.FriendMsgActivity;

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

/** Another user's page shows the profile and posts, starts a chat, and a manager mutes the user. */
@RunWith(RobolectricTestRunner.class)
public class PersonalMainTest {

	@Before
	public void setUp() {
		TestServer.pointApp();
	}

	@After
	public void tearDown() {
		TestUsers.logout();
	}

	/**
	 * Each call builds a new activity, so a second call shows freshly loaded state.
	 */
	private PersonalMainActivity open(String uid) {
		Intent intent = new Intent().putExtra("user_id", uid);
		return Robolectric.buildActivity(PersonalMainActivity.class, intent).setup().get();
	}

	@Test
	public void aUsersPageShowsTheirPostsAndStartsAChat() {
		TestUsers.loginAs(TestUsers.XIAOCHENG);
		PersonalMainActivity page = open(TestUsers.QINGFENG);
		final ListView list = (ListView) page.findViewById(R.id.x_list_view);
		// Waits until the list holds more than one post row, as TestUsers.rows counts them.
		TestServer.waitFor("posts", () -> TestUsers.rows(list) > 1);

		assertEquals("山间清风", ((TextView) page.findViewById(R.id.personal_name)).getText().toString());
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < TestUsers.rows(list); i++) {
			View post = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
			titles.add(((TextView) post.findViewById(R.id.trends_title)).getText().toString());
			// Every post on this page must carry the page owner's name.
			assertEquals("山间清风", ((TextView) post.findViewById(R.id.trends_user_name)).getText().toString());
		}
		assertTrue(titles.contains("周末登山小记"));

		page.findViewById(R.id.personal_letter_btn).performClick();
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(FriendMsgActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(TestUsers.QINGFENG, chat.getStringExtra("uid"));
		assertEquals("山间清风", chat.getStringExtra("name"));
	}

	@Test
	public void aManagerMutesAUserForAWeekAndUnmutesThem() {
		// YEDU gets the mute button here, while XIAOCHENG does not get it in the last test.
		TestUsers.loginAs(TestUsers.YEDU);
		PersonalMainActivity page = open(TestUsers.XIAOCHENG);
		final Button gag = (Button) page.findViewById(R.id.personal_gag_btn);
		TestServer.waitFor("profile", () -> gag.getVisibility() == View.VISIBLE);
		assertEquals("禁言", gag.getText().toString());

		gag.performClick();
		// The mute dialog is a DialogFragment added through the fragment manager; idling the main
		// looper runs that transaction, so findFragmentByTag finds it under the tag
		// "gag_framgent".
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("gag_framgent")).getDialog();
		// rb_3 is the option the test takes as a week, chosen before confirming.
		dialog.findViewById(R.id.rb_3).performClick();
		dialog.findViewById(R.id.gag_dialog_sure_tv).performClick();
		TestServer.waitFor("muted", () -> gag.getText().toString().equals("取消禁言"));

		// the mute is the server's: a new visit shows it
		final Button again = (Button) open(TestUsers.XIAOCHENG).findViewById(R.id.personal_gag_btn);
		TestServer.waitFor("profile", () -> again.getText().toString().equals("取消禁言"));
		again.performClick();
		// Unmuting goes through a plain alert dialog, confirmed through its sure view.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_sure_ll).performClick();
		TestServer.waitFor("unmuted", () -> again.getText().toString().equals("禁言"));
	}

	@Test
	public void onlyAManagerGetsTheMuteButton() {
		TestUsers.loginAs(TestUsers.XIAOCHENG);
		PersonalMainActivity page = open(TestUsers.QINGFENG);
		final TextView desc = (TextView) page.findViewById(R.id.personal_desc);
		TestServer.waitFor("profile", () -> desc.getText().toString().equals("爱爬山，爱拍照"));
		// The description is waited for first, so this check runs after the profile has loaded,
		// not while the button is still in its initial state.
		assertEquals(View.GONE, page.findViewById(R.id.personal_gag_btn).getVisibility());
	}
}
