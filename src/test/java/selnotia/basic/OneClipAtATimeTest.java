/*
 * Builds a SelnotiaBaseActivity holding two AudioPlayLayout players whose clips are written as
 * files first. Starting the second player must stop the first, and pausing the activity must stop
 * the one still playing. ShadowMediaPlayer is given a 2000 ms clip for any data source, so both
 * players can play in Robolectric.
 */
package selnotia.basic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.selnotia.AudioPlayLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

import selnotia.audio.AudioNetUtil;
import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;
import selnotia.util.FileIO;

/** A screen plays one clip at a time, and none once it leaves the foreground. */
@RunWith(RobolectricTestRunner.class)
public class OneClipAtATimeTest {

	private static AudioPlayLayout cachedClip(SelnotiaBaseActivity screen, LinearLayout parent, String id) throws Exception {
		// The file, named by id with the .bgamr extension under AudioNetUtil.SAVE_PATH, holds only
		// an AMR header line.
		try (FileOutputStream out = new FileOutputStream(FileIO.getSelnotiaPath(screen, AudioNetUtil.SAVE_PATH) + "/" + id + ".bgamr")) {
			out.write("#!AMR\n".getBytes());
		}
		AudioPlayLayout play = new AudioPlayLayout(screen);
		// The 2000 ms length matches the duration the media info provider reports.
		play.setAudioInfo(id, 2000);
		parent.addView(play);
		return play;
	}

	@Test
	public void playingAClipStopsTheOtherAndLeavingStopsAll() throws Exception {
		TestServer.baseUrl();
		// Every data source gets the same 2000 ms media info, so either file can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ActivityController<SelnotiaBaseActivity> controller = Robolectric.buildActivity(SelnotiaBaseActivity.class).setup();
		SelnotiaBaseActivity screen = controller.get();
		TestServer.pointApp();
		LinearLayout parent = new LinearLayout(screen);
		screen.setContentView(parent);
		AudioPlayLayout first = cachedClip(screen, parent, "81");
		AudioPlayLayout second = cachedClip(screen, parent, "82");

		first.findViewById(R.id.play_btn).performClick();
		assertTrue(first.isPlaying());
		second.findViewById(R.id.play_btn).performClick();
		assertFalse(first.isPlaying());
		assertTrue(second.isPlaying());

		// Pausing alone, without stop or destroy, must already stop playback.
		controller.pause();
		assertFalse(second.isPlaying());
	}
}
