/*
 * Robolectric tests of the helpers that format times, post flags and distances and that check
 * phone numbers and reply text. They run without a server or activity, but they need the app's
 * drawable ids and the Android runtime. Each case feeds a boundary value and expects one exact
 * string or boolean.
 */
package selnotia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltevio.dgc.util.PostsFlagUtil;
import com.eltevio.dgc.util.format.PhoneUserFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import selnotia.ixoshop.R;
import selnotia.lbbs.LbbsFormat;

/** The rules that list rows, the post page and the register form print and check with. */
@RunWith(RobolectricTestRunner.class)
public class ListTextRulesTest {

    @Test
    public void friendlyTimeSteps() {
        long now = System.currentTimeMillis();
        // Anything from 30 seconds ago up to an hour in the future prints the same just-now text.
        assertEquals("刚刚", TimeTool.getFriedlyTimeStr(now - 30_000));
        assertEquals("刚刚", TimeTool.getFriedlyTimeStr(now + 3_600_000));
        // Five minutes and ten seconds ago prints 5 minutes, so partial minutes are dropped.
        // 7,500,000 ms is 125 minutes, which prints 2 hours.
        assertEquals("5分钟前", TimeTool.getFriedlyTimeStr(now - 5 * 60_000 - 10_000));
        assertEquals("2小时前", TimeTool.getFriedlyTimeStr(now - 7_500_000));
        Calendar c = Calendar.getInstance();
        c.set(2020, Calendar.MARCH, 7, 9, 5);
        // An older date prints as year-month-day. The seconds and milliseconds left over from now
        // do not change the date.
        assertEquals("2020-03-07", TimeTool.getFriedlyTimeStr(c.getTimeInMillis()));
    }

    @Test
    public void simpleTimeShowsTheDateOfTheSameDayNumberInAnotherYear() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        String year = String.valueOf(c.get(Calendar.YEAR));
        long time = c.getTimeInMillis();
        assertTrue(TimeTool.getSimpleTimeStr(time).startsWith(year));
        assertTrue(TimeTool.getSimpleTimeStr2(time).startsWith(year));
        assertTrue(com.eltevio.dgc.util.TimeTool.getSimpleTimeStr(time).startsWith(year));
        assertTrue(com.eltevio.dgc.util.TimeTool.getSimpleTimeStr2(time).startsWith(year));
    }

    @Test
    public void postFlagIconTakesTheLastMatchingFlag() {
        assertEquals(0, PostsFlagUtil.getPostFlagIco(0));
        // With both TJ and GOOD set, the icon is the one for GOOD, not for TJ, which was set
        // first.
        assertEquals(R.drawable.hot_item_tag1, PostsFlagUtil.getPostFlagIco(PostsFlagUtil.TJ_FLAG));
        assertEquals(R.drawable.hot_item_tag2,
                PostsFlagUtil.getPostFlagIco(PostsFlagUtil.TJ_FLAG | PostsFlagUtil.GOOD_FLAG));
        assertEquals(R.drawable.hot_item_tag4,
                PostsFlagUtil.getPostFlagIco(PostsFlagUtil.ACT_FLAG | PostsFlagUtil.NETPD_TJ_FLAG));
        // The label text writes one colored font tag for each set flag, with TJ before GOOD.
        assertEquals("<font color=red>[置顶]</font><font color=#FA0799>[精华]</font>",
                PostsFlagUtil.getPostFlagStrAll(PostsFlagUtil.TJ_FLAG | PostsFlagUtil.GOOD_FLAG));
    }

    @Test
    public void distanceSteps() {
        assertEquals("<100m", MyFormat.getFriendlyDistance(99));
        // Distances are shown as follows: 150 m as 200m, 1203 m as 1.2km with one decimal place,
        // 12000 m as 12km with none, and 10,000,000 m as the unknown text.
        assertEquals("200m", MyFormat.getFriendlyDistance(150));
        assertEquals("1.2km", MyFormat.getFriendlyDistance(1203));
        assertEquals("12km", MyFormat.getFriendlyDistance(12000));
        assertEquals("未知", MyFormat.getFriendlyDistance(10000000));
    }

    @Test
    public void phoneAndReplyChecks() {
        assertTrue(PhoneUserFormat.checkPhoneNum("13812345678"));
        // A number starting with 12 is rejected, as are ten digits and the empty string. A valid
        // 11-digit number splits into groups of 3, 4 and 4 after +86.
        assertFalse(PhoneUserFormat.checkPhoneNum("12812345678"));
        assertFalse(PhoneUserFormat.checkPhoneNum("1381234567"));
        assertFalse(PhoneUserFormat.checkPhoneNum(""));
        assertEquals("+86 138 1234 5678", PhoneUserFormat.splitPhoneNum("13812345678"));
        // One character is too short for a reply, two characters pass, and null fails instead of
        // throwing.
        assertFalse(LbbsFormat.checkContent("好"));
        assertTrue(LbbsFormat.checkContent("好的"));
        assertFalse(LbbsFormat.checkContent(null));
    }
}
