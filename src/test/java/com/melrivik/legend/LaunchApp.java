package com.melrivik.legend;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melrivik.legend.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its launcher does, with the stand-in site server up:
 * mvn -B test -Dtest=LaunchApp
 * Prints the screen the splash leads to and the texts on it.
 */
public class LaunchApp extends AppHarness {

	@Test
	public void launch() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advances the main looper three seconds so the welcome screen's queued start can run;
		// without it next is null and the following line throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		// The screen is built from the started intent, so it gets the same extras.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.println(texts(screen.getWindow().getDecorView()));
	}
}
