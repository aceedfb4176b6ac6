package selnotia.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.selnotia.AudioPlayLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import selnotia.audio.AudioNetUtil;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;
import selnotia.util.FileIO;

/** Jobs J32 and J33 in the reply box: an emoji picked into the text; a clip recorded, uploaded, played back and found in my library. */
@RunWith(RobolectricTestRunner.class)
public class ReplyBoxJobTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		TestServer.pointApp();
		// the device: a mounted card, a player that knows every clip
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		AudioJobTest.registerDevice(activity);
	}

	private static void record(AudioRecordLayout recorder, long holdMs) throws Exception {
		try (FileOutputStream out = new FileOutputStream(AudioJobTest.pressRecord(recorder))) {
			out.write(AudioJobTest.amr());
		}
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
		assertEquals("[f003]", box.getText());
		EditText text = box.findViewById(R.id.text);
		ImageSpan[] emoji = ((Spanned) text.getText()).getSpans(0, 6, ImageSpan.class);
		assertEquals(R.drawable.f003, shadowOf(emoji[emoji.length - 1].getDrawable()).getCreatedFromResId());

		record(box.mAudioRecord, 400);
		TestServer.waitFor("upload", () -> box.getAudioId() != null);
		String audioId = box.getAudioId();
		assertEquals(View.VISIBLE, box.mPlayAudioArea.getVisibility());
		assertTrue(box.getAudioPlay().isInit());

		// played back from the server, not from the copy the upload left in the cache
		File cached = new File(FileIO.getSelnotiaPath(activity, AudioNetUtil.SAVE_PATH), audioId + ".bgamr");
		assertTrue(cached.delete());
		AudioPlayLayout play = box.getAudioPlay();
		play.findViewById(R.id.play_btn).performClick();
		TestServer.waitFor("download", play::isPlaying);
		assertArrayEquals(AudioJobTest.amr(), Files.readAllBytes(cached.toPath()));
		play.findViewById(R.id.play_btn).performClick();
		assertFalse(play.isPlaying());

		// a clip shorter than 0.3 s is refused and the first one stays
		ShadowToast.reset();
		record(box.mAudioRecord, 0);
		TestServer.waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("录制语音过短！", ShadowToast.getTextOfLatestToast());
		assertEquals(audioId, box.getAudioId());

		// my audio library, opened from the recording popup, lists it; ticking it attaches it
		AudioJobTest.pressRecord(box.mAudioRecord);
		box.mAudioRecord.popView.findViewById(R.id.audio_lib).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		TestServer.waitFor("library", () -> list.getAdapter() != null);
		UserAudioLibPopWin.UserAudioInfo first = (UserAudioLibPopWin.UserAudioInfo) list.getAdapter().getItem(0);
		assertEquals(audioId, first.audioId);
		box.setContent("", null, 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.check_box).performClick();
		assertEquals(audioId, box.getAudioId());
	}
}
