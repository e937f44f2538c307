/*
 * Drives MenuActivity under Robolectric against a Backend that setUp creates and tearDown stops.
 * The tests cover reference-data sync on open, sync failures, an HTTP timeout, manual upload with
 * cleanup, logout and the menu popups. openMenu builds the activity and blocks until its sync
 * progress ends, so each assertion sees a finished sync; calling it again reruns the sync on the
 * same database. saveWork writes inspections directly through DBHelper, giving the upload and list
 * tests known pending rows, and ScannerTest and WorkListActivityTest reuse both helpers.
 * Preferences such as SERVER_PORT decide where the app sends its requests.
 */
package net.milavio.pqms;

import static net.milavio.pqms.Backend.dialog;
import static net.milavio.pqms.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;

import net.milavio.common.DBHelper;
import net.milavio.common.MobizHttpRequest;
import net.milavio.common.MobizPrefUtils;
import net.milavio.common.MobizUtils;
import net.milavio.pqms.aged.audit.R;
import net.milavio.pqms.worklist.WorkListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	Backend backend;
	Context context;
	MobizPrefUtils prefs;

	@Before
	public void setUp() throws Exception {
		backend = new Backend();
		context = RuntimeEnvironment.getApplication();
		prefs = new MobizPrefUtils(context);
		// The purge setting is stored before any menu opens. With -3, the work marked as uploaded
		// on 20200101 in the manual sync test is deleted, while work uploaded today is kept.
		prefs.putInt("DELETE_DAY", -3);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Opens the menu and waits for its sync to end. */
	static MenuActivity openMenu() {
		// setup() takes the activity through create, start and resume, which starts the sync;
		// waitForProgress then holds the test until that sync's progress ends.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		Backend.waitForProgress();
		return menu;
	}

	static int count(Context context, String table, String where) {
		// With an empty where clause every row of the table is counted, as the reference-table
		// checks below rely on.
		return DBHelper.getTBLcount(table, where, context);
	}

	@Test
	public void openSyncsReferenceDataOnlyWhenItsStampRose() throws Exception {
		// At Robolectric's 4096-byte block size, 4194304 blocks are 16 GB in total and 1048576
		// available blocks are 4 GB, which gives the 25.00% shown on screen.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 4194304, 1048576, 1048576);
		MenuActivity menu = openMenu();
		assertEquals(15, count(menu, "TBL_DEFECT", ""));
		assertEquals(4, count(menu, "TBL_VIN", ""));
		assertEquals(1, count(menu, "TBL_VIN_BATTERY", ""));
		assertEquals(3, count(menu, "TBL_PORT", ""));
		assertEquals(16, count(menu, DBHelper.TBL_AUDIT_AGED_SHEET, ""));
		assertEquals(4, count(menu, DBHelper.TBL_AUDIT_BATTERY_SHEET, ""));
		assertEquals("Y", prefs.getString("ENC_UPDATE_YN", ""));
		// The stored sync stamp must parse as a number above 2×10^13, so it needs 14 digits, as a
		// yyyyMMddHHmmss value has.
		assertTrue(Double.parseDouble(prefs.getString("COM_DYNC_DATE", "0")) > 20000000000000.0);
		assertEquals("Last sync : " + MobizUtils.getToday(), ((Button) menu.findViewById(R.id.btnSync)).getText().toString());
		assertEquals("16.00GB", ((TextView) menu.findViewById(R.id.lb_total)).getText().toString());
		assertEquals("4.00GB  (25.00%)", ((TextView) menu.findViewById(R.id.lb_able)).getText().toString());
		// No work has been saved yet, so both work counters read 0.
		assertEquals("Total Work :0", ((TextView) menu.findViewById(R.id.tbx_total_work)).getText().toString());
		assertEquals("Not Upload :0", ((TextView) menu.findViewById(R.id.tbx_nup_work)).getText().toString());

		// Unchanged stamps: nothing is downloaded again.
		Backend.sql(menu, "DELETE FROM TBL_DEFECT");
		// Both tables are emptied so that a reload on the next open would show up in their counts.
		Backend.sql(menu, "DELETE FROM TBL_PORT");
		// A new activity reruns the whole sync; with every stamp unchanged, the emptied tables
		// stay empty.
		openMenu();
		assertEquals(0, count(menu, "TBL_DEFECT", ""));

		// A newer code table is downloaded; the port table, unchanged, is not.
		Files.setLastModifiedTime(backend.data.resolve("codes.tsv"), FileTime.fromMillis(System.currentTimeMillis() + 120000));
		openMenu();
		assertEquals(15, count(menu, "TBL_DEFECT", ""));
		// The port table's stamp did not move, so it stays empty even though the code table was
		// reloaded.
		assertEquals(0, count(menu, "TBL_PORT", ""));
	}

	@Test
	public void firstSyncWithoutServerSaysSoAndLeavesMenu() throws Exception {
		// Nothing listens on port 1, so the very first request fails before any stamp is stored.
		prefs.putString("SERVER_PORT", "1");
		MenuActivity menu = openMenu();
		Backend.yes("HTTP Request Error");
		assertTrue(menu.isFinishing());
		// The update flag is never set to "Y" when the first sync fails.
		assertFalse("Y".equals(prefs.getString("ENC_UPDATE_YN", "")));

		// A stamp record short of its eleven fields, then a code reply with no body.
		String[] stamps = { "100\u25cf1\u25cf2\u25cf3\u25a3" };
		// Port 0 lets the system pick a free port; getAddress().getPort() then tells the app which
		// one it was.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestURI().getPath().contains("CommonDataSync") ? stamps[0] : "100").getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
			// The length is in bytes, not characters: "100●1●2●3▣" has 10 characters but 18 UTF-8
			// bytes, since each symbol takes 3.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		prefs.putString("SERVER_PORT", String.valueOf(server.getAddress().getPort()));
		try {
			menu = openMenu();
			// A stamp record with too few fields fails the first step, and the menu closes once
			// the message is answered.
			Backend.yes("Data sync Fail");
			assertTrue(menu.isFinishing());
			// A well-formed stamp reply moves the sync on to the code request, whose bare "100"
			// reply fails it with the CODE message.
			stamps[0] = "200\u25cfnone\u25a3";
			menu = openMenu();
			Backend.yes("CODE data sync Fail");
			assertTrue(menu.isFinishing());
		} finally {
			// Stopping in finally frees the port even when an assertion above fails.
			server.stop(0);
		}
	}

	@Test
	public void requestWithTimeoutGivesUpOnSilentServer() throws Exception {
		// This socket accepts the connection but never writes, so only the client's timeout can
		// end the request early.
		try (ServerSocket silent = new ServerSocket(0)) {
			// Hangs up after 10 s, so a client without the timeout still ends.
			Thread hangUp = new Thread(() -> {
				try (Socket socket = silent.accept()) {
					// The hold of 10 s is far beyond both the 1000 ms timeout and the 5000 ms
					// bound asserted below.
					Thread.sleep(10000);
					silent.close();
				} catch (Exception e) {
				}
			});
			// As a daemon thread it cannot keep the JVM alive once the test run ends.
			hangUp.setDaemon(true);
			hangUp.start();
			prefs.putString("SERVER_PORT", String.valueOf(silent.getLocalPort()));
			long start = System.currentTimeMillis();
			// The last argument sets the 1000 ms timeout under test.
			String reply = MobizHttpRequest.GetHttpPostResponse("/jsp/tablet/Audit_AgedMaintSheetSync.jsp", new String[] { "up_string,\u25cf" }, context, 1000);
			// The call returns instead of throwing, and the reply it gives starts with "200".
			assertTrue(reply.startsWith("200"));
			// The 5000 ms bound sits between the 1000 ms timeout and the 10000 ms hang-up, so only
			// a client that honours the timeout passes.
			assertTrue(System.currentTimeMillis() - start < 5000);
		}
	}

	/** Saves an inspection as MainActivity does, and returns its ID. */
	static String saveWork(Context context, boolean aged, String vin, String note, String photo) {
		DBHelper helper = new DBHelper(context);
		helper.open();
		// The ID returned by the master insert keys the detail and photo rows. Aged and battery
		// work go to separate master tables, and the "N" argument leaves the work pending,
		// matching the SAVE_YN='N' counts checked later.
		String id = aged
				? helper.InsertInspectionMaseter("K3-30", "KMA", "M100", "K3 Sedan", vin, "20260101090000", "20260101091000", "", "U001", "R", "HU",
						MobizUtils.getTodayYYYYMMDD(), "N", "1200", "30", "", "")
				: helper.InsertInspectionMaster_Battery("EV6-90", "KMA", "B100", "EV6", vin, "20260101090000", "20260101091000", "", "U001", "R", "HU",
						MobizUtils.getTodayYYYYMMDD(), "N", "", "90", "", "");
		if (aged) {
			helper.InsertInspectionDetail(id, vin, "S01", "K3-30-01", "IC01", "IS01", "DC001", "LC01", note, "U001", "R", "HU", MobizUtils.getTodayYYYYMMDD(), "M100", "KMA", "Y", "K3-30");
			// Photos are only written for aged work, and a null path skips the photo row.
			if (photo != null) {
				helper.InsertInspectionPhoto(id, "S01", "K3-30-01", photo);
			}
		} else {
			helper.InsertInspectionDetail_Battery(id, vin, "S02", "EV6-90-01", "IC02", "IS03", "DC002", "LC03", note, "U001", "R", "HU", MobizUtils.getTodayYYYYMMDD(), "B100", "KMA", "Y", "EV6-90");
		}
		helper.close();
		return id;
	}

	@Test
	public void manualSyncUploadsPendingWorkAndDeletesOldUploads() throws Exception {
		MenuActivity menu = openMenu();
		File photo = File.createTempFile("KNAB_photo", ".jpg");
		// The photo is given three bytes of content so that a real, non-empty file exists to
		// upload.
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		File oldPhoto = File.createTempFile("old_photo", ".jpg");
		// Work whose photo file is gone gets no reply and stays pending; the rest still go.
		saveWork(context, true, "KNAB7777777777777", "", photo.getPath() + ".gone");
		saveWork(context, true, "KNAB1234567890123", "driver's door", photo.getPath());
		saveWork(context, false, "KNDC1234567890123", "", null);
		// A note that splits its record is refused by the back end and stays pending.
		saveWork(context, true, "KNAB9999999999999", "scratch \u25c8 dent", null);
		String old = saveWork(context, true, "KNAB0000000000000", "", oldPhoto.getPath());
		// The old work is marked as uploaded on 20200101 in the master, photo and detail tables,
		// which makes it due for the DELETE_DAY purge.
		Backend.sql(context, "UPDATE " + DBHelper.TBL_AUDIT_AGED_INSP_MASTER + " SET SAVE_YN='Y', UPLOAD_DATE='20200101' WHERE ID=?", old);
		Backend.sql(context, "UPDATE " + DBHelper.TBL_AUDIT_AGED_INSP_PHOTO + " SET SAVE_YN='Y' WHERE ID=?", old);
		Backend.sql(context, "UPDATE " + DBHelper.TBL_AUDIT_AGED_INSP_DTL + " SET SAVE_YN='Y' WHERE ID=?", old);

		// The manual sync uploads the aged pending work first and then the battery work, and
		// reports on both in one dialog.
		menu.findViewById(R.id.btnSync).performClick();
		// Aged: 3 pending (missing photo, driver's door, ◈ note), of which 1 succeeds and 2 fail.
		// Battery: 1 pending, which succeeds.
		assertEquals("Not upload work count : 3\n Upload success count : 1\n Upload    fail count : 2\n"
				+ "Not upload work count : 1\n Upload success count : 1\n Upload    fail count : 0",
				shadowOf(dialog("Not upload work count : 3")).getMessage().toString());

		// The Backend records each request it received as tab-separated lines, and the checks
		// below search that text.
		String received = backend.received();
		assertTrue(received.contains("Audit_SaveAgedInspectSheetPhoto\tHU\tKNAB1234567890123\u25cf"));
		// The photo is sent under its own file name, and that name ends the request line.
		assertTrue(received.contains("\t" + photo.getName() + "\n"));
		assertTrue(received.contains("\u25cfdriver's door\u25cf"));
		assertTrue(received.contains("Audit_SaveBatteryInspectSheet\tHU\tKNDC1234567890123\u25cf"));
		// The record whose note contains ◈ does not appear in what the Backend received.
		assertFalse(received.contains("KNAB9999999999999"));
		// 3 pending aged rows minus 1 success leaves 2 at SAVE_YN='N'; the single battery row is
		// no longer pending.
		assertEquals(2, count(context, DBHelper.TBL_AUDIT_AGED_INSP_MASTER, "SAVE_YN='N'"));
		assertEquals(0, count(context, DBHelper.TBL_AUDIT_BATTERY_INSP_MASTER, "SAVE_YN='N'"));
		assertEquals(1, count(context, DBHelper.TBL_AUDIT_AGED_INSP_MASTER, "SAVE_YN='Y' AND UPLOAD_DATE='" + MobizUtils.getTodayYYYYMMDD() + "'"));
		// The one photo row left marked as saved belongs to the driver's door work; the old work's
		// photo row has been deleted.
		assertEquals(1, count(context, DBHelper.TBL_AUDIT_AGED_INSP_PHOTO, "SAVE_YN='Y'"));
		// The screen counter adds 2 pending aged to 0 pending battery.
		assertEquals("Not Upload :2", ((TextView) menu.findViewById(R.id.tbx_nup_work)).getText().toString());
		// The work uploaded before the user's DELETE_DAY went, with its photo file.
		assertEquals(0, count(context, DBHelper.TBL_AUDIT_AGED_INSP_MASTER, "ID='" + old + "'"));
		assertEquals(0, count(context, DBHelper.TBL_AUDIT_AGED_INSP_DTL, "ID='" + old + "'"));
		// The purge removes the old photo file from disk but leaves the file that was just
		// uploaded.
		assertFalse(oldPhoto.exists());
		assertTrue(photo.exists());
		// The temporary photo file is removed once the checks are done.
		photo.delete();
	}

	@Test
	public void logoutAsksWithPendingWorkMessageAndLeaves() {
		MenuActivity menu = openMenu();
		menu.findViewById(R.id.btnLogout).performClick();
		// Answering no to the logout question leaves the menu open.
		Backend.click(dialog(menu.getString(R.string.msg_logout_question)), android.content.DialogInterface.BUTTON_NEGATIVE);
		assertFalse(menu.isFinishing());
		// Once a pending battery work exists, the logout question asked on Back changes to the
		// pending-data message.
		saveWork(context, false, "KNDC1234567890123", "", null);
		menu.onBackPressed();
		Backend.yes(menu.getString(R.string.msg_logout_exist_data));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void popupsOpenInspectionAndWorkListForEachKind() {
		MenuActivity menu = openMenu();
		// Each pair gives a menu button and the popup item to pick from it; expected has the
		// matching activity class and "Type" extra at the same index.
		int[][] cases = { { R.id.btnInpection, R.id.itemAgedMaint }, { R.id.btnInpection, R.id.itemBatteryMaint },
				{ R.id.btnLogView, R.id.itemAgedMaint }, { R.id.btnLogView, R.id.itemBatteryMaint } };
		String[] expected = { MainActivity.class.getName() + " AGED", MainActivity.class.getName() + " BATTERY",
				WorkListActivity.class.getName() + " AGED", WorkListActivity.class.getName() + " BATTERY" };
		for (int i = 0; i < cases.length; i++) {
			menu.findViewById(cases[i][0]).performClick();
			PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
			// Both buttons open a popup with the same item titles.
			assertEquals("Aged Audit Maintenance", popup.getMenu().findItem(R.id.itemAgedMaint).getTitle().toString());
			// The popup's listener is called directly with the chosen item, as a tap on that item
			// would.
			shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(cases[i][1]));
			// getNextStartedActivity takes each intent off the queue, so every pass of the loop
			// sees only its own launch.
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(expected[i], next.getComponent().getClassName() + " " + next.getStringExtra("Type"));
		}
	}
}
