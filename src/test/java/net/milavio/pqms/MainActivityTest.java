/*
 * Robolectric tests of the inspection screen. They cover VIN lookup on the server or locally, the
 * maintenance-day list, the drawn check sheet and its per-row pick lists, photos, saving with its
 * checks and upload, and keeping or clearing the sheet. setUp stores Kim's sign-in with port HU,
 * opens the menu and pairs a scanner in keyboard mode. Each test then opens MainActivity with a
 * Type extra. The helpers build rows straight from the sheet's adapter and answer dialogs through
 * Robolectric shadows.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import net.milavio.common.Base64Util;
import net.milavio.common.DBHelper;
import net.milavio.common.MobizPrefUtils;
import net.milavio.pqms.aged.audit.R;
import net.milavio.pqms.maintday.MaintDayAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * A 17-character VIN that the server knows; drawK3 and several tests search for it.
	 */
	static final String K3 = "KNAB1234567890123";

	Backend backend;
	Context context;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		backend = new Backend();
		context = RuntimeEnvironment.getApplication();
		MobizPrefUtils prefs = new MobizPrefUtils(context);
		prefs.putString("USER_NM", "Kim Inspector");
		prefs.putString("USER_CD", "U001");
		prefs.putString("WORK_PORT", "HU");
		MenuActivityTest.openMenu();
		// The inspector's barcode scanner works as a keyboard.
		ScannerTest.pair(true, "CS3070 0912");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	MainActivity open(String type) {
		// setup runs create, start and resume. The controller is kept so a test can recreate the
		// activity.
		controller = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class).putExtra("Type", type)).setup();
		activity = controller.get();
		return activity;
	}

	EditText text(int id) {
		return (EditText) activity.findViewById(id);
	}

	void searchVin(String vin) {
		text(R.id.etVinNo).setText(vin);
		// Sends the keyboard's search action, the path a typed VIN takes to the lookup.
		text(R.id.etVinNo).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	static AlertDialog titled(String title) {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Matches the title exactly, unlike Backend.dialog, which matches part of the message.
			return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	AlertDialog days() {
		return titled("Please choose one maintenance date");
	}

	void pick(AlertDialog list, int item) {
		// Idles after the click, so the work the item listener posts has run before the next step.
		shadowOf(list).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	ExpandableListView sheet() {
		return (ExpandableListView) activity.findViewById(R.id.expandableListView1);
	}

	InspactionAdapter adapter() {
		return (InspactionAdapter) sheet().getExpandableListAdapter();
	}

	View row(int group, int child) {
		// Asks the adapter for a child view with no view to reuse, so each call binds the row's
		// current data.
		return adapter().getChildView(group, child, false, null, sheet());
	}

	void complete() {
		// Presses Complete, which sits on the last row of the last group in a drawn sheet.
		int last = adapter().getGroupCount() - 1;
		row(last, adapter().getChildrenCount(last) - 1).findViewById(R.id.complete).performClick();
	}

	void save() {
		activity.findViewById(R.id.btnSave).performClick();
		// Idles so the save's first dialog is already showing when the caller looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the item named in the list that the code field of the row opens. */
	void chooseCode(int group, int child, int field, String name) {
		row(group, child).findViewById(field).performClick();
		AlertDialog list = titled("Please choose one of the following options...");
		ListAdapter items = list.getListView().getAdapter();
		// Looks the item up by DEFECT_NM rather than by position, so a name that is not listed
		// fails with an AssertionError.
		for (int i = 0; i < items.getCount(); i++) {
			if (name.equals(defectName(items, i))) {
				pick(list, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	static String defectName(ListAdapter items, int i) {
		// Each list item is a HashMap keyed by column name, and only DEFECT_NM is read.
		return ((java.util.HashMap<?, ?>) items.getItem(i)).get("DEFECT_NM").toString();
	}

	static String names(ListAdapter items) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < items.getCount(); i++) {
			// Every name is followed by a comma, so two items give "Dent,Scratch," as the
			// assertions expect.
			s.append(defectName(items, i)).append(',');
		}
		return s.toString();
	}

	/** Answers the camera with a photo file, as the camera app's media row names it. */
	File takePhoto(int group, int child, String name) throws Exception {
		row(group, child).findViewById(R.id.btnCamera).performClick();
		// The camera button must start an image-capture activity for a result, and this helper
		// answers that request itself.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File dir = Files.createTempDirectory("camera").toFile();
		File file = new File(dir, name);
		Files.write(file.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		// The name's hash makes the content URI unique for each photo name.
		Uri uri = Uri.parse("content://camera.photos/images/" + name.hashCode());
		// A one-row cursor whose _data column is the file path. The app resolves the returned URI
		// to a file through it.
		shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
			boolean read;

			@Override
			public boolean moveToNext() {
				// Returns true on the first call only, by setting read as it returns.
				return !read && (read = true);
			}

			@Override
			public int getColumnIndex(String column) {
				return "_data".equals(column) ? 0 : -1;
			}

			@Override
			public String getString(int column) {
				return file.getPath();
			}

			@Override
			public void close() {
			}
		});
		// The result carries the URI as its data and an 8x8 bitmap in the data extra.
		Intent result = new Intent().setData(uri).putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, result);
		// The path the photo is expected to be moved to, in the same folder. It joins the VIN, the
		// row's item code and the original name with underscores, for example KNAB1234567890123,
		// then the code, then IMG_1.jpg.
		return new File(dir, text(R.id.etVinNo).getText() + "_" + adapter().getChild(group, child).getItemCode() + "_" + name);
	}

	/** Opens the K3 sheet for day 30 through the server's model search. */
	void drawK3() {
		open("AGED");
		searchVin(K3);
		// Day 30 is the first of the two days the server offers for K3.
		pick(days(), 0);
	}

	@Test
	public void vinFromServerOpensColouredDaysAndDrawsSheet() {
		open("AGED");
		assertEquals("Kim Inspector", text(R.id.etInspector).getText().toString());
		searchVin(K3);
		AlertDialog days = days();
		ListAdapter items = days.getListView().getAdapter();
		assertTrue(items instanceof MaintDayAdapter);
		// K3 gets two days from the server, and the first, 30, is drawn green.
		assertEquals(2, items.getCount());
		View first = items.getView(0, null, days.getListView());
		assertEquals("30", ((TextView) first.findViewById(R.id.txtMaintDay)).getText().toString());
		// getCreatedFromResId tells which drawable resource the image was loaded from.
		assertEquals(R.drawable.bg_green, shadowOf(((ImageView) first.findViewById(R.id.imgMaintDay)).getDrawable()).getCreatedFromResId());
		pick(days, 0);

		assertEquals("K3 Sedan", text(R.id.etModelName).getText().toString());
		// The mileage row is visible for this server-found model, and invisible for the locally
		// found Sonata later.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_mileage).getVisibility());
		TextView day = (TextView) activity.findViewById(R.id.tvAgedDay);
		assertEquals("30", day.getText().toString());
		// The day label is filled with the same green as the day's icon.
		assertEquals(activity.getResources().getColor(R.color.green), ((ColorDrawable) day.getBackground()).getColor());
		InspactionAdapter adapter = adapter();
		assertEquals("Exterior,Battery,Interior", adapter.getGroup(0) + "," + adapter.getGroup(1) + "," + adapter.getGroup(2));
		for (int g = 0; g < 3; g++) {
			// Every group starts expanded.
			assertTrue(sheet().isGroupExpanded(g));
		}
		assertEquals(3, adapter.getChildrenCount(0));
		assertEquals("Body panels", ((TextView) row(0, 0).findViewById(R.id.itemList)).getText().toString());
		assertEquals("No scratch or dent", ((TextView) row(0, 0).findViewById(R.id.checkList)).getText().toString());
		assertEquals("No crack in driver's window", ((TextView) row(0, 1).findViewById(R.id.checkList)).getText().toString());
		// View type 4 is a bold heading without a check box; type 3 has none either.
		assertEquals("   < Interior >", ((TextView) row(2, 0).findViewById(R.id.itemList)).getText().toString());
		assertEquals(View.GONE, row(2, 1).findViewById(R.id.inspectionCheck).getVisibility());
		// The last row carries the model's free text and the Complete button.
		View last = row(2, 3);
		assertEquals("Check the tire pressure label.", ((TextView) last.findViewById(R.id.itemList)).getText().toString());
		assertTrue(last.findViewById(R.id.complete).isEnabled());
	}

	@Test
	public void badVinsAndHardwareEnterAreChecked() {
		open("AGED");
		// Seven characters is too short and gets the barcode message.
		searchVin("KNAB123");
		dialog("Not available barcode").dismiss();
		// Still 17 characters, but the slash makes the VIN invalid.
		searchVin("KNAB/234567890123");
		dialog(activity.getString(R.string.msg_invalid_vin)).dismiss();

		// A scanner that types the VIN and Enter: only 17 characters start the lookup.
		text(R.id.etVinNo).setText("knab123456789012");
		text(R.id.etVinNo).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
		// The latest alert is the dismissed slash alert, so seeing it not showing proves no new
		// alert appeared.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Lowercase input is accepted, and the field is later checked to hold the VIN in upper
		// case.
		text(R.id.etVinNo).setText(K3.toLowerCase());
		text(R.id.etVinNo).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Day 60 is the second day, and it draws a two-group sheet.
		pick(days(), 1);
		assertEquals(K3, text(R.id.etVinNo).getText().toString());
		assertEquals("60", ((TextView) activity.findViewById(R.id.tvAgedDay)).getText().toString());
		assertEquals(2, adapter().getGroupCount());

		// A new VIN while a sheet is drawn asks first.
		searchVin("KNDJ2123456789012");
		// Declining the change keeps the drawn sheet's two groups.
		Backend.click(dialog(activity.getString(R.string.msg_change_inspection)), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, adapter().getGroupCount());
	}

	@Test
	public void modelFoundLocallyWhenServerCannotHelp() throws Exception {
		open("AGED");
		// With the server stopped, the lookup falls back to local model data.
		backend.stop();
		// One local match by the first four characters goes straight to the days, as a plain list.
		searchVin("5NPE1234567890123");
		AlertDialog days = days();
		assertFalse(days.getListView().getAdapter() instanceof MaintDayAdapter);
		pick(days, 0);
		assertEquals("Sonata", text(R.id.etModelName).getText().toString());
		// Mileage is INVISIBLE for this locally found model, unlike VISIBLE for K3.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.linear_mileage).getVisibility());
		assertEquals(2, adapter().getGroupCount());

		// Several matches: the vehicle list, filtered by model code as one types.
		searchVin("KNDJ9123456789012");
		// A sheet is already drawn, so the change must be confirmed first.
		Backend.yes(activity.getString(R.string.msg_change_inspection));
		AlertDialog vehicles = titled("Please choose one vehicle");
		assertEquals(2, vehicles.getListView().getAdapter().getCount());
		((EditText) shadowOf(vehicles).getView().findViewById(R.id.etSearchText)).setText("EV");
		// Typing EV narrows the two vehicles to one.
		assertEquals(1, vehicles.getListView().getAdapter().getCount());
		pick(vehicles, 0);
		pick(days(), 0);
		assertEquals("Soul EV", text(R.id.etModelName).getText().toString());

		// No match lists every vehicle.
		searchVin("ZZZZ1234567890123");
		Backend.yes(activity.getString(R.string.msg_change_inspection));
		// With no match, all four local vehicles are listed.
		assertEquals(4, titled("Please choose one vehicle").getListView().getAdapter().getCount());
	}

	@Test
	public void checkSheetPickListsFollowSectionCategoryAndIssue() {
		drawK3();
		CheckBox body = (CheckBox) row(0, 0).findViewById(R.id.inspectionCheck);
		// The defect fields stay hidden until the row is checked.
		assertEquals(View.GONE, row(0, 0).findViewById(R.id.expandedDefectView).getVisibility());
		body.performClick();
		assertEquals(View.VISIBLE, row(0, 0).findViewById(R.id.expandedDefectView).getVisibility());

		row(0, 0).findViewById(R.id.etComboIssue).performClick();
		AlertDialog issues = titled("Please choose one of the following options...");
		// Exterior issues, before a category narrows them.
		assertEquals("Dent,Lamp out,Scratch,", names(issues.getListView().getAdapter()));
		((EditText) shadowOf(issues).getView().findViewById(R.id.etSearchText)).setText("Scr");
		assertEquals("Scratch,", names(issues.getListView().getAdapter()));
		issues.dismiss();

		// Choosing the Body category narrows the issue list to Dent and Scratch, dropping Lamp
		// out.
		chooseCode(0, 0, R.id.etComboInspectionCode, "Body");
		row(0, 0).findViewById(R.id.etComboIssue).performClick();
		assertEquals("Dent,Scratch,", names(titled("Please choose one of the following options...").getListView().getAdapter()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Once Scratch is chosen, the problem and location lists for this row are checked.
		chooseCode(0, 0, R.id.etComboIssue, "Scratch");
		row(0, 0).findViewById(R.id.etComboProblem).performClick();
		assertEquals("Paint damage,Replace part,", names(titled("Please choose one of the following options...").getListView().getAdapter()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		row(0, 0).findViewById(R.id.etComboLocation).performClick();
		assertEquals("Front,Rear,", names(titled("Please choose one of the following options...").getListView().getAdapter()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// The chosen names show in the row's own fields.
		assertEquals("Body", text(0, 0, R.id.etComboInspectionCode));
		assertEquals("Scratch", text(0, 0, R.id.etComboIssue));

		// Another row's lists follow that row's own choices, not the last row's.
		((CheckBox) row(0, 2).findViewById(R.id.inspectionCheck)).performClick();
		// Row (0, 2) has no category chosen, so it lists all three Exterior issues.
		row(0, 2).findViewById(R.id.etComboIssue).performClick();
		assertEquals("Dent,Lamp out,Scratch,", names(titled("Please choose one of the following options...").getListView().getAdapter()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// No Battery issue belongs to the Body category: all of the section's issues are listed.
		((CheckBox) row(1, 1).findViewById(R.id.inspectionCheck)).performClick();
		row(1, 1).findViewById(R.id.etComboIssue).performClick();
		assertEquals("Lamp out,Low charge,", names(titled("Please choose one of the following options...").getListView().getAdapter()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	String text(int group, int child, int id) {
		return ((TextView) row(group, child).findViewById(id)).getText().toString();
	}

	@Test
	public void photosAtMostTwoSelectDeleteAndUncheckClears() throws Exception {
		drawK3();
		// Tires: codes, note and photos.
		((CheckBox) row(0, 2).findViewById(R.id.inspectionCheck)).performClick();
		chooseCode(0, 2, R.id.etComboInspectionCode, "Body");
		((EditText) row(0, 2).findViewById(R.id.etNote)).setText("worn");
		File first = takePhoto(0, 2, "IMG_1.jpg");
		File second = takePhoto(0, 2, "IMG_2.jpg");
		ChildDTO tires = adapter().getChild(0, 2);
		// Both photos were moved to their renamed paths and recorded in order.
		assertEquals(2, tires.getPhotoCount());
		assertEquals(first.getPath(), tires.getDefectPhotoList().get(0).photoUri);
		assertTrue(first.exists() && second.exists());
		assertEquals("worn", tires.getNote());
		// Setting the list to itself keeps both photos and their files.
		tires.setDefectPhotoList(tires.getDefectPhotoList());
		assertEquals(2, tires.getPhotoCount());
		assertTrue(first.exists());

		// A third photo is refused with a message, and no camera activity starts.
		row(0, 2).findViewById(R.id.btnCamera).performClick();
		dialog("You no longer have a subscription");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// Tap the first photo, delete after confirming.
		View withPhotos = row(0, 2);
		// Tapping a photo selects it; Delete then asks before removing both the entry and its
		// file.
		withPhotos.findViewById(R.id.img_view_1).performClick();
		withPhotos.findViewById(R.id.btnDelete).performClick();
		Backend.yes(activity.getString(R.string.msg_image_delete_question));
		assertEquals(1, tires.getPhotoCount());
		assertFalse(first.exists());

		// Unchecking clears the codes, the note and the photos.
		((CheckBox) row(0, 2).findViewById(R.id.inspectionCheck)).performClick();
		// Concatenating the two shows that the category and the note are both empty.
		assertEquals("", tires.getCategoryID() + tires.getNote());
		assertEquals(0, tires.getPhotoCount());
		assertFalse(second.exists());
		assertEquals(View.GONE, row(0, 2).findViewById(R.id.expandedDefectView).getVisibility());
	}

	@Test
	public void saveChecksEachRuleThenStoresAndUploads() throws Exception {
		open("AGED");
		// Save checks its rules in order and stops at the first that fails: no sheet, Complete not
		// pressed, a checked row missing codes, a defect without a photo, then a checked row
		// without free text.
		save();
		dialog(activity.getString(R.string.msg_not_found_checksheet)).dismiss();
		searchVin(K3);
		pick(days(), 0);
		save();
		dialog(activity.getString(R.string.msg_save_complete_button)).dismiss();
		complete();
		// Complete disables itself once pressed.
		assertFalse(row(2, 3).findViewById(R.id.complete).isEnabled());

		((CheckBox) row(0, 0).findViewById(R.id.inspectionCheck)).performClick();
		save();
		dialog(activity.getString(R.string.msg_expand_defect_all_check)).dismiss();
		chooseCode(0, 0, R.id.etComboInspectionCode, "Body");
		chooseCode(0, 0, R.id.etComboIssue, "Scratch");
		chooseCode(0, 0, R.id.etComboProblem, "Paint damage");
		chooseCode(0, 0, R.id.etComboLocation, "Front");
		save();
		dialog(activity.getString(R.string.msg_photo_check)).dismiss();
		File photo = takePhoto(0, 0, "IMG_9.jpg");

		((CheckBox) row(1, 0).findViewById(R.id.inspectionCheck)).performClick();
		save();
		dialog(activity.getString(R.string.msg_free_text_check)).dismiss();
		((EditText) row(1, 0).findViewById(R.id.etNote)).setText("can't hold 12.1 V");
		text(R.id.etMileage).setText("1200");
		text(R.id.etNote).setText("Owner's manual missing");

		save();
		// Two rows are checked as defects, so save first asks to confirm "2 defects found".
		Backend.yes("2 defects found");
		// The work time is matched only up to "0:00:" because its seconds vary.
		AlertDialog result = dialog("Saved. Defects: 2, work time: 0:00:");
		// Advancing the clock two seconds lets the result alert close itself and the screen reset.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(result.isShowing());
		assertEquals("", text(R.id.etVinNo).getText().toString());

		String received = backend.received();
		assertTrue(received.startsWith("Audit_SaveAgedInspectSheetPhoto\tHU\t" + K3 + "\u25cf"));
		assertTrue(received.contains("\u25cf1200\u25cf30\u25cf"));
		assertTrue(received.contains("\t2\t"));
		// The photo's file name comes last.
		assertTrue(received.trim().endsWith(photo.getName()));
		// Locally there is one saved master, two defect details and one photo, all marked
		// SAVE_YN='Y'.
		assertEquals(1, MenuActivityTest.count(context, DBHelper.TBL_AUDIT_AGED_INSP_MASTER, "SAVE_YN='Y'"));
		assertEquals(2, MenuActivityTest.count(context, DBHelper.TBL_AUDIT_AGED_INSP_DTL, "SAVE_YN='Y' AND DEFECT_YN='Y'"));
		assertEquals(1, MenuActivityTest.count(context, DBHelper.TBL_AUDIT_AGED_INSP_PHOTO, "SAVE_YN='Y'"));
		// Notes are stored after Base64Util.encode, so each query encodes the expected text the
		// same way.
		assertEquals(1, MenuActivityTest.count(context, DBHelper.TBL_AUDIT_AGED_INSP_MASTER, "NOTE='" + Base64Util.encode("Owner's manual missing") + "'"));
		assertEquals(1, MenuActivityTest.count(context, DBHelper.TBL_AUDIT_AGED_INSP_DTL, "PREE_TEXT='" + Base64Util.encode("can't hold 12.1 V") + "'"));

		// A lookup while a save holds the database open leaves the save's handle open.
		DBHelper helper = new DBHelper(context);
		helper.open();
		DBHelper.getDefectList(1, "", context, "S01", "", "");
		helper.InsertInspectionPhoto("ID", "S01", "K3-30-01", photo.getPath());
		// close must still succeed after the static lookup and the insert have used the database
		// while this helper held it open.
		helper.close();

		// The server now shows day 30 of this VIN as done.
		searchVin(K3);
		// After the save, the first day, 30, is drawn gray instead of green.
		View done = days().getListView().getAdapter().getView(0, null, null);
		assertEquals(R.drawable.bg_gray, shadowOf(((ImageView) done.findViewById(R.id.imgMaintDay)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void batterySaveWithoutServerStaysPending() throws Exception {
		// The BATTERY type draws a two-group sheet for this EV6 VIN.
		open("BATTERY");
		searchVin("KNDC1234567890123");
		pick(days(), 0);
		assertEquals("EV6", text(R.id.etModelName).getText().toString());
		assertEquals("Exterior,Battery", adapter().getGroup(0) + "," + adapter().getGroup(1));
		complete();
		save();
		// With no defects, save asks to confirm saving without issues.
		Backend.yes(activity.getString(R.string.msg_save_not_found_issue));
		dialog("Saved. Defects: 0");
		assertTrue(backend.received().startsWith("Audit_SaveBatteryInspectSheetPhoto\tHU\tKNDC1234567890123\u25cf"));
		// The upload went through, so no battery master is left with SAVE_YN='N'.
		assertEquals(0, MenuActivityTest.count(context, DBHelper.TBL_AUDIT_BATTERY_INSP_MASTER, "SAVE_YN='N'"));

		searchVin("KNDC1234567890123");
		pick(days(), 1);
		complete();
		// With the server stopped, the save still reports success, and one master stays
		// SAVE_YN='N'.
		backend.stop();
		save();
		Backend.yes(activity.getString(R.string.msg_save_not_found_issue));
		dialog("Saved. Defects: 0");
		assertEquals(1, MenuActivityTest.count(context, DBHelper.TBL_AUDIT_BATTERY_INSP_MASTER, "SAVE_YN='N'"));
	}

	@Test
	public void initExitAndRotationKeepOrClearTheSheet() throws Exception {
		drawK3();
		((CheckBox) row(0, 2).findViewById(R.id.inspectionCheck)).performClick();
		((EditText) row(0, 2).findViewById(R.id.etNote)).setText("worn");
		File photo = takePhoto(0, 2, "IMG_3.jpg");

		// recreate destroys and rebuilds the activity as a rotation does; the model, the note and
		// the check must survive it.
		controller.recreate();
		activity = controller.get();
		assertEquals("K3 Sedan", text(R.id.etModelName).getText().toString());
		assertEquals("worn", adapter().getChild(0, 2).getNote());
		assertTrue(((CheckBox) row(0, 2).findViewById(R.id.inspectionCheck)).isChecked());

		activity.findViewById(R.id.btnInit).performClick();
		Backend.yes(activity.getString(R.string.msg_init_inspection));
		// Init, once confirmed, deletes the sheet's photos and clears the sheet and the header
		// fields.
		assertFalse(photo.exists());
		assertEquals(0, adapter().getGroupCount());
		assertEquals("", text(R.id.etVinNo).getText().toString() + text(R.id.etModelName).getText());

		// Without a sheet, Init only clears; with one, leaving asks first.
		text(R.id.etNote).setText("note");
		activity.findViewById(R.id.btnInit).performClick();
		assertEquals("", text(R.id.etNote).getText().toString());
		searchVin(K3);
		pick(days(), 0);
		// With a sheet drawn, back asks first, and Yes finishes the activity.
		activity.onBackPressed();
		Backend.yes(activity.getString(R.string.msg_exit_inspection));
		assertTrue(activity.isFinishing());
	}
}
