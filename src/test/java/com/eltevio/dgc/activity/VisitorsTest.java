package com.eltevio.dgc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eltevio.dgc.entity.VisitorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

/** Job J14: who visited a user's page, newest first. */
@RunWith(RobolectricTestRunner.class)
public class VisitorsTest {

    @Before
    public void setUp() {
        TestServer.pointApp();
    }

    @Test
    public void theVisitorsOfAUsersPageAreListed() {
        // as MeFragment starts it for the user 10001 (seed: 小城故事 visited)
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VisitorInfoListActivity.class);
        i.putExtra("to_uid", "10001");
        i.putExtra("from", "from_personal_main_visitor");
        VisitorInfoListActivity a = Robolectric.buildActivity(VisitorInfoListActivity.class, i).setup().get();
        ListView list = (ListView) a.findViewById(R.id.support_list);
        ListAdapter adapter = list.getAdapter();
        TestServer.waitFor("visitors", () -> adapter.getCount() > 2);
        // the pull list's header and footer around the rows
        assertEquals("小城故事", ((VisitorInfo) adapter.getItem(1)).getName());
    }
}
