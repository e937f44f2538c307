/*
 * Checks WorkListActivity's list of saved inspections and the item dialog that a row tap opens.
 * The rows come from MenuActivityTest.saveWork, written after a menu sync has filled the reference
 * tables. texts joins several TextViews of one row with '|', so a whole row can be compared in one
 * assertion.
 */
package net.milavio.pqms;

import static net.milavio.pqms.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.milavio.common.DBHelper;
import net.milavio.common.MobizUtils;
import net.milavio.pqms.aged.audit.R;
import net.milavio.pqms.worklist.WorkListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WorkListActivityTest {

	static String texts(View row, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// Every id must name a TextView in the row, or the cast fails.
			s.append(((TextView) row.findViewById(id)).getText()).append('|');
		}
		return s.toString();
	}

	@Test
	public void listShowsSavedWorkAndTapShowsItsItems() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Backend backend = new Backend();
		// The menu sync loads the reference data that the list and its item dialog display; the
		// Backend is stopped before the work is saved.
		MenuActivityTest.openMenu();
		backend.stop();
		String uploaded = MenuActivityTest.saveWork(context, true, "KNAB1234567890123", "", null);
		MenuActivityTest.saveWork(context, true, "KNAB9999999999999", "", null);
		MenuActivityTest.saveWork(context, false, "KNDC1234567890123", "", null);
		// Only the first aged work is marked as uploaded; the second stays pending.
		Backend.sql(context, "UPDATE " + DBHelper.TBL_AUDIT_AGED_INSP_MASTER + " SET SAVE_YN='Y' WHERE ID=?", uploaded);

		WorkListActivity list = Robolectric.buildActivity(WorkListActivity.class,
				new Intent(context, WorkListActivity.class).putExtra("Type", "AGED")).setup().get();
		assertEquals("Aged Audit Maintenance", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		// The AGED list shows the two aged works and leaves out the battery one.
		assertEquals(2, rows.getAdapter().getCount());
		String today = MobizUtils.getToday();
		View first = rows.getAdapter().getView(0, null, rows);
		View second = rows.getAdapter().getView(1, null, rows);
		int[] ids = { R.id.tbx_date, R.id.tbx_delaer, R.id.tbx_vin, R.id.tbx_model, R.id.tbx_defect_yn, R.id.tbx_defect_cnt };
		// Both aged works have one detail row marked "Y", which gives the defect flag Y and a
		// count of 1.
		assertEquals(today + "|Retail|KNAB1234567890123|K3 Sedan|Y|1|", texts(first, ids));
		assertEquals(today + "|Retail|KNAB9999999999999|K3 Sedan|Y|1|", texts(second, ids));
		// The uploaded row is plain white with zero alpha, while the pending row is translucent
		// red (alpha 0x55).
		assertEquals(0xFFFFFF, ((ColorDrawable) first.getBackground()).getColor());
		assertEquals(0x55FF0000, ((ColorDrawable) second.getBackground()).getColor());

		shadowOf(rows).performItemClick(0);
		// The dialog may show after a delay, so the test waits until one is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog detail = ShadowDialog.getLatestDialog();
		ListView items = (ListView) detail.findViewById(R.id.listView1);
		assertEquals(1, items.getAdapter().getCount());
		View item = items.getAdapter().getView(0, null, items);
		// The names shown come from the codes that saveWork stored, resolved through the synced
		// reference tables.
		assertEquals("NG|Exterior|Body panels|Body|Scratch|Paint damage|Front|", texts(item, R.id.tbDefectyn, R.id.tbSection, R.id.tbItemName,
				R.id.tbCategory, R.id.tbIssue, R.id.tbProblem, R.id.tbLocation));
		// The NG flag is drawn in opaque red.
		assertEquals(0xFFFF0000, ((TextView) item.findViewById(R.id.tbDefectyn)).getCurrentTextColor());
		detail.findViewById(R.id.btn_close).performClick();
		waitFor(() -> !detail.isShowing());

		WorkListActivity battery = Robolectric.buildActivity(WorkListActivity.class,
				new Intent(context, WorkListActivity.class).putExtra("Type", "BATTERY")).setup().get();
		assertEquals("Battery Audit Maintenance", ((TextView) battery.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(1, ((ListView) battery.findViewById(R.id.list_view)).getAdapter().getCount());
		// Opening the battery list does not bring the closed dialog back.
		assertFalse(detail.isShowing());
	}
}
