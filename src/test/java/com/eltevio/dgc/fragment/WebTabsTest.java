/*
 * Robolectric tests of two tabs in the main screen launched through StartApp: the tab at index 3,
 * which holds a SuperLinkFragment, and the tab at index 4, which holds a ShopFragment. choose
 * clicks a tab in main_tabs_ll, lets the main looper run, and returns the fragment at the pager's
 * current item; pressBack sends a full back key through the activity. link fetches a page straight
 * from the test server and picks out an address, so the shop's WebViewClient can be fed the page's
 * real links. logout after each test clears the login the shop test makes.
 */
package com.eltevio.dgc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.activity.TestUsers;
import com.eltevio.dgc.adapter.MainFragmentAdapter;
import com.eltevio.dgc.util.UrlUtils;
import com.eltevio.superlink.SuperLinkWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import selnotia.ixoshop.R;
import selnotia.ixoshop.StartApp;
import selnotia.ixoshop.TestServer;

/** The web page tab and the shop tab, from the server's tab setting, in the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {

    private MainActivity main;

    @Before
    public void start() throws Exception {
        // The launched screen is cast to MainActivity; both tests read its tab bar and pager.
        main = (MainActivity) StartApp.launch().get();
    }

    @After
    public void logout() {
        // Runs after every test so a user logged in by one test does not carry into the next.
        MeFragment.logout();
    }

    private Fragment choose(int tab) {
        ((LinearLayout) main.findViewById(R.id.main_tabs_ll)).getChildAt(tab).performClick();
        // Advances the main looper's clock by 700 ms, running tasks posted by the tab click within
        // that span, before the current item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
        // Assumes the adapter's fragment list is in pager position order.
        return ((MainFragmentAdapter) pager.getAdapter()).getZeroFragmentList().get(pager.getCurrentItem());
    }

    private void pressBack() {
        // Down and up are both sent, as a real key press would, and the looper is then idled so
        // work posted by the back handler has run.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The address of the first link on the page whose href contains flag. */
    private static String link(String page, String flag) throws Exception {
        String html;
        // Read over HTTP directly, not through the web view, so the test sees the server's own
        // HTML.
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Finds an href whose value contains flag literally; Pattern.quote keeps characters such
        // as "." or "?" in flag from acting as regex syntax, and only the first match is used.
        Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(flag) + "[^\"]*)\"").matcher(html);
        assertTrue(flag + " in " + html, m.find());
        return new URL(new URL(page), m.group(1)).toString();
    }

    @Test
    public void theWebTabLoadsItsSuperLinkPageAndBackGoesBackInIt() {
        Fragment tab = choose(3);
        assertTrue(tab instanceof SuperLinkFragment);
        final SuperLinkWebView wv = (SuperLinkWebView) ((ViewGroup) tab.getView().findViewById(R.id.webView_fl)).getChildAt(0);
        final ShadowWebView page = shadowOf((WebView) wv.getView());
        // The page text comes from the server asynchronously, so this waits for it before checking
        // its title.
        TestServer.waitFor("the page", () -> page.getLastLoadDataWithBaseURL() != null);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("<title>话说周刊</title>"));

        // History of the page then a link within it, so back has an earlier page to go to.
        page.pushEntryToHistory(wv.getUrl());
        page.pushEntryToHistory(TestServer.baseUrl() + "web/page2.html");
        pressBack();
        // Back goes to the web view once instead of closing the main screen.
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theShopTabOpensLoginAndRegisterAndGoesBackInThePage() throws Exception {
        // Login comes before choosing the tab because the shop address is built with the user's
        // phone.
        TestUsers.loginAs(TestUsers.XIAOCHENG);
        Fragment tab = choose(4);
        assertTrue(tab instanceof ShopFragment);
        WebView wv = (WebView) tab.getView().findViewById(R.id.onixoshop);
        ShadowWebView page = shadowOf(wv);
        // the shop opens with the logged-in user's phone
        assertEquals(UrlUtils.shop_url + "13800000002", page.getLastLoadedUrl());
        // The shop address lies on the test server, so link() below fetches the shop page from
        // there.
        assertTrue(UrlUtils.shop_url.startsWith(TestServer.baseUrl() + "index.php?"));

        // The login link handed to the client as if the page navigated to it; the client starts
        // LoginActivity instead of loading it.
        page.getWebViewClient().shouldOverrideUrlLoading(wv, link(UrlUtils.shop_url, UrlUtils.loginflag));
        assertEquals("com.eltevio.dgc.activity.LoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        page.getWebViewClient().shouldOverrideUrlLoading(wv, link(UrlUtils.shop_url, UrlUtils.regeditflag));
        assertEquals("com.eltevio.dgc.activity.RegisterActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a goods link loads in the page; back goes back to the shop
        String goods = link(UrlUtils.shop_url, "do=goods");
        // A goods link is not taken over by the client; it loads in the same web view.
        page.getWebViewClient().shouldOverrideUrlLoading(wv, goods);
        assertEquals(goods, page.getLastLoadedUrl());
        page.pushEntryToHistory(UrlUtils.shop_url);
        page.pushEntryToHistory(goods);
        pressBack();
        // After back the web view is on the shop address again and the main screen stays open.
        assertEquals(UrlUtils.shop_url, wv.getUrl());
        assertFalse(main.isFinishing());
    }
}
