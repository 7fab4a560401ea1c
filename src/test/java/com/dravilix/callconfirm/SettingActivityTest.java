/*
 * Tests the settings screen's three option rows. Tapping the Bluetooth or exclude row flips its
 * checkbox and saves "checked" or "unchecked" through PrefManager. A newly built screen then shows
 * the saved state. The password row instead opens a dialog: "Not now" turns the option back off,
 * "Set password" starts CallPasswordService, and a tap while on turns it off.
 */
package com.dravilix.callconfirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.CheckBox;

import com.dravilix.callconfirm.UtilPref.PrefManager;
import com.dravilix.callconfirm.activity.SettingActivity;
import com.dravilix.callconfirm.service.CallPasswordService;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private SettingActivity open() {
		// setup() takes the activity through create, start and resume, so the boxes show the saved
		// preferences.
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/** Taps the option's row twice: each tap flips it, saves it, and a screen opened anew shows it. */
	private void assertFlipsAndIsKept(int row, int box, Callable<String> saved) throws Exception {
		SettingActivity screen = open();
		screen.findViewById(row).performClick();
		assertEquals("checked", saved.call());
		// A second screen built from scratch shows what was saved, not what the first screen holds
		// in memory.
		assertTrue(((CheckBox) open().findViewById(box)).isChecked());
		screen.findViewById(row).performClick();
		assertEquals("unchecked", saved.call());
		assertFalse(((CheckBox) open().findViewById(box)).isChecked());
	}

	@Test
	public void bluetoothOptionFlipsAndIsKept() throws Exception {
		// The lambda reads the current saved value with a null default, so a missing entry fails
		// the comparison.
		assertFlipsAndIsKept(R.id.layout_blutooth, R.id.checkBox_blutooth, () -> PrefManager.getPrefBluetooth(app, null));
	}

	@Test
	public void excludePeopleOptionFlipsAndIsKept() throws Exception {
		assertFlipsAndIsKept(R.id.layout_exclude, R.id.checkBox_exclude_people, () -> PrefManager.getPrefExcludePerson(app, null));
	}

	@Test
	public void passwordOptionAsksForAPassword() {
		SettingActivity screen = open();
		CheckBox box = (CheckBox) screen.findViewById(R.id.checkBox_password);
		screen.findViewById(R.id.layout_password).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A tap while off checks the box and saves "checked" before any password exists, then
		// shows the dialog.
		assertTrue(dialog.isShowing() && box.isChecked());
		assertEquals("checked", PrefManager.getPrefPassword(app, null));

		// "Not now" turns the option off, the box and its saved state both
		dialog.findViewById(R.id.button_notNow).performClick();
		assertFalse(dialog.isShowing() || box.isChecked());
		assertEquals("unchecked", PrefManager.getPrefPassword(app, null));

		// "Set password" starts the keypad that creates one
		screen.findViewById(R.id.layout_password).performClick();
		dialog.findViewById(R.id.button_setPassword).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(CallPasswordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Tapped when on, it turns off
		screen.findViewById(R.id.layout_password).performClick();
		// When on, the tap only unchecks and saves "unchecked"; no dialog is involved.
		assertFalse(box.isChecked());
		assertEquals("unchecked", PrefManager.getPrefPassword(app, null));
	}
}
