package selnotia.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import com.eltevio.dgc.audio.AudioNetUtil;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.selnotia.AudioPlayLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import selnotia.ixoshop.R;
import selnotia.ixoshop.StartApp;
import selnotia.ixoshop.TestServer;

/** Audio: a clip's download, and failures: a clip the server lacks, an empty recording (the whole flow: ReplyBoxTest). */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	private Activity activity;
	private String udid;

	@Before
	public void setUp() throws Exception {
		// the splash registers the device
		StartApp.launch();
		udid = SharedPrefUtils.getInstance().getsUdid();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the device: a player that knows every clip
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** What the microphone gives: an AMR-NB file of 50 frames (1 s). */
	static byte[] amr() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("#!AMR\n".getBytes(), 0, 6);
		for (int i = 0; i < 50; i++) {
			byte[] frame = new byte[32];
			frame[0] = 0x3c;
			frame[1] = (byte) i;
			out.write(frame, 0, frame.length);
		}
		return out.toByteArray();
	}

	/** Holds the record button down; returns the recording's file. */
	static String pressRecord(AudioRecordLayout record) {
		long t = SystemClock.uptimeMillis();
		record.findViewById(R.id.send_audio).dispatchTouchEvent(
				MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(record.audioPopWin.isShowing());
		return record.mAudioRecorder.path;
	}

	@Test
	public void aClipTheServerDoesNotHaveIsToldAndNotPlayed() {
		AudioPlayLayout play = new AudioPlayLayout(activity);
		play.setAudioInfo("999999", 3000);
		play.findViewById(R.id.play_btn).performClick();
		TestServer.waitFor("failed download", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("获取语音失败", ShadowToast.getTextOfLatestToast());
		assertFalse(play.isPlaying());
	}

	@Test
	public void aClipDownloadsItsOwnSound() throws Exception {
		String path = new AudioNetUtil(activity).getRemoteAudio("110");
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/audio/110.amr")), Files.readAllBytes(Paths.get(path)));
	}

	@Test
	public void anEmptyRecordingIsNotSaved() throws Exception {
		AudioRecordLayout record = new AudioRecordLayout(activity);
		activity.setContentView(record);
		record.setInitInfo(udid, "reply", null);
		final AtomicReference<String> failed = new AtomicReference<String>();
		record.setListener(new AudioRecordLayout.AudioRecordLayoutListener() {
			public void onPreRecord() {}
			public boolean onRecordCompleted(boolean bFlag, String msg, long len, String path) { return false; }
			public void onAudioSended(boolean bFlag, String msg, String audioId, long len) {
				if (!bFlag) failed.set(msg);
			}
		});
		// the microphone gave nothing
		new FileOutputStream(pressRecord(record)).close();
		record.popView.findViewById(R.id.send).performClick();
		TestServer.waitFor("upload", () -> failed.get() != null);
		assertEquals("没有收到语音", failed.get());
	}

	@Test
	public void theLoadingPopupGoesWhenTheMicIsTouchedDuringAnUpload() throws Exception {
		AudioRecordLayout record = new AudioRecordLayout(activity);
		activity.setContentView(record);
		record.setInitInfo(udid, "reply", null);
		final AtomicReference<String> sent = new AtomicReference<String>();
		record.setListener(new AudioRecordLayout.AudioRecordLayoutListener() {
			public void onPreRecord() {}
			public boolean onRecordCompleted(boolean bFlag, String msg, long len, String path) { return false; }
			public void onAudioSended(boolean bFlag, String msg, String audioId, long len) {
				if (bFlag) sent.set(audioId);
			}
		});
		try (FileOutputStream out = new FileOutputStream(pressRecord(record))) {
			out.write(amr());
		}
		Thread.sleep(400);
		record.popView.findViewById(R.id.send).performClick();
		PopupWindow loading = record.loadingPopWin;
		assertTrue(loading.isShowing());
		// the mic is touched again before the upload is done
		pressRecord(record);
		TestServer.waitFor("upload", () -> sent.get() != null);
		assertFalse(loading.isShowing());
		// the second recording is dropped
		record.popView.findViewById(R.id.cancel).performClick();
	}
}
