/*
 * Tests the window.oc bridge of the app's web screen. Before each test the screen loads the test
 * server's page, and the bridge object is taken from the shadow WebView and called directly from
 * Java. Each test checks what the bridge did in the app (a share, a started pay screen, a picker
 * and an upload). It also checks the javascript: URL the bridge loaded to tell the page the
 * outcome.
 */
package com.eltevio.dgc.entity.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.MoreInfoWebViewActivity;
import com.eltevio.superlink.SuperLinkWebView;
import com.ixmerel.tools.activity.AddPhotosActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.sharesdk.onekeyshare.OnekeyShare;
import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

/** The page's calls through window.oc, from the super link page that the server gives. */
@RunWith(RobolectricTestRunner.class)
public class SuperLinkJSTest {

    /**
     * Rebuilt before every test by openThePage, so no test reuses another test's page.
     */
    private MoreInfoWebViewActivity activity;
    private SuperLinkWebView wv;
    /**
     * Records the URLs the WebView loads, including the bridge's javascript: answers.
     */
    private ShadowWebView page;
    private SuperLinkJS oc;

    @Before
    public void openThePage() {
        TestServer.pointApp();
        Bundle data = new Bundle();
        data.putString("load_url", "http://cs.example/web01");
        activity = Robolectric.buildActivity(MoreInfoWebViewActivity.class, new Intent().putExtra("data", data)).setup().get();
        // The SuperLinkWebView is the first child of the web frame; its getView() is the platform
        // WebView that Robolectric shadows.
        wv = (SuperLinkWebView) ((ViewGroup) activity.findViewById(R.id.webView_fl)).getChildAt(0);
        page = shadowOf((android.webkit.WebView) wv.getView());
        // The page's HTML is loaded with a base URL, so this waits for the server's page to
        // arrive.
        TestServer.waitFor("the page", () -> page.getLastLoadDataWithBaseURL() != null);
        oc = (SuperLinkJS) page.getJavascriptInterface(SuperLinkJS.JS_NAME);
    }

    @Test
    public void thePageSharesAndIsToldTheOutcome() {
        // Presets the next share to end as canceled, so the bridge answers with oc_cancel.
        OnekeyShare.answerNext(OnekeyShare.CANCEL, null);
        oc.share("{\"title\":\"话说周刊\",\"url\":\"http://127.0.0.1/web/page.html\",\"content\":\"本周精选\"}");
        TestServer.waitFor("the answer", () -> String.valueOf(page.getLastLoadedUrl()).startsWith("javascript:"));
        // The share carries the JSON's url, and its content as the shared text.
        assertEquals("http://127.0.0.1/web/page.html", OnekeyShare.getLastShared().get("url"));
        assertEquals("本周精选", OnekeyShare.getLastShared().get("text"));
        assertEquals("javascript:oc_cancel(\"share\",{\"msg\":\"分享已取消\"},true)", page.getLastLoadedUrl());
    }

    @Test
    public void thePagePaysInThePaymentScreenAndIsToldWhenItReturns() {
        oc.pay("{\"app_kind\":\"ixoshop\",\"uid\":\"10001\",\"title\":\"订阅话说周刊\",\"money\":\"6.00\",\"integral\":\"600\"}");
        // The bridge starts the pay screen for a result from the web screen.
        TestServer.waitFor("the payment screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.eltevio.dgc.activity.wallet.RMBPayActivity", pay.getComponent().getClassName());
        // The order JSON reaches the pay screen as a PointsPayApi extra keyed by the bridge's
        // class name.
        PointsPayApi api = (PointsPayApi) pay.getSerializableExtra(SuperLinkJS.class.getName());
        assertEquals("10001", api.getUid());
        assertEquals("6.00", api.getMoney());

        // An OK result with an empty intent is enough for the page to be told that the payment
        // succeeded.
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, new Intent());
        TestServer.waitFor("the answer", () -> String.valueOf(page.getLastLoadedUrl()).startsWith("javascript:"));
        assertEquals("javascript:oc_success(\"pay\",{\"msg\":\"支付成功\"},true)", page.getLastLoadedUrl());
    }

    @Test
    public void thePageUploadsAPictureThatTheUserPicksAndGetsItsServerId() throws Exception {
        oc.uploadImage("{\"isShowProgressTips\":1}");
        TestServer.waitFor("the picker", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddPhotosActivity.class.getName(), pick.getComponent().getClassName());
        File picture = new File(activity.getCacheDir(), "picked.png");
        // Copies a test picture into the app's cache to serve as the picked file.
        Files.copy(Paths.get("stubs/data/img/106.png"), picture.toPath());

        // The web screen reads the picker's result code and the path extra.
        shadowOf(activity).receiveResult(pick, AddPhotosActivity.RESULT_HEAD_PHOTO,
                new Intent().putExtra("chosen_head_photo_data", picture.getPath()));
        TestServer.waitFor("the answer", () -> String.valueOf(page.getLastLoadedUrl()).startsWith("javascript:oc_success"));
        // The answer must carry a numeric serverId, which is captured for the fetch below.
        Matcher m = Pattern.compile("javascript:oc_success\\(\"uploadImage\",\\{\"serverId\":\"(\\d+)\"\\},true\\)")
                .matcher(page.getLastLoadedUrl());
        assertTrue(page.getLastLoadedUrl(), m.matches());
        // The id is turned into the image URL the app itself uses, and the server must serve it as
        // an image.
        HttpURLConnection served = (HttpURLConnection) new URL(UrlApi.getImgUrl(activity, R.string.comm_cut_img_url, m.group(1))).openConnection();
        assertEquals(200, served.getResponseCode());
        assertTrue(served.getContentType().startsWith("image/"));
    }

    @Test
    public void aPageOfAHostThatTheSuperLinkDidNotAllowCannotCall() {
        // Moves the WebView to a host that the server's page did not allow.
        wv.loadUrl("http://elsewhere.example/page.html");
        // If the share went out anyway, it would complete, and the check below would then see its
        // URL.
        OnekeyShare.answerNext(OnekeyShare.COMPLETE, null);
        oc.share("{\"title\":\"t\",\"url\":\"http://elsewhere.example/page.html\"}");
        oc.pay("{\"app_kind\":\"ixoshop\",\"uid\":\"10001\"}");
        // pay is answered with oc_fail, and no pay screen is started.
        TestServer.waitFor("the answer", () -> String.valueOf(page.getLastLoadedUrl()).startsWith("javascript:oc_fail(\"pay\""));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // A share from this host must not have gone out with the host's URL; no share at all also
        // passes.
        assertNotEquals("http://elsewhere.example/page.html",
                OnekeyShare.getLastShared() == null ? null : OnekeyShare.getLastShared().get("url"));
    }
}
