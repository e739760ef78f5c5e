/*
 * Checks where the welcome screen sends the user on start, and what a first start leaves behind.
 * Each test builds WelcomeActivity and runs the main looper for three simulated seconds so that
 * its delayed hand-off fires. It then reads the class of the next started activity. The stored
 * first-run flag and version code decide between the guide and the main screen.
 */
package com.melrivik.legend;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melrivik.legend.context.LegendApp;
import com.melrivik.legend.ui.activity.GuideActivity;
import com.melrivik.legend.ui.activity.MainActivity;
import com.melrivik.legend.ui.activity.WelcomeActivity;
import com.melrivik.legend.ui.model.FavoriteModel;
import com.melrivik.legend.util.AndroidUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppHarness {

	/**
	 * Returns the class name of the activity the splash starts. If nothing starts within the three
	 * idled seconds, getNextStartedActivity returns null and this line throws a
	 * NullPointerException.
	 */
	private String launch() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstRunStoresTheDefaultBooksAndShowsTheGuide() throws Exception {
		assertEquals(GuideActivity.class.getName(), launch());
		List<FavoriteModel> books = LegendApp.getDataHelper(app()).getFavouriteDao().queryForAll();
		// A first run must seed exactly two favourite books, the first named 山海行记. It must also
		// clear IS_FIRST_IN and record version code 1.
		assertEquals(2, books.size());
		assertEquals("山海行记", books.get(0).getBook_name());
		assertFalse(AndroidUtils.getBooleanByKey2(app(), "IS_FIRST_IN"));
		assertEquals(1, AndroidUtils.getIntByKey(app(), "updateVersionCode"));
	}

	@Test
	public void laterRunOfTheSameVersionGoesStraightToMain() throws Exception {
		// Marking the first run as done with the stored version at 1 makes the launch skip the
		// guide and seed no books.
		AndroidUtils.saveBooleanByKey(app(), "IS_FIRST_IN", false);
		AndroidUtils.saveIntByKey(app(), "updateVersionCode", 1);
		assertEquals(MainActivity.class.getName(), launch());
		assertEquals(0, LegendApp.getDataHelper(app()).getFavouriteDao().countOf());
	}

	@Test
	public void guideLeadsToMain() {
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.guide_start_btn).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, guide.isFinishing());
	}
}
