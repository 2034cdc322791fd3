package support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.raldeto.king.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Runs the app as a player would, for the tests: the stand-in server, MainActivity, the pages' links. */
public final class AppRun {

	public static StandInServer server() {
		return StandInServer.start();
	}

	/** Runs the UI thread until the condition holds (workers post to it); fails after 15 s. */
	public static void idleUntil(String what, BooleanSupplier condition) {
		// A wall-clock limit, since idleFor moves only the looper's own clock.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// Runs main-thread work due within 50 ms, including delayed posts; the sleep gives
			// workers real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** MainActivity started with the permissions granted, run until the game page is loaded. */
	public static MainActivity startGame() {
		server();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = webView(activity);
		// lastUrl is null until something loads.
		idleUntil("the game page", () -> String.valueOf(lastUrl(webView)).contains("/index.html"));
		return activity;
	}

	public static WebView webView(Activity activity) {
		return find(activity.getWindow().getDecorView());
	}

	/**
	 * Depth-first: the first WebView in the view tree wins.
	 */
	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String lastUrl(WebView webView) {
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** The activity that `from` started last, created and resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the intent off the queue, so each start is built once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started");
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** What the page does when it follows a link: the WebView's client decides. */
	public static boolean follow(WebView webView, String url) {
		// True when the client handles the link itself; a WebView with no client throws here.
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}
}
