package com.eltevio.dgc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.util.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ShopFragmentTest {

    /** The address of the first link on the page whose href contains flag. */
    private static String link(String page, String flag) throws Exception {
        String html;
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(flag) + "[^\"]*)\"").matcher(html);
        assertTrue(flag + " in " + html, m.find());
        return new URL(new URL(page), m.group(1)).toString();
    }

    @Test
    public void theShopPageFromTheServerOpensLoginAndRegisterAndGoesBackInThePage() throws Exception {
        String base = TestServer.pointApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShopFragment shop = new ShopFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commitNow();
        WebView wv = (WebView) shop.getView().findViewById(R.id.onixoshop);
        ShadowWebView page = shadowOf(wv);
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith(base + "index.php?"));
        assertEquals(UrlUtils.shop_url, page.getLastLoadedUrl());

        page.getWebViewClient().shouldOverrideUrlLoading(wv, link(UrlUtils.shop_url, UrlUtils.loginflag));
        assertEquals("com.eltevio.dgc.activity.LoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        page.getWebViewClient().shouldOverrideUrlLoading(wv, link(UrlUtils.shop_url, UrlUtils.regeditflag));
        assertEquals("com.eltevio.dgc.activity.RegisterActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a goods link loads in the page; back goes back to the shop
        String goods = link(UrlUtils.shop_url, "do=goods");
        page.getWebViewClient().shouldOverrideUrlLoading(wv, goods);
        assertEquals(goods, page.getLastLoadedUrl());
        page.pushEntryToHistory(UrlUtils.shop_url);
        page.pushEntryToHistory(goods);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(UrlUtils.shop_url, wv.getUrl());
        assertFalse(main.isFinishing());
    }
}
