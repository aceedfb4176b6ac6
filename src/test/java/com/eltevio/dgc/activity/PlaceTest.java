/*
 * Sets one place for the location client before each test and follows it through the app. The
 * splash screen stores it in shared preferences. A post written afterwards carries its address and
 * coordinates to the test server. The post's page shows the address and opens the map screen with
 * it, and the address chooser returns a chosen entry to the channel form. After each test the
 * location system properties are cleared, the user is logged out and the test's post is removed.
 */
package com.eltevio.dgc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.OCTitleLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;
import selnotia.lbbs.LBbsPostInfo;
import selnotia.lbbs.LbbsPostViewActivity;

/** The device's place goes with what is written; a post's place on the map screen; choosing an address. */
@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

    @Before
    public void setUp() throws Exception {
        TestServer.pointApp();
        // 30.2592 later reads back as latitude and 120.1302 as longitude; 西湖 shows again as an
        // address choice.
        LocationClient.setPlace(30.2592, 120.1302, "浙江省杭州市西湖区龙井路", "龙井路", "西湖");
    }

    @After
    public void tearDown() {
        // Each LocationClient key is a system property, which would otherwise outlive the test.
        for (String key : new String[] {LocationClient.LAT, LocationClient.LNG, LocationClient.ADDR, LocationClient.STREET, LocationClient.POI}) {
            System.clearProperty(key);
        }
        TestUsers.logout();
        // the other tests' feeds hold the seeded posts only
        for (Map<String, Object> post : TestServer.where("posts", "subject", "龙井路边的茶园")) TestServer.remove("posts", (String) post.get("post_id"));
    }

    @Test
    public void aPostWrittenAfterThePlaceWasSetCarriesItAndItsPageOpensTheMap() {
        // the app starts: the splash locates the device while it gets a session
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes only after its start-up work, so the stored place is read after this
        // wait.
        TestServer.waitFor("the start", splash::isFinishing);
        assertEquals("浙江省杭州市西湖区龙井路", SharedPrefUtils.getInstance().getAddress());
        assertEquals("30.2592", SharedPrefUtils.getInstance().getLatitude());

        TestUsers.loginAs(TestUsers.QINGFENG);
        // The channel handed to the writing screen; kind_id 301 is also the one the post page is
        // opened with below.
        LBbsPostInfo channel = new LBbsPostInfo();
        channel.kind_id = "301";
        PostedNewActivity write = Robolectric.buildActivity(PostedNewActivity.class, new Intent()
                .putExtra("page", "section_lbbs").putExtra("lbbs_Info", channel)).setup().get();
        ((EditText) write.findViewById(R.id.posted_subject_et)).setText("龙井路边的茶园");
        ((EditText) write.findViewById(R.id.posted_content_et)).setText("新茶上市");
        ((OCTitleLayout) write.findViewById(R.id.custom_title_layout)).getRightBtn().performClick();
        TestServer.waitFor("sent", write::isFinishing);

        // The post is found by subject, because the server assigns its id.
        Map<String, Object> post = TestServer.where("posts", "subject", "龙井路边的茶园").get(0);
        assertEquals("浙江省杭州市西湖区龙井路", post.get("addr"));
        // Coordinates are stored as strings with the same digits as set, e.g. "120.1302".
        assertEquals("120.1302", post.get("gps_lng"));
        LbbsPostViewActivity page = Robolectric.buildActivity(LbbsPostViewActivity.class, new Intent()
                .putExtra("page", "posted_page").putExtra("post_id", (String) post.get("post_id")).putExtra("kind_id", "301")).setup().get();
        TextView place = (TextView) page.findViewById(R.id.distance);
        // The place text is empty until the post has loaded, so its length is the signal.
        TestServer.waitFor("the post", () -> place.getText().length() > 0);
        assertEquals("浙江省杭州市西湖区龙井路", place.getText().toString());
        View placeRow = page.findViewById(R.id.posts_loc);
        assertEquals(View.VISIBLE, placeRow.getVisibility());

        placeRow.performClick();
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(BaiduMapOverlayActivity.class.getName(), map.getComponent().getClassName());
        BaiduMapOverlayActivity mapPage = Robolectric.buildActivity(BaiduMapOverlayActivity.class, map).setup().get();
        assertEquals("浙江省杭州市西湖区龙井路", ((TextView) mapPage.findViewById(R.id.loc_addr)).getText().toString());
        // The map screen writes longitude first, then latitude.
        assertEquals("经度 120.1302，纬度 30.2592", ((TextView) mapPage.findViewById(R.id.loc_gps)).getText().toString());
    }

    @Test
    public void anAddressChosenGoesBackToTheChannelForm() {
        TestUsers.loginAs(TestUsers.QINGFENG);
        SectionSearchActivity search = Robolectric.buildActivity(SectionSearchActivity.class).setup().get();
        search.findViewById(R.id.section_tab_create_tv).performClick();
        // Idling the main looper lets the create tab's change take effect before its location row
        // is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        search.findViewById(R.id.create_pindao_loc).performClick();
        Intent choose = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(SelectAddressActivity.class.getName(), choose.getComponent().getClassName());

        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, choose).setup().get();
        ListView list = (ListView) select.findViewById(R.id.address_lv);
        // Four choices come from the one place set; index 3 is 西湖.
        TestServer.waitFor("the places", () -> list.getAdapter().getCount() == 4);
        assertEquals("西湖", list.getAdapter().getItem(3));
        // Choosing position 2 finishes the chooser with result code 88 and the place's coordinates
        // as string extras.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(88, shadowOf(select).getResultCode());
        Intent chosen = shadowOf(select).getResultIntent();
        assertEquals("30.2592", chosen.getStringExtra("gps_lat"));

        // Robolectric does not deliver the result, so code 88 and the chosen intent are handed
        // back by hand; the form then shows 龙井路.
        shadowOf(search).receiveResult(choose, 88, chosen);
        assertEquals("龙井路", ((TextView) search.findViewById(R.id.create_loc_text2)).getText().toString());
    }
}
