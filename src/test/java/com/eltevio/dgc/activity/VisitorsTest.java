/*
 * Checks that a user's page leads to its visitor list and that the list puts the latest visitor
 * first. The test logs in, opens another user's page and waits for its text to arrive from the
 * test server. It then taps the visitors button, builds the screen that the tap started, and reads
 * the rows from that screen's adapter.
 */
package com.eltevio.dgc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.entity.VisitorInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

/** Who visited a user's page, newest first. */
@RunWith(RobolectricTestRunner.class)
public class VisitorsTest {

    @Before
    public void setUp() {
        // Sends the app's requests to the test server before any screen is built.
        TestServer.pointApp();
    }

    @After
    public void tearDown() {
        // Logs out so the next test starts without this login.
        TestUsers.logout();
    }

    @Test
    public void aUsersPageListsWhoVisitedItLatestFirst() {
        // 夜读人 opens 山间清风's page (which 小城故事 visited before) and its visitors
        TestUsers.loginAs(TestUsers.YEDU);
        Intent page = new Intent(RuntimeEnvironment.getApplication(), PersonalMainActivity.class).putExtra("user_id", TestUsers.QINGFENG);
        PersonalMainActivity user = Robolectric.buildActivity(PersonalMainActivity.class, page).setup().get();
        TextView desc = (TextView) user.findViewById(R.id.personal_desc);
        TestServer.waitFor("the page", () -> "爱爬山，爱拍照".equals(desc.getText().toString()));
        user.findViewById(R.id.personal_visitor_btn).performClick();
        VisitorInfoListActivity a = Robolectric.buildActivity(VisitorInfoListActivity.class,
                shadowOf(user).getNextStartedActivity()).setup().get();
        ListAdapter adapter = ((ListView) a.findViewById(R.id.support_list)).getAdapter();
        // the pull list's header and footer are around the rows
        TestServer.waitFor("visitors", () -> adapter.getCount() > 3);
        // Position 0 is the list's header, so the visitor who just came is at 1 and the earlier
        // visitor at 2; a count above 3 means both rows are in.
        assertEquals("夜读人", ((VisitorInfo) adapter.getItem(1)).getName());
        assertEquals("小城故事", ((VisitorInfo) adapter.getItem(2)).getName());
    }
}
