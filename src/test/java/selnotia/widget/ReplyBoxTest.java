/*
 * Drives the reply widgets against the test server under Robolectric. The first test works a
 * CommReplyDialog's AudioTextRecord through an emoji pick, a recorded and uploaded clip, playback
 * that must download the clip again, a refused short recording and the audio library. The second
 * opens post 502, logs in through LoginActivity, sends a recorded reply from the post's bar and
 * plays it from its list row. Both tests record through the record helper, and each asynchronous
 * step is awaited through TestServer.waitFor with a condition. setUp saves the device id that the
 * splash registers, and logOut writes it back after each test.
 */
package selnotia.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.eltevio.dgc.activity.LoginActivity;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.PostedWidgetGroup;
import com.selnotia.AudioPlayLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import selnotia.audio.AudioNetUtil;

import selnotia.ixoshop.R;
import selnotia.lbbs.LbbsPostReplyInfo;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.ixoshop.StartApp;
import selnotia.ixoshop.TestServer;
import selnotia.util.FileIO;

/** In the reply box, an emoji picked into the text; a clip recorded, uploaded, played back and found in my library. */
@RunWith(RobolectricTestRunner.class)
public class ReplyBoxTest {

	private Activity activity;
	private String udid;

	@Before
	public void setUp() throws Exception {
		// the splash registers a device that nobody is logged in on
		SharedPrefUtils.getInstance().putSUDID(null);
		StartApp.launch();
		// Read after the launch, so it holds the id the splash registered; logOut writes this
		// value back last.
		udid = SharedPrefUtils.getInstance().getsUdid();
		// This bare activity only hosts the dialog in the first test; the second test builds its
		// own pages from it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the device: a player that knows every clip
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Writes AudioTest's AMR bytes into the file that pressRecord returns and closes it before the
	 * hold, so the clip is complete when send is clicked.
	 */
	private static void record(AudioRecordLayout recorder, long holdMs) throws Exception {
		try (FileOutputStream out = new FileOutputStream(AudioTest.pressRecord(recorder))) {
			out.write(AudioTest.amr());
		}
		// The sleep is the hold time: the tests use 400 ms to pass the 0.3 s minimum and 0 ms to
		// fall short of it.
		Thread.sleep(holdMs);
		recorder.popView.findViewById(R.id.send).performClick();
	}

	@Test
	public void aReplyTakesAnEmojiAndARecordedClipThatPlaysFromTheServerAndStaysInMyLibrary() throws Exception {
		CommReplyDialog dialog = new CommReplyDialog(activity);
		dialog.show();
		AudioTextRecord box = dialog.textRecord;

		box.findViewById(R.id.emoji_btn).performClick();
		((GridView) box.findViewById(R.id.emoji_grid)).performItemClick(null, 3, 3);
		// getText gives the emoji as its code, while the EditText shows an image span over those
		// six characters.
		assertEquals("[f003]", box.getText());
		EditText text = box.findViewById(R.id.text);
		ImageSpan[] emoji = ((Spanned) text.getText()).getSpans(0, 6, ImageSpan.class);
		// The last span found in 0..6 must be drawn from drawable f003, the cell picked at
		// position 3.
		assertEquals(R.drawable.f003, shadowOf(emoji[emoji.length - 1].getDrawable()).getCreatedFromResId());

		record(box.mAudioRecord, 400);
		// The upload finishes when the box holds an audio id, and only then do the play area and
		// player get set up.
		TestServer.waitFor("upload", () -> box.getAudioId() != null);
		String audioId = box.getAudioId();
		assertEquals(View.VISIBLE, box.mPlayAudioArea.getVisibility());
		assertTrue(box.getAudioPlay().isInit());

		// played back from the server, not from the copy the upload left in the cache
		File cached = new File(FileIO.getSelnotiaPath(activity, AudioNetUtil.SAVE_PATH), audioId + ".bgamr");
		// The delete must succeed, which also proves that the upload left a copy in the cache.
		assertTrue(cached.delete());
		AudioPlayLayout play = box.getAudioPlay();
		play.findViewById(R.id.play_btn).performClick();
		TestServer.waitFor("download", play::isPlaying);
		// The download recreates the cached file with exactly the bytes that were uploaded.
		assertArrayEquals(AudioTest.amr(), Files.readAllBytes(cached.toPath()));
		play.findViewById(R.id.play_btn).performClick();
		// A second click on the same button stops playback.
		assertFalse(play.isPlaying());

		// a clip shorter than 0.3 s is refused and the first one stays
		ShadowToast.reset();
		// A hold of 0 ms is refused with a toast. Resetting toasts first means the wait sees only
		// this new toast.
		record(box.mAudioRecord, 0);
		TestServer.waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("录制语音过短！", ShadowToast.getTextOfLatestToast());
		// The refused clip leaves the earlier audio id attached.
		assertEquals(audioId, box.getAudioId());

		// my audio library, opened from the recording popup, lists it; ticking it attaches it
		AudioTest.pressRecord(box.mAudioRecord);
		// The popup is opened again only to reach its library button; the file that pressRecord
		// returns is not used here.
		box.mAudioRecord.popView.findViewById(R.id.audio_lib).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		TestServer.waitFor("library", () -> list.getAdapter() != null);
		UserAudioLibPopWin.UserAudioInfo first = (UserAudioLibPopWin.UserAudioInfo) list.getAdapter().getItem(0);
		// The clip just uploaded must be the first row of the library.
		assertEquals(audioId, first.audioId);
		// Clearing the content first detaches the clip, so the final assert shows that the tick
		// attached it again.
		box.setContent("", null, 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.check_box).performClick();
		assertEquals(audioId, box.getAudioId());
	}

	/** The app's preferences outlive a test: the log-in of 10002 is taken back. */
	@After
	public void logOut() {
		// Nulling the safe hash and session id while 10002 is the current device id undoes the
		// log-in; the saved id is then written back last.
		SharedPrefUtils sp = SharedPrefUtils.getInstance();
		sp.putSUDID("10002");
		sp.putSafeMd5(null);
		sp.putSId(null);
		sp.putSUDID(udid);
	}

	@Test
	public void aPostedReplyPlaysItsClipFromTheServer() throws Exception {
		Intent open = new Intent(activity, LbbsPostViewActivity.class).putExtra("post_id", "502");
		LbbsPostViewActivity page = Robolectric.buildActivity(LbbsPostViewActivity.class, open).setup().get();
		ListView replies = page.findViewById(R.id.list);
		// A result of -2 means at least one reply row has loaded, because no reply carries an
		// empty id.
		TestServer.waitFor("post", () -> rowOf(replies, "") == -2);

		// logged out, send opens the log-in screen
		PostedWidgetGroup bar = page.findViewById(R.id.widget_group);
		bar.sendBtn.performClick();
		// Sending while logged out must have started the log-in activity, which is built here from
		// that intent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.login_phone_et)).setText("13800000002");
		((EditText) login.findViewById(R.id.login_pwd_et)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// The log-in is complete when the login screen finishes itself.
		TestServer.waitFor("logged in", login::isFinishing);

		// recorded in the reply bar and sent
		record((AudioRecordLayout) bar.findViewById(R.id.audio_record), 400);
		// The bar's audio_id is set once the recording in its own recorder has uploaded.
		TestServer.waitFor("upload", () -> bar.audio_id != null);
		String audioId = bar.audio_id;
		bar.sendBtn.performClick();
		// The sent reply is found by the clip id stored in its xid.
		TestServer.waitFor("reply", () -> rowOf(replies, audioId) >= 0);

		// Removing the cached copy makes the row's player download the clip; the result of delete
		// is not checked here.
		new File(FileIO.getSelnotiaPath(page, AudioNetUtil.SAVE_PATH), audioId + ".bgamr").delete();
		View row = replies.getAdapter().getView(rowOf(replies, audioId), null, replies);
		AudioPlayLayout play = row.findViewById(R.id.audio_play2);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.findViewById(R.id.play_btn).performClick();
		TestServer.waitFor("download", play::isPlaying);
	}

	/** The list position of the reply carrying the clip, or -1; -2 once replies show but none carries it. */
	static int rowOf(ListView list, String audioId) {
		// Stays -1 when no item is a reply. For example, items [header, reply xid "7", reply xid
		// "9"] give 2 for "9" and -2 for "", and an empty adapter gives -1.
		int found = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// The first match returns at once. A reply that does not match only marks that replies
			// are present.
			if (item instanceof LbbsPostReplyInfo && audioId.equals(((LbbsPostReplyInfo) item).xid)) return i;
			if (item instanceof LbbsPostReplyInfo) found = -2;
		}
		return found;
	}
}
