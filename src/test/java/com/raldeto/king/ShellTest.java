/*
 * Robolectric tests that start MainActivity and call the page's JavaScript interface object,
 * registered as AndroidJS, directly. They check the URLs the WebView loads, the activities
 * started, the log lines under CommonUtil.GAME_TAG, the actions GDTAction records and the reports
 * the local test server receives. Helpers from support.AppRun start that server, launch the game,
 * step the main looper until a condition holds and take started activities off the queue. Where
 * reports are counted, the count is taken before acting, so only newer reports satisfy the check.
 */
package com.raldeto.king;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static support.AppRun.follow;
import static support.AppRun.idleUntil;
import static support.AppRun.lastUrl;
import static support.AppRun.next;
import static support.AppRun.server;
import static support.AppRun.startGame;
import static support.AppRun.webView;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.qq.gdt.action.GDTAction;
import com.raldeto.util.CommonUtil;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.zaltaro.sdk.YouaiSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.StandInServer;

/** The game shell's jobs: MainActivity and the page's calls on AndroidJS, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	/**
	 * Base URL of the locally served game pages; the tests append channel paths to it.
	 */
	private static final String GAME = "http://127.0.0.1:8008/game/";
	/**
	 * Permission names; the array below gives their grant results, index for index, for
	 * onRequestPermissionsResult.
	 */
	private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

	@Test
	public void startWithSdkLoadsGamePageReportsInitAndGivesPageChannelData() throws Exception {
		// Baseline count, so only an SDKinit report sent after this launch ends the wait below.
		long inits = reports("SDKinit", null);
		MainActivity main = startGame();
		assertEquals(GAME + "lzjs_youai/index.html", lastUrl(webView(main)));
		idleUntil("the SDK init report", () -> reports("SDKinit", null) > inits);

		// initData makes the shell call game.JSBridge.initData with a JSON object; arg() cuts that
		// object out of the javascript: URL.
		js(main).initData();
		String url = lastUrl(webView(main));
		assertTrue(url, url.startsWith("javascript:game.JSBridge.initData({"));
		assertEquals(GAME + "lzjs_youai/test.html", new JSONObject(arg(url)).getString("testGameUrl"));
	}

	@Test
	public void answer200WithoutSdkOpensWhiteBagGameFromGameCentre() {
		server();
		ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity main = run.get();
		// With no permission granted beforehand, creation asks with request code 200.
		assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);
		assertNull("init waits for the answer", lastUrl(webView(main)));
		// hasSdk "0" is set before the answer because init waits for the answer and then takes the
		// white-bag path.
		CommonUtil.setParams(Map.of("hasSdk", "0"));
		main.onRequestPermissionsResult(200, PERMS, GRANTED);
		run.start().postCreate(null).resume().visible();  // the loading view is hidden before the first draw
		assertEquals(View.GONE, view(main, "ya_rlLoading").getVisibility());
		idleUntil("the white-bag game page", () -> (GAME + "publish_whitebag/index.html").equals(lastUrl(webView(main))));
	}

	@Test
	public void answer201StartsInitSdks1024DoesNotAndResumeReachesChannel() {
		server();
		// Granting only READ_PHONE_STATE beforehand changes the request code to 201.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = run.get();
		assertEquals(201, shadowOf(main).getLastRequestedPermission().requestCode);
		main.onRequestPermissionsResult(201, PERMS, GRANTED);
		idleUntil("the game page", () -> (GAME + "lzjs_youai/index.html").equals(lastUrl(webView(main))));

		// Init log lines are counted before the 1024 answer; an equal count afterwards shows that
		// answer did not start init.
		int inits = logs("init... ").size();
		main.onRequestPermissionsResult(1024, new String[] {PERMS[0]}, new int[] {GRANTED[0]});
		assertEquals("1024 started init again", inits, logs("init... ").size());

		// Cleared so the check below sees only actions recorded by this pause and resume.
		GDTAction.actions.clear();
		run.pause().resume();
		assertTrue(GDTAction.actions.toString(), GDTAction.actions.contains("START_APP"));
	}

	@Test
	public void loginThenPayReachPageServerAndGdt() throws Exception {
		StandInServer server = server();
		MainActivity main = startGame();
		YAPlatform js = js(main);

		js.login();
		// next() returns the YouaiSDK activity that the page's login started; its intent carries
		// the login action code.
		YouaiSDK loginPage = next(main, YouaiSDK.class);
		assertEquals(YouaiSDK.LOGIN_ACTION_CODE, loginPage.getIntent().getIntExtra("action_code", 0));
		follow(webView(loginPage), "sdk://login?open_id=shell_player&login_key=k1&token=t1&timestamp=1700000000");
		idleUntil("loginResult", () -> lastUrl(webView(main)).startsWith("javascript:game.JSBridge.loginResult("));
		JSONObject login = new JSONObject(arg(lastUrl(webView(main))));
		assertTrue(login.toString(), login.getBoolean("suc"));
		assertEquals("shell_player", login.getString("openId"));
		assertEquals("login checked", login.getString("msg"));
		// The device id contains '*', is the same on every call, and is what the login result
		// sends as extraData.
		String deviceId = js.getDeviceId();
		assertTrue(deviceId.contains("*"));
		assertEquals(deviceId, js.getDeviceId());
		assertEquals(deviceId, login.getString("extraData"));

		// amount "6" with exchange "10" must appear on the pay page as amount=60.
		js.pay(new JSONObject().put("openId", "shell_player").put("playerId", "r1").put("playerName", "hero")
				.put("playerLevel", "3").put("serverId", "s1").put("serverName", "S1").put("productId", "gem6")
				.put("productName", "gems").put("productDesc", "6 gems").put("amount", "6").put("exchange", "10")
				.put("timestamp", "1700000000").put("ext", "x").toString());
		idleUntil("the channel's pay page", () -> shadowOf(main).peekNextStartedActivity() != null);
		YouaiSDK payPage = next(main, YouaiSDK.class);
		// The pay page's callback extra is the order id; it must appear in the page URL and be
		// known to the server.
		String queryId = payPage.getIntent().getStringExtra("callback");
		String page = lastUrl(webView(payPage));
		// The regex needs amount=60 at the start of the fragment or right after an '&', followed
		// by another parameter.
		assertTrue(page, page.matches(".*/pay\\.html#(.*&)?amount=60&.*") && page.contains("&callback=" + queryId + "&"));

		// markPaid returns false for an order id the server never received, and that fails the
		// test here.
		assertTrue("order unknown to the server", server.markPaid(queryId));
		// The prefix "onPayResult...1 " marks a pay result with code 1; that line must name the
		// order, the product and the amount.
		idleUntil("onPayResult", () -> !logs("onPayResult...1 ").isEmpty());
		String paid = logs("onPayResult...1 ").get(0);
		assertTrue(paid, paid.contains(queryId) && paid.contains("\"productId\":\"gem6\"") && paid.contains("\"amount\":\"6\""));

		// The purchase action recorded for GDT carries the paid product gem6 even though the
		// event's eventValue is empty.
		js.trackEvent("{\"eventType\":\"purchase\",\"eventValue\":{}}");
		assertTrue(GDTAction.actions.toString(), GDTAction.actions.contains("PURCHASE:gem6:CNY:600:true"));
	}

	@Test
	public void logoutSwitchLoginAndTestGameUrlEachStartANewLogin() {
		MainActivity main = startGame();
		YAPlatform js = js(main);
		js.logout();
		// Each call must start exactly one YouaiSDK login activity. assertOneLoginStarted takes it
		// off the queue, so the next check starts from an empty queue.
		assertOneLoginStarted(main);
		js.switchLogin();
		assertOneLoginStarted(main);
		js.openTestGameUrl();
		assertOneLoginStarted(main);
		// openTestGameUrl also loads the test page in the main WebView.
		assertEquals(GAME + "lzjs_youai/test.html", lastUrl(webView(main)));
	}

	@Test
	public void pageCallsReachViewsPageServerAndExit() throws Exception {
		MainActivity main = startGame();
		WebView web = webView(main);
		YAPlatform js = js(main);

		// removeLoadingView hides the loading overlay; reloadGame shows it again and reloads the
		// WebView exactly once.
		js.removeLoadingView();
		assertEquals(View.GONE, view(main, "ya_rlLoading").getVisibility());
		js.reloadGame();
		assertEquals(View.VISIBLE, view(main, "ya_rlLoading").getVisibility());
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// checkRealName answers the page at once with an empty checkRealNameResult call; the two
		// calls after it start no activity.
		js.checkRealName();
		assertEquals("javascript:game.JSBridge.checkRealNameResult()", lastUrl(web));
		js.showRealNameVerify();
		js.showAccountCenter();
		assertNull(shadowOf(main).getNextStartedActivity());

		// printLog writes exactly one GAME_TAG line with the printTSLog... prefix.
		js.printLog("shell-log");
		assertEquals(1, logs("printTSLog...shell-log").size());

		// Back returns false from onKeyDown and instead asks the page to exit through
		// game.JSBridge.exitGame().
		assertEquals(false, main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript:game.JSBridge.exitGame()", lastUrl(web));

		// submitType "1" makes the shell send an enterGame report for role shell_role.
		js.submitExtraData("{\"submitType\":\"1\",\"playerId\":\"shell_role\",\"playerName\":\"hero\",\"playerLevel\":\"3\",\"serverId\":\"s1\",\"serverName\":\"S1\"}");
		idleUntil("the enter-game report", () -> reports("enterGame", "shell_role") > 0);

		// One-element array, so the anonymous SecurityManager can record the exit status.
		int[] exit = {-1};
		// The manager turns System.exit into a SecurityException, so the test keeps running and
		// can check status 0. checkPermission is left empty, so installing the manager blocks
		// nothing else.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			js.exitGame();
			fail("exitGame returned");
		} catch (SecurityException expected) {
			assertEquals(0, exit[0]);
		} finally {
			// Removed in finally, so later tests run without the manager.
			System.setSecurityManager(null);
		}
		// The activity is finishing once the exit call has been made.
		assertTrue(main.isFinishing());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void channelKeyTakesTheSubKeyOnlyWhenItIsTwoParts() throws Exception {
		// configMap is a private static map reached through reflection. The old channelparameter1
		// value is put back in finally, so other tests see it unchanged.
		Field field = PoolSdkConfig.class.getDeclaredField("configMap");
		field.setAccessible(true);
		Map<String, String> config = (Map<String, String>) field.get(null);
		String old = config.remove("channelparameter1");
		CommonUtil.setParams(Map.of("channelKey", "lzjs_youai"));
		try {
			// Each pair holds an input and the expected key, and the input doubles as the failure
			// message. Only "abc_12" is returned as given; the other inputs fall back to the
			// channelKey param lzjs_youai.
			for (String[] c : new String[][] {{"abc_12", "abc_12"}, {"abc_1_2", "lzjs_youai"}, {"_12", "lzjs_youai"}, {"abc_", "lzjs_youai"}}) {
				config.put("channelparameter1", c[0]);
				assertEquals(c[0], c[1], YAPlatform.getChannelKey());
			}
		} finally {
			config.remove("channelparameter1");
			if (old != null) {
				config.put("channelparameter1", old);
			}
		}
	}

	private static void assertOneLoginStarted(Activity main) {
		// getNextStartedActivity removes the intent it returns, so the second call checks that
		// nothing else was started.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertNotNull("no login started", intent);
		assertEquals(YouaiSDK.class.getName(), intent.getComponent().getClassName());
		assertEquals(YouaiSDK.LOGIN_ACTION_CODE, intent.getIntExtra("action_code", 0));
		assertNull("more than one activity started", shadowOf(main).getNextStartedActivity());
	}

	private static YAPlatform js(Activity activity) {
		// The object the activity registered under the name AndroidJS, cast to YAPlatform.
		return (YAPlatform) shadowOf(webView(activity)).getJavascriptInterface("AndroidJS");
	}

	private static View view(Activity activity, String id) {
		// Resolves the id from its resource name in the app's package.
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	/** The argument of the page call javascript:game.JSBridge.name(arg). */
	private static String arg(String url) {
		// Example: javascript:game.JSBridge.f({"a":"(1)"}) gives {"a":"(1)"}; taking the last ')'
		// keeps parentheses inside the argument.
		return url.substring(url.indexOf('(') + 1, url.lastIndexOf(')'));
	}

	/** The shell's log lines that start with the prefix. */
	private static List<String> logs(String prefix) {
		// Keeps the messages logged under GAME_TAG that start with the prefix, in log order.
		return ShadowLog.getLogsForTag(CommonUtil.GAME_TAG).stream().map(l -> l.msg).filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
	}

	/** Reports of that event type at the server (of that role when roleId isn't null). */
	private static long reports(String eventType, String roleId) {
		// optString returns "" for a missing field, so a report without eventType or roleId never
		// matches a non-empty argument.
		return server().reports().stream().filter(r -> eventType.equals(r.optString("eventType"))
				&& (roleId == null || roleId.equals(r.optString("roleId")))).count();
	}
}
