/*
 * Drives PoolSdkHelper the way a game calls it, under Robolectric, against the server from
 * AppRun.server(), and checks what reaches listeners, GDTAction and the server. setUp keeps what
 * the Application's start logged to the static GDTAction.actions list and then clears it. It also
 * grants permissions, resets PoolReport.firstStart, builds a host Activity and inits the helper,
 * waiting for callback code 11. Listener callbacks land as prefixed strings in calls, read back by
 * await, which idles the main looper until one appears. Server effects are read through reports
 * and events, filtered to this device's id. tearDown destroys the helper and clears GDT actions
 * again, so the static list carries nothing into the next test.
 */
package com.sybevio.app.sdk.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.mcxiaoke.packer.helper.PackerNg;
import com.qq.gdt.action.GDTAction;
import com.sybevio.app.sdk.PoolProxyChannel;
import com.zaltaro.sdk.YouaiSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.StandInServer;
import support.AppRun;

/** The pool SDK's jobs, called from PoolSdkHelper as a game calls them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PoolSdkTest {
	/**
	 * Listeners append here, possibly off the test thread. find locks the list while streaming it,
	 * because iterating a synchronized list is not locked by the list itself.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	private StandInServer server;
	private Application app;
	private Activity host;
	/**
	 * At most the last two GDT actions logged before setUp cleared the list.
	 */
	private List<String> appStartActions;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		app = RuntimeEnvironment.getApplication();
		// what the Application's start (run by Robolectric before this) told GDT
		appStartActions = new ArrayList<>(GDTAction.actions.subList(Math.max(0, GDTAction.actions.size() - 2), GDTAction.actions.size()));
		GDTAction.actions.clear();
		// Both are granted up front; the resume test denies the phone permission itself to reach
		// the request path.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		setField(PoolReport.class, null, "firstStart", null); // a fresh install in this JVM
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Each init callback is stored as "cb:" plus its code; waiting for 11 means every test
		// begins after init answered.
		PoolSdkHelper.init(host, (code, msg) -> calls.add("cb:" + code));
		await("cb:11");
	}

	@After
	public void tearDown() {
		// The helper and GDT's list are both static, so both are reset here for the next test.
		PoolSdkHelper.onDestroy();
		GDTAction.actions.clear();
	}

	@Test
	public void appStartInitsGdtAndOaid() {
		// Order matters: the init with the app's id comes before START_APP.
		assertEquals(Arrays.asList("init:1110000001", "START_APP"), appStartActions);
		assertTrue(PoolProxyChannel.getInstance().isUseOaid);
	}

	@Test
	public void initThenLoginWithServerCheck() {
		// The three init reports must reach the server before calls is checked.
		AppRun.idleUntil("init reports", () -> events().containsAll(Arrays.asList("SDKinit", "openSDK", "open")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // a late second callback would land here
		// Exactly one init callback, even after the extra three seconds of idling.
		assertEquals(Collections.singletonList("cb:11"), calls);
		assertTrue(GDTAction.actions.contains("init:1110000001"));

		PoolLoginListener listener = new PoolLoginListener() {
			public void onLoginSuccess(PoolLoginInfo info) {
				calls.add("login:" + info.getOpenID() + "|" + info.getServerSign() + "|" + info.getOther());
			}

			public void onLoginFailed(String msg) {
				calls.add("loginFailed:" + msg);
			}
		};
		// nanoTime makes the open id differ per run, so it can't match a user from an earlier run.
		String openId = "u" + System.nanoTime();
		PoolSdkHelper.login("lc", listener);
		YouaiSDK page = channelPage();
		// the channel got the app id and key of poolsdk.xml
		assertEquals("10086", page.getIntent().getStringExtra("app_id"));
		assertEquals("lzjs_app_key", page.getIntent().getStringExtra("app_key"));
		// follow hands the link to the page's WebViewClient as the page itself would. The listener
		// then gets the open id, the server's sign and other.
		AppRun.follow(AppRun.webView(page), "sdk://login?open_id=" + openId + "&login_key=k1&token=t1&timestamp=1700000000");
		// The sign must be 32 lowercase hex characters; "\\|" matches the literal pipe joining the
		// three parts.
		assertTrue(await("login").matches("login:" + openId + "\\|[0-9a-f]{32}\\|true"));
		assertTrue(GDTAction.actions.contains("REGISTER"));

		// no token: the server's check answers code 0
		PoolSdkHelper.login("lc", listener);
		AppRun.follow(AppRun.webView(channelPage()), "sdk://login?open_id=" + openId + "&login_key=k1&timestamp=1700000000");
		// The message is "loginCheckFailed|" plus the server's text, and the same string becomes
		// the event type of the failure report.
		String failed = "loginCheckFailed|openId and sign are required";
		assertEquals("loginFailed:" + failed, await("loginFailed"));
		AppRun.idleUntil("the failure report", () -> events().contains(failed));
	}

	@Test
	public void payCreatesOrderOpensChannelAndConfirms() throws Exception {
		PoolPayListener listener = new PoolPayListener() {
			public void onPaySuccess(String ids) {
				calls.add("paid:" + ids);
			}

			public void onPayFailed(String custom, String msg) {
				calls.add("payFailed:" + custom + ":" + msg);
			}
		};
		// An empty productId fails at once with the order's custom value c1, before any channel
		// page opens.
		PoolSdkHelper.pay(payInfo(""), listener);
		assertEquals("payFailed:c1:productId is missing", await("payFailed"));
		// The order request shows a dialog; waiting until it is hidden keeps the next pay from
		// overlapping it.
		AppRun.idleUntil("the order request's end", () -> !ShadowDialog.getLatestDialog().isShowing());

		// query ids are kept here comma-joined, newest first, as the check at the end of this
		// block shows.
		SharedPreferences orders = host.getSharedPreferences("order_check_queryids", 0);
		orders.edit().putString("queryids", "ghost").commit(); // an id the server doesn't know
		PoolSdkHelper.pay(payInfo("pA"), listener);
		YouaiSDK page = channelPage();
		String url = AppRun.lastUrl(AppRun.webView(page));
		// The newest id leads the list, so after pA it reads "A,ghost".
		String a = orders.getString("queryids", "").split(",")[0];
		// payInfo gives amount 6 and exchange 10; the page gets amount=60 and the order's id as
		// callback.
		assertTrue(url, url.contains("/pay.html#amount=60&") && url.contains("&callback=" + a + "&"));
		assertTrue(GDTAction.actions.contains("COMPLETE_ORDER:{\"value\":\"600\",\"name\":\"hero\"}"));
		// the channel's page tells of its own payment; the player closes the next page unpaid
		AppRun.follow(AppRun.webView(page), "sdk://pay?amount=60&callback=" + a);
		// The channel page's own pay link answers with a JSON array holding only A's id.
		assertEquals("paid:[\"" + a + "\"]", await("paid:"));
		PoolSdkHelper.pay(payInfo("pB"), listener);
		AppRun.follow(AppRun.webView(channelPage()), "sdk://exit");
		// find returns the first match, so the prefix includes "支付" to pass over the earlier
		// "productId is missing" failure.
		assertEquals("payFailed:c1:支付取消", await("payFailed:c1:支付"));
		String b = orders.getString("queryids", "").split(",")[0];
		// B is put in front, giving "B,A,ghost".
		assertEquals(b + "," + a + ",ghost", orders.getString("queryids", ""));

		assertTrue(server.markPaid(b));
		// The prefix "paid:[{" skips the earlier "paid:[\"" entry; substring(5) drops "paid:" to
		// leave the JSON array of paid orders.
		JSONArray paid = new JSONArray(await("paid:[{").substring(5));
		assertEquals(1, paid.length()); // A still waits for payment
		assertEquals(b, paid.getJSONObject(0).getString("queryId"));
		assertEquals("pB", paid.getJSONObject(0).getString("productId"));
		// The order keeps the amount 6 of payInfo, not the page's 60.
		assertEquals("6", paid.getJSONObject(0).getString("amount"));

		PoolSdkHelper.trackEvent(host, PoolEventType.POOL_PAY_SUCCESS, new HashMap<>());
		// The purchase event carries product pB, currency CNY and 600.
		assertTrue(GDTAction.actions.contains("PURCHASE:pB:CNY:600:true"));

		// delivered: the server confirms B (state 1) and it leaves the replay list; waiting A and unknown ids stay
		PoolSdkHelper.paymentSuccess(host, b);
		// Polled because the confirm and its list update finish on the main looper.
		AppRun.idleUntil("B confirmed", () -> orders.getString("queryids", "").equals(a + ",ghost"));
	}

	@Test
	public void gameCallsReachListenersAndServer() throws Exception {
		// callType 2 is submitted before 1; the reports below show only r1, with callType 1, as an
		// enterGame.
		PoolSdkHelper.submitRoleData(role("2", "r2"), custom -> calls.add("role:" + custom));
		PoolSdkHelper.submitRoleData(role("1", "r1"), custom -> calls.add("role:" + custom));
		PoolSdkHelper.expansionInterface("e1", custom -> calls.add("exp:" + custom));
		PoolSdkHelper.setLogoutCallback(() -> calls.add("logout"));
		PoolSdkHelper.logout(host);
		PoolSdkHelper.exitGame(() -> calls.add("exit"));
		PoolSdkHelper.showExitDialog(new PoolExitDialogListener() {});
		assertFalse(PoolSdkHelper.hasExitDialog()); // the game shows its own
		// Checked without idling, so each of these callbacks has run before its call returned, in
		// call order.
		assertEquals(Arrays.asList("cb:11", "role:r2", "role:r1", "exp:e1", "logout", "exit"), calls);

		PoolSdkHelper.reportChat("hello", "world", "a1", "acc1", 7, "s1", "S1");
		AppRun.idleUntil("chat report", () -> events().contains("chat"));
		List<JSONObject> entered = reports("enterGame");
		assertEquals(1, entered.size());
		assertEquals("r1", entered.get(0).getString("roleId"));
		// The role level, given as the string "9", is reported as the number 9.
		assertEquals(9, entered.get(0).getInt("roleLevel"));
		assertEquals("hello", reports("chat").get(0).getString("content"));

		assertFalse(PoolSdkHelper.hasFunction("hasSwitchAccount"));
		assertTrue(PoolSdkHelper.hasFunction("enterAmout"));
		// callFunction answers a Boolean false for hasLogout; callFunc answers null for an unknown
		// name.
		assertEquals(false, PoolSdkHelper.callFunction("hasLogout", null));
		assertNull(PoolSdkHelper.callFunc("noSuchFunction", new HashMap<>()));

		PoolSdkHelper.openShareSDK("{\"title\":\"T\",\"text\":\"play\",\"url\":\"http://x.test/\"}", 1);
		Intent chooser = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The chooser wraps ACTION_SEND, and its text is the share's text, a space, then its url.
		assertEquals("play http://x.test/", send.getStringExtra(Intent.EXTRA_TEXT));

		JSONObject info = new JSONObject(PoolSdkHelper.getPlatformInfo(host));
		assertEquals(Installation.reportDeviceId(host), info.getString("deviceId"));
		// Each pair checks that the config value agrees with the manifest's.
		assertEquals(Arrays.asList("1001", "1001", "lzjs_custom", "lzjs_custom", "youai", "http://127.0.0.1:8008/cdn"),
				Arrays.asList(PoolSdkHelper.getGameChannelId(), PoolSdkHelper.getGameChannelIdFromManifest(host),
						PoolSdkHelper.getCustomValue(), PoolSdkHelper.getCustomValueFromManifest(host),
						PoolSdkHelper.getUserType(), PoolSdkHelper.getAndroidManifestMeta("YOUAI_CDN_URL")));
	}

	@Test
	public void deviceIdKeptInThreeCopies() throws Exception {
		// The id is kept in three places: preferences key install_info and two files on external
		// storage.
		String id = Installation.reportDeviceId(app);
		SharedPreferences sp = app.getSharedPreferences("INSTALLATION", 0);
		File one = new File(Environment.getExternalStorageDirectory(), ".sys_public_config/INSTALLATION");
		File two = new File(Environment.getExternalStorageDirectory(), ".youai_public_sdk/INSTALLATION.ini");
		assertEquals(Arrays.asList(id, id, id), Arrays.asList(sp.getString("install_info", ""), read(one), read(two)));
		assertTrue(one.delete());
		// With one copy deleted, the same id is still read and that file is written again.
		assertEquals(id, Installation.reportDeviceId(app));
		assertEquals(id, read(one));
		sp.edit().clear().commit();
		// The same happens when the preferences copy is cleared.
		assertEquals(id, Installation.reportDeviceId(app));
		assertEquals(id, sp.getString("install_info", ""));
		// the second file cut short when written: passed over, the first is written again
		Files.write(two.toPath(), id.substring(0, 20).getBytes("UTF-8"));
		// With the second file cut to 20 characters, the first is written back with the full id,
		// so the cut copy was not taken as the id.
		assertTrue(one.delete());
		assertEquals(id, Installation.reportDeviceId(app));
		assertEquals(id, read(one));
	}

	@Test
	public void resumeReportsStartAppAskingPhonePermissionOnce() throws Exception {
		// PoolProxyChannel is a singleton that lives across tests in this JVM, so its checkTimes
		// is zeroed first.
		setField(PoolProxyChannel.class, PoolProxyChannel.getInstance(), "checkTimes", 0);
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		GDTAction.actions.clear();
		PoolSdkHelper.onResume();
		ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
		// The request must use code 1024 and ask only for the phone-state permission.
		assertEquals(1024, asked.requestCode);
		assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(asked.requestedPermissions));
		// While the request is pending, START_APP is not reported.
		assertFalse(GDTAction.actions.contains("START_APP"));
		PoolSdkHelper.onResume();
		// The second resume asks nothing new, since the last request is the same object, but it
		// reports START_APP.
		assertSame(asked, shadowOf(host).getLastRequestedPermission());
		assertEquals(Arrays.asList("START_APP"), GDTAction.actions);
		// A granted result reports START_APP once more.
		PoolSdkHelper.onRequestPermissionsResult(1024, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(Arrays.asList("START_APP", "START_APP"), GDTAction.actions);
	}

	@Test
	public void configTakesChannelParametersFromMarket() throws Exception {
		// the market PackerNg's own writer puts in an APK's comment; the library caches the first read, so clear it
		File apk = File.createTempFile("market", ".apk");
		// The built resources file serves as the base APK that the market is written into.
		Files.copy(new File("target/aapt/resources.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// "p1^p2" is read back as parameter 1 "p1" and parameter 2 "p2".
		PackerNg.Helper.writeMarket(apk, "p1^p2");
		String dir = app.getApplicationInfo().publicSourceDir;
		// configMap is static and the read puts the two parameters into it, so they are removed in
		// finally.
		Map<?, ?> config = (Map<?, ?>) field(PoolSdkConfig.class, "configMap").get(null);
		try {
			// publicSourceDir points the reader at the temp APK until finally restores it.
			app.getApplicationInfo().publicSourceDir = apk.getPath();
			setField(PackerNg.class, null, "sCachedMarket", null);
			PoolSdkConfig.readPoolSdkConfigData(app);
			assertEquals(Arrays.asList("p1", "p2"), Arrays.asList(PoolSdkHelper.getChannelParameter1(), PoolSdkHelper.getChannelParameter2()));
		} finally {
			app.getApplicationInfo().publicSourceDir = dir;
			setField(PackerNg.class, null, "sCachedMarket", null);
			config.remove("channelparameter1");
			config.remove("channelparameter2");
			apk.delete();
		}
	}

	private PoolPayInfo payInfo(String productId) {
		PoolPayInfo info = new PoolPayInfo();
		info.setServerID("s1");
		info.setServerName("S1");
		info.setRoleID("r1");
		info.setRoleName("hero");
		info.setRoleLevel("9");
		info.setAmount("6");
		info.setExchange("10");
		info.setProductID(productId);
		info.setProductName("Gems");
		info.setCustom("c1");
		return info;
	}

	/**
	 * custom equals roleId, so "role:" plus custom shows which submit answered.
	 */
	private static PoolRoleInfo role(String callType, String roleId) {
		PoolRoleInfo info = new PoolRoleInfo();
		info.setCallType(callType);
		info.setRoleID(roleId);
		info.setRoleName("hero");
		info.setRoleLevel("9");
		info.setServerID("s1");
		info.setServerName("S1");
		info.setCustom(roleId);
		return info;
	}

	/** The channel SDK's page the host started, once the order request (if any) ended. */
	private YouaiSDK channelPage() {
		// Both must hold: an activity was started, and no dialog from an order request is still
		// showing.
		AppRun.idleUntil("the channel page", () -> shadowOf(host).peekNextStartedActivity() != null
				&& (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
		// AppRun.next takes the started intent and builds and resumes YouaiSDK from it.
		return AppRun.next(host, YouaiSDK.class);
	}

	/** The first call starting with the prefix, once it came. */
	private String await(String prefix) {
		AppRun.idleUntil(prefix, () -> find(prefix) != null);
		// Earlier entries with the same prefix win, so callers pick prefixes that set apart the
		// entry they want.
		return find(prefix);
	}

	private String find(String prefix) {
		synchronized (calls) {
			return calls.stream().filter(c -> c.startsWith(prefix)).findFirst().orElse(null);
		}
	}

	/** Reports of this device (this test's install) at the server. */
	private List<JSONObject> reports(String type) {
		String di = Installation.reportDeviceId(app);
		// A null type keeps every event type; di ties reports to this test's install.
		return server.reports().stream().filter(r -> di.equals(r.optString("di")) && (type == null || type.equals(r.optString("eventType")))).collect(Collectors.toList());
	}

	private List<String> events() {
		return reports(null).stream().map(r -> r.optString("eventType")).collect(Collectors.toList());
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/**
	 * setAccessible lets the tests read and write private and static fields; setField passes a
	 * null target for statics.
	 */
	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
		field(type, name).set(target, value);
	}
}
