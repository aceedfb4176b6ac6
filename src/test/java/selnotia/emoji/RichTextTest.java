package selnotia.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.activity.PersonalMainActivity;
import com.eltevio.dgc.activity.SectionMainActivity;
import com.ixmerel.tools.activity.PhotosPreviewActivity;
import com.selnotia.AudioPlayLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import selnotia.ixoshop.R;
import selnotia.ixoshop.StartApp;
import selnotia.ixoshop.TestServer;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.widget.CommTextView;

/** Emoji, pictures, cs:// links and audio marks in text. */
@RunWith(RobolectricTestRunner.class)
public class RichTextTest {

	/**
	 * A fresh activity for each test: it hosts the view and records the intents that spans start.
	 */
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		TestServer.pointApp();
		// the parsers are kept for the whole process; each test starts them on its own screen
		GlobalEmojiParser.emojiParser = null;
	}

	private CommTextView show(String text) {
		CommTextView view = new CommTextView(activity);
		activity.setContentView(view);
		view.setText(text);
		return view;
	}

	/** The last span of type over the first occurrence of mark, or null. */
	static <T> T spanOver(TextView view, String mark, Class<T> type) {
		Spanned text = (Spanned) view.getText();
		int start = text.toString().indexOf(mark);
		// When several spans of the type overlap the mark, the last one in the returned array is
		// taken.
		T[] spans = text.getSpans(start, start + mark.length(), type);
		return spans.length > 0 ? spans[spans.length - 1] : null;
	}

	static boolean shows(View view, String text) {
		// Depth-first search that stops at the first TextView whose text contains, not equals, the
		// given text.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	private Intent tap(TextView view, String mark) {
		// Clicks the span directly with no touch events, and returns null when nothing was
		// started.
		spanOver(view, mark, ClickableSpan.class).onClick(view);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void emojiPicturesLinksAndAudioMarksShowAndOpen() throws Exception {
		// One line holding each kind of mark, so the spans of every kind are built together.
		CommTextView view = show("早[f000] [img:106] cs://话说.501/周末登山小记// [yy:7:3000]");

		ImageSpan emoji = spanOver(view, "[f000]", ImageSpan.class);
		// The shadow reports which resource the drawable was made from, here the one named like
		// the code.
		assertEquals(R.drawable.f000, shadowOf(emoji.getDrawable()).getCreatedFromResId());
		// the picture shows its placeholder while it downloads
		ImageSpan picture = spanOver(view, "[img:106]", ImageSpan.class);
		// Identity check: the drawable wraps the parser's DEFAULT_IMG bitmap itself.
		assertSame(GlobalEmojiParser.textImageParser.imgUtil.DEFAULT_IMG,
				((BitmapDrawable) picture.getDrawable()).getBitmap());

		// The link is split at the dot and the slash: the number after the dot becomes post_id and
		// the text after the slash becomes subject.
		Intent post = tap(view, "cs://");
		assertEquals(LbbsPostViewActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("501", post.getStringExtra("post_id"));
		assertEquals("周末登山小记", post.getStringExtra("subject"));
		// the post page shows it from the server, on a device that the splash registered
		StartApp.launch();
		LbbsPostViewActivity page = Robolectric.buildActivity(LbbsPostViewActivity.class, post).setup().get();
		// The post counts as shown once its text appears anywhere in the page's view tree.
		TestServer.waitFor("post", () -> shows(page.getWindow().getDecorView(), "山顶的云海很美"));

		// the audio mark shows a player; a tap opens it
		assertNotNull(spanOver(view, "[yy:7:3000]", ImageSpan.class));
		spanOver(view, "[yy:7:3000]", ClickableSpan.class).onClick(view);
		// The tap shows a dialog whose player takes "7" as id and 3000 as length from [yy:7:3000].
		AudioPlayLayout player = ShadowDialog.getLatestDialog().findViewById(R.id.audio_play);
		assertEquals("7", player.getAudioId());
		assertEquals(3000, player.getAudioLen());
	}

	@Test
	public void aTappedPictureOpensThePreviewAtItsPlace() {
		CommTextView view = show("[img:106][img:107]");
		// The picture's ClickableSpan is absent right after setText, so the test waits until it
		// appears.
		TestServer.waitFor("pictures", () -> spanOver(view, "[img:107]", ClickableSpan.class) != null);

		Intent preview = tap(view, "[img:107]");
		assertEquals(PhotosPreviewActivity.class.getName(), preview.getComponent().getClassName());
		// The second picture is index 1, and photos_data holds both pictures of the text.
		assertEquals(1, preview.getIntExtra("chosen_position", -1));
		assertEquals(2, ((List<?>) preview.getSerializableExtra("photos_data")).size());
	}

	@Test
	public void eachLinkKindOpensItsScreen() {
		// Five link kinds in one text, each tapped in turn below.
		CommTextView view = show("cs://频道.301/户外徒步// cs://私信.10001/山间清风// cs://个人主页.10002/小城故事//"
				+ " cs://社群.0/本地.huashuo// cs://页面.107/首页//");

		Intent channel = tap(view, "cs://频道");
		assertEquals(SectionMainActivity.class.getName(), channel.getComponent().getClassName());
		assertEquals("301", channel.getStringExtra("kind_id"));
		assertEquals("户外徒步", channel.getStringExtra("kind_name"));

		Intent message = tap(view, "cs://私信");
		assertEquals(PersonalMainActivity.class.getName(), message.getComponent().getClassName());
		assertEquals("10001", message.getStringExtra("uid"));

		Intent page = tap(view, "cs://个人主页");
		assertEquals(PersonalMainActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("10002", page.getStringExtra("uid"));
		assertEquals("小城故事", page.getStringExtra("name"));

		Intent community = tap(view, "cs://社群");
		// app_kind is the part after the last dot of the name, "huashuo" from "本地.huashuo".
		assertEquals(MainActivity.class.getName(), community.getComponent().getClassName());
		assertEquals("huashuo", community.getStringExtra("app_kind"));

		Intent home = tap(view, "cs://页面");
		// For this page link only the target screen is checked.
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
	}

	@Test
	public void whatCannotBeShownOrOpenedSaysSo() {
		CommTextView view = show("[f150] cs://页面.101/个人中心// cs://新玩意.5/看看//");

		// a code with no picture stays text
		assertNull(spanOver(view, "[f150]", ImageSpan.class));

		// No screen starts, so tap returns null and a toast says why.
		assertNull(tap(view, "cs://页面"));
		assertEquals(activity.getString(R.string.cs_unexist), ShadowToast.getTextOfLatestToast());

		// a kind this version does not know offers the app's download page
		assertNull(tap(view, "cs://新玩意"));
		// The dialog is recognised by its root view id.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_root_view));
	}
}
