/*
 * Tests the app's receiver for NEW_OUTGOING_CALL. It sends the ordered broadcast as the phone does
 * and reads the final result data: a null result means the call was stopped. By default the number
 * goes to AlertService, and with the password option on it goes to CallPasswordService. A call
 * placed through Utils.makeCall is let through once, after which dialing is stopped again.
 */
package com.dravilix.callconfirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dravilix.callconfirm.UtilPref.PrefManager;
import com.dravilix.callconfirm.service.AlertService;
import com.dravilix.callconfirm.service.CallPasswordService;
import com.dravilix.callconfirm.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OutgoingCallReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private String dialed;

	/** Dials the number as the phone does: the ordered broadcast, whose result is the number the call goes to. */
	private void dial(String number) {
		dialed = null;
		Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		// The final receiver runs after all others and sees the result data they leave. The
		// initial data is the number, as the phone sets it.
		app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				dialed = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// Ordered delivery runs on the main looper, so it is idled before anything is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertHandedTo(Class<?> service) {
		// A null result means a receiver cleared the number, so the dial did not go out.
		assertNull(dialed);
		Intent next = shadowOf(app).getNextStartedService();
		assertEquals(service.getName(), next.getComponent().getClassName());
		assertEquals("5551234", next.getStringExtra("number"));
	}

	@Test
	public void stopsTheCallAndHandsTheNumberOn() {
		dial("5551234");
		assertHandedTo(AlertService.class);

		PrefManager.setPrefPassword(app, "checked");
		dial("5551234");
		assertHandedTo(CallPasswordService.class);
	}

	@Test
	public void aCallTheAppPlacesGoesThroughOnce() {
		Utils.makeCall(app, "5551234");
		dial("5551234");
		assertEquals("5551234", dialed);
		assertNull(shadowOf(app).getNextStartedService());
		// Letting the app's own call through sets the "allow" service flag to false. That is why
		// the next dial below is stopped again.
		assertFalse(PrefManager.getServicePreference(app, "allow", true));

		dial("5551234");
		assertHandedTo(AlertService.class);
	}
}
