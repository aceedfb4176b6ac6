/*
 * Drives the wallet screens through Robolectric against the test server. The me tab opens the
 * wallet; a web page's script bridge starts the pay screen; the chosen way of paying opens either
 * the balance confirmation or the Alipay cashier. Each result is handed back by hand with
 * receiveResult until the page gets its javascript: callback. The fields page, pageView and oc are
 * filled by a test's first payScreen call and reused by its later calls, by answer and by
 * pageOrder. Two PayTask shadows, chosen per test through @Config, make Alipay answer paid or hold
 * its answer.
 */
package com.eltevio.dgc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.eltevio.dgc.activity.wallet.PointsPayActivity;
import com.eltevio.dgc.activity.wallet.RMBPayActivity;
import com.eltevio.dgc.activity.wallet.WalletActivity;
import com.eltevio.dgc.activity.wallet.WalletTipsActivity;
import com.eltevio.dgc.alipay.PayDemoActivity;
import com.eltevio.dgc.entity.api.SuperLinkJS;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.superlink.SuperLinkWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import selnotia.ixoshop.R;
import selnotia.ixoshop.StartApp;
import selnotia.ixoshop.TestServer;

/**
 * The wallet from the me page, paying a web page's order (started by the page's script
 * bridge) from the balance or by Alipay, and the wallet messages. Each test has its own user's
 * wallet (seed: 10001 积分 120 and 余额 35.50 with two messages, 10002 积分 80, 10003 余额 50.00).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * The web page's screen, built by the first payScreen call of a test; it stays null until
	 * then, and answer needs it.
	 */
	private Activity page;
	/**
	 * Records what the page's WebView loads; its last loaded URL is where the page's javascript:
	 * callbacks show up.
	 */
	private ShadowWebView pageView;
	/**
	 * The bridge object the page registered, called here directly from Java.
	 */
	private SuperLinkJS oc;

	@Before
	public void setUp() {
		// Points the app at the test server before each test.
		TestServer.pointApp();
	}

	@After
	public void tearDown() {
		// Logs out so no test inherits another test's user.
		TestUsers.logout();
	}

	@Test
	public void theMePageOpensTheWalletWithTheUsersBalanceAndPoints() throws Exception {
		Activity main = StartApp.launch().get();
		TestUsers.loginAs(TestUsers.QINGFENG);
		((ViewGroup) main.findViewById(R.id.main_tabs_ll)).getChildAt(5).performClick();
		// Lets the delayed work of the tab switch run before the wallet entry is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		main.findViewById(R.id.me_my_wallet_ll).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(WalletActivity.class.getName(), open.getComponent().getClassName());

		// Expects two cards, points first and then balance, each as a "name sum" string from
		// cards().
		assertEquals(list("积分 120积分", "余额 ¥35.50"), cards(Robolectric.buildActivity(WalletActivity.class, open).setup().get()));
	}

	@Test
	public void thePagesOrderPaidFromPointsLowersThemAndThePageIsTold() {
		TestUsers.loginAs(TestUsers.XIAOCHENG);
		// Passing null makes payScreen use the page's own order, read from its script.
		RMBPayActivity pay = payScreen(null);
		assertEquals("80积分", text(pay, R.id.points_exchange_current_points));
		// 80 points against a price of 60 leaves 20, which the result's "sum" carries below.
		assertEquals("60积分", text(pay, R.id.points_exchange_pay_points));

		ShadowActivity.IntentForResult balance = choose(pay, 0);
		assertEquals(PointsPayActivity.class.getName(), balance.intent.getComponent().getClassName());
		// The request code the pay screen uses when it starts the balance confirmation.
		assertEquals(5, balance.requestCode);
		PointsPayActivity confirm = Robolectric.buildActivity(PointsPayActivity.class, balance.intent).setup().get();
		confirm.findViewById(R.id.points_pay_sure_ll).performClick();
		// The confirmation finishes itself once the server has taken the payment.
		TestServer.waitFor("the payment", confirm::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

		// back through the pay screen to the page
		shadowOf(pay).receiveResult(balance.intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
		// Handing the confirmation's own result to the pay screen makes the pay screen finish and
		// pass the result on.
		assertTrue(pay.isFinishing());
		// 80 - 60 = 20 points left.
		assertEquals("20", shadowOf(pay).getResultIntent().getStringExtra("sum"));
		answer(pay);
		assertEquals("javascript:oc_success(\"pay\",{\"msg\":\"支付成功\"},true)", pageView.getLastLoadedUrl());

		Intent wallet = new Intent(page, WalletActivity.class).putExtra("to_uid", TestUsers.XIAOCHENG);
		// This user has no balance, so the wallet shows the points card alone.
		assertEquals(list("积分 20积分"), cards(Robolectric.buildActivity(WalletActivity.class, wallet).setup().get()));
	}

	@Test
	public void anOrderLargerThanTheBalanceIsRefused() {
		TestUsers.loginAs(TestUsers.YEDU);
		// two orders of 30 open at once while the balance is 50.00: the first one paid leaves 20.00
		RMBPayActivity first = payScreen(order(TestUsers.YEDU, "2", "2", "30"));
		RMBPayActivity second = payScreen(order(TestUsers.YEDU, "2", "2", "30"));
		// The second screen was opened before the first payment, so it still shows the full 50.00.
		assertEquals("50.00元", text(second, R.id.points_exchange_current_points));
		ListView lines = (ListView) first.findViewById(R.id.inner_list_view);
		// The order's line shows the order_name from the JSON built by order().
		assertEquals("话说周刊", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.points_pay_list_value_tv)).getText().toString());
		PointsPayActivity paid = Robolectric.buildActivity(PointsPayActivity.class, choose(first, 0).intent).setup().get();
		paid.findViewById(R.id.points_pay_sure_ll).performClick();
		TestServer.waitFor("the first payment", paid::isFinishing);

		// Paying the second 30 from the 20.00 that is left fails; the confirmation stays open and
		// shows the server's toast.
		PointsPayActivity refused = Robolectric.buildActivity(PointsPayActivity.class, choose(second, 0).intent).setup().get();
		refused.findViewById(R.id.points_pay_sure_ll).performClick();
		TestServer.waitFor("the refusal", () -> "余额不足".equals(TestUsers.lastToast()));
		assertFalse(refused.isFinishing());

		// a new pay screen shows what is left and does not offer the balance
		RMBPayActivity third = payScreen(order(TestUsers.YEDU, "2", "2", "30"));
		assertEquals("20.00元", text(third, R.id.points_exchange_current_points));
		ListView ways = (ListView) third.findViewById(R.id.pay_inner_list_view);
		// With 20.00 under the order's 30, row 0 (the balance) is disabled while row 1 (Alipay)
		// stays enabled.
		assertFalse(ways.getAdapter().isEnabled(0));
		assertTrue(ways.getAdapter().isEnabled(1));
	}

	@Test
	public void anOrderPaidByAlipayEndsUnpaidAndThePageIsTold() {
		// the page's order in points, of a user who never had points
		TestUsers.loginAs(TestUsers.YEDU);
		RMBPayActivity pay = payScreen(null);
		// 0 points can't cover the order, so the balance row is disabled and only Alipay can be
		// chosen.
		assertEquals("0积分", text(pay, R.id.points_exchange_current_points));
		assertFalse(((ListView) pay.findViewById(R.id.pay_inner_list_view)).getAdapter().isEnabled(0));
		ShadowActivity.IntentForResult alipay = choose(pay, 1);
		assertEquals(PayDemoActivity.class.getName(), alipay.intent.getComponent().getClassName());
		// The cashier gets the order's money as a string.
		assertEquals("6.00", alipay.intent.getStringExtra("pay_money"));

		PayDemoActivity cashier = Robolectric.buildActivity(PayDemoActivity.class, alipay.intent).setup().get();
		// With no PayTask shadow configured, this test expects the cashier to toast that the order
		// is unpaid and to finish with RESULT_CANCELED.
		TestServer.waitFor("Alipay's answer", cashier::isFinishing);
		assertEquals("支付失败，订单未支付", TestUsers.lastToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cashier).getResultCode());

		// A canceled result with no data makes the pay screen finish too, and the page then gets
		// oc_cancel.
		shadowOf(pay).receiveResult(alipay.intent, Activity.RESULT_CANCELED, null);
		assertTrue(pay.isFinishing());
		answer(pay);
		assertEquals("javascript:oc_cancel(\"pay\",{\"msg\":\"支付已取消\"},true)", pageView.getLastLoadedUrl());
		// still no points wallet: only the balance's card
		assertEquals(1, cards(Robolectric.buildActivity(WalletActivity.class, new Intent().putExtra("to_uid", TestUsers.YEDU)).setup().get()).size());
	}

	/** Alipay as it answers a paid order: only this test's shadow of the billing stand-in answers so. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		@Implementation
		protected String pay(String orderInfo, boolean isShowPayLoading) {
			// Returns at once with a fixed string, which the cashier parses; the test below
			// expects it to end with RESULT_OK and the success toast.
			return "resultStatus={9000};memo={};result={}";
		}
	}

	@Test
	@Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
	public void anOrderThatAlipayAnswersPaidReturnsPaid() {
		// An order given straight to the cashier, with no page or pay screen in front of it.
		Intent order = new Intent().putExtra("order_sn", "9001").putExtra("order_name", "话说周刊").putExtra("pay_money", "6.00");
		PayDemoActivity cashier = Robolectric.buildActivity(PayDemoActivity.class, order).setup().get();
		TestServer.waitFor("Alipay's answer", cashier::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(cashier).getResultCode());
		assertEquals("支付成功", TestUsers.lastToast());
	}

	/** Alipay's cashier held open until the test lets it answer paid; it counts the payments begun. */
	@Implements(PayTask.class)
	public static class HeldPayTask {
		/**
		 * Static, so one count covers every PayTask the cashier makes, before and after the
		 * recreate.
		 */
		static final AtomicInteger begun = new AtomicInteger();
		/**
		 * Released once by the test. A counted-down latch stays open, so any pay call after that
		 * returns at once; before the release, each call returns after at most 15 seconds.
		 */
		static final CountDownLatch leave = new CountDownLatch(1);

		@Implementation
		protected String pay(String orderInfo, boolean isShowPayLoading) throws InterruptedException {
			begun.incrementAndGet();
			// Keeps the payment unanswered until the test releases it, so the recreate happens
			// while the payment is still in progress.
			leave.await(15, TimeUnit.SECONDS);
			return "resultStatus={9000};memo={};result={}";
		}
	}

	@Test
	@Config(shadows = HeldPayTask.class, instrumentedPackages = "com.alipay.sdk")
	public void aScreenTurnedWhileAlipaysCashierIsOpenPaysTheOrderOnce() {
		Intent order = new Intent().putExtra("order_sn", "9002").putExtra("order_name", "话说周刊").putExtra("pay_money", "6.00");
		ActivityController<PayDemoActivity> cashier = Robolectric.buildActivity(PayDemoActivity.class, order).setup();
		// Rebuilds the cashier as a configuration change would, while pay is held; a second pay
		// call here would push begun to 2.
		cashier.recreate();
		HeldPayTask.leave.countDown();
		// After recreate, get() returns the new instance, which is the one that must finish.
		TestServer.waitFor("Alipay's answer", cashier.get()::isFinishing);
		// Exactly one payment began across both instances.
		assertEquals(1, HeldPayTask.begun.get());
		assertEquals(Activity.RESULT_OK, shadowOf(cashier.get()).getResultCode());
	}

	@Test
	public void theWalletsMessagesAreListedAndDeleted() {
		TestUsers.loginAs(TestUsers.QINGFENG);
		// Stores a count of 2 new messages, which the wallet shows as its badge.
		SharedPrefUtils.getInstance().putWalletNew(2);
		WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, new Intent().putExtra("to_uid", TestUsers.QINGFENG)).setup().get();
		TextView count = (TextView) wallet.findViewById(R.id.wallet_tips_count_tv);
		assertEquals("2", count.getText().toString());
		((View) count.getParent()).performClick();
		// Opening the messages hides the badge.
		assertEquals(View.GONE, count.getVisibility());
		Intent open = shadowOf(wallet).getNextStartedActivity();
		assertEquals(WalletTipsActivity.class.getName(), open.getComponent().getClassName());

		WalletTipsActivity tips = Robolectric.buildActivity(WalletTipsActivity.class, open).setup().get();
		ListView list = (ListView) tips.findViewById(R.id.x_list_view);
		// TestUsers.rows counts data rows, so this waits until both of the user's messages are
		// listed.
		TestServer.waitFor("the messages", () -> TestUsers.rows(list) == 2);
		// The ListView wraps its adapter in a header/footer adapter; the inner one indexes data
		// rows from 0.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals("余额充值", title(rows, list, 0));
		assertEquals("积分到账", title(rows, list, 1));

		// A long press on the first row opens the delete dialog, and its sure button sends the
		// deletion.
		rows.getView(0, null, list).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_ll).performClick();
		TestServer.waitFor("the list without it", () -> TestUsers.rows(list) == 1);
		// The remaining message moves up to position 0.
		assertEquals("积分到账", title(rows, list, 0));
		assertEquals("删除成功", TestUsers.lastToast());
	}

	/**
	 * Builds the order JSON by concatenation, so every value goes in unescaped and must hold no
	 * quote or backslash. money and integral both get the same amount. The tests above pass "2",
	 * "2" and an amount of "30", and get a pay screen that shows the balance in 元.
	 */
	private static String order(String uid, String currencyId, String currencyType, String integral) {
		return "{\"app_kind\":\"ixoshop\",\"uid\":\"" + uid + "\",\"currency_id\":\"" + currencyId + "\",\"currency_type\":\""
				+ currencyType + "\",\"title\":\"订阅话说周刊\",\"order_name\":\"话说周刊\",\"money\":\"" + integral
				+ "\",\"integral\":\"" + integral + "\",\"list\":[{\"商品\":\"话说周刊\"}]}";
	}

	/**
	 * The page (seed web01, allowed to pay) asks the app to pay the order (null: the page's own, as
	 * its 订阅 button does); the pay screen that its bridge starts.
	 */
	private RMBPayActivity payScreen(String order) {
		// The page is built once per test; later calls reuse it and its bridge, so one page can
		// open several pay screens.
		if (page == null) {
			Bundle data = new Bundle();
			// The test server's page that is allowed to call the bridge.
			data.putString("load_url", "http://cs.example/web01");
			page = Robolectric.buildActivity(MoreInfoWebViewActivity.class, new Intent().putExtra("data", data)).setup().get();
			// The first child of the web frame is the SuperLinkWebView; its getView() is cast to
			// android.webkit.WebView so that Robolectric's shadow records what it loads.
			SuperLinkWebView wv = (SuperLinkWebView) ((ViewGroup) page.findViewById(R.id.webView_fl)).getChildAt(0);
			pageView = shadowOf((android.webkit.WebView) wv.getView());
			// The page's HTML arrives through loadDataWithBaseURL, so a non-null record means the
			// page has loaded.
			TestServer.waitFor("the page", () -> pageView.getLastLoadDataWithBaseURL() != null);
			// The bridge is looked up by the name the page's script uses.
			oc = (SuperLinkJS) pageView.getJavascriptInterface(SuperLinkJS.JS_NAME);
		}
		oc.pay(order == null ? pageOrder() : order);
		// Peeking leaves the intent queued; the next line takes it off the queue.
		TestServer.waitFor("the pay screen", () -> shadowOf(page).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
		RMBPayActivity pay = Robolectric.buildActivity(RMBPayActivity.class, intent).setup().get();
		// The balance text stays empty until the pay screen's request has returned.
		TestServer.waitFor("the balance", () -> text(pay, R.id.points_exchange_current_points).length() > 0);
		return pay;
	}

	/**
	 * The order that the page's 订阅 button gives oc.pay (WebView scripts don't run here): the object
	 * in its script, with param(name) and location.href read from the page's address.
	 */
	private String pageOrder() {
		ShadowWebView.LoadDataWithBaseURL loaded = pageView.getLastLoadDataWithBaseURL();
		// Lazily captures the first object literal inside oc.pay(JSON.stringify({...})); DOTALL
		// lets it span lines, and the test fails if the script has no such call.
		Matcher pay = Pattern.compile("oc\\.pay\\(JSON\\.stringify\\((\\{.*?\\})\\)\\)", Pattern.DOTALL).matcher(loaded.data);
		assertTrue(pay.find());
		// Matches each param("name") or location.href in that literal; group 1 holds the name, or
		// is null for location.href.
		Matcher value = Pattern.compile("param\\(\"(\\w+)\"\\)|location\\.href").matcher(pay.group(1));
		StringBuffer order = new StringBuffer();
		while (value.find()) {
			String v = value.group(1) == null ? loaded.baseUrl : Uri.parse(loaded.baseUrl).getQueryParameter(value.group(1));
			// quoteReplacement keeps any $ or backslash in a value from being read as a group
			// reference.
			value.appendReplacement(order, Matcher.quoteReplacement("\"" + v + "\""));
		}
		// appendTail adds the text after the last match, giving the JSON that oc.pay receives.
		return value.appendTail(order).toString();
	}

	/** Chooses a way to pay (0 balance, 1 Alipay), taps the pay button and returns the screen that it opens. */
	private static ShadowActivity.IntentForResult choose(RMBPayActivity pay, int way) {
		ListView ways = (ListView) pay.findViewById(R.id.pay_inner_list_view);
		// Uses the way number as both position and id, then checks that the tap selected that row.
		ways.performItemClick(ways.getChildAt(way), way, way);
		assertEquals(way, ways.getCheckedItemPosition());
		LinearLayout button = (LinearLayout) pay.findViewById(R.id.points_exchange_ll);
		button.performClick();
		// The pay button starts its next screen for a result, possibly after a request; the peek
		// waits for it, and the return takes it off the queue.
		TestServer.waitFor("the next screen", () -> shadowOf(pay).peekNextStartedActivityForResult() != null);
		return shadowOf(pay).getNextStartedActivityForResult();
	}

	/** The pay screen's result, given back to the page as the web screen does. */
	private void answer(RMBPayActivity pay) {
		// pay.getIntent() is the intent the page started for a result, which lets the page's
		// shadow match it to that pending request.
		shadowOf(page).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		// The bridge answers the page by loading a javascript: URL; String.valueOf keeps a null
		// URL from throwing.
		TestServer.waitFor("the page's answer", () -> String.valueOf(pageView.getLastLoadedUrl()).startsWith("javascript:"));
	}

	/** The wallet's cards as "name sum", once loaded. */
	private static java.util.List<String> cards(WalletActivity wallet) {
		ListView lv = (ListView) wallet.findViewById(R.id.wallet_lv);
		// Waits for at least one card, so a wallet with none makes this wait fail.
		TestServer.waitFor("the cards", () -> lv.getAdapter().getCount() > 0);
		java.util.List<String> cards = new java.util.ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View card = lv.getAdapter().getView(i, null, lv);
			// Each entry is the name, a space, then the amount text, e.g. "余额 ¥35.50".
			cards.add(((TextView) card.findViewById(R.id.wallet_item_name_tv)).getText() + " "
					+ ((TextView) card.findViewById(R.id.wallet_money_tv)).getText());
		}
		return cards;
	}

	private static java.util.List<String> list(String... items) {
		return java.util.Arrays.asList(items);
	}

	private static String title(ListAdapter rows, ListView list, int i) {
		return ((TextView) rows.getView(i, null, list).findViewById(R.id.wallet_tips_title_tv)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
