/*
 * Drives the main menu screen of an inspection app: it shows device storage and local work counts,
 * opens inspection or work-list screens for the aged or battery work type, and runs a background
 * sync. When the screen is created, the sync runs in full mode. It downloads reference tables
 * (defect codes, VIN models, ports, check sheets) whenever the server's version numbers exceed
 * those stored in preferences, then purges old uploaded work and uploads every pending inspection.
 * The Sync button runs only the purge and upload part. Preferences hold the version numbers and
 * the last-sync date, and the local SQLite database is shared by the sync task and the count
 * labels.
 */
package net.milavio.pqms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import net.milavio.common.Base64Util;
import net.milavio.common.DBHelper;
import net.milavio.common.DeviceUtils;
import net.milavio.common.HttpData;
import net.milavio.common.HttpRequest;
import net.milavio.common.MobizHttpRequest;
import net.milavio.common.MobizPrefUtils;
import net.milavio.common.MobizUtils;
import net.milavio.common.MsgManager;
import net.milavio.pqms.aged.audit.R;
import net.milavio.pqms.worklist.WorkListActivity;

/**
 * Implements the click listener itself, so onClick below dispatches by view id for all four
 * buttons registered in onCreate.
 */
public class MenuActivity extends Activity implements View.OnClickListener {

	/**
	 * Value of the "Type" extra sent to MainActivity or WorkListActivity when the aged item of
	 * either popup is chosen.
	 */
	public static final String WORK_TYPE_AGED = "AGED";
	/**
	 * Value of the "Type" extra sent when the battery item of either popup is chosen.
	 */
	public static final String WORK_TYPE_BATTERY = "BATTERY";
	
	/**
	 * Set to this activity in onCreate; the popup listeners, dialogs and sync task all use it as
	 * their Context.
	 */
	Context mContext;
	/**
	 * Preference store read for the last-sync date and the sync version numbers, and written by
	 * the sync task.
	 */
	MobizPrefUtils prefs;
	
	/**
	 * btnSync is kept as a field because onPostExecute rewrites its label with the new sync date.
	 */
	Button btnInspection, btnLogView, btnSync;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is picked by device model: the two listed models get activity_menu and any
		// other model gets activity_menu_other, so both layouts need every view id looked up below
		// or the setOnClickListener calls fail.
		String device_model  = DeviceUtils.getDeviceInfo(DeviceUtils.MODEL);
		Log.e("GSSHIN", device_model);
		if(device_model.equals("GT-P3113"))
		{
			
			setContentView(R.layout.activity_menu);
		
		}else if(device_model.equals("SM-T210R")){
			
			
			setContentView(R.layout.activity_menu);
			
		}else{
			
			setContentView(R.layout.activity_menu_other);
		}
		
		Log.e("GSSHIN","MenuActivity");
		mContext = this;
		prefs = new MobizPrefUtils(mContext);
		
		btnInspection = (Button) findViewById(R.id.btnInpection);
		btnInspection.setOnClickListener(this);
		
		btnSync = (Button) findViewById(R.id.btnSync);
		btnSync.setOnClickListener(this);
		
		// The label only changes when a date was stored by an earlier successful full sync;
		// otherwise the layout's own text stays.
		if (!prefs.getString("DATA_SYNC_DATE", "").equals(""))
			btnSync.setText("Last sync : " + prefs.getString("DATA_SYNC_DATE", ""));
		
		btnLogView = (Button) findViewById(R.id.btnLogView);
		btnLogView.setOnClickListener(this);
		
		Button btnLogout = (Button) findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(this);
		
		
		// Fills the storage and work-count labels before the sync starts; onPostExecute and
		// onResume refresh them again.
		setTextView();
		
		// Startup runs the full download-and-upload sync; with sync true, the failure dialog's
		// listener calls back() and leaves this screen.
		DataSync(true);
	}
	
	/**
	 * Opens the work-type chooser from the inspection button; the chosen item starts MainActivity
	 * with the matching Type extra. Item ids outside the two cases start nothing, but the click is
	 * still reported as handled by returning true.
	 */
	public void onPopupButtonClick(View button) {
		PopupMenu popup = new PopupMenu(this, button);
		popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent;
				
				switch(item.getItemId()) {
					case R.id.itemAgedMaint:
						intent = new Intent(mContext, MainActivity.class);
						intent.putExtra("Type", WORK_TYPE_AGED);
						startActivity(intent);
						break;
					case R.id.itemBatteryMaint:
						intent = new Intent(mContext, MainActivity.class);
						intent.putExtra("Type", WORK_TYPE_BATTERY);
			        	startActivity(intent);
			        	break;
				}
				return true;
			}
		});
		popup.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Counts and free space are reread whenever the screen returns, since work saved in other
		// screens changes the totals.
		setTextView();
	}
	/**
	 * Shows the total size of the data partition in GB, the free space in a unit chosen by its
	 * size together with its share of the total, and two work counts: Total Work adds all aged and
	 * battery masters, Not Upload adds those whose SAVE_YN is 'N', the flag the sync upload
	 * clears.
	 */
	private void setTextView()
	{
		((TextView) findViewById(R.id.lb_total)).setText(String.format("%.2fGB", (double) GetTotalInternalMemorySize() / 1024 / 1024 / 1024));
		long total = GetTotalInternalMemorySize();
		long able = GetAvailableInternalMemorySize();
		// per is free divided by total as a percentage in double arithmetic, so a total of 0
		// yields NaN or Infinity in the text instead of throwing.
		String per = String.format("  (%.2f%%)", (double) able / total * 100);
		Log.i("per",per);
		// Unit ladder on free bytes: a negative value takes the first branch, under 1 MB shows KB
		// in red, under 1 GB shows MB, and anything larger shows GB in green. Example: 300 MB free
		// is 314572800 bytes; 307200 KB is not under 1024, but 300 MB is, so the label reads
		// "300.00MB" plus the percentage.
		if(able / (double)1024 < 0 ){
			((TextView) findViewById(R.id.lb_able)).setText(String.format("%.2fB%s", GetTotalInternalMemorySize(), per));
			((TextView) findViewById(R.id.lb_able)).setTextColor(Color.RED);
		}else if(able / (double)1024 < 1024){
			((TextView) findViewById(R.id.lb_able)).setText(String.format("%.2fKB%s", (double) able/1024, per) );
			((TextView) findViewById(R.id.lb_able)).setTextColor(Color.RED);
		} 
		else if(able / (double)1024 / (double)1024 < 1024){

			((TextView) findViewById(R.id.lb_able)).setText(String.format("%.2fMB%s", (double)able / 1024 / 1024, per));
			// Within the MB range, under 500 MB is red and 500 MB up to 1 GB is yellow; the 300 MB
			// example above is red.
			if(able / (double)1024 / (double)1024 < 500)
				((TextView) findViewById(R.id.lb_able)).setTextColor(Color.RED);
			else
				((TextView) findViewById(R.id.lb_able)).setTextColor(Color.YELLOW);
		}
		else{

			((TextView) findViewById(R.id.lb_able)).setText(String.format("%.2fGB%s", (double)able/ 1024 / 1024 / 1024, per));
			((TextView) findViewById(R.id.lb_able)).setTextColor(Color.GREEN);
		}
		
		
		((TextView)findViewById(R.id.tbx_total_work)).setText("Total Work :"+String.valueOf(DBHelper.getTBLcount(DBHelper.TBL_AUDIT_AGED_INSP_MASTER, "", mContext)+DBHelper.getTBLcount(DBHelper.TBL_AUDIT_BATTERY_INSP_MASTER, "", mContext)));
		((TextView)findViewById(R.id.tbx_nup_work)).setText("Not Upload :"+String.valueOf(DBHelper.getTBLcount(DBHelper.TBL_AUDIT_AGED_INSP_MASTER, " SAVE_YN='N'", mContext)+DBHelper.getTBLcount(DBHelper.TBL_AUDIT_BATTERY_INSP_MASTER, " SAVE_YN='N'", mContext)));
	}
	
	/**
	 * Size of the partition holding Environment.getDataDirectory(): block count times block size,
	 * both from one StatFs snapshot, multiplied as long.
	 */
	private static long GetTotalInternalMemorySize() 
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}
	/**
	 * Same as the total, but using getAvailableBlocks, which counts blocks available to
	 * applications rather than every block.
	 */
	private static long GetAvailableInternalMemorySize() 
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
	/**
	 * Logout goes through onBackPressed, so it shows the same confirmation as the Back key; Sync
	 * runs the task with sync false, which skips downloads but still purges and uploads.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnLogout :
				onBackPressed();
				break;
			case R.id.btnInpection : 
				onPopupButtonClick(v);
				break;
			case R.id.btnSync :
				DataSync(false);
				break;
			case R.id.btnLogView :
				onPopupWorkListButtonClick(v);
				break;
			default :
			break;
		}
	}
	
	/**
	 * Uses the same R.menu.popup as onPopupButtonClick, but both items start WorkListActivity
	 * instead; both listeners switch on that menu's ids, so a new item there needs a case in each.
	 */
	public void onPopupWorkListButtonClick(View button) {
		PopupMenu popup = new PopupMenu(this, button);
		popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent;
				
				switch(item.getItemId()) {
					case R.id.itemAgedMaint:
						intent = new Intent(mContext, WorkListActivity.class);
						intent.putExtra("Type", WORK_TYPE_AGED);
						startActivity(intent);
						break;
					case R.id.itemBatteryMaint:
						intent = new Intent(mContext, WorkListActivity.class);
						intent.putExtra("Type", WORK_TYPE_BATTERY);
			        	startActivity(intent);
			        	break;
				}
				return true;
			}
		});
		popup.show();
	}
	
	/**
	 * Runs the sync on an AsyncTask. With sync true it first refreshes the reference tables, then
	 * stores the sync date and ENC_UPDATE_YN. With either value it then purges old uploaded
	 * inspections and uploads pending ones. A false result means resultMsg holds an error to show.
	 */
	private void DataSync(final boolean sync) {
		new AsyncTask<Void, String, Boolean>() {
			// Progress dialog created in onPreExecute; onProgressUpdate writes into it, which
			// works because AsyncTask runs onPreExecute before any progress is delivered.
			ProgressDialog dlg = null;
			// Text passed from doInBackground to onPostExecute: on success it holds the upload
			// summaries or stays empty, and on failure it holds the reason.
			String resultMsg = "";
			DBHelper helper = new DBHelper(mContext);
			// One writable connection opened in onPreExecute on the UI thread, used by every step
			// of doInBackground and closed in onPostExecute after the dialog is dismissed.
			SQLiteDatabase mDB = null;
			
			// Only the first string of each publishProgress call is shown.
			@Override
			protected void onProgressUpdate(String... values) {
				dlg.setMessage(values[0]);
			};
			
			@Override
			protected void onPreExecute() {
				dlg = ProgressDialog.show(mContext, "", "Data Sync Start", true, false);
				mDB = helper.getWritableDatabase();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				dlg.dismiss();
				mDB.close();
				// Success refreshes the sync label and counts, and opens a dialog only when there
				// is a summary to show.
				if (result) {
						btnSync.setText("Last sync : " + prefs.getString("DATA_SYNC_DATE", ""));
					setTextView();
					
					if(!resultMsg.equals(""))
						MsgManager.showDialog(mContext, resultMsg, null);
				} else {
					// On failure the dialog's listener leaves the screen only for the startup
					// sync; a failed manual sync keeps the menu open.
					MsgManager.showDialog(mContext, resultMsg, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (sync)back();
						}
					});
				}
			}

			// Steps run in a fixed order. Each download step ends the task with false on its first
			// error, so the tables after it keep their old content. The purge and upload steps
			// catch their own errors, and the task still returns true.
			@SuppressWarnings("null")
			@Override
			protected Boolean doInBackground(Void... params) {
				publishProgress("Check Network");
				// Without a connection nothing is touched; the else at the end returns false with
				// the Wi-Fi message.
				if(MobizHttpRequest.IsConnection(mContext)) {
					Log.e("GSSHIN" , "[Sync] : " + sync);
					
					if(sync){
						// While ENC_UPDATE_YN is not "Y", every download block below runs
						// regardless of version numbers; it becomes "Y" only after all blocks
						// succeed.
						boolean isEnc = "Y".equals(prefs.getString("ENC_UPDATE_YN", "N"));
						// Stored versions are kept as strings and parsed to double, with "0.0"
						// when never stored; the matching new-version variables start at 0.0.
						double comCurSync = Double.parseDouble(prefs.getString("COM_DYNC_DATE", "0.0"));
						double SheetCurSyncAM = Double.parseDouble(prefs.getString("SHT_DYNC_DATE_AUDIT", "0.0"));
						double vinCurSync = Double.parseDouble(prefs.getString("VIN_DYNC_DATE", "0.0"));
						double portCurSync = Double.parseDouble(prefs.getString("PORT_DYNC_DATE", "0.0"));
						double SheetCurSyncBM = Double.parseDouble(prefs.getString("BM_SHT_DYNC_DATE_AUDIT", "0.0"));
			
						double comNewSync = 0.0;
						double vinNewSync = 0.0;
						double shtNewSync = 0.0;
						double portNewSync = 0.0;
						double SheetNewSyncBM = 0.0;
						
						String[] strSyncData;
						
						// Fetches the server's version list. An empty reply, or one starting with
						// "200", leaves every new version at 0.0, so once isEnc is true no
						// download block runs unless a stored version is negative.
						String strSyncDate = MobizHttpRequest.GetHttpPostResponse("/jsp/tablet/CommonDataSync.jsp", new String[] { "up_string,\u25cf" }, mContext);
						if(strSyncDate.length() == 0 || strSyncDate.substring(0, 3).equals("200")) {
							resultMsg = "";
						}else{
							// The reply body is taken from index 4 up to one before the end, split
							// into records on U+25C8 and into fields on U+25CF; only the first
							// record is used.
							String[] strArray = strSyncDate.substring(4, strSyncDate.length() - 1).split("\u25c8");
							if(strArray.length > 0) {
								strSyncData = strArray[0].split("\u25cf");
								// At least eleven fields are required. Positions 0, 2, 3, 9 and 10
								// give the code, VIN, port, aged-sheet and battery-sheet versions.
								// Example: field 0 "3" and field 9 "7" give comNewSync 3.0 and
								// shtNewSync 7.0, and those blocks run when the stored values are
								// lower.
								if(strSyncData.length < 11) {
									resultMsg = "Data sync Fail. Please log in.";
									return false;
								}
								comNewSync = Double.parseDouble(strSyncData[0]);
								vinNewSync = Double.parseDouble(strSyncData[2]);
								portNewSync = Double.parseDouble(strSyncData[3]);
								shtNewSync = Double.parseDouble(strSyncData[9]);
								SheetNewSyncBM = Double.parseDouble(strSyncData[10]);
							}
						}
						
						/*************************************************** COMMON DATA SYNC ***************************************************/
						if(!isEnc || comNewSync > comCurSync) {
							// Defect codes are replaced wholesale: rows are deleted and reinserted
							// in one transaction, and COM_DYNC_DATE is stored only after commit,
							// so a failed run is fetched again next time.
							try 
							{
								publishProgress("CODE Data sync...");
								String strResponse = MobizHttpRequest.GetHttpPostResponse("/jsp/tablet/CommonCodeSync_Def.jsp", new String[] { "up_string,\u25cf" }, mContext);
								// Here a reply starting with "200" counts as a failure, unlike in
								// the sheet blocks further down.
								if(strResponse.length() == 0 || strResponse.substring(0, 3).equals("200")) {
									resultMsg = "Data NULL... HTTP Request Error - Check Wi-fi Status...";
									return false;
								}
								String[] strArray = strResponse.substring(4, strResponse.length() - 1).split("\u25c8");
								String strQuery;
								Log.d("GSSHIN", "DB OPEN = " + mDB.isOpen());
								// If any insert throws, the catch ends the transaction without
								// setTransactionSuccessful, so the delete is rolled back and the
								// old rows stay.
								mDB.beginTransaction();
								mDB.delete("TBL_DEFECT", null, null);
								int iCount = strArray.length;
								for(int i = 0; i < iCount; i++)
								{
									// The split limit is the separator count plus one, so trailing
									// empty fields survive. "A●B●●" has three separators; limit 4
									// gives ["A","B","",""], where a plain split would give only
									// two fields.
									String[] strData = strArray[i].split("\u25cf", MobizUtils.getStringCount(strArray[i], '\u25cf') + 1);
									
									strQuery = "INSERT INTO TBL_DEFECT (DEFECT_CD, DEFECT_NM, P_DEFECT_CD, SECT, REF_TXT, REF_DEF_CD) VALUES (";
									// One placeholder is appended per field, so a record must
									// carry exactly the six listed columns or execSQL throws; only
									// the first value, DEFECT_CD, is Base64-encoded before
									// storing.
									Object[] bindArgs = new Object[strData.length];
									for(int j=0;j<strData.length;j++) {
										if(j > 0)
											strQuery += ",";
										
										strQuery += "?";
										if(j==0)
											bindArgs[j] = Base64Util.encode(strData[j]);
										else
											bindArgs[j] = strData[j];
									}
									strQuery += ");";
									
									Log.d("GSSHIN", strQuery);
									mDB.execSQL(strQuery, bindArgs);
									
									publishProgress("CODE Data sync..." + String.valueOf(i) + "/" + String.valueOf(iCount));
								}
								mDB.setTransactionSuccessful();
								mDB.endTransaction();
								
								prefs.putString("COM_DYNC_DATE", String.valueOf(comNewSync));
							} catch(Exception e) {
								if(mDB.inTransaction())
									mDB.endTransaction();
								resultMsg = "CODE data sync Fail. Please log in.";
								Log.e("WJKIM", "" + e.getMessage());
								return false;
							}
						}
						/*************************************************** VIN DATA SYNC ***************************************************/
						if(!isEnc || vinNewSync > vinCurSync || shtNewSync > SheetCurSyncAM || SheetNewSyncBM > SheetCurSyncBM) 
						{
							// Runs when the VIN version or either sheet version rose. The aged and
							// battery VIN tables are each replaced in their own transaction.
							// VIN_DYNC_DATE is written only after the battery table commits, so a
							// battery failure leaves the aged table refreshed, and both are
							// fetched again next run.
							try
							{
								publishProgress("VIN Data For Aged sync...");
								String strResponse = MobizHttpRequest.GetHttpPostResponse("/jsp/tablet/Audit_AgedVinModelSync.jsp", new String[] { "up_string,\u25cf" }, mContext);
								if(strResponse.length() == 0 || strResponse.substring(0, 3).equals("200")){
									resultMsg = "Data NULL... HTTP Request Error - Check Wi-fi Status...";
									return false;
								}
								String[] strArray = strResponse.substring(4, strResponse.length() - 1).split("\u25c8");
								String strQuery;
								Log.d("GSSHIN", "DB OPEN = " + mDB.isOpen());
								mDB.beginTransaction();
								mDB.delete("TBL_VIN", null, null);
								int iCount = strArray.length;
								for(int i = 0; i < iCount; i++)
								{
									String[] strData = strArray[i].split("\u25cf", MobizUtils.getStringCount(strArray[i], '\u25cf') + 1);
									
									strQuery = "INSERT INTO TBL_VIN"
											+ " (VIN_MODEL, MODEL_ID, MODEL_CD, MODEL_NM, COMP_CD, SHEET_CD, PIO_YN, MAINTENANCE_DAY) "		// 차량 기준 VIN 정보
											+ " VALUES (?,?,?,?,?,?,?,?);";
									// A record needs at least eight fields, or the index error is
									// caught as a sync failure; VIN_MODEL and MODEL_CD are stored
									// as received and the other six values are Base64-encoded.
									Object[] bindArgs = new Object[] {
											strData[0], Base64Util.encode(strData[1]), strData[2], Base64Util.encode(strData[3]),
											Base64Util.encode(strData[4]), Base64Util.encode(strData[5]), Base64Util.encode(strData[6]),
											Base64Util.encode(strData[7]) };
									Log.d("ISYI", " ---- INSERT doInBackground [" + strArray[i] + "]");
									mDB.execSQL(strQuery, bindArgs);
									
									publishProgress("VIN Data sync..." + String.valueOf(i) + "/" + String.valueOf(iCount));
								}
								mDB.setTransactionSuccessful();
								mDB.endTransaction();
							} catch(Exception e) {
								if(mDB.inTransaction())
									mDB.endTransaction();
								Log.e("WJKIM", "" + e.getMessage());
								resultMsg = "VIN data sync Fail. Please log in.";
								return false;
							}
							
							try
							{
								publishProgress("VIN Data For Battery sync...");
								String strResponse = MobizHttpRequest.GetHttpPostResponse("/jsp/tablet/Audit_BatteryVinModelSync.jsp", new String[] { "up_string,\u25cf" }, mContext);
								if(strResponse.length() == 0 || strResponse.substring(0, 3).equals("200")){
									resultMsg = "Data NULL... HTTP Request Error - Check Wi-fi Status...";
									return false;
								}
								String[] strArray = strResponse.substring(4, strResponse.length() - 1).split("\u25c8");
								String strQuery;
								Log.d("GSSHIN", "DB OPEN = " + mDB.isOpen());
								mDB.beginTransaction();
								mDB.delete("TBL_VIN_BATTERY", null, null);
								int iCount = strArray.length;
								for(int i = 0; i < iCount; i++)
								{
									String[] strData = strArray[i].split("\u25cf", MobizUtils.getStringCount(strArray[i], '\u25cf') + 1);
									
									strQuery = "INSERT INTO TBL_VIN_BATTERY"
											+ " (VIN_MODEL, MODEL_ID, MODEL_CD, MODEL_NM, COMP_CD, SHEET_CD, PIO_YN, MAINTENANCE_DAY) "		// 차량 기준 VIN 정보
											+ " VALUES (?,?,?,?,?,?,?,?);";
									// Same field layout and encoding as the aged VIN insert above.
									Object[] bindArgs = new Object[] {
											strData[0], Base64Util.encode(strData[1]), strData[2], Base64Util.encode(strData[3]),
											Base64Util.encode(strData[4]), Base64Util.encode(strData[5]), Base64Util.encode(strData[6]),
											Base64Util.encode(strData[7]) };
									Log.d("ISYI", " ---- INSERT doInBackground [" + strArray[i] + "]");
									mDB.execSQL(strQuery, bindArgs);
									
									publishProgress("VIN Data For Battery sync..." + String.valueOf(i) + "/" + String.valueOf(iCount));
								}
								mDB.setTransactionSuccessful();
								mDB.endTransaction();
								prefs.putString("VIN_DYNC_DATE", String.valueOf(vinNewSync));
							} catch(Exception e) {
								if(mDB.inTransaction())
									mDB.endTransaction();
								Log.e("WJKIM", "" + e.getMessage());
								resultMsg = "VIN data sync Fail. Please log in.";
								return false;
							}
						}
						
						/*************************************************** COMMON PORT SYNC ***************************************************/
						if(!isEnc || portNewSync > portCurSync) 
						{
							// The port list is replaced the same way as the defect codes, with
							// values stored as received and PORT_DYNC_DATE written after commit.
							try
							{
								publishProgress("PORT Data sync...");
								String strResponse = MobizHttpRequest.GetHttpPostResponse("/jsp/tablet/CommonPortSync.jsp", new String[] { "up_string,\u25cf" }, mContext);
								if(strResponse.length() == 0 || strResponse.substring(0, 3).equals("200")){
									resultMsg = "Data NULL... HTTP Request Error - Check Wi-fi Status...";
									return false;
								}
								String[] strArray = strResponse.substring(4, strResponse.length() - 1).split("\u25c8");
								String strQuery;
								Log.d("GSSHIN", "DB OPEN = " + mDB.isOpen());
								mDB.beginTransaction();
								mDB.delete("TBL_PORT", null, null);
								int iCount = strArray.length;
								for(int i = 0; i < iCount; i++)
								{
									String[] strData = strArray[i].split("\u25cf", MobizUtils.getStringCount(strArray[i], '\u25cf') + 1);
									
									strQuery = "INSERT INTO TBL_PORT"
											+ " (PORT_ID, PORT_NM)"		// 항구 정보
											+ " VALUES (";
									// The record must have exactly two fields to match PORT_ID and
									// PORT_NM.
									Object[] bindArgs = new Object[strData.length];
									for(int j=0;j<strData.length;j++) {
										if(j > 0)
											strQuery += ",";
										
										strQuery += "?";
										bindArgs[j] = strData[j];
									}
									strQuery += ");";
									
									Log.d("GSSHIN", strQuery);
									mDB.execSQL(strQuery, bindArgs);
									
									publishProgress("PORT Data sync..." + String.valueOf(i) + "/" + String.valueOf(iCount));
								}
								mDB.setTransactionSuccessful();
								mDB.endTransaction();
								
								prefs.putString("PORT_DYNC_DATE", String.valueOf(portNewSync));
							} catch(Exception e) {
								if(mDB.inTransaction())
									mDB.endTransaction();
								resultMsg = "Port data sync Fail. Please log in.";
								Log.e("WJKIM", "" + e.getMessage());
								return false;
							}
						}
						
						/*************************************************** AUDIT DATA SYNC ***************************************************/
						if(!isEnc || shtNewSync > SheetCurSyncAM) {
							// Aged check-sheet download, using the request form that takes the
							// extra 100000 argument. An empty reply fails the sync. A reply
							// starting with "200" skips the table and leaves SHT_DYNC_DATE_AUDIT
							// unchanged, so the next run asks again.
							try {
								publishProgress("AUDIT Sheet Data sync...");
								String strResponse = MobizHttpRequest.GetHttpPostResponse("/jsp/tablet/Audit_AgedMaintSheetSync.jsp", new String[] { "up_string,\u25cf" }, mContext, 100000);
								if(strResponse.length() == 0) {
									resultMsg = "Data NULL... HTTP Request Error - Check Wi-fi Status...";
									return false;
								} else if(strResponse.substring(0, 3).equals("200")) {
									// nothing to sync
								} else {
									String[] strArray = strResponse.substring(4, strResponse.length() - 1).split("\u25c8");
									String strQuery;
									Log.d("GSSHIN", "DB OPEN = " + mDB.isOpen());
									mDB.beginTransaction();
									// Old sheet rows are deleted inside the transaction, so they
									// come back if any insert fails.
									mDB.delete(DBHelper.TBL_AUDIT_AGED_SHEET, null, null);
									for(int i = 0; i < strArray.length; i++)
									{
										String[] strData = strArray[i].split("\u25cf", MobizUtils.getStringCount(strArray[i], '\u25cf') + 1);
										// Values are written into the SQL text inside single
										// quotes rather than bound. Fifteen of the sixteen fields
										// are Base64-encoded; field 14, ODR, stays readable and
										// has each single quote doubled so the literal stays
										// closed: O'1 becomes O''1. A record with fewer than
										// sixteen fields throws and fails the sync.
										strQuery = "INSERT INTO " + DBHelper.TBL_AUDIT_AGED_SHEET + " (MODEL_ID,\t\t\t" +		// 차량 기준 idx
																			"ITEM_CD ,\t\t\t" +				// 점검 대분류
																			"ITEM_NM ,\t\t\t" +				// 점검 대분류명
																			"CHECK_CD ,\t\t" +				// 점검 소분류
																			"CHECK_NM ,\t\t" +				// 점검 소분류명
																			"VIEW_TYPE ,\t\t" +				// 표시 형태
																			"CHECK_TYPE ,\t\t" +				// 입력 형태
																			"PHOTO_YN ,\t\t" +				// 사진촬영 여부
																			"REQ_YN ,\t\t\t" +				//필수 여부
																			"FOLD_YN ,\t\t\t" +				// 접기 여부
																			"DELAER,\t\t\t" +		//딜러
																			"SHEET_CD,\t\t\t" +		//체크시트코드
																			"COMP_CD,\t\t\t" +
																			"MODEL_YEAR,\t\t" +		//모델년도
																			"ODR,\t\t\t\t" +		//정렬순서
																			"MAINTENANCE_DAY\t" +		//점검주기
																			")\t\t\t\t\t" +
																				"VALUES ('" + 
																				Base64Util.encode(strData[0]) + "','" + 
																				Base64Util.encode(strData[1]) + "','" + 
																				Base64Util.encode(strData[2]) + "','" + 
																				Base64Util.encode(strData[3]) + "','" + 
																				Base64Util.encode(strData[4]) + "','" + 
																				Base64Util.encode(strData[5]) + "','" + 
																				Base64Util.encode(strData[6]) + "','" + 
																				Base64Util.encode(strData[7]) + "','" + 
																				Base64Util.encode(strData[8]) + "','" + 
																				Base64Util.encode(strData[9]) + "','" + 
																				Base64Util.encode(strData[10]) + "','" + 
																				Base64Util.encode(strData[11]) + "','" + 
																				Base64Util.encode(strData[12]) + "','" + 
																				Base64Util.encode(strData[13]) + "','" + 
																				strData[14].replaceAll("'", "''") + "','" + 
																				Base64Util.encode(strData[15]) + "'" + 
																				")";
																				
										// Logs the query from VALUES onward.
										Log.d("GSSHIN", strQuery.substring(strQuery.indexOf("VALUES")));
										mDB.execSQL(strQuery);
										
										publishProgress("AUDIT SHEET Data sync..." + String.valueOf(i) + "/" + String.valueOf(strArray.length));
									}
									mDB.setTransactionSuccessful();
									mDB.endTransaction();
									
									prefs.putString("SHT_DYNC_DATE_AUDIT", String.valueOf(shtNewSync));
								}
							} catch(Exception e){
								if(mDB.inTransaction())
									mDB.endTransaction();
								Log.e("WJKIM", "" + e.getMessage());
								resultMsg = "Sheet data sync Fail. Please log in.";
								return false;
							}
						}
						
						// Battery sheet download follows the aged sheet rules exactly, keyed on
						// BM_SHT_DYNC_DATE_AUDIT and TBL_AUDIT_BATTERY_SHEET.
						if(!isEnc || SheetNewSyncBM > SheetCurSyncBM) {
							try {
								publishProgress("Battery AUDIT Sheet Data sync...");
								String strResponse = MobizHttpRequest.GetHttpPostResponse("/jsp/tablet/Audit_BatteryMaintSheetSync.jsp", new String[] { "up_string,\u25cf" }, mContext, 100000);
								if(strResponse.length() == 0) {
									resultMsg = "Data NULL... HTTP Request Error - Check Wi-fi Status...";
									return false;
								} else if(strResponse.substring(0, 3).equals("200")) {
									// nothing to sync
								} else {
									String[] strArray = strResponse.substring(4, strResponse.length() - 1).split("\u25c8");
									String strQuery;
									Log.d("GSSHIN", "DB OPEN = " + mDB.isOpen());
									mDB.beginTransaction();
									mDB.delete(DBHelper.TBL_AUDIT_BATTERY_SHEET, null, null);
									for(int i = 0; i < strArray.length; i++)
									{
										String[] strData = strArray[i].split("\u25cf", MobizUtils.getStringCount(strArray[i], '\u25cf') + 1);
										strQuery = "INSERT INTO " + DBHelper.TBL_AUDIT_BATTERY_SHEET + " (MODEL_ID,\t\t\t" +		// 차량 기준 idx
												"ITEM_CD ,\t\t\t" +				// 점검 대분류
												"ITEM_NM ,\t\t\t" +				// 점검 대분류명
												"CHECK_CD ,\t\t" +				// 점검 소분류
												"CHECK_NM ,\t\t" +				// 점검 소분류명
												"VIEW_TYPE ,\t\t" +				// 표시 형태
												"CHECK_TYPE ,\t\t" +				// 입력 형태
												"PHOTO_YN ,\t\t" +				// 사진촬영 여부
												"REQ_YN ,\t\t\t" +				//필수 여부
												"FOLD_YN ,\t\t\t" +				// 접기 여부
												"DELAER,\t\t\t" +		//딜러
												"SHEET_CD,\t\t\t" +		//체크시트코드
												"COMP_CD,\t\t\t" +
												"MODEL_YEAR,\t\t" +		//모델년도
												"ODR,\t\t\t\t" +		//정렬순서
												"MAINTENANCE_DAY\t" +		//점검주기
												")\t\t\t\t\t" +
												"VALUES ('" + 
												Base64Util.encode(strData[0]) + "','" + 
												Base64Util.encode(strData[1]) + "','" + 
												Base64Util.encode(strData[2]) + "','" + 
												Base64Util.encode(strData[3]) + "','" + 
												Base64Util.encode(strData[4]) + "','" + 
												Base64Util.encode(strData[5]) + "','" + 
												Base64Util.encode(strData[6]) + "','" + 
												Base64Util.encode(strData[7]) + "','" + 
												Base64Util.encode(strData[8]) + "','" + 
												Base64Util.encode(strData[9]) + "','" + 
												Base64Util.encode(strData[10]) + "','" + 
												Base64Util.encode(strData[11]) + "','" + 
												Base64Util.encode(strData[12]) + "','" + 
												Base64Util.encode(strData[13]) + "','" + 
												strData[14].replaceAll("'", "''") + "','" + 
												Base64Util.encode(strData[15]) + "'" + 
												")";
										
										Log.d("GSSHIN", strQuery.substring(strQuery.indexOf("VALUES")));
										mDB.execSQL(strQuery);
										
										publishProgress("Battery AUDIT SHEET Data sync..." + String.valueOf(i) + "/" + String.valueOf(strArray.length));
									}
									mDB.setTransactionSuccessful();
									mDB.endTransaction();
									
									prefs.putString("BM_SHT_DYNC_DATE_AUDIT", String.valueOf(SheetNewSyncBM));
								}
							} catch(Exception e){
								if(mDB.inTransaction())
									mDB.endTransaction();
								Log.e("WJKIM", "" + e.getMessage());
								resultMsg = "Sheet data sync Fail. Please log in.";
								return false;
							}
						}
						
						// Reached only when no download block returned false; onPostExecute shows
						// the new date on btnSync, and ENC_UPDATE_YN "Y" turns on version checking
						// for later runs.
						prefs.putString("DATA_SYNC_DATE", MobizUtils.getToday());
						prefs.putString("ENC_UPDATE_YN", "Y");
						
					}
					
					/*******************************************************************************************
					 * 서버로 데이터 업데이트
					 ******************************************************************************************/
					
					/*********************************************** 기존 이미지와 데이터 삭제 **********************************************/
					try
					{
						// Purge of uploaded work. DELETE_DAY, default -2, is passed to
						// getTodayYYYYMMDD2. Masters with SAVE_YN 'Y' whose UPLOAD_DATE text sorts
						// before the result are removed together with their details and photos.
						// Errors here are only logged, and the upload below still runs.
						MobizPrefUtils mPref = new MobizPrefUtils(mContext); 
						int DeleteDay = mPref.getInt("DELETE_DAY", -2);
						// Photo files are removed from storage first, while the rows still hold
						// their paths; IMG_PATH stores an encoded path that decode2 turns back
						// into a file path.
						Cursor imgCursor = mDB.query(DBHelper.TBL_AUDIT_AGED_INSP_PHOTO, new String[]{"IMG_PATH"}, 
								"SAVE_YN='Y'" +
								" AND ID in (" +
								" SELECT ID" +
								"    FROM " + DBHelper.TBL_AUDIT_AGED_INSP_MASTER +
								"  WHERE SAVE_YN='Y'" +
								"     AND UPLOAD_DATE <'" + MobizUtils.getTodayYYYYMMDD2(DeleteDay) + "'" +
								"     AND UPLOAD_DATE IS NOT NULL" +
								" )", null, null, null, null);
						Log.i("WJKIM", "photo count :" + String.valueOf(imgCursor.getCount()));
						while(imgCursor.moveToNext())
						{
							Log.i("WJKIM", imgCursor.getString(0));
							File file = new File(Base64Util.decode2(imgCursor.getString(0)));
							if(file.exists())
							{
								Log.i("WJKIM", "file delete");
								file.delete();
							}
						}
						imgCursor.close();
						// Battery photo files are removed the same way, matched against the
						// battery master table.
						imgCursor = mDB.query(DBHelper.TBL_AUDIT_BATTERY_INSP_PHOTO, new String[]{"IMG_PATH"}, 
								"SAVE_YN='Y'" +
								" AND ID in (" +
								" SELECT ID" +
								"    FROM " + DBHelper.TBL_AUDIT_BATTERY_INSP_MASTER +
								"  WHERE SAVE_YN='Y'" +
								"     AND UPLOAD_DATE <'" + MobizUtils.getTodayYYYYMMDD2(DeleteDay) + "'" +
								"     AND UPLOAD_DATE IS NOT NULL" +
								" )", null, null, null, null);
						Log.i("WJKIM", "photo count :" + String.valueOf(imgCursor.getCount()));
						while(imgCursor.moveToNext())
						{
							Log.i("WJKIM", imgCursor.getString(0));
							File file = new File(Base64Util.decode2(imgCursor.getString(0)));
							if(file.exists())
							{
								Log.i("WJKIM", "file delete");
								file.delete();
							}
						}
						imgCursor.close();
						
						// Within each work type, children go before their master: the photo and
						// detail deletes select IDs from the master table, so deleting the master
						// first would leave them matching nothing.
						mDB.execSQL("DELETE FROM " + DBHelper.TBL_AUDIT_AGED_INSP_PHOTO +
								" WHERE SAVE_YN='Y'" +
								" AND ID in (" +
								" SELECT ID" +
								"    FROM " + DBHelper.TBL_AUDIT_AGED_INSP_MASTER +
								"  WHERE SAVE_YN='Y'" +
								"     AND UPLOAD_DATE <'" + MobizUtils.getTodayYYYYMMDD2(DeleteDay) + "'" +
								"     AND UPLOAD_DATE IS NOT NULL" +
								" )");
						mDB.execSQL("DELETE FROM " + DBHelper.TBL_AUDIT_AGED_INSP_DTL +
								" WHERE SAVE_YN='Y'" +
								" AND ID in (" +
								" SELECT ID" +
								"    FROM " + DBHelper.TBL_AUDIT_AGED_INSP_MASTER +
								"  WHERE SAVE_YN='Y'" +
								"     AND UPLOAD_DATE <'" + MobizUtils.getTodayYYYYMMDD2(DeleteDay) + "'" +
								"     AND UPLOAD_DATE IS NOT NULL" +
								" )");
						// Masters are deleted last, with the same date condition used by the
						// subqueries above.
						mDB.execSQL("DELETE FROM " + DBHelper.TBL_AUDIT_AGED_INSP_MASTER +
								" WHERE SAVE_YN='Y'" +
								" AND UPLOAD_DATE <'" + MobizUtils.getTodayYYYYMMDD2(DeleteDay) + "'" +
								" AND UPLOAD_DATE IS NOT NULL" );
						
						mDB.execSQL("DELETE FROM " + DBHelper.TBL_AUDIT_BATTERY_INSP_PHOTO +
								" WHERE SAVE_YN='Y'" +
								" AND ID in (" +
								" SELECT ID" +
								"    FROM " + DBHelper.TBL_AUDIT_BATTERY_INSP_MASTER +
								"  WHERE SAVE_YN='Y'" +
								"     AND UPLOAD_DATE <'" + MobizUtils.getTodayYYYYMMDD2(DeleteDay) + "'" +
								"     AND UPLOAD_DATE IS NOT NULL" +
								" )");
						mDB.execSQL("DELETE FROM " + DBHelper.TBL_AUDIT_BATTERY_INSP_DTL +
								" WHERE SAVE_YN='Y'" +
								" AND ID in (" +
								" SELECT ID" +
								"    FROM " + DBHelper.TBL_AUDIT_BATTERY_INSP_MASTER +
								"  WHERE SAVE_YN='Y'" +
								"     AND UPLOAD_DATE <'" + MobizUtils.getTodayYYYYMMDD2(DeleteDay) + "'" +
								"     AND UPLOAD_DATE IS NOT NULL" +
								" )");
						mDB.execSQL("DELETE FROM " + DBHelper.TBL_AUDIT_BATTERY_INSP_MASTER +
								" WHERE SAVE_YN='Y'" +
								" AND UPLOAD_DATE <'" + MobizUtils.getTodayYYYYMMDD2(DeleteDay) + "'" +
								" AND UPLOAD_DATE IS NOT NULL" );
					}
					catch (Exception e)
					{
						Log.e("WJKIM", "SQL ERROR : " + e.toString());
					}
					
					/********************************************* Aged Inspection Master Upload *********************************************/
					ArrayList<String> mastersId = new ArrayList<String>();
					// Pending aged masters are listed first with their ENC_YN flag, and the cursor
					// is closed, before any row is read in full or changed.
					ArrayList<String> encYn = new ArrayList<String>();
					Cursor cursor;
					
					cursor = mDB.query(DBHelper.TBL_AUDIT_AGED_INSP_MASTER, 
							new String[]{"ID", "ENC_YN"}, 
							"SAVE_YN = 'N'", 
							null,
							null, 
							null, 
							null);
					Log.i("inspection master count", String.valueOf(cursor.getCount()));
					while(cursor.moveToNext())
					{
						mastersId.add(cursor.getString(0));						
						encYn.add(cursor.getString(1));
					}
					cursor.close();
					
                    // One try covers the whole loop: an exception at any master skips the
                    // remaining masters and the summary, while masters already posted stay marked
                    // as uploaded.
                    try
                    {
                             // total is the pending count taken before the loop; it feeds the "k +
                             // 1 of total" progress text and the summary.
                             int total = mastersId.size();
                             int SuceCnt = 0;
                             int FailCnt = 0;
                             
                  // For each pending ID: read the master row, its pending details and its photos,
                  // build the request, post it, and on success mark all three tables.
                  for(int k=0 ; k < mastersId.size(); k++)
                  {
                            ArrayList<String> master = new ArrayList<String>();
                            ArrayList<ArrayList<String>> details = new ArrayList<ArrayList<String>>();
                            ArrayList<ArrayList<HashMap<String, String>>> files = new ArrayList<ArrayList<HashMap<String, String>>>();
                            // Column order is the field order of ms_string; index 4, WORK_PORT, is
                            // also sent as port_cd, and IP is always an empty string.
                            Cursor mcursor = mDB.query(
                                DBHelper.TBL_AUDIT_AGED_INSP_MASTER,
                                new String[] { 
                                    "VIN_NO",
                                    "WORK_DATE",
                                    "MODEL_ID",
                                    "COMP_CD",
                                    "WORK_PORT",
                                    "DELAER",
                                    "SHEET_CD",
                                    "WORK_START_TM",
                                    "WORK_END_TM",
                                    "NOTE",
                                    "LOGIN_USER",
                                    "'' AS IP", 
                                    "REPAIR",
                                    "MILEAGE",
                                    "LATITUDE",
                                    "LONGITUDE",
                                    "WORK_TYPE"
                                },
                                "SAVE_YN = 'N' AND ID = '" + mastersId.get(k) + "'", 
                                null, 
                                null,
								null,
								null
							);
							
							// ENC_YN 'Y' means stored values are Base64. Each value is decoded,
							// and one that fails to decode is logged and sent as stored.
							boolean isEnc = "Y".equals(encYn.get(k));
							
							mcursor.moveToFirst();
							for(int col = 0; col < mcursor.getColumnCount(); col++) {
								if(isEnc) {
									try {
										master.add(Base64Util.decode(mcursor.getString(col)));
									} catch(IllegalArgumentException iae) {
										Log.e("BASE64 ERROR [MASTER]", mcursor.getString(col));
										master.add(mcursor.getString(col));
									}
								} else {
									master.add(mcursor.getString(col));
								}
							}
							
							mcursor.close();
							
							// Details are matched by ID and SAVE_YN 'N'; detailcnt is their count
							// and decides whether de_cnt and de_string are sent.
							Cursor dcursor = mDB.query(
								DBHelper.TBL_AUDIT_AGED_INSP_DTL,
								new String[] {
									"VIN",
									"WORK_DATE",
									"ITEM_CODE",
									"COMP_CD",
									"WORK_PORT",
									"MODEL_ID",
									"DELAER",
									"SHEET_CD",
									"SECTION_CODE",
									"CATEGORY",
									"ISSUE",
									"PROBLEM",
									"LOCATION",
									"DEFECT_YN",
									"PREE_TEXT",
									"LOGIN_USER",
									"'' AS IP"
								},
								"ID = '" + mastersId.get(k) + "'  AND SAVE_YN = 'N'", 
								null, 
								null,
								null,
								null
							);
							int detailcnt = dcursor.getCount();
							while(dcursor.moveToNext()) {
								ArrayList<String> detail = new ArrayList<String>();
								
								for(int i=0;i<dcursor.getColumnCount();i++) {
									if(isEnc) {
										// DEFECT_YN is passed as stored even for encoded rows;
										// every other detail column is decoded.
										if("DEFECT_YN".equals(dcursor.getColumnName(i))) {
											detail.add(dcursor.getString(i));
										} else {
											try {
												detail.add(Base64Util.decode(dcursor.getString(i)));
											} catch(IllegalArgumentException iae) {
												Log.e("BASE64 ERROR [DETAIL]", dcursor.getString(i));
												detail.add(dcursor.getString(i));
											}
										}
									} else {
										detail.add(dcursor.getString(i));
									}
								}
								
								details.add(detail);
							}
							
							dcursor.close();
							
							// All photos of the master are read, with no SAVE_YN filter, and the
							// path is keyed IMG_URI for getMakePhotoParams.
							Cursor fcursor = mDB.query(
								DBHelper.TBL_AUDIT_AGED_INSP_PHOTO,
								new String[] {
									"IMG_PATH AS IMG_URI"
								},
								"ID = '" + mastersId.get(k) + "'",
								null, 
								null,
								null,
								null
							);
							ArrayList<HashMap<String, String>> tempFiles = new ArrayList<HashMap<String, String>>();
							while(fcursor.moveToNext()) {
								HashMap<String, String> newrow = new HashMap<String, String>();
								
								for(int i=0;i<fcursor.getColumnCount();i++) {
									if(isEnc) {
										try {
											newrow.put(fcursor.getColumnName(i), Base64Util.decode(fcursor.getString(i)));
										} catch(IllegalArgumentException iae) {
											Log.e("BASE64 ERROR [PHOTO]", fcursor.getString(i));
											newrow.put(fcursor.getColumnName(i), fcursor.getString(i));
										}
									} else {
										newrow.put(fcursor.getColumnName(i), fcursor.getString(i));
									}
								}
								
								tempFiles.add(newrow);
							}
							
							fcursor.close();
							
							files.add(tempFiles);
							
							// files holds a single list of photo rows for this master, which
							// getMakePhotoParams turns into the File list sent with the post.
							ArrayList<File> mUploadPhotoFiles = MobizUtils.getMakePhotoParams(files);
							
							Hashtable<String, String> ht = new Hashtable<String, String>();
							// master and details are serialized by MobizUtils in the column order
							// of the queries above.
							String msstring = MobizUtils.getMakeMasterParams(master);
							String dnstring = MobizUtils.getMakeMastersParams(details);
							Log.i("msstring", msstring);
							Log.i("dnstring", dnstring);
							// Without details only ms_string is posted; otherwise de_cnt and
							// de_string are added.
							if(detailcnt == 0)
								ht.put("ms_string", msstring);
							else
							{
								ht.put("ms_string", msstring);
								ht.put("de_cnt", String.valueOf(detailcnt));
								ht.put("de_string", dnstring);
							}
							
							HttpData data = HttpRequest.post(
								MobizHttpRequest.getHTTPURL(mContext) + "/jsp/tablet/Audit_SaveAgedInspectSheetPhoto.jsp?port_cd=" + master.get(4),
								ht,
								mUploadPhotoFiles
							);
							
							Log.i("return data", data.content + ":" + mastersId.get(k));
							Log.i("return data", data.content.substring(0, Math.min(3, data.content.length())));
							// Success needs a reply longer than three characters that starts with
							// "100". Then master, details and photos become SAVE_YN 'Y' and the
							// master gets today's UPLOAD_DATE, which makes them eligible for the
							// purge on a later sync. Any other reply counts as a failure, and the
							// rows stay pending for the next sync.
							if (data.content.length() > 3 && data.content.substring(0, 3).equals("100")) {
								Log.i("update sql", "start");
								mDB.execSQL("UPDATE " + DBHelper.TBL_AUDIT_AGED_INSP_MASTER + " SET SAVE_YN='Y', UPLOAD_DATE='" + MobizUtils.getTodayYYYYMMDD() + "' WHERE ID='" + mastersId.get(k) + "'");
								mDB.execSQL("UPDATE " + DBHelper.TBL_AUDIT_AGED_INSP_DTL + " SET SAVE_YN='Y' WHERE ID='" + mastersId.get(k) + "'");
								mDB.execSQL("UPDATE " + DBHelper.TBL_AUDIT_AGED_INSP_PHOTO + " SET SAVE_YN='Y' WHERE ID='" + mastersId.get(k) + "'");
								SuceCnt++;
							} else {
								FailCnt++;
							}
							
							// 100 : Success, 200 : Http Error
							publishProgress("Inspection Data upload..." + String.valueOf(k + 1) + "/" + String.valueOf(total));
                  }
                  
                  			// Summary is set only when there was pending work. The battery summary
                  			// below follows it if battery work is also pending.
                  			if(total > 0) {
                  				resultMsg = "Not upload work count : " + String.valueOf(total) + "\n Upload success count : " + String.valueOf(SuceCnt) + "\n Upload    fail count : " + String.valueOf(FailCnt);
                  			}
						} catch(Exception e) {
							// Errors here are only logged, so the task still returns true and the
							// battery upload runs.
							Log.e("UPLOAD ERROR", "" + e.getMessage());
						}
                    
					/********************************************* Battery Maintenance Master Upload *********************************************/
					mastersId = new ArrayList<String>();
					// Battery uploads repeat the aged steps on the battery tables, using a fresh
					// ID list.
					encYn = new ArrayList<String>();
					
					cursor = mDB.query(DBHelper.TBL_AUDIT_BATTERY_INSP_MASTER, 
							new String[]{"ID", "ENC_YN"}, 
							"SAVE_YN = 'N'", 
							null,
							null, 
							null, 
							null);
					Log.i("maintenance master count", String.valueOf(cursor.getCount()));
					while(cursor.moveToNext())
					{
						mastersId.add(cursor.getString(0));						
						encYn.add(cursor.getString(1));
					}
					cursor.close();
					
                    try
                    {
                             int total = mastersId.size();
                             int SuceCnt = 0;
                             int FailCnt = 0;
                             
                  for(int k=0 ; k < mastersId.size(); k++)
                  {
                            ArrayList<String> master = new ArrayList<String>();
                            ArrayList<ArrayList<String>> details = new ArrayList<ArrayList<String>>();
                            ArrayList<ArrayList<HashMap<String, String>>> files = new ArrayList<ArrayList<HashMap<String, String>>>();
                            Cursor mcursor = mDB.query(
                                    DBHelper.TBL_AUDIT_BATTERY_INSP_MASTER,
                                    new String[] { 
                                        "VIN_NO",
                                        "WORK_DATE",
                                        "MODEL_ID",
                                        "COMP_CD",
                                        "WORK_PORT",
                                        "DELAER",
                                        "SHEET_CD",
                                        "WORK_START_TM",
                                        "WORK_END_TM",
                                        "NOTE",
                                        "LOGIN_USER",
                                        "'' AS IP",
                                        "REPAIR",
                                        "MILEAGE",
                                        "LATITUDE",
                                        "LONGITUDE",
                                        "WORK_TYPE"
                                    },
                                    "SAVE_YN = 'N' AND ID = '" + mastersId.get(k) + "'", 
                                    null, 
                                    null,
                                    null,
                                    null
                                );
								
								boolean isEnc = "Y".equals(encYn.get(k));
								
								mcursor.moveToFirst();
								for(int col = 0; col < mcursor.getColumnCount(); col++) {
									if(isEnc) {
										try {
											master.add(Base64Util.decode(mcursor.getString(col)));
										} catch(IllegalArgumentException iae) {
											Log.e("BASE64 ERROR [MASTER]", mcursor.getString(col));
											master.add(mcursor.getString(col));
										}
									} else {
										master.add(mcursor.getString(col));
									}
								}
								
								mcursor.close();
						
								Cursor dcursor = mDB.query(
									DBHelper.TBL_AUDIT_BATTERY_INSP_DTL,
									new String[] {
										"VIN",
										"WORK_DATE",
										"ITEM_CODE",
										"COMP_CD",
										"WORK_PORT",
										"MODEL_ID",
										"DELAER",
										"SHEET_CD",
										"SECTION_CODE",
										"CATEGORY",
										"ISSUE",
										"PROBLEM",
										"LOCATION",
										"DEFECT_YN",
										"PREE_TEXT",
										"LOGIN_USER",
										"'' AS IP"
									},
									"ID = '" + mastersId.get(k) + "'  AND SAVE_YN = 'N'", 
									null, 
									null,
									null,
									null
								);
								int detailcnt = dcursor.getCount();
								while(dcursor.moveToNext()) {
									ArrayList<String> detail = new ArrayList<String>();
									
									for(int i=0;i<dcursor.getColumnCount();i++) {
										if(isEnc) {
											if("DEFECT_YN".equals(dcursor.getColumnName(i))) {
												detail.add(dcursor.getString(i));
											} else {
												try {
													detail.add(Base64Util.decode(dcursor.getString(i)));
												} catch(IllegalArgumentException iae) {
													Log.e("BASE64 ERROR [DETAIL]", dcursor.getString(i));
													detail.add(dcursor.getString(i));
												}
											}
										} else {
											detail.add(dcursor.getString(i));
										}
									}
									
									details.add(detail);
								}
								
								dcursor.close();
								
								// files is a new empty list and no photo table is read, so the
								// battery post carries no files, while photo rows are still set to
								// 'Y' on success.
								files = new ArrayList<ArrayList<HashMap<String, String>>>();
								ArrayList<File> mUploadPhotoFiles = MobizUtils.getMakePhotoParams(files);
								
								Hashtable<String, String> ht = new Hashtable<String, String>();
								String msstring = MobizUtils.getMakeMasterParams(master);
								String dnstring = MobizUtils.getMakeMastersParams(details);
								Log.i("msstring", msstring);
								Log.i("destring", dnstring);
								if(detailcnt == 0)
									ht.put("ms_string", msstring);
								else
								{
									ht.put("ms_string", msstring);
									ht.put("de_cnt", String.valueOf(detailcnt));
									ht.put("de_string", dnstring);
								}
								
								// Posted to the battery save page with the same ms_string, de_cnt
								// and de_string keys, and port_cd taken from WORK_PORT.
								HttpData data = HttpRequest.post(
									MobizHttpRequest.getHTTPURL(mContext) + "/jsp/tablet/Audit_SaveBatteryInspectSheet.jsp?port_cd=" + master.get(4),
									ht,
									mUploadPhotoFiles
								);
								
								Log.i("return data", data.content + ":" + mastersId.get(k));
								Log.i("return data", data.content.substring(0, Math.min(3, data.content.length())));
								if (data.content.length() > 3 && data.content.substring(0, 3).equals("100")) {
									Log.i("update sql", "start");
									mDB.execSQL("UPDATE " + DBHelper.TBL_AUDIT_BATTERY_INSP_MASTER + " SET SAVE_YN='Y', UPLOAD_DATE='" + MobizUtils.getTodayYYYYMMDD() + "' WHERE ID='" + mastersId.get(k) + "'");
									mDB.execSQL("UPDATE " + DBHelper.TBL_AUDIT_BATTERY_INSP_DTL + " SET SAVE_YN='Y' WHERE ID='" + mastersId.get(k) + "'");
									mDB.execSQL("UPDATE " + DBHelper.TBL_AUDIT_BATTERY_INSP_PHOTO + " SET SAVE_YN='Y' WHERE ID='" + mastersId.get(k) + "'");
									SuceCnt++;
								} else {
									FailCnt++;
								}
								
								// 100 : Success, 200 : Http Error
								publishProgress("Battery Data upload..." + String.valueOf(k + 1) + "/" + String.valueOf(total));
                  }
                  
                  if(total > 0) {
                	  // Appends the battery summary after the aged one with a newline, or starts
                	  // the message when the aged part left it empty. Example: 2 pending aged and
                	  // 3 pending battery masters give two summary blocks, each with its own
                	  // counts.
                	  resultMsg += (resultMsg.equals("") ? "" : "\n") + "Not upload work count : " + String.valueOf(total) + "\n Upload success count : " + String.valueOf(SuceCnt) + "\n Upload    fail count : " + String.valueOf(FailCnt);
              		}
				} catch(Exception e) {
						Log.e("UPLOAD ERROR", "" + e.getMessage());
				}
				
				// Returns true even when some posts failed; failures show only in the summary
				// counts.
				return true;
				} else {
					// Message shown by onPostExecute when there is no connection.
					resultMsg = mContext.getString(R.string.msg_error_wifi_status);
					return false;
				}
			}
		}.execute();
	}

	/**
	 * Back, and the Logout button, open a yes/no dialog. The wording warns when either master
	 * table still has SAVE_YN 'N' rows, and otherwise only asks to log out. Yes calls back() in
	 * both cases, and the no listener is null.
	 */
	@Override
	public void onBackPressed() {		
		if(DBHelper.getTBLcount(DBHelper.TBL_AUDIT_AGED_INSP_MASTER, "SAVE_YN ='N'", mContext) <= 0 && DBHelper.getTBLcount(DBHelper.TBL_AUDIT_BATTERY_INSP_MASTER, "SAVE_YN ='N'", mContext) <= 0 ){
			MsgManager.showDialogYesNo(mContext, mContext.getString(R.string.msg_logout_question), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					back();
				}
			}, null);
		}
		else{
			MsgManager.showDialogYesNo(mContext, mContext.getString(R.string.msg_logout_exist_data), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					back();
				}
			}, null);			
		}
	}
	
	/**
	 * Calls Activity's default back handling and skips the confirmation in onBackPressed; used by
	 * the logout dialogs and by the startup-sync failure dialog.
	 */
	public void back() {
		super.onBackPressed();
	}
}
