/*
 * Robolectric tests for AlertService, started with a "number" extra. Before each test, one contact
 * is added: Ann at 5551234 with a 2 x 3 photo, served by ContactsProvider under the contacts
 * authority. The tests inspect three things: the overlay views the shadow window manager records,
 * the activities the app starts (a call or home), and the main looper's clock for the sixty-second
 * timeout. The Bluetooth tests fake an enabled adapter and a headset proxy, then drive the service
 * with SCO audio state broadcasts.
 */
package com.dravilix.callconfirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.callconfirm.UtilPref.PrefManager;
import com.dravilix.callconfirm.service.AlertService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class AlertServiceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	/** Ann, 5551234, is in the contacts with a 2 x 3 photo. */
	@Before
	public void addAContact() throws Exception {
		// The photo lives in the rule's temporary folder, which is removed after each test. Its
		// file URI is stored as the contact's PHOTO_URI.
		File photo = folder.newFile("ann.png");
		// A 2-pixel width is what lets assertShown tell this photo from the 96-pixel default.
		ImageIO.write(new BufferedImage(2, 3, BufferedImage.TYPE_INT_RGB), "png", photo);
		ContentValues ann = new ContentValues();
		ann.put(PhoneLookup.DISPLAY_NAME, "Ann");
		ann.put(PhoneLookup.NUMBER, "5551234");
		ann.put(PhoneLookup.PHOTO_URI, Uri.fromFile(photo).toString());
		// Registering the provider under ContactsContract.AUTHORITY is what lets the service's
		// PhoneLookup query reach Ann.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY)
				.insert(ContactsContract.Contacts.CONTENT_URI, ann);
	}

	private AlertService start(String number) {
		Intent intent = new Intent(app, AlertService.class).putExtra("number", number);
		// Runs onCreate and then onStartCommand with flags 0 and startId 1.
		return Robolectric.buildService(AlertService.class, intent).create().startCommand(0, 1).get();
	}

	/** No overlay is up, so sixty seconds on nothing goes home. */
	private void assertStaysAfterSixtySeconds() {
		// Idling 61 seconds runs any timer due within 60. A null result means nothing was started,
		// neither home nor a call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private void sendScoState(int state) {
		app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
				.putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state));
		// The broadcast reaches registered receivers only when the main looper runs, so the looper
		// is idled before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<View> overlays() {
		// Overlays are views added through the window manager; the shadow keeps the ones still
		// attached, so an empty list means they were removed.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	/** The overlay shows the name, and the contact's photo or else the default picture (96 x 96). */
	private void assertShown(String name, boolean contactPhoto) {
		View overlay = overlays().get(0);
		assertEquals(name, ((TextView) overlay.findViewById(R.id.TextView__caller_name)).getText().toString());
		ImageView photo = (ImageView) overlay.findViewById(R.id.imageView_contactImage);
		assertEquals(contactPhoto, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() != 96);
	}

	private void assertCalled(String number) {
		// Each call takes the next started intent from a queue, so a second assertion looks at a
		// later start.
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getDataString());
	}

	private void assertWentHome() {
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void confirmShowsTheContactAndPlacesTheCall() {
		start("5551234");
		assertShown("Ann", true);
		overlays().get(0).findViewById(R.id.imageView_call_confirm).performClick();
		assertCalled("5551234");
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void aNumberThatIsNoContactIsShownAndRejectGoesHome() {
		start("5550000");
		// With no contact match, the number itself stands as the name and the default picture
		// shows.
		assertShown("5550000", false);
		overlays().get(0).findViewById(R.id.imageView_call_reject).performClick();
		assertWentHome();
	}

	@Test
	public void theOverlayGoesAfterSixtySecondsUnanswered() {
		start("5550000");
		// At 59 seconds the overlay is still up. Two more seconds reach 61, past the 60-second
		// limit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(1, overlays().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertWentHome();
	}

	@Test
	public void excludedPeopleAreCalledAtOnceAndOthersConfirmed() {
		// With the exclude option on, Ann (a contact) is called with no overlay, while 5550000
		// (not a contact) still gets the confirm overlay.
		PrefManager.setPrefExcludePerson(app, "checked");
		AlertService service = start("5551234");
		assertCalled("5551234");
		assertTrue(overlays().isEmpty());
		// After placing the call directly, the service stops itself.
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertStaysAfterSixtySeconds();
		start("5550000");
		assertShown("5550000", false);
	}

	/** A headset is connected; the phone holds the last audio state, disconnected, for new receivers. */
	private void connectAHeadset() {
		PrefManager.setPrefBluetooth(app, "checked");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
		shadowAdapter.setEnabled(true);
		BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		// One connected device makes getConnectedDevices non-empty, so the service waits for SCO
		// instead of calling.
		shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
		shadowAdapter.setProfileProxy(BluetoothProfile.HEADSET, headset);
		// This sticky DISCONNECTED is replayed to the SCO receiver when it registers and must not
		// place the call.
		app.sendStickyBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
				.putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED));
		start("5551234");
		shadowOf(Looper.getMainLooper()).idle();
		// The headset path neither calls nor shows an overlay until SCO reports.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void bluetoothCallsThroughTheHeadsetOnceItsAudioIsConnected() {
		connectAHeadset();
		sendScoState(AudioManager.SCO_AUDIO_STATE_CONNECTED);
		assertCalled("5551234");
		// The drop after the call must not dial again, and no overlay timer is left to go home.
		sendScoState(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
		assertStaysAfterSixtySeconds();
	}

	@Test
	public void bluetoothCallsWithoutTheHeadsetWhenItsAudioFails() {
		connectAHeadset();
		// A live ERROR (not the sticky replay) means the audio failed, so the call goes out
		// without it.
		sendScoState(AudioManager.SCO_AUDIO_STATE_ERROR);
		assertCalled("5551234");
	}

	@Test
	public void bluetoothWithNoHeadsetCallsAtOnce() {
		PrefManager.setPrefBluetooth(app, "checked");
		// Unlike connectAHeadset, no headset proxy is set on the adapter here, and the call is
		// expected at once after the looper idles.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH);
		AlertService service = start("5551234");
		shadowOf(Looper.getMainLooper()).idle();
		assertCalled("5551234");
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertStaysAfterSixtySeconds();
	}
}
