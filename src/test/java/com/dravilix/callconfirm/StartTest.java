/*
 * Finds the launcher activity from the manifest's launch intent, builds it, and prints its title
 * with each option row's label and state. On fresh preferences all three options must be off, and
 * the ad view must be present.
 */
package com.dravilix.callconfirm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the launcher's entry of the manifest opens the settings screen,
 * and each of its options is printed with its state.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheSettingsScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The activity class comes from the manifest's launcher entry, so the test follows
		// whatever activity the manifest names there.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();

		System.out.println(screen.getTitle());
		for (int row : new int[] { R.id.layout_blutooth, R.id.layout_exclude, R.id.layout_password }) {
			LinearLayout option = (LinearLayout) screen.findViewById(row);
			// Relies on each row holding its label at child 0 and its checkbox at child 1; another
			// layout order breaks the casts.
			CheckBox box = (CheckBox) option.getChildAt(1);
			System.out.println("  " + ((TextView) option.getChildAt(0)).getText() + ": " + (box.isChecked() ? "on" : "off"));
			assertFalse(box.isChecked());
		}
		assertNotNull(screen.findViewById(R.id.adView));
	}
}
