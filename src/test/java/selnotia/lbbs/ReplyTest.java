/*
 * Robolectric tests that reply on a post page: a text reply, a reply with a picture chosen in the
 * photo picker, and a sub-reply added in its own activity, with the author deleting a reply and a
 * sub-reply. Each test signs in, sends through the page's group input, polls replysList until the
 * content appears or disappears, and then checks a freshly opened page to see what the server
 * kept. Native graphics mode lets the picker and the upload work with real bitmap pixels. There is
 * no @Before: the tests use seeded posts only, and @After just signs the user out.
 */
package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.activity.SubReplyActivity;
import com.eltevio.dgc.activity.TestUsers;
import com.eltevio.dgc.widget.PostedWidgetGroup;
import com.ixmerel.tools.activity.AddPhotosActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import selnotia.ixoshop.DevicePictures;
import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

/** Replies and sub-replies. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplyTest {

    /**
     * No posts are added here, so only the stored sign-ins are cleared.
     */
    @After
    public void logOut() {
        PostTestUsers.logOut();
    }


    /**
     * Matches by prefix, because a reply with a picture stores its text followed by a newline and
     * an img tag. It returns false while replysList is still null, so waitFor can poll it before
     * the first load.
     */
    static boolean has(LbbsPostViewActivity a, String content) {
        if (a.replysList == null) return false;
        for (LbbsPostReplyInfo r : a.replysList) {
            if (r.content != null && r.content.startsWith(content)) return true;
        }
        return false;
    }

    /**
     * Puts the text into the input and presses send. The tests that start a reply tap posted_rl
     * first, which shows the group.
     */
    static void send(LbbsPostViewActivity a, String text) {
        a.group.content.setText(text);
        a.group.sendBtn.performClick();
    }

    @Test
    public void repliesWithTextAndWithAPictureShowAndStay() throws Exception {
        // Installs pictures that the picker can list. A blue 640x480 image is added to a folder
        // named Camera.
        DevicePictures media = DevicePictures.install();
        media.add("Camera", "lake.jpg", 640, 480, Color.BLUE);
        TestUsers.loginAs(TestUsers.XIAOCHENG);
        LbbsPostViewActivity a = PostTestUsers.open("502");
        a.findViewById(R.id.posted_rl).performClick();
        assertEquals(View.VISIBLE, a.group.getVisibility());
        send(a, "我也想去");
        TestServer.waitFor("text reply", () -> has(a, "我也想去"));

        a.group.picBtn.performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        AddPhotosActivity picker = Robolectric.buildActivity(AddPhotosActivity.class, pick).setup().get();
        GridView pics = (GridView) picker.findViewById(R.id.add_photos_gv);
        // Checks the item at grid position 1, then confirms with custom_right_btn, so the picker
        // finishes with its result.
        pics.getAdapter().getView(1, null, pics).findViewById(R.id.add_photos_item_chose_iv).performClick();
        picker.findViewById(R.id.custom_right_btn).performClick();
        // The picker's result is passed back by hand, because Robolectric does not route it to the
        // post page.
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("1", a.group.pictrueNum.getText().toString());
        // The reply waits until the picture is uploaded, so that sending it takes the picture
        // along.
        TestServer.waitFor("uploaded", () -> a.group.uploadSend.size() == 1);
        send(a, "湖边拍的");
        // The sent content is the text, a newline, and an img tag for the uploaded picture.
        TestServer.waitFor("picture reply", () -> has(a, "湖边拍的\n[img:"));

        LbbsPostViewActivity again = PostTestUsers.open("502");
        assertTrue(has(again, "我也想去"));
        assertTrue(has(again, "湖边拍的\n[img:"));
    }

    @Test
    public void aSubReplyIsAddedAndItsAuthorDeletesIt() throws Exception {
        TestUsers.loginAs(TestUsers.XIAOCHENG);
        LbbsPostViewActivity a = PostTestUsers.open("501");
        // Tapping a reply's content opens SubReplyActivity for a result. The first reply of post
        // 501 starts with one sub-reply.
        PostTestUsers.row(a, 0).findViewById(R.id.content).performClick();
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        SubReplyActivity sub = Robolectric.buildActivity(SubReplyActivity.class, open).setup().get();
        ListView subs = (ListView) sub.findViewById(R.id.list);
        assertEquals(1, subs.getAdapter().getCount());
        ((TextView) sub.findViewById(R.id.sub_reply_edit)).setText("算我一个");
        sub.findViewById(R.id.sub_reply_send).performClick();
        TestServer.waitFor("sub-reply", () -> subs.getAdapter().getCount() == 2);
        // The sub-reply activity sets result code 90. Passing that code back with a null intent is
        // enough for the page to append the new sub-reply at index 1.
        assertEquals(90, shadowOf(sub).getResultCode());
        shadowOf(a).receiveResult(open, 90, null);
        assertEquals("算我一个", a.replysList.get(0).list.get(1).content);
        assertEquals("算我一个", PostTestUsers.open("501").replysList.get(0).list.get(1).content);

        // only one's own has the delete mark
        View own = subs.getAdapter().getView(1, null, subs);
        // Row 0 belongs to another user, so its delete mark is hidden. The row at index 1 is the
        // signed-in user's own sub-reply.
        assertEquals(View.GONE, subs.getAdapter().getView(0, null, subs).findViewById(R.id.del_text).getVisibility());
        own.findViewById(R.id.del_text).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("deleted", () -> subs.getAdapter().getCount() == 1);
        // A fresh page shows one sub-reply again, so the server removed it.
        assertEquals(1, PostTestUsers.open("501").replysList.get(0).list.size());
    }

    @Test
    public void theAuthorOfAReplyDeletesIt() throws Exception {
        TestUsers.loginAs(TestUsers.YEDU);
        LbbsPostViewActivity a = PostTestUsers.open("503");
        a.findViewById(R.id.posted_rl).performClick();
        send(a, "这条回复稍后删除");
        TestServer.waitFor("reply", () -> has(a, "这条回复稍后删除"));
        // A newly sent reply is last in replysList, and row scrolls the list to it before it is
        // tapped.
        int index = a.replysList.size() - 1;
        PostTestUsers.row(a, index).findViewById(R.id.lbbs_post_img).performClick();
        // The reply's popup offers post_more_del, and the confirmation dialog's positive button
        // carries out the deletion.
        a.replysAdapter.popupWindow.getContentView().findViewById(R.id.post_more_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("deleted", () -> !has(a, "这条回复稍后删除"));
        assertFalse(has(PostTestUsers.open("503"), "这条回复稍后删除"));
    }
}
