package selnotia.ixoshop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command (README, "Start"): starts the server replacement and the app from its launcher
 * activity, waits until the home feed shows the server's posts, prints the texts on the screen and
 * saves a picture of it as target/start-screen.png. The plain test run leaves it out: the other tests
 * go through the same screens. launch() starts the app for them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Starts the app as the device does: the launcher activity, then the screen that it opens
     * (Robolectric only runs the activities that it is told to).
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws Exception {
        TestServer.pointApp();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestServer.waitFor("the splash to open the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent main = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(main.getComponent().getClassName());
        return (ActivityController<Activity>) Robolectric.buildActivity(cls, main).setup();
    }

    /** The texts that the screen shows, from top to bottom. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<String>();
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Whether every shown picture of the screen has been loaded. */
    static boolean picturesLoaded(View view) {
        if (view instanceof ImageView && view.isShown() && view.getGlobalVisibleRect(new Rect())
                && view.getId() == R.id.hot_item_usr_civ) {
            return ((ImageView) view).getDrawable() instanceof BitmapDrawable;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!picturesLoaded(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void theLauncherOpensTheMainScreenWithTheHomeFeed() throws Exception {
        Activity main = launch().get();
        View screen = main.getWindow().getDecorView();
        TestServer.waitFor("the home feed", () -> shownTexts(screen).contains("晨光里的湖面"));
        TestServer.waitFor("the pictures", () -> picturesLoaded(screen));

        List<String> texts = shownTexts(screen);
        System.out.println("---- on screen ----");
        for (String text : texts) {
            System.out.println(text);
        }
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(file);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("---- screenshot: " + file.getAbsolutePath());

        // the tabs, the banner's first post, the first hot post with its channel, author and reads
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("首页", "频道", "我", "山顶看日出",
                "晨光里的湖面", "摄影分享", "山间清风", "40")));
    }
}
