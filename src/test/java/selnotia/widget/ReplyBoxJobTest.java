package selnotia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

/** Jobs J32 and J33 in the reply box: an emoji picked into the text, a recorded clip attached. */
@RunWith(RobolectricTestRunner.class)
public class ReplyBoxJobTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		TestServer.pointApp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
	public void aReplyTakesAPickedEmojiAndARecordedClip() throws Exception {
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
		assertEquals(audioId, box.getAudioPlay().getAudioId());
		assertTrue(box.getAudioPlay().isInit());

		// a clip shorter than 0.3 s is refused and the first one stays
		ShadowToast.reset();
		record(box.mAudioRecord, 0);
		TestServer.waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("录制语音过短！", ShadowToast.getTextOfLatestToast());
		assertEquals(audioId, box.getAudioId());
	}
}
