/*
 * Robolectric tests of the sign-in screen against the server that Backend starts. They cover the
 * version label, the settings dialog, sign-in with its cached-user fallback, empty-field prompts,
 * back to exit, and the update offer. Each test gets a fresh Backend and LoginActivity. signIn
 * fills both fields and presses the button, and waitForMenu blocks until MenuActivity is started.
 * userRow reads the cached TBL_USER row, so what sign-in stored locally can be compared with the
 * preferences.
 */
package net.milavio.pqms;

import static net.milavio.pqms.Backend.dialog;
import static net.milavio.pqms.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import net.milavio.common.DBHelper;
import net.milavio.common.MobizHttpRequest;
import net.milavio.common.MobizPrefUtils;
import net.milavio.common.comboBox;
import net.milavio.pqms.aged.audit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	Backend backend;
	LoginActivity activity;
	MobizPrefUtils prefs;

	@Before
	public void setUp() throws Exception {
		// Backend is built first, so its address and port are already in the preferences when the
		// activity is created.
		backend = new Backend();
		activity = Robolectric.setupActivity(LoginActivity.class);
		prefs = new MobizPrefUtils(activity);
	}

	@After
	public void tearDown() {
		// Every test starts its own server, so each must stop it to free the port.
		backend.stop();
	}

	@Test
	public void startShowsVersionOnEveryModel() {
		assertEquals("ver.1.0", ((TextView) activity.findViewById(R.id.version_name)).getText().toString());
		// ShadowBuild.setModel changes the model for activities created afterwards, so a second
		// activity checks that this model still shows the version label and the password field.
		ShadowBuild.setModel("GT-P3113");
		LoginActivity tab = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("ver.1.0", ((TextView) tab.findViewById(R.id.version_name)).getText().toString());
		assertNotNull(tab.findViewById(R.id.tbx_user_pw));
	}

	@Test
	public void settingsShowAndSaveEachSchemeWithItsPort() {
		// The combo lists the ports of TBL_PORT.
		prefs.putString("WORK_PORT", "TC");
		// A stored HTTPS port, so the HTTPS radio button can be seen to load it.
		prefs.putString("SERVER_HTTPS_PORT", "8443");
		activity.findViewById(R.id.btnSetting).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		android.app.Dialog setting = ShadowDialog.getLatestDialog();
		EditText addr = (EditText) setting.findViewById(R.id.tbx_addr);
		EditText port = (EditText) setting.findViewById(R.id.tbx_port);
		comboBox ports = (comboBox) setting.findViewById(R.id.cbx_port);
		assertEquals("127.0.0.1", addr.getText().toString());
		assertEquals(17, ports.getItemCount());
		// The stored TC is selected once the combo has loaded. Selecting index 0 then gives BB,
		// the first entry.
		waitFor(() -> "TC".equals(ports.getSelectedValue()));
		ports.setSelection(0);
		waitFor(() -> "BB".equals(ports.getSelectedValue()));
		assertTrue(((RadioButton) setting.findViewById(R.id.rb_http)).isChecked());
		// Kept to prove later that editing the port under HTTPS left the HTTP port unchanged.
		String httpPort = port.getText().toString();

		// HTTPS shows its own port; typing there leaves the HTTP port alone.
		setting.findViewById(R.id.rb_https).performClick();
		assertEquals("8443", port.getText().toString());
		port.setText("9443");
		// rb_vin is the choice saved below as BARCODE_KEYSTROKE set to false.
		setting.findViewById(R.id.rb_vin).performClick();
		setting.findViewById(R.id.btn_save).performClick();
		dialog("Address setting save success");
		assertTrue(!setting.isShowing());
		// The HTTP port keeps its earlier value, while the typed 9443 goes only to
		// SERVER_HTTPS_PORT.
		assertEquals(httpPort, prefs.getString("SERVER_PORT", ""));
		assertEquals("9443", prefs.getString("SERVER_HTTPS_PORT", ""));
		assertTrue(prefs.getBoolean("HTTPS", false));
		assertTrue(!prefs.getBoolean("BARCODE_KEYSTROKE", true));
		assertEquals("BB", prefs.getString("WORK_PORT", ""));
		assertEquals("https://127.0.0.1:9443", MobizHttpRequest.getServerURL(activity));
		// Files always come over HTTP.
		assertEquals("http://127.0.0.1:" + httpPort, MobizHttpRequest.getHttpFileURL(activity));

		// Reopening the dialog must show the saved port and radio choice, so it reads them back
		// from the preferences.
		activity.findViewById(R.id.btnSetting).performClick();
		// Waits for a new dialog instance rather than the one already closed.
		waitFor(() -> ShadowDialog.getLatestDialog() != setting);
		android.app.Dialog again = ShadowDialog.getLatestDialog();
		assertEquals("9443", ((EditText) again.findViewById(R.id.tbx_port)).getText().toString());
		assertTrue(((RadioButton) again.findViewById(R.id.rb_vin)).isChecked());
		again.findViewById(R.id.btn_close).performClick();
		waitFor(() -> !again.isShowing());
	}

	/**
	 * Only presses the button. The outcome arrives later, so callers wait with waitForMenu or
	 * dialog.
	 */
	private void signIn(String id, String password) {
		((EditText) activity.findViewById(R.id.tbx_user_id)).setText(id);
		((EditText) activity.findViewById(R.id.tbx_user_pw)).setText(password);
		((Button) activity.findViewById(R.id.btnLogin)).performClick();
	}

	private Intent waitForMenu() {
		// peek leaves the intent queued for getNextStartedActivity below. Taking it empties the
		// queue, so a later waitForMenu in the same test waits for a new start.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Returns USER_PW, WORK_PORT, INSPECTOR and DELETE_DAY of the cached row for id, and asserts
	 * there is exactly one such row, so repeated sign-ins must not duplicate it.
	 */
	private String[] userRow(String id) {
		DBHelper helper = new DBHelper(activity);
		try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT USER_PW, WORK_PORT, INSPECTOR, DELETE_DAY FROM TBL_USER WHERE USER_ID = ?", new String[] { id })) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			return new String[] { c.getString(0), c.getString(1), c.getString(2), c.getString(3) };
		} finally {
			helper.close();
		}
	}

	@Test
	public void signInStoresUserChecksUpdateAndOpensMenu() throws Exception {
		signIn("kim", "pass1");
		waitForMenu();
		assertEquals("U001", prefs.getString("USER_CD", ""));
		assertEquals("Kim Inspector", prefs.getString("USER_NM", ""));
		assertEquals("HU", prefs.getString("WORK_PORT", ""));
		assertTrue(prefs.getBoolean("INSPECTOR", false));
		assertEquals(-3, prefs.getInt("DELETE_DAY", 0));
		// The cached row holds the same values: the password, port HU, the inspector flag as Y and
		// -3 for DELETE_DAY.
		assertEquals("pass1,HU,Y,-3", String.join(",", userRow("kim")));
		// A successful sign-in clears the ID field.
		assertEquals("", ((EditText) activity.findViewById(R.id.tbx_user_id)).getText().toString());

		// A password with a comma reaches the server whole.
		Files.write(backend.data.resolve("users.tsv"), "park\tp,ass3\tHU\tU003\tC01\tPort Logistics\tPark Inspector\tHueneme\tY\t3\n".getBytes("UTF-8"),
				StandardOpenOption.APPEND);
		// The row was appended to this server's copy of users.tsv, so only this test's data knows
		// park.
		signIn("park", "p,ass3");
		waitForMenu();
		assertEquals("Park Inspector", prefs.getString("USER_NM", ""));
	}

	@Test
	public void signInPicksUsersOwnPortAndUpdatesCachedRow() {
		// lee works at TC only; the request's port HU is not his.
		signIn("lee", "pass2");
		waitForMenu();
		assertEquals("TC", prefs.getString("WORK_PORT", ""));
		assertTrue(!prefs.getBoolean("INSPECTOR", true));
		// Changing the cached password and inspector flag shows that the next sign-in overwrites
		// them with the server's values.
		Backend.sql(activity, "UPDATE TBL_USER SET USER_PW = 'old', INSPECTOR = 'Y'");
		signIn("lee", "pass2");
		waitForMenu();
		// The server's pass2 and N replaced the edited 'old' and 'Y'.
		assertEquals("pass2,TC,N,-5", String.join(",", userRow("lee")));
	}

	@Test
	public void refusedSignInFallsBackToCachedUserElseShowsServerMessage() {
		// The server refuses and no row is cached yet, so its message is shown and nothing is
		// started.
		signIn("kim", "wrong");
		dialog("Sign in fail. Check your ID or Password");
		assertNull(shadowOf(activity).peekNextStartedActivity());

		// A password the server no longer takes still opens the app when it is cached.
		signIn("kim", "pass1");
		waitForMenu();
		// The cached password becomes one the server refuses, so this sign-in can only succeed
		// through the cache.
		Backend.sql(activity, "UPDATE TBL_USER SET USER_PW = 'offline'");
		// Cleared so that the assertion below shows the cached row filling the user name back in.
		prefs.putString("USER_NM", "");
		signIn("kim", "offline");
		waitForMenu();
		assertEquals("Kim Inspector", prefs.getString("USER_NM", ""));
	}

	@Test
	public void emptyIdOrPasswordAndBackAreAnswered() {
		signIn("", "pass1");
		// dialog matches part of the message, so the exact text is asserted separately.
		assertEquals("Please input your ID", shadowOf(dialog("ID")).getMessage().toString());
		signIn("kim", "");
		assertEquals("Please input your PASSWORD", shadowOf(dialog("PASSWORD")).getMessage().toString());
		activity.onBackPressed();
		// Back asks before exiting, and only the positive answer finishes the activity.
		Backend.yes("Program Exit");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newerVersionAsksAndNoOpensMenu() throws Exception {
		// The server's update list now names version 1.5, above the ver.1.0 the screen shows, so
		// sign-in asks about updating before opening the menu.
		Files.write(backend.data.resolve("update.tsv"), "1.5\t/download/Install.apk\n".getBytes("UTF-8"));
		signIn("kim", "pass1");
		AlertDialog ask = dialog("Program Update?");
		// Declining the update carries on to the menu.
		Backend.click(ask, DialogInterface.BUTTON_NEGATIVE);
		waitForMenu();
	}

	@Test
	public void updateDownloadsInstallerOrSaysItFailed() throws Exception {
		// The installer is expected under /sdcard/Download. made records whether the test created
		// the folder, so finally removes only what the test made.
		File folder = new File("/sdcard/Download");
		boolean made = !folder.exists() && folder.mkdirs();
		File apk = new File(folder, "Install.apk");
		try {
			Files.write(backend.data.resolve("update.tsv"), "2.0\t/download/Install.apk\n".getBytes("UTF-8"));
			signIn("kim", "pass1");
			Backend.yes("Program Update?");
			// After Yes, the app downloads the file, starts a view intent to install it and
			// finishes.
			waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
			Intent install = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals(Uri.fromFile(apk), install.getData());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The downloaded bytes must equal the server's download/Install.apk.
			assertEquals(new String(Files.readAllBytes(backend.data.resolve("download/Install.apk")), "UTF-8"),
					new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
			assertTrue(activity.isFinishing());

			// The first activity is finishing, so a second one signs in for the failure case.
			LoginActivity second = Robolectric.setupActivity(LoginActivity.class);
			activity = second;
			// The update now points at Missing.apk, which this test expects the download to fail
			// on.
			Files.write(backend.data.resolve("update.tsv"), "2.0\t/download/Missing.apk\n".getBytes("UTF-8"));
			signIn("kim", "pass1");
			Backend.yes("Program Update?");
			dialog("Update fail.");
		} finally {
			apk.delete();
			if (made) {
				folder.delete();
				// Also tries the parent folder, which delete leaves alone while it is not empty.
				folder.getParentFile().delete();
			}
		}
	}
}
