/*
 * Opens LbbsPostViewActivity for seeded posts and collects the SuperLinkRL views from its view
 * tree to check how short links are shown. Post 501's link shows a picture sized from the screen
 * width that opens MoreInfoWebViewActivity. Post 507's first link loads a page into a
 * SuperLinkWebView whose tapped links open that screen, and its second link shows its URL as text.
 * Destroying a second page for the same post must leave the first page's web view in
 * SuperLinkRL.wvList and not destroyed. Content appears asynchronously, so every check waits
 * through TestServer.waitFor first.
 */
package com.mirotra.redefine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.activity.MoreInfoWebViewActivity;
import com.eltevio.superlink.SuperLinkWebView;
import com.eltevio.superlink.WScrollWebView;
import com.ixmerel.tools.utils.ScreenUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;
import selnotia.lbbs.LbbsPostViewActivity;

/** Short links in a post's text: the post page shows their previews (LbbsPostViewActivity.showLinK). */
@RunWith(RobolectricTestRunner.class)
public class SuperLinkRLTest {

    /**
     * URL prefix returned by TestServer.pointApp, against which every loaded URL is matched.
     */
    private String base;
    /**
     * Controller of the page built by the latest link call, so a second call replaces it and the
     * closing test destroys only that second page.
     */
    private ActivityController<LbbsPostViewActivity> page;
    /**
     * Activity of the latest link call, whose next started intent the page-link test reads.
     */
    private LbbsPostViewActivity post;

    @Before
    public void setUp() {
        base = TestServer.pointApp();
    }

    /** The seeded post 507's links, once the one at index shows: a page, then one the server does not know. */
    private SuperLinkRL link(int index) {
        Intent intent = new Intent().putExtra("page", "posted_page").putExtra("post_id", "507")
                .putExtra("kind_id", "302").putExtra("uid", "10001");
        page = Robolectric.buildActivity(LbbsPostViewActivity.class, intent).setup();
        post = page.get();
        View root = post.getWindow().getDecorView();
        // A SuperLinkRL can exist before it has content, so the wait needs both links present and
        // the requested one holding a child.
        TestServer.waitFor("the link", () -> {
            List<SuperLinkRL> links = find(root, SuperLinkRL.class, new ArrayList<SuperLinkRL>());
            return links.size() == 2 && links.get(index).getChildCount() > 0;
        });
        // The lambda cannot hand its list out, so the tree is searched once more.
        return find(root, SuperLinkRL.class, new ArrayList<SuperLinkRL>()).get(index);
    }

    /** The views of type cls under v, in order. */
    private static <T extends View> List<T> find(View v, Class<T> cls, List<T> found) {
        // Pre-order, depth-first: a view is added before its descendants, so the list follows
        // layout order. A root with two SuperLinkRL children yields them first, then second.
        if (cls.isInstance(v)) found.add(cls.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), cls, found);
        }
        return found;
    }

    @Test
    public void aPostWithAShortLinkShowsItsPictureWhichOpensItsPage() {
        Intent intent = new Intent().putExtra("page", "posted_page").putExtra("post_id", "501")
                .putExtra("kind_id", "301").putExtra("uid", "10001");
        final LbbsPostViewActivity postPage = Robolectric.buildActivity(LbbsPostViewActivity.class, intent).setup().get();
        final View root = postPage.getWindow().getDecorView();
        // Waits until the single link holds an ImageView whose drawable has been set.
        TestServer.waitFor("the link's picture", () -> {
            List<SuperLinkRL> links = find(root, SuperLinkRL.class, new ArrayList<SuperLinkRL>());
            return links.size() == 1 && links.get(0).getChildCount() > 0
                    && ((ImageView) links.get(0).getChildAt(0)).getDrawable() != null;
        });
        ImageView iv = (ImageView) find(root, SuperLinkRL.class, new ArrayList<SuperLinkRL>()).get(0).getChildAt(0);
        // Expected height is 160/240 of the screen width, truncated to int. A 480 px wide screen
        // gives 320.
        assertEquals((int) (160f / 240 * ScreenUtil.getScreenWidth(postPage)), iv.getLayoutParams().height);

        iv.performClick();
        // Takes the intent started by the click from the activity's shadow.
        Intent open = shadowOf(postPage).getNextStartedActivity();
        assertEquals(MoreInfoWebViewActivity.class.getName(), open.getComponent().getClassName());
        Bundle data = open.getBundleExtra("data");
        assertEquals("周末登山路线", data.getString("title"));
        assertEquals("501", data.getString("post_id"));
        assertEquals("http://cs.example/hike01", data.getString("load_url"));

        // Builds the opened screen from that same intent.
        MoreInfoWebViewActivity page = Robolectric.buildActivity(MoreInfoWebViewActivity.class, open).setup().get();
        SuperLinkWebView wv = (SuperLinkWebView) ((ViewGroup) page.findViewById(R.id.webView_fl)).getChildAt(0);
        // The WebView returned by getView is what Robolectric's ShadowWebView records loads for.
        final ShadowWebView shadow = shadowOf((android.webkit.WebView) wv.getView());
        TestServer.waitFor("the page", () -> shadow.getLastLoadedUrl() != null);
        // Only the prefix up to "?" is fixed, as a query string follows it.
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith(base + "web/hike.html?"));
    }

    @Test
    public void aPageLinkShowsThePageAndALinkTappedInItOpensThePageScreen() {
        SuperLinkRL rl = link(0);
        WScrollWebView frame = (WScrollWebView) rl.getChildAt(0);
        SuperLinkWebView wv = (SuperLinkWebView) ((ViewGroup) frame.findViewById(R.id.cw_rl)).getChildAt(0);
        // The shown web view is kept in the static wvList.
        assertTrue(SuperLinkRL.wvList.contains(wv));
        ShadowWebView shadow = shadowOf((android.webkit.WebView) wv.getView());
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith(base + "web/page.html?"));

        // Calls the page's WebViewClient directly, as a tapped link inside the page would.
        shadow.getWebViewClient().shouldOverrideUrlLoading((android.webkit.WebView) wv.getView(), base + "web/page2.html");
        Intent open = shadowOf(post).getNextStartedActivity();
        assertEquals(MoreInfoWebViewActivity.class.getName(), open.getComponent().getClassName());
        // The opened screen's load_url is the tapped URL with a query string appended.
        assertTrue(open.getBundleExtra("data").getString("load_url").startsWith(base + "web/page2.html?"));
    }

    @Test
    public void aLinkTheServerDoesNotKnowIsShownAsItsText() {
        // The second link's first child is a TextView holding the raw URL.
        assertEquals("http://cs.example/nosuch", ((TextView) link(1).getChildAt(0)).getText().toString());
    }

    @Test
    public void closingASecondPostPageLeavesTheFirstOnesPages() {
        SuperLinkRL rl = link(0);
        // The web view of the first page, kept for the checks after the second page closes.
        SuperLinkWebView wv = (SuperLinkWebView) ((ViewGroup) rl.getChildAt(0).findViewById(R.id.cw_rl)).getChildAt(0);
        // the same post opened again on top, then closed
        link(0);
        // page now refers to the second page, which is taken through pause, stop and destroy.
        page.pause().stop().destroy();
        assertTrue(SuperLinkRL.wvList.contains(wv));
        assertFalse(shadowOf((android.webkit.WebView) wv.getView()).wasDestroyCalled());
    }
}
