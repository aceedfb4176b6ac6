package selnotia.ixoshop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every layout in R.layout inflates with an Activity context, and every view class it names is
 * on the class path. Inflating needs no state of the app's own Application class, so a plain one
 * is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

	private static final Pattern VIEW_CLASS = Pattern.compile("<([A-Za-z_]\\w*(?:\\.\\w+)+)[\\s/>]");

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<String> failed = new ArrayList<String>();
		for (Field field : R.layout.class.getFields()) {
			String name = field.getName();
			String missing = missingViewClass(name);
			if (missing != null) {
				failed.add(name + ": no class " + missing);
				continue;
			}
			try {
				assertNotNull(inflater.inflate(field.getInt(null), new FrameLayout(activity), true));
			} catch (Throwable t) {
				failed.add(name + ": " + t);
			}
		}
		assertTrue("layouts that do not inflate: " + failed, failed.isEmpty());
	}

	/** The first view class that the layout names and that cannot be loaded, or null. */
	private static String missingViewClass(String layout) throws IOException {
		String xml = new String(Files.readAllBytes(Paths.get("src/main/res/layout", layout + ".xml")),
				StandardCharsets.UTF_8);
		Matcher m = VIEW_CLASS.matcher(xml);
		while (m.find()) {
			try {
				Class.forName(m.group(1), false, ResourcesTest.class.getClassLoader());
			} catch (ClassNotFoundException | LinkageError e) {
				return m.group(1);
			}
		}
		return null;
	}
}
