package pw.zalvitix.xftec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pw.zalvitix.xftec.base.SplashAct;

/**
 * Starts the app from its launcher in Robolectric and prints what each screen shows (not a test: the
 * README's start command runs it against the server stand-in, through -Dhttp.proxyHost/-Dhttp.proxyPort).
 * With -Dapp.phone and -Dapp.password it logs in on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(SplashAct.class).setup().get();
		String phone = System.getProperty("app.phone");
		// At most six screens. The walk stops early when a screen opens no other within about 10
		// s.
		for (int step = 0; step < 6 && screen != null; step++) {
			print(screen);
			// The account field marks the login screen. Any other screen is only printed.
			if (phone != null && screen.findViewById(R.id.login_et_account) != null) {
				((TextView) screen.findViewById(R.id.login_et_account)).setText(phone);
				((TextView) screen.findViewById(R.id.login_et_pwd)).setText(System.getProperty("app.password", ""));
				screen.findViewById(R.id.login_tv_login).performClick();
			}
			screen = nextScreen(screen);
		}
	}

	/** Runs the main looper until the screen opens another one (10 s at most). */
	private static Activity nextScreen(Activity from) throws Exception {
		for (int i = 0; i < 1000; i++) {
			Intent intent = shadowOf(from).getNextStartedActivity();
			// An intent with no component is an implicit one. It is printed and the loop keeps
			// waiting for an app screen.
			if (intent != null && intent.getComponent() == null) {
				// Android's own screen, such as the permission prompt the home tab opens with
				System.out.println("  [" + intent.getAction() + "]");
			} else if (intent != null) {
				// The class is loaded through the activity's own class loader, so it comes from
				// the same loader as the running app.
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName(), true,
						from.getClassLoader()).asSubclass(Activity.class);
				return Robolectric.buildActivity(type, intent).setup().get();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		return null;
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// Invisible and gone views are skipped together with everything under them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field shows its hint in parentheses. With neither text nor hint, nothing is
			// printed.
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (!shown.isEmpty()) {
				System.out.println(indent + shown);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
