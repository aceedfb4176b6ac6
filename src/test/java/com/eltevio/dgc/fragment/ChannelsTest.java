/*
 * Tests the channels tab, the find page, a channel's home and the create form against a test
 * server that all tests share. Each test launches the app with StartApp, taps tabs and buttons,
 * and builds the screens those taps started with Robolectric. It then polls with
 * TestServer.waitFor until a screen shows a text or the server's follow list holds a given set of
 * ids. The static helpers lay screens out at a fixed size so that lists bind rows, read shown
 * texts, and read the follow list back from the server. setUp gives each test a fresh event bus;
 * tearDown removes what the tests made on the server and logs out.
 */
package com.eltevio.dgc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.PostedNewActivity;
import com.eltevio.dgc.activity.SectionMainActivity;
import com.eltevio.dgc.activity.SectionSearchActivity;
import com.eltevio.dgc.activity.SelectAddressActivity;
import com.eltevio.dgc.entity.ItemEntity;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.util.DBManager;
import com.eltevio.dgc.util.format.MyFormat;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.LoginDialog;
import com.ixmerel.tools.activity.AddPhotosActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import selnotia.http.HttpPostJson;
import selnotia.ixoshop.R;
import selnotia.ixoshop.StartApp;
import selnotia.ixoshop.TestServer;

/** My channels, finding channels, a channel's home, creating a channel. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    /**
     * The screens of earlier tests stay on the event bus, and a main screen there would send its own
     * follow list on "pin_dao_upload": each test starts with a new bus.
     */
    @Before
    public void setUp() throws Exception {
        // Clears EventBus's default instance by reflection, so the next EventBus.getDefault builds
        // a new bus and screens registered on the old one no longer receive events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // The field is static, so set takes a null target.
        bus.set(null, null);
    }

    /**
     * The preferences' singleton outlives a test: the next one starts logged out. The server is
     * shared: the post, the channels and the pin that the tests made are taken back.
     */
    @After
    public void tearDown() throws Exception {
        // Deletes every post with the subject the first test gives its post.
        for (Map<String, Object> post : TestServer.where("posts", "subject", "今晚去夜爬")) {
            TestServer.remove("posts", String.valueOf(post.get("post_id")));
        }
        // The two channels the create tests make, removed by title.
        for (String name : Arrays.asList("夜跑俱乐部", "无名小站")) {
            for (Map<String, Object> channel : TestServer.where("channels", "title", name)) {
                TestServer.remove("channels", String.valueOf(channel.get("id")));
            }
        }
        Map<String, Object> pinned = TestServer.where("posts", "post_id", "513").get(0);
        // Clears only the lowest bit of post 513's flag, which the pin test sets, and keeps the
        // other bits: a flag of 3 becomes 2, and 2 stays 2.
        pinned.put("flag", ((Number) pinned.get("flag")).longValue() & ~1L);
        // With no user name and no udid, the next test starts logged out.
        SharedPrefUtils.getInstance().putUserName(null);
        SharedPrefUtils.getInstance().putSUDID(null);
        // Resets the bus again so that nothing this test registered reaches the next test.
        setUp();
    }

    /** The list rows (header and footers left out) that show the text. */
    static View row(ListView list, String text) {
        // Looks only at the list's current children, so an unbound row gives null; callers that
        // dereference the result then fail with a NullPointerException.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartApp.shownTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Lays the screen out as a 1080 x 1920 one, so that its lists bind their rows. */
    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Exact specs force the decor to 1080 x 1920 whatever it measured before, and layout then
        // places its children so that list views create rows.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** Whether the screen shows the text, after the main looper ran for a while. */
    static boolean shows(Activity activity, String text) {
        // 50 ms of main-looper time lets posted and delayed work run before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        layout(activity);
        return StartApp.shownTexts(activity.getWindow().getDecorView()).contains(text);
    }

    /** The user's follow list on the server, with its version. */
    static JSONObject serverFollows() throws Exception {
        String url = UrlApi.getUrl(RuntimeEnvironment.getApplication(), R.string.pindao_get_user_list_url);
        // Asks for the follow list of the logged-in user's udid; the JSON also holds the ver that
        // the first test compares.
        return HttpPostJson.getJson(url, "uid", SharedPrefUtils.getInstance().getsUdid(), "ver", -1);
    }

    /** The channel ids of the user's follow list on the server. */
    static List<String> serverList() throws Exception {
        List<String> ids = new ArrayList<String>();
        // The list field is itself JSON text, an object holding a list array, or empty when the
        // user follows nothing.
        String list = serverFollows().getString("list");
        if (list.isEmpty()) return ids;
        JSONArray arr = new JSONObject(list).getJSONArray("list");
        for (int i = 0; i < arr.length(); i++) {
            // Only each entry's id is kept, e.g. ["302","301"].
            ids.add(arr.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    /** Follows the channel shown in the find page's list. */
    static void follow(Activity page, String title) {
        // row returns null when the channel is not shown, and this line then fails.
        View button = row((ListView) page.findViewById(R.id.posts_collection_lv), title).findViewById(R.id.channel_gz_ly);
        button.performClick();
        // After the tap, the button's label must equal the followed-button name from the
        // preferences.
        assertEquals(SharedPrefUtils.getInstance().getAppFocusBtnName(), ((TextView) button.findViewById(R.id.gz_text)).getText().toString());
    }

    /** Waits until the user's follow list on the server holds exactly the channels. */
    static void waitForServerList(String what, List<String> ids) {
        TestServer.waitFor(what, () -> {
            try {
                // Compared as sets, so order and duplicates don't matter.
                return new HashSet<String>(serverList()).equals(new HashSet<String>(ids));
            } catch (Exception e) {
                // Turns the lambda's checked exception into an error, so a failed request fails
                // the test.
                throw new AssertionError(e);
            }
        });
    }

    /** Picks a picture for the new channel's logo (the picker answers as AddPhotosActivity does) and waits for its upload. */
    static void uploadLogo(Activity page) throws Exception {
        page.findViewById(R.id.create_pindao_logo).performClick();
        // The logo tap starts the picker for a result.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(AddPhotosActivity.class.getName(), pick.getComponent().getClassName());
        File logo = File.createTempFile("logo", ".png");
        // createTempFile has already made the file, so without REPLACE_EXISTING Files.copy would
        // throw.
        Files.copy(Paths.get("stubs/data/img/101.png"), logo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The form reads back result code 79 and the path extra.
        shadowOf(page).receiveResult(pick, 79, new Intent().putExtra("chosen_head_photo_data", logo.getPath()));
        ImageView logoView = (ImageView) page.findViewById(R.id.create_pindao_logo);
        // The upload sets the server's image id as a tag on the logo view.
        TestServer.waitFor("the logo's upload", () -> logoView.getTag(R.id.tag_img_id) != null);
    }

    @Test
    public void twoChannelsFollowedOnTheFindPageShowWithTheirNewsAndAnUnfollowStaysAfterARestart() throws Exception {
        // Kept as a controller so the main screen can be paused and resumed around the find page.
        ActivityController<Activity> controller = StartApp.launch();
        Activity main = controller.get();
        ((ViewGroup) main.findViewById(R.id.main_tabs_ll)).getChildAt(1).performClick();
        // a new user follows the recommended channel
        TestServer.waitFor("the recommended channel", () -> shows(main, "本地生活"));

        // Makes a post in channel 301 directly on the server, so that 户外徒步's row later shows one
        // new post and its subject.
        HttpPostJson.getJson(UrlApi.getUrl(main, R.string.new_post_plus_url), "uid", "10002", "kind_id", "301",
                "subject", "今晚去夜爬", "content", "八点在山脚集合");
        main.findViewById(R.id.section_foot_add_tv).performClick();
        // Pauses the main screen while the find page is in front, and resumes it later to bring it
        // back.
        controller.pause();
        ActivityController<SectionSearchActivity> find = Robolectric.buildActivity(SectionSearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SectionSearchActivity page = find.get();
        // The first class and its channels load on their own, and both texts must show.
        TestServer.waitFor("the classes and the first class's channels", () -> shows(page, "兴趣") && shows(page, "户外徒步"));
        follow(page, "户外徒步");
        ListView classes = (ListView) page.findViewById(R.id.channel_class_lv);
        // Picks row 2 of the class list, by position and by id.
        classes.performItemClick(classes.getChildAt(2), 2, 2);
        TestServer.waitFor("the channels of 兴趣", () -> shows(page, "摄影分享"));
        follow(page, "摄影分享");
        find.pause().stop().destroy();
        // After the find page closes, the server's list must hold the recommended 302 and the two
        // followed channels, 301 and 303.
        waitForServerList("the follow list on the server", Arrays.asList("302", "301", "303"));
        controller.resume();
        ListView mine = (ListView) main.findViewById(R.id.section_list_view);
        // Waits until 户外徒步's row shows the count of today's posts and the post made above.
        TestServer.waitFor("the news of 户外徒步", () -> shows(main, "摄影分享")
                && StartApp.shownTexts(row(mine, "户外徒步")).containsAll(Arrays.asList("今日新帖 1", "今晚去夜爬")));

        // unfollow 摄影分享 by a long press
        row(mine, "摄影分享").findViewById(R.id.channel_item_content_rl).performLongClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_list_view);
        // For a followed channel, the unfollow entry is at position 1 of the long-press menu; for
        // the recommended one in the next test, it is at 0.
        assertEquals("取消关注", ((ItemEntity) menu.getAdapter().getItem(1)).getItemName());
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        waitForServerList("the unfollow on the server", Arrays.asList("302", "301"));
        assertFalse(shows(main, "摄影分享"));
        String udid = SharedPrefUtils.getInstance().getsUdid();
        SharedPreferences kept = main.getSharedPreferences(udid, Context.MODE_PRIVATE);
        // The app has finished syncing once it keeps no temp list and its stored version equals
        // the server's.
        TestServer.waitFor("the app to keep the server's version", () -> {
            try {
                return kept.getString("temp", null) == null && kept.getInt("ver", 0) == serverFollows().getInt("ver");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // restarted with the local list lost, the app gets the list back from the server
        controller.pause().stop().destroy();
        // Deleting the local channels and resetting ver to 0 leaves the restarted app nothing of
        // its own to use, so it has to load the list from the server.
        DBManager.createDb(main, udid).deleteAll(PindaoInfo.class);
        kept.edit().putInt("ver", 0).commit();
        Activity again = StartApp.launch().get();
        ((ViewGroup) again.findViewById(R.id.main_tabs_ll)).getChildAt(1).performClick();
        // The server's list still has 301 and 302, and 303 stays unfollowed.
        TestServer.waitFor("the list from the server", () -> shows(again, "户外徒步") && shows(again, "本地生活"));
        assertFalse(shows(again, "摄影分享"));
    }

    @Test
    public void theRecommendedChannelsShowUnderMyChannelsAfterTheTabsWereRebuilt() throws Exception {
        Activity main = StartApp.launch().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs_ll);
        tabs.getChildAt(1).performClick();
        TestServer.waitFor("the recommended channel", () -> shows(main, "本地生活"));
        // choosing another tab for the first time builds the pages again
        tabs.getChildAt(5).performClick();
        // Lets the rebuilt pages settle before the channels tab is chosen again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tabs.getChildAt(1).performClick();
        // the pager's scroll back moves on as the screen is drawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Drawing the decor into a bitmap lets the pager's scroll advance.
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        ListView mine = (ListView) main.findViewById(R.id.section_list_view);
        TestServer.waitFor("my channels again", () -> shows(main, "本地生活"));
        row(mine, "本地生活").findViewById(R.id.channel_item_content_rl).performLongClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_list_view);
        // For this recommended channel, the unfollow entry comes first.
        assertEquals("取消关注", ((ItemEntity) menu.getAdapter().getItem(0)).getItemName());
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        // After the unfollow the channel still shows, now under the recommended heading.
        TestServer.waitFor("本地生活 among the recommended", () -> shows(main, main.getString(R.string.oc_channel_recommend))
                && shows(main, "本地生活"));
    }

    @Test
    public void theFollowedChannelsAreSearchedByNameAndOneIsUnfollowedThere() throws Exception {
        StartApp.launch();
        // The find page, built with no intent.
        SectionSearchActivity page = Robolectric.buildActivity(SectionSearchActivity.class).setup().get();
        TestServer.waitFor("the first class's channels", () -> shows(page, "户外徒步"));
        follow(page, "户外徒步");
        page.findViewById(R.id.custom_title_layout).performClick();
        // Tapping the title bar opens a second SectionSearchActivity, which acts as the search
        // screen.
        Intent searchIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(SectionSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        SectionSearchActivity search = Robolectric.buildActivity(SectionSearchActivity.class, searchIntent).setup().get();
        ListView found = (ListView) search.findViewById(R.id.section_search_lv);
        // Two followed channels: the recommended one and the one just followed.
        assertEquals(2, found.getAdapter().getCount());
        ((EditText) search.findViewById(R.id.section_search_et)).setText("户外");
        // Typing filters the adapter at once, leaving only the channel whose name holds 户外.
        assertEquals(1, found.getAdapter().getCount());
        assertTrue(shows(search, "户外徒步"));
        // an unfollow here is sent at once
        View button = row(found, "户外徒步").findViewById(R.id.channel_gz_ly);
        button.performClick();
        // The button flips to the unfollowed label.
        assertEquals(SharedPrefUtils.getInstance().getAppUnFocusBtnName(), ((TextView) button.findViewById(R.id.gz_text)).getText().toString());
        // Only the recommended 302 is left on the server.
        waitForServerList("the list sent", Arrays.asList("302"));
    }

    @Test
    public void aChannelOpenedFromMyChannelsShowsItsInfoAndPostsAndTakesAPost() throws Exception {
        Activity main = StartApp.launch().get();
        ((ViewGroup) main.findViewById(R.id.main_tabs_ll)).getChildAt(1).performClick();
        TestServer.waitFor("the recommended channel", () -> shows(main, "本地生活"));
        ListView mine = (ListView) main.findViewById(R.id.section_list_view);
        row(mine, "本地生活").findViewById(R.id.channel_item_content_rl).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The channel row opens the channel's home with its id as kind_id.
        assertEquals("302", open.getStringExtra("kind_id"));
        SectionMainActivity home = Robolectric.buildActivity(SectionMainActivity.class, open).setup().get();
        TestServer.waitFor("the channel's posts", () -> shows(home, "哪家早餐好吃？"));
        assertTrue(shows(home, "吃喝玩乐都在这里"));
        // A logged-out user is not a manager of the channel.
        assertFalse(home.isManager());

        // logged out, writing asks to log in first; logged in, it opens the posting screen on this channel
        home.findViewById(R.id.custom_right_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // Setting a user name is enough for this screen to treat the user as logged in.
        SharedPrefUtils.getInstance().putUserName("山间清风");
        home.findViewById(R.id.custom_right_btn).performClick();
        Intent write = shadowOf(home).getNextStartedActivity();
        assertEquals(PostedNewActivity.class.getName(), write.getComponent().getClassName());
        // The posting screen is told where it was opened from and gets the channel as a PindaoInfo
        // extra.
        assertEquals("section_main", write.getStringExtra("page"));
        assertEquals("302", ((PindaoInfo) write.getSerializableExtra("pindao_info")).getId());
    }

    @Test
    public void aChannelIsCreatedWithALogoAndAPlaceThenFoundAmongTheNewestAndFollowed() throws Exception {
        ActivityController<Activity> controller = StartApp.launch();
        Activity main = controller.get();
        SharedPrefUtils.getInstance().putUserName("山间清风");
        ((ViewGroup) main.findViewById(R.id.main_tabs_ll)).getChildAt(1).performClick();
        TestServer.waitFor("the channels tab", () -> shows(main, "本地生活"));
        // section_foot_add_tv opens the find page, whose create tab holds the form.
        main.findViewById(R.id.section_foot_add_tv).performClick();
        controller.pause();
        ActivityController<SectionSearchActivity> find = Robolectric.buildActivity(SectionSearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SectionSearchActivity page = find.get();
        page.findViewById(R.id.section_tab_create_tv).performClick();
        // Lets the tab switch run before the form's views are used.
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.create_btn).performClick();
        // An empty form is refused for its name first, before any request is sent.
        assertEquals(page.getString(R.string.oc_create_channel_check_name), ShadowToast.getTextOfLatestToast());

        uploadLogo(page);

        // the place comes back from the place picker
        page.findViewById(R.id.create_pindao_loc).performClick();
        Intent place = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("channel", place.getStringExtra("activity"));
        // The form reads back result code 88 with the address and coordinate extras.
        shadowOf(page).receiveResult(place, 88, new Intent().putExtra("address", "上海市黄浦区人民大道")
                .putExtra("gps_lat", "31.2304").putExtra("gps_lng", "121.4737"));
        assertTrue(shows(page, "上海市黄浦区人民大道"));

        ((EditText) page.findViewById(R.id.create_pindao_name)).setText("夜跑俱乐部");
        ((EditText) page.findViewById(R.id.create_pindao_jj)).setText("每周三晚上一起沿江夜跑十公里");
        page.findViewById(R.id.create_btn).performClick();
        TestServer.waitFor("the channel made", () -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once the channel is made, the name field is emptied.
        assertEquals("", ((EditText) page.findViewById(R.id.create_pindao_name)).getText().toString());

        // the newest channels begin with it; follow it
        page.findViewById(R.id.section_tab_new_tv).performClick();
        TestServer.waitFor("the new channel", () -> shows(page, "夜跑俱乐部"));
        ListView channels = (ListView) page.findViewById(R.id.posts_collection_lv);
        // The new channel is at adapter position 1 of the newest list.
        assertEquals("夜跑俱乐部", ((PindaoInfo) channels.getAdapter().getItem(1)).getTitle());
        row(channels, "夜跑俱乐部").findViewById(R.id.channel_gz_ly).performClick();
        find.pause().stop().destroy();
        controller.resume();
        // The channel followed on the find page shows in my channels once the main screen resumes.
        assertTrue(shows(main, "夜跑俱乐部"));
    }

    @Test
    public void aChannelMadeWithNoPlaceShowsNoAddressAndAnUnknownDistance() throws Exception {
        StartApp.launch();
        SharedPrefUtils.getInstance().putUserName("山间清风");
        SectionSearchActivity page = Robolectric.buildActivity(SectionSearchActivity.class).setup().get();
        page.findViewById(R.id.section_tab_create_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        uploadLogo(page);
        page.findViewById(R.id.create_pindao_loc).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        // Here the place picker itself runs, and its result is handed back to the form as the
        // picker left it.
        SelectAddressActivity places = Robolectric.buildActivity(SelectAddressActivity.class, pick).setup().get();
        TestServer.waitFor("the device's place", () -> shows(places, "人民广场"));
        ListView choices = (ListView) places.findViewById(R.id.address_lv);
        // Picks the first row of the picker.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        shadowOf(page).receiveResult(pick, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        // After the choice, the form does not show the no-show address text.
        assertFalse(shows(page, places.getString(R.string.oc_select_address_no_show)));

        ((EditText) page.findViewById(R.id.create_pindao_name)).setText("无名小站");
        ((EditText) page.findViewById(R.id.create_pindao_jj)).setText("不说在哪里，只聊想聊的事");
        page.findViewById(R.id.create_btn).performClick();
        TestServer.waitFor("the channel made", () -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
        // among the newest channels on the server it has no place: its row shows 未知
        JSONArray newest = HttpPostJson.getJson(UrlApi.getUrl(page, R.string.bbs_kinds_new2_url), "begin", 0, "plen", 5,
                "gps_lat", "31.2304", "gps_lng", "121.4737").getJSONArray("list");
        for (int i = 0; i < newest.length(); i++) {
            if ("无名小站".equals(newest.getJSONObject(i).getString("title"))) {
                assertEquals("", newest.getJSONObject(i).getString("addr"));
                // The server gives an empty address and a distance that MyFormat renders as 未知.
                assertEquals("未知", MyFormat.getFriendlyDistance(newest.getJSONObject(i).getInt("distance")));
                return;
            }
        }
        // Reached only when the new channel is not among the first five.
        throw new AssertionError("无名小站 not among " + newest);
    }

    @Test
    public void theOwnerOfAChannelPinsAPostThatThenHeadsItsHome() throws Exception {
        Activity main = StartApp.launch().get();
        // Logs in as udid 10002, which the test expects to manage channel 302.
        SharedPrefUtils.getInstance().putSUDID("10002");
        SharedPrefUtils.getInstance().putUserName("小城故事");
        // opened from a post, with the channel's id and name only
        Intent open = new Intent(main, SectionMainActivity.class).putExtra("from", "lbbs_post_view_activity")
                .putExtra("kind_id", "302").putExtra("kind_name", "本地生活");
        // Opened with only the channel's id and name, the home must load everything else itself.
        SectionMainActivity home = Robolectric.buildActivity(SectionMainActivity.class, open).setup().get();
        // Manager rights come from the server, so the test waits for them together with the posts.
        TestServer.waitFor("the posts and the manager's rights", () -> shows(home, "哪家早餐好吃？") && home.isManager());
        assertTrue(shows(home, "吃喝玩乐都在这里"));
        ListView posts = (ListView) home.findViewById(R.id.posts_collection_lv);
        row(posts, "哪家早餐好吃？").performLongClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_list_view);
        // The manager's long-press menu has five entries, with pinning first.
        assertEquals(5, menu.getAdapter().getCount());
        assertEquals(home.getString(R.string.oc_posts_details_more_top), ((ItemEntity) menu.getAdapter().getItem(0)).getItemName());
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        ListView tags = (ListView) home.findViewById(R.id.section_main_tag_lv);
        // The pinned post shows in the tag list as its only entry, under the 置顶 tag.
        TestServer.waitFor("the pinned post among the tags", () -> shows(home, "置顶") && tags.getAdapter().getCount() == 1);
        assertEquals("哪家早餐好吃？", ((PostsSimpleInfo) tags.getAdapter().getItem(0)).getSubject());
    }

    @Test
    public void aChannelIsRefusedWithAShortSummaryWithoutALogoOrWithATakenName() throws Exception {
        StartApp.launch();
        SharedPrefUtils.getInstance().putUserName("山间清风");
        SectionSearchActivity page = Robolectric.buildActivity(SectionSearchActivity.class).setup().get();
        page.findViewById(R.id.section_tab_create_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) page.findViewById(R.id.create_pindao_name)).setText("户外徒步");
        ((EditText) page.findViewById(R.id.create_pindao_jj)).setText("太短了");
        // The checks run in order: the summary is checked before the logo, and the name is checked
        // only by the server.
        page.findViewById(R.id.create_btn).performClick();
        assertEquals(page.getString(R.string.oc_create_channel_check_summary), ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.create_pindao_jj)).setText("一起去走走山路，看看风景");
        page.findViewById(R.id.create_btn).performClick();
        // A long enough summary moves the refusal on to the missing logo.
        assertEquals(page.getString(R.string.oc_create_channel_check_icon), ShadowToast.getTextOfLatestToast());
        uploadLogo(page);
        page.findViewById(R.id.create_btn).performClick();
        // With the logo and summary in place, the server refuses the taken name.
        TestServer.waitFor("the server's refusal", () -> "频道名称已存在".equals(ShadowToast.getTextOfLatestToast()));
        // the form stays as it was
        assertEquals("户外徒步", ((EditText) page.findViewById(R.id.create_pindao_name)).getText().toString());
    }
}
