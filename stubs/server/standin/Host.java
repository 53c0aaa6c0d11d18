/*
 * The host's part of running the app under Robolectric, which plays the phone: it runs the main
 * looper while the app's own threads work, and brings up each activity the app starts.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.function.Predicate;

public class Host {

	/**
	 * Runs the app from screen until done holds (at most about seconds of wall time), bringing up the
	 * activities it starts; returns the screen then on top.
	 */
	public static Activity run(Activity screen, Predicate<Activity> done, int seconds) throws Exception {
		for (int i = 0; i < seconds * 20 && !done.test(screen); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
			Intent next = shadowOf(screen).peekNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(screen.getPackageName())) {
				shadowOf(screen).getNextStartedActivity();
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
			}
		}
		return screen;
	}

	/**
	 * Takes down a screen that the test is done with, as the phone does with a screen that is left
	 * for good: paused, stopped and destroyed, and its window removed, so that it lays out no more.
	 */
	public static void end(Activity screen) {
		Instrumentation phone = ShadowInstrumentation.getInstrumentation();
		phone.callActivityOnPause(screen);
		phone.callActivityOnStop(screen);
		phone.callActivityOnDestroy(screen);
		screen.getWindowManager().removeViewImmediate(screen.getWindow().getDecorView());
	}
}
