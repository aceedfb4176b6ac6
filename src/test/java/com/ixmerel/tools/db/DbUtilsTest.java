/*
 * Checks the database that DBManager.createDb opens for "10002". A limited select of saved
 * NativePindaoInfo rows returns five rows, and the first row saved comes first. A file last
 * written at version 29 loses its PindaoInfo table, but keeps its HistoryInfo rows, the first time
 * DBManager opens it, and not on later opens.
 */
package com.ixmerel.tools.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.eltevio.dgc.entity.HistoryInfo;
import com.eltevio.dgc.entity.NativePindaoInfo;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.util.DBManager;
import com.google.gson.Gson;
import com.ixmerel.tools.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The app's database (DBManager): its upgrade, and the five recommended channels a new user gets. */
@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void atMostFiveRecommendedChannelsAreRead() throws Exception {
        DbUtils db = DBManager.createDb(ctx, "10002");
        for (int i = 1; i <= 6; i++) {
            // Six rows with ids "301" to "306" (i = 3 gives "303") and titles ending in 1 to 6, so
            // the limit of five has a row to cut off.
            db.saveOrUpdate(new Gson().fromJson("{\"id\":\"30" + i + "\",\"title\":\"频道" + i + "\"}", NativePindaoInfo.class));
        }
        List<NativePindaoInfo> five = db.findAll(Selector.from(NativePindaoInfo.class).limit(5));
        assertEquals(5, five.size());
        assertEquals("频道1", five.get(0).getTitle());
    }

    @Test
    public void aDatabaseOfAnOlderVersionLosesItsChannelsOnceWhenOpened() throws Exception {
        // as an older version of the app left it
        DbUtils old = DbUtils.create(ctx, "10002", 29, null);
        PindaoInfo channel = new PindaoInfo();
        channel.setId("301");
        old.saveOrUpdate(channel);
        HistoryInfo read = new HistoryInfo();
        read.setComm_id("501");
        old.saveOrUpdate(read);

        // This open at DBManager's version is where the channel table is dropped, while the
        // history row stays.
        DbUtils db = DBManager.createDb(ctx, "10002");
        assertFalse(db.tableIsExist(PindaoInfo.class));
        assertEquals(1, db.findAll(HistoryInfo.class).size());
        // opened again at the same version, it keeps what it holds
        db.saveOrUpdate(channel);
        // A third open at the same version finds the re-saved channel, so the drop happens only
        // when the stored version differs.
        assertEquals(1, DBManager.createDb(ctx, "10002").findAll(PindaoInfo.class).size());
    }
}
