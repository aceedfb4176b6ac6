package com.ixmerel.tools.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixmerel.tools.db.annotation.Id;
import com.ixmerel.tools.db.sqlite.Selector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {

    /** Keyed by an annotated text field, as the reply cache is keyed by its URL. */
    public static class Cached {
        @Id
        String url;
        String result;
    }

    /** Keyed by an int named id. */
    public static class Numbered {
        int id;
        String title;
        boolean flag;
        long count;
        Double ratio;
    }

    /** Keyed by a text id; "desc" is an SQL keyword. */
    public static class Channel {
        String id;
        String desc;
        String title;
    }

    private Context ctx;
    private DbUtils db;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        db = DbUtils.create(ctx);
    }

    @Test
    public void saveOrUpdateReplacesTheRowWithTheSameKey() throws Exception {
        Cached c = new Cached();
        c.url = "http://h/api/x{a=1}";
        c.result = "first";
        db.saveOrUpdate(c);
        c.result = "second";
        db.saveOrUpdate(c);

        assertEquals("second", db.findById(Cached.class, c.url).result);
        assertEquals(1, db.findAll(Cached.class).size());
    }

    @Test
    public void zeroIntKeyGetsTheNextNumberAndFieldsRoundTrip() throws Exception {
        Numbered a = new Numbered();
        a.title = "一";
        a.flag = true;
        a.count = 1L << 40;
        Numbered b = new Numbered();
        b.title = "二";
        b.ratio = 0.5;
        db.saveOrUpdateAll(java.util.Arrays.asList(a, b));

        assertEquals(1, a.id);
        assertEquals(2, b.id);
        List<Numbered> all = db.findAll(Numbered.class);
        assertEquals("一", all.get(0).title);
        assertTrue(all.get(0).flag);
        assertEquals(1L << 40, all.get(0).count);
        assertNull(all.get(0).ratio);
        assertFalse(all.get(1).flag);
        assertEquals(0.5, all.get(1).ratio, 0);
    }

    @Test
    public void updateWritesOnlyTheNamedColumnsAndDeleteRemovesTheRow() throws Exception {
        Channel c = new Channel();
        c.id = "301";
        c.desc = "旧";
        c.title = "户外";
        db.saveOrUpdate(c);
        c.desc = "新";
        c.title = "改过";
        db.update(c, "desc");

        Channel read = db.findById(Channel.class, "301");
        assertEquals("新", read.desc);
        assertEquals("户外", read.title);

        db.delete(c);
        assertNull(db.findById(Channel.class, "301"));
        assertTrue(db.tableIsExist(Channel.class));
    }

    @Test
    public void aTableNeverWrittenReadsAsNullAndSelectorLimitsRows() throws Exception {
        assertFalse(db.tableIsExist(Channel.class));
        assertNull(db.findAll(Channel.class));
        assertNull(db.findById(Channel.class, "1"));

        for (int i = 0; i < 3; i++) {
            Numbered n = new Numbered();
            n.title = "t" + i;
            db.saveOrUpdate(n);
        }
        List<Numbered> two = db.findAll(Selector.from(Numbered.class).limit(2));
        assertEquals(2, two.size());
        assertEquals("t0", two.get(0).title);

        db.deleteAll(Numbered.class);
        assertEquals(0, db.findAll(Numbered.class).size());
    }

    @Test
    public void openingAtANewVersionCallsTheUpgradeListenerOnce() throws Exception {
        DbUtils v1 = DbUtils.create(ctx, "upgrade.db", 1, null);
        v1.saveOrUpdate(new Numbered());
        final int[] seen = new int[3];
        DbUtils.DbUpgradeListener listener = new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils d, int oldVersion, int newVersion) {
                seen[0]++;
                seen[1] = oldVersion;
                seen[2] = newVersion;
                try {
                    d.dropTable(Numbered.class);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        };
        DbUtils v2 = DbUtils.create(ctx, "upgrade.db", 2, listener);
        DbUtils.create(ctx, "upgrade.db", 2, listener);

        assertEquals(1, seen[0]);
        assertEquals(1, seen[1]);
        assertEquals(2, seen[2]);
        assertFalse(v2.tableIsExist(Numbered.class));
    }
}
