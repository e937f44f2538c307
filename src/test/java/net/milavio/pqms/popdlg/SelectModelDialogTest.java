/*
 * Shows SelectModelDialog over a LoginActivity, with model rows read back from TBL_VIN. It checks
 * the list, the search filter, and that a picked row goes to the listener before the dialog
 * closes. It then checks that an open dialog survives activity recreation under its fragment tag.
 */
package net.milavio.pqms.popdlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.milavio.common.Base64Util;
import net.milavio.common.DBHelper;
import net.milavio.pqms.LoginActivity;
import net.milavio.pqms.aged.audit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SelectModelDialogTest {

	/** The rows as the VIN model sync stores them. */
	@Test
	public void listsModelsFiltersAndHandsPickToListener() {
		// LoginActivity only serves as a host that provides a support fragment manager.
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity host = controller.get();
		String[][] models = { { "KNDJ2", "M200", "SOUL", "Soul" }, { "KNDJ3", "M201", "SOULEV", "Soul EV" } };
		DBHelper helper = new DBHelper(host);
		for (String[] m : models) {
			// MODEL_ID, MODEL_NM and MAINTENANCE_DAY are stored Base64-encoded; VIN_MODEL and
			// MODEL_CD are stored as plain text.
			helper.getWritableDatabase().execSQL("INSERT INTO TBL_VIN (VIN_MODEL, MODEL_ID, MODEL_CD, MODEL_NM, COMP_CD, SHEET_CD, PIO_YN, MAINTENANCE_DAY)"
					+ " VALUES (?, ?, ?, ?, 'S01B', '', '', ?)", new Object[] { m[0], Base64Util.encode(m[1]), m[2],
							Base64Util.encode(m[3]), Base64Util.encode("30") });
		}
		helper.close();
		List<HashMap<String, String>> picked = new ArrayList<>();
		// Both rows start with "KNDJ", so both are listed; picked::add collects every row handed
		// to the listener.
		SelectModelDialog dialog = new SelectModelDialog(DBHelper.getMaintenanceVinModelList("KNDJ", "", host, "AGED"), "KNDJ", picked::add);
		dialog.show(host.getSupportFragmentManager(), "model");
		// Running the main looper lets the fragment transaction finish and the dialog appear.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog shown = dialog.getDialog();
		ListView list = (ListView) shown.findViewById(R.id.list_view);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("SOUL Soul", ((TextView) first.findViewById(R.id.tbx_model_cd)).getText() + " " + ((TextView) first.findViewById(R.id.tbx_model_nm)).getText());

		((EditText) shown.findViewById(R.id.tbx_search_text)).setText("EV");
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The picked row carries decoded values: "Soul EV" and "M201", not their Base64 forms.
		assertEquals("Soul EV", picked.get(0).get("MODEL_NM"));
		assertEquals("M201", picked.get(0).get("MODEL_ID"));
		// Picking a row also dismisses the dialog.
		assertFalse(shown.isShowing());

		// Rotation rebuilds an open dialog.
		new SelectModelDialog(new ArrayList<HashMap<String, String>>(), "KNDJ", picked::add).show(host.getSupportFragmentManager(), "model");
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// After recreation the new activity's fragment manager holds a SelectModelDialog under the
		// same tag.
		assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("model") instanceof SelectModelDialog);
	}
}
