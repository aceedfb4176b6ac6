/*
 * Robolectric tests that open MoreInfoWebViewActivity on a link, wait until its SuperLinkWebView
 * has been given the page HTML from the test server, and then drive the title bar: each item of
 * the "more" popup menu, the refresh button and the back key. open builds and resumes the
 * activity, webView digs the SuperLinkWebView out of its container, and page reaches the
 * Robolectric ShadowWebView behind it so tests can read what was loaded, count reloads and push
 * history entries. setUp points the app at the test server before each test and keeps its address
 * for URL checks.
 */
package com.eltevio.dgc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.eltevio.dgc.activity.MoreInfoWebViewActivity;
import com.eltevio.dgc.entity.ItemEntity;
import com.eltevio.superlink.SuperLinkWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import cn.sharesdk.onekeyshare.OnekeyShare;
import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SuperLinkFragmentTest {

    /**
     * Address returned by TestServer.pointApp; a loaded page's base URL is expected to start with
     * it followed by "web/page.html?".
     */
    private String base;

    @Before
    public void setUp() {
        base = TestServer.pointApp();
    }

    /**
     * The link goes into a Bundle under "load_url", and that bundle into the intent extra "data";
     * setup() takes the activity through create, start and resume, so its views exist when this
     * returns.
     */
    private ActivityController<MoreInfoWebViewActivity> open(String link) {
        Bundle data = new Bundle();
        data.putString("load_url", link);
        Intent intent = new Intent().putExtra("data", data);
        return Robolectric.buildActivity(MoreInfoWebViewActivity.class, intent).setup();
    }

    private static SuperLinkWebView webView(MoreInfoWebViewActivity activity) {
        // Assumes the web view is the first child of the webView_fl container; anything added
        // before it makes this cast fail.
        return (SuperLinkWebView) ((ViewGroup) activity.findViewById(R.id.webView_fl)).getChildAt(0);
    }

    private static ShadowWebView page(SuperLinkWebView wv) {
        // getView gives the underlying android WebView, whose shadow records loadDataWithBaseURL
        // calls, reloads, go-backs and history.
        return shadowOf((android.webkit.WebView) wv.getView());
    }

    /** Opens the title's menu and picks the item named by the string res. */
    private static void pick(MoreInfoWebViewActivity activity, int res) {
        // The popup is taken as the latest one Robolectric has seen, so it must be read right
        // after the click that opens it.
        activity.findViewById(R.id.hyper_link_title_more).performClick();
        PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView lv = (ListView) pop.getContentView().findViewById(R.id.pop_list_view);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Items are matched by their shown name against the string resource, not by position,
            // so reordering the menu does not break this; with no match the loop ends and the
            // AssertionError below fails the test.
            if (((ItemEntity) lv.getAdapter().getItem(i)).getItemName().equals(activity.getString(res))) {
                // A fresh row from the adapter serves as the clicked view; position and id are
                // both i.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + activity.getString(res));
    }

    @Test
    public void aSuperLinkLoadsItsPageFromTheServerAndEachMenuItemActs() {
        MoreInfoWebViewActivity activity = open("http://cs.example/web01").get();
        final SuperLinkWebView wv = webView(activity);
        // The HTML arrives from the server off the main thread, so this polls until the page has
        // been loaded as data with a base URL.
        TestServer.waitFor("the page", () -> page(wv).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL loaded = page(wv).getLastLoadDataWithBaseURL();
        // The page is loaded as data with a base URL rather than through loadUrl; the message
        // shows the actual base URL on failure.
        assertTrue(loaded.baseUrl, loaded.baseUrl.startsWith(base + "web/page.html?"));
        assertTrue(loaded.data.contains("<title>话说周刊</title>"));
        // Every menu action below is expected to use this same address.
        String url = wv.getUrl();

        pick(activity, R.string.oc_me_share);
        assertEquals(url, OnekeyShare.getLastShared().get("url"));

        pick(activity, R.string.oc_title_copy_url);
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, cm.getPrimaryClip().getItemAt(0).getText().toString());

        pick(activity, R.string.oc_title_open_url);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());

        // Besides the URL, the screenshot share must name an image file that exists and is not
        // empty.
        pick(activity, R.string.oc_title_screen_shot_share);
        assertEquals(url, OnekeyShare.getLastShared().get("url"));
        assertTrue(new File((String) OnekeyShare.getLastShared().get("imagePath")).length() > 0);

        // Reporting an ad only shows a toast with the oc_is_report text.
        pick(activity, R.string.oc_title_ad_report);
        assertEquals(activity.getString(R.string.oc_is_report), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.hyper_link_title_refresh).performClick();
        // Exactly one reload: the refresh button, and none of the menu items before it.
        assertEquals(1, page(wv).getReloadInvocations());
    }

    @Test
    public void theShareItemShowsThePlatformGrid() {
        MoreInfoWebViewActivity activity = open("http://cs.example/web01").get();
        final SuperLinkWebView wv = webView(activity);
        TestServer.waitFor("the page", () -> page(wv).getLastLoadDataWithBaseURL() != null);

        pick(activity, R.string.oc_me_share);
        // A share that is not silent is one that shows the grid of platforms to pick from.
        assertEquals(Boolean.FALSE, OnekeyShare.getLastShared().get("silent"));
    }

    @Test
    public void backGoesBackInThePageThenClosesTheScreen() {
        MoreInfoWebViewActivity activity = open("http://cs.example/web01").get();
        final SuperLinkWebView wv = webView(activity);
        TestServer.waitFor("the page", () -> page(wv).getLastLoadDataWithBaseURL() != null);
        String first = wv.getUrl();
        // the engine's history: the page, then a link tapped in it
        page(wv).pushEntryToHistory(first);
        // Two entries give the first back press an earlier page to return to.
        page(wv).pushEntryToHistory(base + "web/page2.html");

        // The first back steps back in the page and leaves the screen open; the second, with no
        // earlier entry left, finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(first, wv.getUrl());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
