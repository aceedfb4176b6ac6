/*
 * Robolectric tests send messages in FriendMsgActivity as one seeded user, then log in as the
 * other user and check what arrives. The first test follows a text message: from the sender's own
 * row, to the receiver's message list in MyMsgFragment under ChatActivity, to the conversation
 * opened from that list. The second test uploads a small clip itself and then calls the record
 * layout's private listener, as the record button would after its own upload. Each check of a list
 * waits with TestServer.waitFor, because rows load from the server asynchronously.
 */
package com.eltevio.dgc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.MainApplication;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.fragment.chat.FriendMsgActivity;
import com.eltevio.dgc.fragment.chat.MyMsgFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import selnotia.http.HttpPostJson;
import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;
import selnotia.widget.AudioRecordLayout;

/** A message, written or recorded, reaches the other user's message list and conversation. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Before
	public void setUp() {
		TestServer.pointApp();
	}

	@After
	public void tearDown() {
		TestUsers.logout();
	}

	/**
	 * FriendMsgActivity reads the other user's uid and name from these extras.
	 */
	private FriendMsgActivity chatWith(String uid, String name) {
		Intent intent = new Intent().putExtra("uid", uid).putExtra("name", name);
		return Robolectric.buildActivity(FriendMsgActivity.class, intent).setup().get();
	}

	/** The row that the conversation shows last. */
	private View lastRow(ListView list) {
		// Header rows come before the data rows. With 1 header and 3 rows, the last row is at
		// position 1 + 3 - 1 = 3.
		return list.getAdapter().getView(list.getHeaderViewsCount() + TestUsers.rows(list) - 1, null, list);
	}

	@Test
	public void aMessageReachesTheOtherUsersMessageListAndConversation() {
		TestUsers.loginAs(TestUsers.YEDU);
		FriendMsgActivity chat = chatWith(TestUsers.QINGFENG, "山间清风");
		final ListView mine = (ListView) chat.findViewById(R.id.x_list_view);
		((EditText) chat.findViewById(R.id.msg_edit)).setText("周末一起去爬山吗？");
		chat.findViewById(R.id.msg_send_btn).performClick();
		// Your own messages fill msg2 and show the msg_top_rl2 block. The wait holds until the
		// newest row carries the text just sent.
		TestServer.waitFor("sent", () -> TestUsers.rows(mine) > 0
				&& ((TextView) lastRow(mine).findViewById(R.id.msg2)).getText().toString().equals("周末一起去爬山吗？"));
		assertEquals(View.VISIBLE, lastRow(mine).findViewById(R.id.msg_top_rl2).getVisibility());

		// as the me page opens the messages
		TestUsers.loginAs(TestUsers.QINGFENG);
		// ChatActivity started with to_uid holds MyMsgFragment among its fragments, and the
		// fragment's list is the message list.
		ChatActivity chats = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("to_uid", TestUsers.QINGFENG)).setup().get();
		MyMsgFragment msgs = null;
		for (Fragment f : chats.getSupportFragmentManager().getFragments()) {
			if (f instanceof MyMsgFragment) msgs = (MyMsgFragment) f;
		}
		final ListView list = msgs.getListView();
		TestServer.waitFor("message list", () -> TestUsers.rows(list) > 0);
		int at = -1;
		// The loop looks for the sender's row by name. It checks that the row shows the message
		// text and an unread count of 1, and remembers its position for the click.
		for (int i = 0; i < TestUsers.rows(list); i++) {
			View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
			if (((TextView) row.findViewById(R.id.name_item)).getText().toString().equals("夜读人")) {
				at = list.getHeaderViewsCount() + i;
				assertEquals("周末一起去爬山吗？", ((TextView) row.findViewById(R.id.id_item)).getText().toString());
				assertEquals("1", ((TextView) row.findViewById(R.id.msg_new)).getText().toString());
			}
		}
		list.performItemClick(null, at, 0);
		// Tapping the row must open a conversation whose uid extra is the sender's id.
		Intent open = shadowOf(chats).getNextStartedActivity();
		assertEquals(TestUsers.YEDU, open.getStringExtra("uid"));

		FriendMsgActivity conversation = Robolectric.buildActivity(FriendMsgActivity.class, open).setup().get();
		final ListView theirs = (ListView) conversation.findViewById(R.id.x_list_view);
		TestServer.waitFor("conversation", () -> TestUsers.rows(theirs) > 0);
		View row = lastRow(theirs);
		// Received messages use the msg_top_rl1 block and msg1, the opposite side from the ones
		// sent.
		assertEquals(View.VISIBLE, row.findViewById(R.id.msg_top_rl1).getVisibility());
		assertEquals("周末一起去爬山吗？", ((TextView) row.findViewById(R.id.msg1)).getText().toString());
	}

	@Test
	public void aRecordingIsSentAsAnAudioMessage() throws Exception {
		TestUsers.loginAs(TestUsers.QINGFENG);
		FriendMsgActivity chat = chatWith(TestUsers.XIAOCHENG, "小城故事");
		final ListView list = (ListView) chat.findViewById(R.id.x_list_view);

		// what the record button uploads, and then tells its listener
		File clip = new File(chat.getCacheDir(), TestUsers.QINGFENG + "_msg_tmp1.1500.bgamr");
		Files.write(clip.toPath(), "#!AMR\n".getBytes());
		// The upload goes to the audio URL the app uses. The server's reply carries the audio_id
		// and xlen that the listener needs.
		JSONObject up = HttpPostJson.uploadImgFile(UrlApi.getUrl(MainApplication.getContext(), R.string.comm_up_audio_url), "file", clip);
		AudioRecordLayout record = (AudioRecordLayout) chat.findViewById(R.id.audio_record);
		// mListener is the listener that FriendMsgActivity set on the record layout. Calling its
		// onAudioSended takes the same path as a finished recording.
		Field listener = AudioRecordLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((AudioRecordLayout.AudioRecordLayoutListener) listener.get(record)).onAudioSended(true, "", up.getString("audio_id"), up.getLong("xlen"));

		// An audio row shows voice_area2 and hides the text view msg2.
		TestServer.waitFor("audio message", () -> TestUsers.rows(list) > 0
				&& lastRow(list).findViewById(R.id.voice_area2).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, lastRow(list).findViewById(R.id.msg2).getVisibility());
	}
}
