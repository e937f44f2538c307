/*
 * Exercises MainActivity's barcode-scanner handling under Robolectric's Bluetooth shadows. pair()
 * sets the default adapter's enabled state and its bonded device names, and open() starts an AGED
 * inspection while keeping the controller so a test can destroy or recreate it. setUp first runs
 * the menu sync against a fresh Backend, so the reference tables the inspection reads are already
 * filled. The tests cover a BI-300 fed through the shadow socket, a CS3070 taken as a keyboard, no
 * paired scanner at all, and Bluetooth that is missing or switched off.
 */
package net.milavio.pqms;

import static net.milavio.pqms.Backend.dialog;
import static net.milavio.pqms.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import java.io.OutputStream;

import net.milavio.common.MobizPrefUtils;
import net.milavio.pqms.aged.audit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

	Backend backend;
	Context context;
	MobizPrefUtils prefs;
	ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		backend = new Backend();
		context = RuntimeEnvironment.getApplication();
		prefs = new MobizPrefUtils(context);
		MenuActivityTest.openMenu();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Called before open(), so the activity finds these devices when it looks for a scanner.
	 */
	static void pair(boolean enabled, String... names) {
		ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
		adapter.setEnabled(enabled);
		java.util.Set<BluetoothDevice> devices = new java.util.HashSet<>();
		for (int i = 0; i < names.length; i++) {
			// The index becomes the last address digit, so up to ten names give distinct, valid
			// addresses.
			BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:5" + i);
			shadowOf(device).setName(names[i]);
			devices.add(device);
		}
		adapter.setBondedDevices(devices);
	}

	MainActivity open() {
		// Each call replaces the stored controller, so destroy and recreate act on the most
		// recently opened activity.
		controller = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class).putExtra("Type", "AGED")).setup();
		return controller.get();
	}

	@Test
	public void biScannerCodeGoesToFocusedFieldOrStraightToLookup() throws Exception {
		// A headset is paired too, so the scanner has to be picked out by its name.
		pair(true, "Headset", "BI-300 4411");
		MainActivity activity = open();
		Object service = activity.mBI300Service;
		// The socket is a private field that is set only once the service connects, so the test
		// waits for it before reading it.
		waitFor(() -> ReflectionHelpers.getField(service, "socket") != null);
		BluetoothSocket socket = ReflectionHelpers.getField(service, "socket");
		waitFor(socket::isConnected);
		// Bytes written to the feeder arrive on the socket's input stream, just as scanned data
		// would.
		OutputStream scanner = shadowOf(socket).getInputStreamFeeder();

		EditText note = (EditText) activity.findViewById(R.id.etNote);
		note.requestFocus();
		// The newline ends one code; with the note focused, the code is typed into the note.
		scanner.write("LOT 42\n".getBytes("UTF-8"));
		waitFor(() -> "LOT 42".equals(note.getText().toString()));

		activity.findViewById(R.id.etVinNo).requestFocus();
		// A carriage return also ends a code. With the VIN field focused, the code fills the field
		// and starts a lookup, which asks for a maintenance date.
		scanner.write((MainActivityTest.K3 + "\r").getBytes("UTF-8"));
		AlertDialog days = MainActivityTest.titled("Please choose one maintenance date");
		assertEquals(MainActivityTest.K3, ((EditText) activity.findViewById(R.id.etVinNo)).getText().toString());
		days.dismiss();

		// VIN-only barcode mode looks every code up, whatever field has the focus.
		prefs.putBoolean("BARCODE_KEYSTROKE", false);
		note.requestFocus();
		scanner.write("KNAB12\n".getBytes("UTF-8"));
		dialog("Not available barcode");
		assertEquals("", note.getText().toString());

		// Closing the inspection stops the service and its connection.
		activity.finish();
		// Destroying the activity runs its teardown, which clears the service field and closes the
		// socket.
		controller.destroy();
		assertNull(activity.mBI300Service);
		assertFalse(socket.isConnected());
	}

	@Test
	public void cs3070IsTakenAsKeyboardScanner() {
		pair(true, "CS3070 0912");
		MainActivity activity = open();
		// A CS3070 is taken as a keyboard-style scanner: no Bluetooth service is started and no
		// dialog is left showing.
		assertTrue(activity.isCS3070Scanner);
		assertNull(activity.mBI300Service);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void nothingPairedOffersBluetoothSettings() {
		// Bluetooth is on but nothing is paired; answering yes closes the inspection and opens the
		// system Bluetooth settings.
		pair(true);
		MainActivity activity = open();
		Backend.yes("Scanner is not paired. Go to bluetooth setting page?");
		assertTrue(activity.isFinishing());
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void missingOrDisabledBluetoothIsAnswered() {
		// This setting is static in the shadow and stays in force until it is set back to true
		// below.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		MainActivity none = open();
		dialog(none.getString(R.string.msg_error_available_bluetooth));
		// The activity is recreated before Bluetooth support is switched back on.
		controller.recreate();
		ShadowBluetoothAdapter.setIsBluetoothSupported(true);

		// The adapter is off, so opening the inspection first asks the user to enable Bluetooth.
		pair(false, "BI-300 4411");
		MainActivity off = open();
		Intent ask = shadowOf(off).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		// Refusing the request shows the connect error, and no scanner service is started.
		shadowOf(off).receiveResult(ask, Activity.RESULT_CANCELED, null);
		dialog(off.getString(R.string.msg_error_connect_bluetooth));
		assertNull(off.mBI300Service);

		// The adapter is still off from the earlier pair(false), so the new inspection asks to
		// enable it again.
		MainActivity on = open();
		ask = shadowOf(on).getNextStartedActivityForResult().intent;
		// The adapter is enabled before RESULT_OK is delivered, so the scanner service can start.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(on).receiveResult(ask, Activity.RESULT_OK, null);
		assertTrue(on.mBI300Service != null);
		on.finish();
		// Only this last activity is destroyed, because controller now refers to it.
		controller.destroy();
	}
}
