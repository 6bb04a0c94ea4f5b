package pw.zalvitix.xftec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Dispatcher;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import pw.zalvitix.xftec.base.MainAct;
import pw.zalvitix.xftec.base.SplashAct;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.bean.UserInfo;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.utils.AESUtil;
import stubserver.GasServer;

/**
 * Runs the app in Robolectric against the server stand-in, started in-process on a free port; the app
 * reaches it through the JVM's proxy setting, as the README's start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected GasServer server;

	@Before
	public void startServer() {
		// Port 0 lets the system pick a free port.
		server = GasServer.start(0);
		// Plain-http requests go through this proxy, so the test server answers whatever host name
		// the app uses.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() throws InterruptedException {
		// replies still under way arrive in this test, not in the next one's main looper, and so does
		// what they leave for the looper, delayed a few milliseconds (well short of KillReceiver's exit)
		Dispatcher calls = OkHttpHelper.getInstance().getClient().getDispatcher();
		waitFor(() -> calls.getRunningCallCount() == 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		server.stop();
		// the app's own worker threads may still post a last reply or a failed request
		Thread.sleep(200);
		// This second wait covers requests those worker threads started during the sleep.
		waitFor(() -> calls.getRunningCallCount() == 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Starts the app with the seeded customer 13800000001 saved, up to the main screen. */
	protected static MainAct startLoggedIn() {
		new UserInfo("13800000001", AESUtil.md5("123456")).save();
		SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
		MainAct main = awaitNext(splash, MainAct.class);
		// the home tab asks for location and Bluetooth as it opens; the tests leave that prompt unanswered
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	/** Runs the main looper, where the server's replies arrive, until done holds (10 s at most). */
	protected static void waitFor(BooleanSupplier done) {
		// 1000 rounds, each 10 ms of looper time plus a real 10 ms sleep: about 10 s in all. The
		// sleep lets OkHttp's threads deliver their replies.
		for (int i = 0; i < 1000; i++) {
			if (done.getAsBoolean()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** The screen that from started last, built and shown the way Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from, intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The activity is built from the intent itself, so getIntent() and its extras are what the
		// app passed.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for from to start a screen, then shows it. */
	protected static <T extends Activity> T awaitNext(final Activity from, Class<T> type) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, type);
	}

	protected static void type(Activity act, int id, String text) {
		((TextView) act.findViewById(id)).setText(text);
	}

	/** Runs what is due on the main looper now, without moving its clock. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Runs a screen's 60 s code countdown out now, until its button reads 重新获取 again: the countdown's
	 * thread would otherwise post into the next tests, even while Robolectric sets the next one up.
	 */
	protected static void runOutCountdown(Activity screen, int button) {
		waitFor(() -> {
			// Lowering time to 1 makes the next tick end the countdown. Math.min keeps a count
			// already lower from being raised again.
			int time = ReflectionHelpers.getField(screen, "time");
			ReflectionHelpers.setField(screen, "time", Math.min(time, 1));
			return "重新获取".equals(text(screen, button));
		});
	}

	/** Clicks the view under group that shows this text: the text itself, or the row around it that takes clicks. */
	protected static void clickText(ViewGroup group, String text) {
		View view = findText(group, text);
		assertTrue("no " + text, view != null);
		// Climbs to the nearest ancestor with a click listener. If none is found, group itself is
		// clicked.
		while (!view.hasOnClickListeners() && view != group) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	/** The view under group that shows exactly text, or null. */
	protected static View findText(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Depth-first in child order, leaf TextViews only, exact text. The first match wins.
			View found = child instanceof ViewGroup ? findText((ViewGroup) child, text)
					: child instanceof TextView && text.equals(((TextView) child).getText().toString()) ? child : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first view of the type under root, root itself included, or null. */
	protected static <V extends View> V first(View root, Class<V> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V found = first(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Drags a finger down a pull-to-refresh layout, from the top. */
	protected static void pullToRefresh(View layout) {
		long t = SystemClock.uptimeMillis();
		// Down at 10, a move at 30 to get past the touch slop, a drag to 300, then up there.
		// Events are 50 ms apart.
		float[] ys = {10, 30, 300, 300};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
		}
		idle();
	}

	/** The row view the list shows at this position (waiting for it), scrolled into view. */
	protected static View row(ListView list, int position) {
		waitFor(() -> list.getCount() > position);
		list.setSelection(position);
		idle();
		// getChildAt counts only the rows on screen, hence the setSelection before it.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Clicks the view with this id under root, then lets the main looper run. */
	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	/** Clicks, then lets the main looper run (ButterKnife takes clicks again only after that). */
	protected static void click(Activity act, int id) {
		act.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Posts as the app does, from another device of the customer, and waits for the answer. */
	protected static void fromAnotherDevice(Activity act, String path, String... params) {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < params.length; i += 2) {
			// params come as name/value pairs. An odd count throws ArrayIndexOutOfBoundsException.
			map.put(params[i], params[i + 1]);
		}
		// An array, so the anonymous callback can set the flag.
		boolean[] done = {false};
		OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api" + path, map,
				new LoadingCallback<BaseResult>(act, false, null) {
					@Override
					public void success(BaseResult result) {
						// Only a success sets the flag, so a failed request ends in waitFor's
						// timeout.
						done[0] = true;
					}
				});
		waitFor(() -> done[0]);
	}
}
