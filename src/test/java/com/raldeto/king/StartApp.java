package com.raldeto.king;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import standin.StandInServer;

/**
 * The README's start command (not a test: surefire runs it only when named with -Dtest=StartApp):
 * MainActivity launched under Robolectric, the host here, with the stand-in servers of stubs/ running,
 * printing the app's log and each address the WebView loads.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Sends Robolectric's log to stdout so the app's log prints.
		ShadowLog.stream = System.out;
		StandInServer.start();
		// the player granted the phone and storage permissions when asked
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = activity.findViewById(activity.getResources().getIdentifier("ya_webview", "id", activity.getPackageName()));
		String last = null;
		// Runs for start.seconds of wall time (default 15), idling the main looper 100 ms of
		// simulated time per step.
		for (long end = System.currentTimeMillis() + Long.getLong("start.seconds", 15) * 1000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			String url = shadowOf(webView).getLastLoadedUrl();
			// Prints only when the URL changes, so each load appears once.
			if (url != null && !url.equals(last)) {
				System.out.println("WebView loads: " + url);
				last = url;
			}
			Thread.sleep(50);
		}
	}
}
