/*
 * Tests the keypad overlay of CallPasswordService. Started with no number, it creates a password
 * entered twice. Started with a number, it checks the saved password before calling or handing on
 * to AlertService. It also has cancel and clear keys. Digits are pressed by invoking the service's
 * set0 to set9 methods reflectively. Saved state is read and set through PrefManager, and outcomes
 * are read from the shadow application's started activities and services.
 */
package com.dravilix.callconfirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravilix.callconfirm.UtilPref.PrefManager;
import com.dravilix.callconfirm.service.AlertService;
import com.dravilix.callconfirm.service.CallPasswordService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CallPasswordServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private CallPasswordService start(String number) {
		Intent intent = new Intent(app, CallPasswordService.class).putExtra("number", number);
		// Runs onCreate and then onStartCommand with startId 1.
		return Robolectric.buildService(CallPasswordService.class, intent).create().startCommand(0, 1).get();
	}

	private List<View> overlays() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private String text(int id) {
		// Reads a text view from the first overlay, the keypad.
		return ((TextView) overlays().get(0).findViewById(id)).getText().toString();
	}

	/** Presses the keypad's digits, through the methods its buttons are bound to. */
	private void type(CallPasswordService service, String digits) throws Exception {
		for (char digit : digits.toCharArray()) {
			// Each digit names a public setN(View) method. A null View is passed, so the check
			// only holds if those methods ignore their argument. A non-digit character throws
			// NoSuchMethodException.
			CallPasswordService.class.getMethod("set" + digit, View.class).invoke(service, (View) null);
		}
	}

	private void savePassword(String option) {
		// Writes "1234" under the "password" key, the same key the create tests read back.
		PrefManager.updateSharedPreference(app, "password", "1234");
		PrefManager.setPrefPassword(app, option);
	}

	@Test
	public void createsThePasswordEnteredTwice() throws Exception {
		// No number puts the keypad in create mode, with the heading string as title.
		CallPasswordService service = start(null);
		assertEquals(app.getString(R.string.heading), text(R.id.txtTitle));
		type(service, "1234");
		assertEquals("Re-enter password", text(R.id.txtTitle));
		type(service, "1234");
		assertEquals("1234", PrefManager.getSharedPreference(app, "password", ""));
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void aReEnteredPasswordThatDiffersIsAskedAgain() throws Exception {
		CallPasswordService service = start(null);
		type(service, "1234");
		type(service, "5678");
		// A mismatch shows the message, empties the first box and saves nothing, yet the first
		// entry is kept: one more matching "1234" saves it.
		assertEquals("Wrong Password", text(R.id.textview_msg));
		assertEquals("", text(R.id.button_pass_1));
		assertEquals("", PrefManager.getSharedPreference(app, "password", ""));
		type(service, "1234");
		assertEquals("1234", PrefManager.getSharedPreference(app, "password", ""));
	}

	@Test
	public void theRightPasswordPlacesTheCall() throws Exception {
		savePassword("checked");
		CallPasswordService service = start("5551234");
		// With a saved password and a number, the title switches to the numpass string.
		assertEquals(app.getString(R.string.numpass), text(R.id.txtTitle));
		type(service, "1234");
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551234", call.getDataString());
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void theRightPasswordWithTheOptionOffGoesToTheConfirmOverlay() throws Exception {
		// With the option "unchecked", the right password hands the number to AlertService instead
		// of calling.
		savePassword("unchecked");
		type(start("5551234"), "1234");
		Intent next = shadowOf(app).getNextStartedService();
		assertEquals(AlertService.class.getName(), next.getComponent().getClassName());
		assertEquals("5551234", next.getStringExtra("number"));
	}

	@Test
	public void wrongPasswordCancelAndClear() throws Exception {
		savePassword("checked");
		CallPasswordService service = start("5551234");
		type(service, "9999");
		assertEquals("Incorrect password!", text(R.id.textview_msg));
		// A wrong password empties the entry boxes and places no call.
		assertEquals("", text(R.id.button_pass_4));
		assertNull(shadowOf(app).getNextStartedActivity());

		type(service, "12");
		// Cancel after two digits clears them: the first box is empty again.
		service.setCancel(null);
		assertEquals("", text(R.id.button_pass_1));

		// Clear goes home, removes the overlay and stops the service.
		service.clear(null);
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(overlays().isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aSecondCallWhileTheKeypadIsUpKeepsOneKeypad() {
		Intent intent = new Intent(app, CallPasswordService.class).putExtra("number", "5551234");
		// Both commands reach the same service instance, and the second must not add a second
		// keypad.
		Robolectric.buildService(CallPasswordService.class, intent).create().startCommand(0, 1).startCommand(0, 2);
		assertEquals(1, overlays().size());
	}
}
