/*
 * Tests YouaiSDK the way the game drives it: an Activity plays the game, YouaiSDK's static calls
 * start a YouaiSDK activity, and sdk() builds that activity from the started intent. url() reads
 * the page it loaded, and follow() hands a link to its WebViewClient as the page would. Listener
 * events are stored as code and data pairs and read by event(), which idles the main looper until
 * the code shows up. signed() parses a page's # params and checks their md5 sign against KEY. Each
 * test calls init() first, since it waits for INIT_SUCCESS_CODE before any other call.
 */
package com.zaltaro.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import support.AppRun;

/** YouaiSDK driven as the app drives it: its static calls from an Activity, its pages' links given to its WebView's client. */
@RunWith(RobolectricTestRunner.class)
public class YouaiSDKTest {
	/**
	 * Passed to init as the app key and used by signed() to check page signs.
	 */
	private static final String KEY = "youai_key";
	/**
	 * Filled by the listener, possibly off the test thread; find locks the list while scanning it.
	 */
	private final List<Object[]> events = Collections.synchronizedList(new ArrayList<>());
	private final YouaiSDKEventsListener listener = (code, data) -> events.add(new Object[] {code, data});
	private Activity game;

	@Before
	public void setUp() {
		AppRun.server();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** init, then waits for its INIT_SUCCESS_CODE. */
	private void init() {
		// Cleared so that an earlier init's success cannot end this wait.
		events.clear();
		YouaiSDK.init("9001", KEY, "", game, "sdk", listener);
		event(YouaiSDK.INIT_SUCCESS_CODE);
	}

	private Intent event(int code) {
		AppRun.idleUntil("event " + code, () -> find(code) != null);
		// Each event's data is read as an Intent; the first stored event with the code is used.
		return (Intent) find(code)[1];
	}

	private Object[] find(int code) {
		synchronized (events) {
			for (Object[] e : events) if ((int) e[0] == code) return e;
		}
		return null;
	}

	private YouaiSDK sdk() {
		return AppRun.next(game, YouaiSDK.class);
	}

	private static String url(Activity sdk) {
		return AppRun.lastUrl(AppRun.webView(sdk));
	}

	private static boolean follow(Activity sdk, String link) {
		return AppRun.follow(AppRun.webView(sdk), link);
	}

	/** The page URL's #params, decoded; checks its sign: md5 of the sorted k=v joined with "&", then "&" + app key. */
	private static Map<String, String> signed(String url) throws Exception {
		Map<String, String> map = new TreeMap<>();
		List<String> items = new ArrayList<>();
		// Everything after '#', split on &. For example "#b=2&a=1&sign=x" gives the sorted items
		// "a=1" and "b=2", and the signed text is "a=1&b=2&youai_key".
		for (String p : url.substring(url.indexOf('#') + 1).split("&")) {
			// The key ends at the first '='; the value is URL-decoded, so a "+" or "%20" in the
			// password becomes a space, as "pw 1" below expects.
			String k = p.substring(0, p.indexOf('=')), v = URLDecoder.decode(p.substring(k.length() + 1), "UTF-8");
			map.put(k, v);
			// sign is kept in the map but left out of the text it signs.
			if (!k.equals("sign")) items.add(k + "=" + v);
		}
		Collections.sort(items);
		assertEquals(url, md5((String.join("&", items) + "&" + KEY).getBytes("UTF-8")), map.get("sign"));
		return map;
	}

	private static String md5(byte[] b) throws Exception {
		// BigInteger(1, …) reads the digest as positive, and %032x restores leading zeros so the
		// hex is always 32 characters.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
	}

	private void storeAccount() {
		// Seeds the account as a stored login would, so pages carry open_id u1.
		game.getSharedPreferences("youai_sdk", 0).edit().putString("open_id", "u1").putString("login_key", "k1").commit();
	}

	@Test
	public void initInstallsBundledPagesThenUpdatesFromCdn() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "youai/sdk");
		// Starts from no local pages, so the first init must install the bundled ones.
		new FileUtils().delete(dir);
		// The bundled version comes from the app's assets; the CDN version comes from the server's
		// data file.
		String bundled = new String(Files.readAllBytes(new File("src/main/assets/sdk/version.txt").toPath())).trim();
		String cdn = new String(Files.readAllBytes(new File("stubs/data/cdn_version.txt").toPath())).trim();
		File version = new File(dir, "sdk/version.txt");

		init();
		assertTrue(new File(dir, "sdk.zip").isFile());
		assertTrue(new File(dir, "sdk/login.html").isFile());
		assertEquals(bundled, new String(Files.readAllBytes(version.toPath())).trim());

		init();  // the CDN has a newer version: downloaded, md5-checked, kept as sdk.zip for the next init
		// The CDN's version line is the version and the zip's md5, joined by a pipe.
		String[] cdnLine = new String(new URL("http://127.0.0.1:8008/cdn/static/sdk/android_version.txt").openStream().readAllBytes()).split("\\|");
		assertEquals(cdn, cdnLine[0]);
		assertEquals(cdnLine[1], md5(Files.readAllBytes(new File(dir, "sdk.zip").toPath())));
		assertFalse(new File(dir, "sdktemp.zip").exists());
		// The downloaded zip is only stored; the pages stay at the bundled version until the next
		// init unpacks it.
		assertEquals(bundled, new String(Files.readAllBytes(version.toPath())).trim());

		init();
		assertEquals(cdn, new String(Files.readAllBytes(version.toPath())).trim());
	}

	@Test
	public void loginPagesAreSignedAndTheLoginLinkStoresTheAccount() throws Exception {
		init();
		YouaiSDK.login(1, listener, game);
		YouaiSDK sdk = sdk();
		String page = url(sdk);
		// Pages load from the unpacked files on external storage, with their params after '#'.
		assertTrue(page, page.startsWith("file://" + Environment.getExternalStorageDirectory() + "/youai/sdk/sdk/login.html#"));
		Map<String, String> p = signed(page);
		assertEquals("9001", p.get("app_id"));
		assertEquals("20180207", p.get("ver"));
		// With no stored account, the page gets no open_id.
		assertFalse(p.containsKey("open_id"));

		// true means the client handled the link itself instead of loading it.
		assertTrue(follow(sdk, "sdk://login?open_id=u1&login_key=k1&token=t&timestamp=1"));
		Intent login = event(YouaiSDK.LOGIN_ACTION_CODE);
		assertEquals("u1", login.getStringExtra("open_id"));
		assertEquals("t", login.getStringExtra("token"));
		assertEquals("1", login.getStringExtra("timestamp"));
		// The link's login_key is stored, and the page closes.
		assertEquals("k1", game.getSharedPreferences("youai_sdk", 0).getString("login_key", null));
		assertTrue(sdk.isFinishing());

		// A later plain login sends the stored open_id and login_key.
		YouaiSDK.login(1, listener, game);
		p = signed(url(sdk()));
		assertEquals("u1", p.get("open_id"));
		assertEquals("k1", p.get("login_key"));

		YouaiSDK.login(1, "ann", "pw 1", listener, game);
		p = signed(url(sdk()));
		assertEquals("ann", p.get("username"));
		assertEquals("pw 1", p.get("password"));
		// A username and password login sends no stored open_id.
		assertFalse(p.containsKey("open_id"));

		YouaiSDK.login(1, "inv9", listener, game);
		assertEquals("inv9", signed(url(sdk())).get("ivc"));
	}

	@Test
	public void payShareForumKefuLogAndOpenUrl() throws Exception {
		init();
		storeAccount();
		YouaiSDK.pay(2, "s1", "S One", "hero", 600, "cb1", listener, game);
		Map<String, String> p = signed(url(sdk()));
		// The pay page gets the server, role, amount and callback, plus open_id from storeAccount.
		assertTrue(p.toString(), p.get("server_id").equals("s1") && p.get("role_name").equals("hero")
				&& p.get("amount").equals("600") && p.get("callback").equals("cb1") && p.get("open_id").equals("u1"));
		// an empty role name made at run time (as the game's data gives it), not the interned "" literal
		YouaiSDK.pay(2, "s1", "S One", new String(""), 600, "cb1", listener, game);
		YouaiSDK bad = sdk();
		// An empty role name fails with "error params" and closes the page.
		assertEquals("error params", event(YouaiSDK.ERROR_ACTION_CODE).getStringExtra("err_msg"));
		assertTrue(bad.isFinishing());

		YouaiSDK.share(3, listener, game);
		String share = url(sdk());
		assertTrue(share, share.contains("/sdk/share.html#") && signed(share).get("open_id").equals("u1"));
		YouaiSDK.forum(4, listener, game);
		String forum = url(sdk());
		assertTrue(forum, forum.contains("/sdk/center.html#") && signed(forum).get("mod").equals("topic_list"));
		YouaiSDK.kefu(5, listener, game);
		String kefu = url(sdk());
		assertTrue(kefu, kefu.contains("/sdk/center.html#") && signed(kefu).get("mod").equals("kefu_list"));

		// The log call starts a page too; building it here uses up that started intent, and its
		// request is checked at the server.
		YouaiSDK.log(6, "sdk_test_key", 7L, "r1", game);
		sdk();
		AppRun.idleUntil("the channel log", () -> AppRun.server().channelLogs().stream()
				.anyMatch(q -> q.contains("log_key=sdk_test_key") && q.contains("log_data=7") && q.contains("open_id=u1")));

		YouaiSDK.open_url("c1");
		String weixin = url(sdk());
		// The code is passed on to the server's weixin auth address.
		assertTrue(weixin, weixin.startsWith("http://127.0.0.1:8008/channel/user/auth2/weixin?") && weixin.contains("&code=c1&"));
	}

	@Test
	public void pageCommands() throws Exception {
		init();
		YouaiSDK.share(3, listener, game);
		YouaiSDK sdk = sdk();
		WebView web = AppRun.webView(sdk);
		assertTrue(follow(sdk, "sdk://changeServer?server_url=http://127.0.0.1:8008/other"));
		// changeServer stores the given address, and Constant reads it back.
		assertEquals("http://127.0.0.1:8008/other", Constant.getServerUrl(sdk));
		assertTrue(follow(sdk, "sdk://sms?phone=123&text=hi"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(follow(sdk, "sdk://open?url=http://example.test/a"));
		assertStarted(sdk, Intent.ACTION_VIEW, "http://example.test/a");
		assertTrue(follow(sdk, "sdk://open?url=https://example.test/b"));
		assertStarted(sdk, Intent.ACTION_VIEW, "https://example.test/b");
		// The WebView stays hidden until the page sends finishLoad.
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertTrue(follow(sdk, "sdk://finishLoad"));
		assertEquals(View.VISIBLE, web.getVisibility());
		assertTrue(follow(sdk, "sms:123?body=hi"));
		// An sms: link opens SENDTO with smsto: and the body as the sms_body extra.
		assertEquals("hi", assertStarted(sdk, Intent.ACTION_SENDTO, "smsto:123").getStringExtra("sms_body"));
		assertTrue(follow(sdk, "tel:123"));
		assertStarted(sdk, Intent.ACTION_DIAL, "tel:123");
		assertTrue(follow(sdk, "weixin://wap/pay?x=1"));
		// With no weixin app, a toast is shown, nothing starts and the page stays open.
		assertEquals("请先安装微信再操作", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sdk).getNextStartedActivity());
		assertFalse(sdk.isFinishing());

		assertTrue(follow(sdk, "sdk://exit"));
		// Exit reports the action code of the page that closed, here share.
		assertEquals(YouaiSDK.SHARE_ACTION_CODE, event(YouaiSDK.EXIT_ACTION_CODE).getIntExtra("action_code", 0));
		assertTrue(sdk.isFinishing());

		YouaiSDK.share(3, listener, game);
		assertTrue(follow(sdk = sdk(), "sdk://error?msg=x"));
		assertEquals("x", event(YouaiSDK.ERROR_ACTION_CODE).getStringExtra("msg"));

		YouaiSDK.share(3, listener, game);
		WebView alipayWeb = AppRun.webView(sdk = sdk());
		assertTrue(follow(sdk, "sdk://alipay?out_trade_no=o1&total_fee=6"));
		// PayTask.pay answers resultStatus 6001 with that memo, and the page is handed a
		// javascript URL carrying it.
		AppRun.idleUntil("the alipay result", () -> AppRun.lastUrl(alipayWeb).contains("success_msg='用户中途取消'"));
		assertFalse("the page showing the result is closed", sdk.isFinishing());

		YouaiSDK.share(3, listener, game);
		assertTrue(follow(sdk = sdk(), "sdk://weixin?appid=wxa&prepayid=p1&sign=s"));
		// The newest request sent through WXAPIFactory is the payment built from the link.
		PayReq pay = (PayReq) WXAPIFactory.sent.get(WXAPIFactory.sent.size() - 1);
		assertTrue(pay.appId.equals("wxa") && pay.prepayId.equals("p1") && sdk.isFinishing());

		YouaiSDK.share(3, listener, game);
		assertTrue(follow(sdk = sdk(), "sdk://weixinlogin?from=sdk"));
		SendAuth.Req auth = (SendAuth.Req) WXAPIFactory.sent.get(WXAPIFactory.sent.size() - 1);
		assertTrue(auth.scope.equals("snsapi_userinfo") && sdk.isFinishing());

		YouaiSDK.share(3, listener, game);
		assertTrue(follow(sdk = sdk(), "alipays://platformapi/startapp?a=1"));
		assertStarted(sdk, Intent.ACTION_VIEW, "alipays://platformapi/startapp?a=1");
		assertTrue(sdk.isFinishing());
	}

	private static Intent assertStarted(Activity from, String action, String data) {
		// getNextStartedActivity uses up the intent, so successive calls check successive starts.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(action, started.getAction());
		assertEquals(data, started.getDataString());
		return started;
	}

	@Test
	public void pageScreenShotSavesOnePngAndTellsThePlayer() throws Exception {
		init();
		YouaiSDK.share(3, listener, game);
		Object android = shadowOf(AppRun.webView(sdk())).getJavascriptInterface("android");
		File dir = new File(Environment.getExternalStorageDirectory(), "youai");
		int before = pngs(dir);
		// screenShot is called by reflection, the way the page's "android" object reaches it.
		android.getClass().getMethod("screenShot").invoke(android);
		// Exactly one PNG is added under youai.
		assertEquals(before + 1, pngs(dir));
		assertEquals("游客账号已截图保存", ShadowToast.getTextOfLatestToast());
	}

	private static int pngs(File dir) {
		// listFiles returns null when the folder doesn't exist, which counts as zero.
		File[] files = dir.listFiles((d, name) -> name.endsWith(".png"));
		return files == null ? 0 : files.length;
	}

	@Test
	public void backAndMenuKeys() {
		init();
		YouaiSDK.share(3, listener, game);
		YouaiSDK sdk = sdk();
		sdk.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The menu key makes the page run Core.menu().
		assertEquals("javascript:Core.menu()", url(sdk));
		// With no history to go back to, back closes the page and reports exit with the share
		// code.
		assertFalse(AppRun.webView(sdk).canGoBack());
		sdk.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(YouaiSDK.SHARE_ACTION_CODE, event(YouaiSDK.EXIT_ACTION_CODE).getIntExtra("action_code", 0));
		assertTrue(sdk.isFinishing());
	}
}
