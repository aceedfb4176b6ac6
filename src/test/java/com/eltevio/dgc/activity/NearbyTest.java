/*
 * Drives the chat screen's nearby tab against the test server. Each test logs in and stores a
 * place in shared preferences, then waits for the nearby fragment and its rows. It reads each
 * row's name and distance, then taps the first row and checks which user page starts. The login
 * and the stored place are cleared after each test, because they would otherwise carry into later
 * tests.
 */
package com.eltevio.dgc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.fragment.chat.NearUsersFragment;
import com.eltevio.dgc.util.sp.SharedPrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

/** The users near the stored place, nearest first, each opening their page. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	@Before
	public void setUp() {
		TestServer.pointApp();
	}

	@After
	public void tearDown() {
		TestUsers.logout();
		// Longitude, latitude and address are each reset to null, so the next test starts with no
		// stored place.
		SharedPrefUtils.getInstance().putLongitude(null);
		SharedPrefUtils.getInstance().putLatitude(null);
		SharedPrefUtils.getInstance().putAddress(null);
	}

	@Test
	public void theNearbyTabListsTheUsersNearTheStoredPlace() {
		TestUsers.loginAs(TestUsers.XIAOCHENG);
		// where the location service left the device: beside the seeded places in Guangzhou
		SharedPrefUtils.getInstance().putLongitude("113.2700");
		SharedPrefUtils.getInstance().putLatitude("23.1300");
		SharedPrefUtils.getInstance().putAddress("广州市越秀区");
		ChatActivity chats = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("to_uid", TestUsers.XIAOCHENG)).setup().get();
		((ViewPager) chats.findViewById(R.id.viewpager)).setCurrentItem(2);
		TestServer.waitFor("nearby tab", () -> nearby(chats) != null);
		final ListView list = nearby(chats).getListView();
		TestServer.waitFor("nearby users", () -> TestUsers.rows(list) > 0);

		List<String> names = new ArrayList<String>();
		for (int i = 0; i < TestUsers.rows(list); i++) {
			// Rows are built straight from the adapter, offset by the header count, so i = 0 gives
			// the first user row rather than a header.
			View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
			names.add(((TextView) row.findViewById(R.id.name_item)).getText().toString());
			if (names.get(i).equals("山间清风")) {
				assertEquals("600m", ((TextView) row.findViewById(R.id.friend_distance)).getText().toString());
			}
		}
		// 夜读人 is in Beijing, and the user is not near themself
		assertEquals("[山间清风]", names.toString());

		// The position equals the header count, which is the first user row; with the single
		// expected row, that row is 山间清风, whose id must be the started page's user_id.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent page = shadowOf(chats).getNextStartedActivity();
		assertEquals(PersonalMainActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(TestUsers.QINGFENG, page.getStringExtra("user_id"));
	}

	/**
	 * Returns the first NearUsersFragment the manager holds, or null before it is attached; the
	 * wait in the test polls for the non-null case.
	 */
	private static NearUsersFragment nearby(ChatActivity chats) {
		for (Fragment f : chats.getSupportFragmentManager().getFragments()) {
			if (f instanceof NearUsersFragment) return (NearUsersFragment) f;
		}
		return null;
	}
}
