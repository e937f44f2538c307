/*
 * Drives one vehicle inspection from VIN entry to saved report. A 17-character VIN can come from
 * the keyboard, a key-event barcode wedge, or a Bluetooth scanner handler. The model and sheet
 * data are looked up on the server, or in the local database when the server fails. The user then
 * picks a maintenance cycle, which builds the expandable checklist. On save, the checklist is
 * validated, flattened into positional master/detail/photo lists, written to SQLite in one
 * transaction, and then uploaded. Screen rotation carries the working state over through a
 * retained map.
 */
package net.milavio.pqms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mypidion.BI300SDK.BI300Service;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.milavio.common.Base64Util;
import net.milavio.common.DBHelper;
import net.milavio.common.DeviceUtils;
import net.milavio.common.HttpData;
import net.milavio.common.HttpRequest;
import net.milavio.common.MobizHttpRequest;
import net.milavio.common.MobizPrefUtils;
import net.milavio.common.MobizUtils;
import net.milavio.common.MsgManager;
import net.milavio.common.photo;
import net.milavio.pqms.aged.audit.R;
import net.milavio.pqms.maintday.MaintDay;
import net.milavio.pqms.maintday.MaintDayAdapter;
import net.milavio.pqms.popdlg.GridAdapter;
import net.milavio.pqms.popdlg.SelectModelDialog;

/**
 * Serves as its own click, dialog-item, model-selection, child-selection and location listener. As
 * a result, onClick is overloaded: the View version handles the three buttons, and the
 * DialogInterface version handles a pick in the model list.
 */
public class MainActivity extends Activity implements View.OnClickListener, InspactionAdapter.onSelectedChildNumber, SelectModelDialog.onSelectModel,
		DialogInterface.OnClickListener, LocationListener {
	ExpandableListView lv;
	InspactionAdapter adapter;
	ArrayList<ArrayList<ChildDTO>> childList; // 대분류에 따른 아이템 목록
	/**
	 * Each index i in groups matches index i in childList, and the save and photo loops walk the
	 * two lists together.
	 */
	ArrayList<GroupDTO> groups; // 대분류 목록
	EditText etVinNo, etInspectionDate, etModelName, etNote, etMileage;
	TextView tvAgedDay;
	CheckBox cbRepair;
	LinearLayout fieldMileage;
	String mYear = "";
	String mModelId = "";
	String mBodyNo = "";
	/**
	 * The company and sheet codes are kept Base64-encoded and are decoded only when rows are built
	 * for saving. Because of this, comparisons against a literal company code encode the literal
	 * first.
	 */
	String mCompCD = "";
	String mSheetCD = "";
	/**
	 * Epoch milliseconds. startWork is set when a checklist is built, endWork when the report is
	 * packaged, and initInputField resets both to 0.
	 */
	long startWork = 0L;
	long endWork = 0L;
	MobizPrefUtils prefs;
	/**
	 * True only after createCheckSheet finished. It gates saving, the confirmation before
	 * initialising or leaving, and the confirmation before replacing the current vehicle.
	 */
	boolean isDrawCheckSheet = false;
	Button btnSave, btnInit, btnLogout;
	String strModeltext = "";
	Context mContext;
	/**
	 * Set through the adapter callback when an item asks for a photo. onActivityResult reads them
	 * to know which checklist item the returned picture belongs to; -1 means nothing selected.
	 */
	int selectedGroupnum = -1;
	int selectedChildnum = -1;
	private BluetoothAdapter mBtAdapter;

	/**
	 * Only MESSAGE_READ is handled by the handler built in connectBluetooth; the other codes are
	 * declared here for the scanner service.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public BI300Service mBI300Service = null;
	/**
	 * Set when a paired device name matches the second scanner pattern in connectBluetooth; no
	 * service is started for that device.
	 */
	public boolean isCS3070Scanner = false;
	/**
	 * Set around the synchronous checkSaveSheet call so a second Enter event arriving inside that
	 * call does not start another lookup.
	 */
	public boolean isCheckSaveSheetCalled = false;

	/**
	 * State of the model-choice dialog, retained over rotation so the dialog can be reopened with
	 * the same list, prefix filter and typed text.
	 */
	private GridAdapter modelAdapter = null;
	private AlertDialog.Builder builder = null;
	private String vinModel = "";
	private String searchText = "";
	private boolean isModelSearch = false;

	/**
	 * A static field set from the launching Intent. The value "AGED" selects the aged tables,
	 * queries and server pages; any other value selects the battery ones.
	 */
	private static String WORK_TYPE = "";
	private boolean isSupervisorInpector = false;
	private boolean isGalaxyTab = false;
	private boolean isBP30 = false;

	/**
	 * Holds a 14-character yyyyMMddHHmmss server timestamp fetched with the model lookup, or is
	 * empty. It is used to correct the work date and times when the device clock disagrees.
	 */
	String serverTime = "";
	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMdd");
	SimpleDateFormat dateFmtHHMM = new SimpleDateFormat("yyyyMMddHHmm");
	SimpleDateFormat dateFmtFull = new SimpleDateFormat("yyyyMMddHHmmss");

	// GPS
	private Location mLocation;
	private LocationManager mLocationManager;
	private static final int gpsMinTime = -1;
	private static final int gpsMinDistance = -1;

	/**
	 * Created in connectBluetooth, or on demand in closeAlert when no Bluetooth setup ran.
	 */
	private Handler mHandler = null;
	/**
	 * PIO_YN from the chosen model, passed to the sheet group and child queries.
	 */
	private String mPioYn = "";

	/**
	 * Builds the screen, wires VIN input and buttons, then either restores the retained state
	 * after rotation or starts a fresh session with Bluetooth setup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WORK_TYPE = getIntent().getStringExtra("Type");

		Log.e("DEVA", "[Work Type] : " + WORK_TYPE);

		String deviceModel = DeviceUtils.getDeviceInfo(DeviceUtils.MODEL);
		Log.e("DEVA", deviceModel);

		// The device model picks the layout (tablet or other). Models in the third list also skip
		// all Bluetooth scanner setup.
		if (deviceModel.equals("GT-P3113")) {
			isGalaxyTab = true;
		} else if (deviceModel.equals("SM-T210R")) {
			isGalaxyTab = true;
		} else if (deviceModel.equals("BP30") || deviceModel.equals("XT2") || deviceModel.equals("XT30") || deviceModel.equals("TC57")
				|| deviceModel.equals("TC26") || deviceModel.equals("TC27") || deviceModel.equals("PM80") || deviceModel.equals("CipherLab RS30")) {
			isBP30 = true;
		}

		if (isGalaxyTab) {
			setContentView(R.layout.activity_main);
		} else {
			setContentView(R.layout.activity_main_other);
		}

		Log.i("onCreate", "" + mModelId);
		// Non-null only when the activity is being recreated after a configuration change; it is
		// the map built in onRetainNonConfigurationInstance.
		Object obj = getLastNonConfigurationInstance();
		mContext = this;
		prefs = new MobizPrefUtils(mContext);
		lv = (ExpandableListView) findViewById(R.id.expandableListView1);
		etVinNo = (EditText) findViewById(R.id.etVinNo);
		etInspectionDate = (EditText) findViewById(R.id.etInspectionDate);
		etInspectionDate.setText(MobizUtils.getToday());
		etModelName = (EditText) findViewById(R.id.etModelName);
		etNote = (EditText) findViewById(R.id.etNote);

		((EditText) findViewById(R.id.etInspector)).setText(prefs.getString("USER_NM", ""));

		tvAgedDay = (TextView) findViewById(R.id.tvAgedDay);
		cbRepair = (CheckBox) findViewById(R.id.cbRepair);
		etMileage = (EditText) findViewById(R.id.etMileage);
		fieldMileage = (LinearLayout) findViewById(R.id.linear_mileage);
		// Hidden by default; shown only once a vehicle whose encoded company code matches is
		// loaded.
		fieldMileage.setVisibility(View.INVISIBLE);

		// QR 코드 스캔 후 자동 처리, enter 키
		etVinNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// keyboard 입력 시 검색 키로 실행
				if (event == null) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						checkSaveSheet(etVinNo.getText().toString().toUpperCase(Locale.US));
					}
					return true;
				}
				// 키보드 입력 시 실행 (바코드 입력)
				if (event.getAction() != KeyEvent.ACTION_DOWN)
					return handled;

				String vin = "";
				try {
					vin = etVinNo.getText().toString().toUpperCase(Locale.US).trim();
				} catch (Exception ex) {

				}
				// A lookup starts only for exactly 17 trimmed characters followed by Enter.
				// Shorter text just keeps the event consumed.
				if (vin.length() == 17 && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
					Log.i("-- DEVF --", "vin input [" + vin + "]");
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					if (!isCheckSaveSheetCalled) {
						isCheckSaveSheetCalled = true;
						checkSaveSheet(vin);
						isCheckSaveSheetCalled = false;
					}
				}

				return true;
			}
		});

		btnSave = (Button) findViewById(R.id.btnSave);
		btnInit = (Button) findViewById(R.id.btnInit);
		btnLogout = (Button) findViewById(R.id.btnLogout);

		btnSave.setOnClickListener(this);
		btnInit.setOnClickListener(this);
		btnLogout.setOnClickListener(this);

		// Each key read below must have been put by onRetainNonConfigurationInstance. Otherwise
		// the unboxing casts of the Boolean, Long and Integer values would throw.
		if (obj != null) {
			// 화면 회전에 의해 객체가 살아있는 경우
			Log.i("onCreate", "log1");
			HashMap<String, Object> map = (HashMap<String, Object>) obj;
			Log.i("onCreate", "log2");
			isDrawCheckSheet = (Boolean) map.get("isDrawCheckSheet");

			if (isDrawCheckSheet) {
				Log.i("onCreate", "log2.1");
				childList = (ArrayList<ArrayList<ChildDTO>>) map.get("childList");
				groups = (ArrayList<GroupDTO>) map.get("groups");
				adapter = (InspactionAdapter) map.get("adapter");

				// The retained adapter still points at the destroyed activity, so its callback is
				// re-aimed at this instance before it is attached.
				adapter.setOnSelectedChildNumber(this);
				lv.setAdapter(adapter);
				// Consumes group clicks so the groups stay expanded and cannot be collapsed.
				lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
						return true;
					}
				});

				// Replays the click on the view the adapter recorded as selected, so the selection
				// is shown again on the new layout.
				if (adapter.seletedTbx != null) {
					adapter.seletedTbx.performClick();
				}
			}

			Log.i("onCreate", "log3");
			mModelId = (String) map.get("mModelId");
			mBodyNo = (String) map.get("mBodyNo");
			startWork = (Long) map.get("startWork");
			endWork = (Long) map.get("endWork");
			mCompCD = (String) map.get("mCompCD");
			mSheetCD = (String) map.get("mSheetCD");
			Log.d("COMP_CD", "COMP_CD : " + mCompCD);
			mBI300Service = (BI300Service) map.get("mBI300Service");
			selectedGroupnum = (Integer) map.get("selectedGroupnum");
			selectedChildnum = (Integer) map.get("selectedChildnum");
			Log.i("onCreate", "log2");

			modelAdapter = (GridAdapter) map.get("modelAdapter");
			vinModel = (String) map.get("vinModel");
			searchText = (String) map.get("searchText");
			isModelSearch = (Boolean) map.get("isModelSearch");

			if (mCompCD.equals(Base64Util.encode("KMA"))) {
				fieldMileage.setVisibility(View.VISIBLE);
			}

			// Reopens the model dialog if it was open when the screen rotated.
			if (isModelSearch)
				showModelDialog();

			// The Bluetooth adapter and any running scanner service come from the retained map, so
			// reconnecting only rebinds the handler.
			if (!isBP30) {
				Log.d("devx", "NOT BP30 - obj");
				mBtAdapter = (BluetoothAdapter) map.get("mBtAdapter");
				if (mBtAdapter != null)
					connectBluetooth();
			}

		} else {
			// 화면 회전에 의해 객체가 죽은 경우
			DBHelper dbHelper = new DBHelper(mContext);
			SQLiteDatabase mDB = dbHelper.getWritableDatabase();
			if (mDB != null) {
				Log.d("DEVA", "SQL DB NOT NULL");
				lv.setGroupIndicator(null);

				if (!isBP30) {

					Log.d("devx", "NOT BP30 - not obj");
					mBtAdapter = BluetoothAdapter.getDefaultAdapter();

					if (mBtAdapter == null) {
						// No Bluetooth available
						MsgManager.showDialog(mContext, mContext.getString(R.string.msg_error_available_bluetooth), null);
					} else if (!mBtAdapter.isEnabled()) {
						// Bluetooth is not on
						// Ask to Enable
						Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						// Request code 2 is the Bluetooth-enable request; onActivityResult tells
						// it apart from camera and gallery results by this code.
						startActivityForResult(enableIntent, 2);
						Log.i("DEVA", "Bluetooth is off");
					} else {
						// connect to paired scanner
						connectBluetooth();
					}
				}
			} else {
				Log.d("DEVA", "SQL DB NULL");
			}
		}
	}

	/**
	 * Packs every piece of session state into a map for the next instance. Primitives are boxed
	 * here, and onCreate unboxes each key with a cast.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("childList", childList);
		map.put("groups", groups);
		map.put("adapter", adapter);
		map.put("isDrawCheckSheet", isDrawCheckSheet);
		Log.d("COMP_CD", "COMP_CD : " + mCompCD);
		map.put("mModelId", mModelId);
		map.put("mBodyNo", mBodyNo);
		map.put("mCompCD", mCompCD);
		map.put("mSheetCD", mSheetCD);
		map.put("startWork", startWork);
		map.put("endWork", endWork);
		map.put("mBtAdapter", mBtAdapter);
		map.put("mBI300Service", mBI300Service);
		map.put("selectedGroupnum", selectedGroupnum);
		map.put("selectedChildnum", selectedChildnum);

		map.put("modelAdapter", modelAdapter);
		map.put("searchText", searchText);
		map.put("vinModel", vinModel);
		map.put("isModelSearch", isModelSearch);

		return map;
	}

	/**
	 * Clears the checklist view and the aged-only inputs, but leaves the VIN, model name and note
	 * alone; initInputField handles those.
	 */
	private void initCheckSheet() {
		if (adapter != null) {
			Log.i("BUTTON", "adapter is not null");
			// 기존 리스트 목록 삭제
			adapter.reFresh();
			isDrawCheckSheet = false;
		}

		cbRepair.setChecked(false);
		fieldMileage.setVisibility(View.INVISIBLE);
		tvAgedDay.setText("");

		try {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus can be null when no view holds focus, so the NullPointerException is
			// caught and ignored.
			inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Removes the photo files of every item before the checklist is discarded. It needs groups and
	 * adapter to be set, and is called only while a sheet is drawn.
	 */
	private void deleteAllphoto() {
		int groupSize = groups.size();
		ArrayList<ArrayList<ChildDTO>> list = adapter.getAllList();

		for (int i = 0; i < groupSize; i++) {
			int subSize = list.get(i).size();
			ArrayList<ChildDTO> subList = list.get(i);

			for (int j = 0; j < subSize; j++) {
				ChildDTO target = subList.get(j);

				if (target.getPhotoCount() > 0) {

					ArrayList<photo> photos = target.getDefectPhotoList();

					for (int k = 0; k < photos.size(); k++) {
						File file = new File(photos.get(k).photoUri);
						if (file.exists()) {
							Log.i("DEVB", "file delete");
							file.delete();
						}
					}
				}
			}
		}
	}

	/**
	 * Resolves the sheet code for the model, cycle and company, loads its groups and items, and
	 * binds them to the list. On an empty sheet code it returns before anything is drawn, so
	 * isDrawCheckSheet stays false.
	 */
	private void createCheckSheet(String maintenanceDay) {
		try {
			Log.i("createCheckSheet", mModelId);
			// 정비 주기 별 체크시트 확인
			String strSheetCD = DBHelper.getMaintenanceSheet(mContext, mModelId, maintenanceDay, Base64Util.decode(mCompCD), WORK_TYPE);
			mSheetCD = strSheetCD;
			if (strSheetCD == null || strSheetCD.length() <= 0) {
				return;
			}

			groups = DBHelper.getSheetGroup(strSheetCD, mContext, mPioYn, WORK_TYPE);
			childList = DBHelper.getSheetChild(strSheetCD, groups, mContext, mPioYn, WORK_TYPE);

			// Appends one extra item holding the model's free text to the last group.
			childList.get(groups.size() - 1).add(new ChildDTO(0, "", strModeltext, "", 0, 0, true, true, true));

			Log.i("createCheckSheet", "group count : " + String.valueOf(groups.size()));
			Log.i("createCheckSheet", "child count : " + String.valueOf(childList.size()));
			adapter = new InspactionAdapter(mContext, MainActivity.this, groups, childList, isGalaxyTab);
			adapter.setOnSelectedChildNumber(this);
			lv.setAdapter(adapter);

			int iGroupCount = groups.size();
			// Expands every group, because group clicks are consumed and the user could not open
			// them.
			for (int groupIndex = 0; groupIndex < iGroupCount; groupIndex++) {
				lv.expandGroup(groupIndex);
			}

			lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					return true;
				}
			});

			if (mCompCD.equals(Base64Util.encode("KMA"))) {
				fieldMileage.setVisibility(View.VISIBLE);
			}

			isDrawCheckSheet = true;
			// The work timer starts when the checklist appears, not when the VIN was scanned.
			startWork = System.currentTimeMillis();
		} catch (Exception ex) {
			Log.d("DEVA", "[createCheckSheet] : " + ex.getMessage());
		}
	}

	/**
	 * Validates every touched item, builds the master, detail and photo lists, and asks for
	 * confirmation before saving. The first invalid item is focused and the method returns before
	 * anything is stored.
	 */
	private void makeUpLoadData() {
		// 부적합 항목 체크
		// 서버 업로드
		// 1.Master Table 데이터 생성
		// 2.Detail Table 데이터 생성
		// 3.사진 파일명을 개별 데이터로 생성

		int iCheckCnt = 0;
		String vinNo = etVinNo.getText().toString();
		String note = etNote.getText().toString();
		String workDate = MobizUtils.getTodayYYYYMMDD();
		String workPort = prefs.getString("WORK_PORT", "HU");
		String userID = prefs.getString("USER_CD", "");

		ArrayList<String> saveMasterArray = new ArrayList<String>();
		ArrayList<ArrayList<String>> saveDetailArray = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<HashMap<String, String>>> savePhotoArray = new ArrayList<ArrayList<HashMap<String, String>>>();

		// 부적합 개수를 측정하는 용도
		int groupSize = groups.size();
		ArrayList<ArrayList<ChildDTO>> list = adapter.getAllList();

		for (int i = 0; i < groupSize; i++) {
			int subSize = list.get(i).size();
			ArrayList<ChildDTO> subList = list.get(i);
			String sectionName = groups.get(i).getName();

			for (int j = 0; j < subSize; j++) {
				ChildDTO target = subList.get(j);

				// Only items that are checked or unfolded are examined.
				if (target.isCheckboxSelected() || target.isFold()) {
					Log.d("DEVA", sectionName + "] (" + String.valueOf(j) + ")" + "  Checked Item");
					String strCategory = target.getCategoryID();
					String strIssue = target.getIssueID();
					String strProblem = target.getProblemID();
					String strLocation = target.getLocationID();

					int defectType = target.getDefectType();

					// Defect 선택사항 및 사진 체크
					if (defectType == 2 || defectType == 4) {
						if (target.isCheckboxSelected() && strCategory != null && strCategory.length() > 0 && strIssue != null && strIssue.length() > 0
								&& strProblem != null && strProblem.length() > 0 && strLocation != null && strLocation.length() > 0) {
							// do nothing...
						} else {
							// 체크된 항목 중 Defect항목 설정이 안되었을 경우 에러 메세지 띄우고 포커스 이동
							if (target.isCheckboxSelected()) {
								MsgManager.showDialog(mContext, mContext.getString(R.string.msg_expand_defect_all_check), null);
								adapter.focusItem(i, j);
								lv.setSelectedChild(i, j, true);
								return;
							}
						}

						if (target.getPhotoYN() && target.getReqYN() && target.getPhotoCount() < 1) {
							MsgManager.showDialog(mContext, mContext.getString(R.string.msg_photo_check), null);
							adapter.focusItem(i, j);
							lv.setSelectedChild(i, j, true);
							return;
						}
					}

					// 필수 항목의 메모 입력 체크
					if (defectType == 3) {
						if (target.getReqYN() && target.getNote().equals("")) {
							MsgManager.showDialog(mContext, mContext.getString(R.string.msg_free_text_check), null);
							adapter.focusItem(i, j);
							lv.setSelectedChild(i, j, true);
							return;
						}
					}

					// 필수 항목의 사진촬영 체크
					if (defectType == 1) {
						if (target.getPhotoYN() && target.getReqYN() && target.getPhotoCount() < 1) {
							MsgManager.showDialog(mContext, mContext.getString(R.string.msg_photo_check), null);
							adapter.focusItem(i, j);
							lv.setSelectedChild(i, j, true);
							return;
						}
					}

					// 서버타임을 가져왔을 경우 날짜가 다른 경우에 서버 날짜로 변경
					if (!serverTime.isEmpty()) {
						try {
							if (!dateFmtHHMM.format(new Date(startWork)).equals(dateFmtHHMM.format(dateFmtFull.parse(serverTime)))) {
								workDate = dateFmt.format(dateFmtFull.parse(serverTime));
							}
						} catch (Exception e) {
						}
					}

					// Item에 입력값이 있을 경우에만 상세에 데이터를 추가
					Log.d("DEVA", "==== INSERT DATA CREATE ====");
					// A row is saved for any item with a check, a code, a note or a photo, so an
					// unchecked but annotated item is kept as a non-defect row.
					if (target.isCheckboxSelected() || !strCategory.equals("") || !strIssue.equals("") || !strProblem.equals("") || !strLocation.equals("")
							|| !target.getNote().equals("") || target.getPhotoCount() > 0) {
						ArrayList<String> detailrow = new ArrayList<String>();
						// saveInspectionSheet reads these fields back by position, so their
						// order must not change. The 17th, empty field is never read there.
						detailrow.add(vinNo); // 1
						detailrow.add(workDate); // 2
						detailrow.add(target.getItemCode()); // 3 // ITEM_CODE
						detailrow.add(Base64Util.decode(mCompCD)); // 4
						detailrow.add(workPort); // 5
						detailrow.add(mModelId); // 6
						detailrow.add("R"); // 7 // INSPECT_TYPE
						detailrow.add(Base64Util.decode(mSheetCD)); // 8
						detailrow.add(Base64Util.decode(groups.get(i).getId())); // 9
						detailrow.add(strCategory); // 10
						detailrow.add(strIssue); // 11
						detailrow.add(strProblem); // 12
						detailrow.add(strLocation); // 13 // LOCATION_CODE
						detailrow.add(target.isCheckboxSelected() ? "Y" : "N"); // 14 // DEFECT_YN
						detailrow.add(target.getNote().replaceAll("●", "")); // 15
						detailrow.add(userID); // 16
						detailrow.add(""); // 17
						saveDetailArray.add(detailrow);

						// Each detail row gets its own photo list, possibly empty, so
						// savePhotoArray stays the same length as saveDetailArray.
						ArrayList<HashMap<String, String>> tempPhotoArray = new ArrayList<HashMap<String, String>>();

						for (int k = 0; k < target.getPhotoCount(); k++) {
							HashMap<String, String> newrow = new HashMap<String, String>();
							newrow.put("GROUP_ID", Base64Util.decode(groups.get(i).getId()));
							newrow.put("ITEM_ID", target.getItemCode());
							newrow.put("IMG_URI", target.getDefectPhotoList().get(k).photoUri);

							tempPhotoArray.add(newrow);
						}
						savePhotoArray.add(tempPhotoArray);
						Log.d("DEVA", "[PHOTO ARRAY COUNT] : " + String.valueOf(target.getPhotoCount()));
						Log.d("DEVA", "[SAVE PHOTO COUNT] : " + String.valueOf(savePhotoArray.size()));

						if (target.isCheckboxSelected()) {
							iCheckCnt++;
						}

						Log.d("DEVB", "[Count of Defect] : " + String.valueOf(iCheckCnt));
					}
				}
			}
		}

		// 해당 부적합 건수에 대한 확인
		final String issueCount = String.valueOf(iCheckCnt);

		// 보고서 작성 후 check 종료 로직 시작 로그
		endWork = System.currentTimeMillis();

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		Log.d("devx", "local startWork: " + startWork + " -- endWork: " + endWork);
		// endWork<startWork: serverTime before startWork
		if (!serverTime.isEmpty()) {
			String tWorkDate = workDate;
			long tStartWork = startWork;
			long tEndWork = endWork;
			try {
				if (!dateFmtHHMM.format(new Date(startWork)).equals(dateFmtHHMM.format(dateFmtFull.parse(serverTime)))) {
					workDate = dateFmt.format(dateFmtFull.parse(serverTime));
					startWork = dateFmtFull.parse(serverTime).getTime();
					endWork = startWork + (tEndWork - tStartWork); // NEW assigns
					Log.d("devx", "assign NEW startWork: " + startWork + " -- endWork: " + endWork);
					serverTime = "";
					if (endWork < startWork) {
						Log.d("devx", "endWork<startWork");
						workDate = tWorkDate;
						startWork = tStartWork;
						endWork = tEndWork;
					}
				}
			} catch (Exception e) {
				workDate = tWorkDate;
				startWork = tStartWork;
				endWork = tEndWork;
				serverTime = "";
			}
		}

		// Both times are formatted after the correction above, so the master row carries
		// server-based times when they applied.
		final String workStartTime = df.format(new Date(startWork));
		final String workEndTime = df.format(new Date(endWork));

		// saveMasterArray : 마스터 저장 데이터
		// [0] VIN_NO
		// [1] INSP_DATE
		// [2] MODEL_ID
		// [3] COMP_CD
		// [4] WORK_PORT
		// [5] INSPECT_TYPE
		// [6] SHEET_CD
		// [7] WORK_START
		// [8] WORK_END
		// [9] NOTE
		// [10] USER_ID
		// [11] PORT_MAIN_CD
		// [12] REPAIR_YN Aged
		// [13] MILEAGE
		// [14] MAINTENANCE_DAY
		// [15] PIO_CD
		// [16] PIO_DT
		// [17] WORK_TYPE
		saveMasterArray.add(vinNo); // [0]
		saveMasterArray.add(workDate); // workDate // [1]
		saveMasterArray.add(mModelId); // [2]
		saveMasterArray.add(Base64Util.decode(mCompCD)); // [3]
		saveMasterArray.add(workPort); // [4]
		saveMasterArray.add("R"); // [5]
		saveMasterArray.add(Base64Util.decode(mSheetCD)); // [6]
		saveMasterArray.add(workStartTime); // [7]
		saveMasterArray.add(workEndTime); // [8]
		saveMasterArray.add(note.replaceAll("●", "")); // [9]
		saveMasterArray.add(userID); // [10]
		saveMasterArray.add(""); // [11]
		saveMasterArray.add((cbRepair.isChecked() ? "Y" : "N")); // Aged [12]
		saveMasterArray.add(etMileage.getText().toString()); // Aged [13]
		saveMasterArray.add(tvAgedDay.getText().toString()); // Aged [14] MAINTENANCE_DAY
		saveMasterArray.add(""); // pio_cd [15]
		saveMasterArray.add(""); // pio_dt [16]

		saveMasterArray.add(WORK_TYPE); //[17]

		// list test
		for (int i = 0; i < saveMasterArray.size(); i++) {
			Log.i("saveMasterArray [" + String.valueOf(i) + "]", " " + saveMasterArray.get(i));
		}

		// 시작 로그와 끝나는 로그를 기록하고 시간값 계산
		int totsec = (int) (endWork - startWork) / 1000;
		int hou = 0;
		int min = totsec / 60;
		int sec = totsec % 60;

		if (min >= 60) {
			hou = min / 60;
			min = min % 60;
		}

		String workTime = String.format("%d:%02d:%02d", hou, min, sec);
		final int problemCnt = iCheckCnt;
		// Saving happens only from the Yes button. The message differs depending on whether any
		// defect was found.
		if (iCheckCnt == 0) {
			MsgManager.showDialogYesNo(mContext, mContext.getString(R.string.msg_save_not_found_issue), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveInspectionSheet(saveMasterArray, saveDetailArray, savePhotoArray, problemCnt, workTime);
				}
			}, null);
		} else {
			MsgManager.showDialogYesNo(mContext, String.format(mContext.getString(R.string.msg_save_found_issue), issueCount), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveInspectionSheet(saveMasterArray, saveDetailArray, savePhotoArray, problemCnt, workTime);
				}
			}, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnSave:
			if (isDrawCheckSheet == false) {
				MsgManager.showDialog(mContext, mContext.getString(R.string.msg_not_found_checksheet), null);
			} else {
				// The adapter decides whether every required item has been completed before the
				// report can be built.
				if (adapter.getIsComplete() == false) {
					MsgManager.showDialog(mContext, mContext.getString(R.string.msg_save_complete_button), null);
				} else {
					makeUpLoadData();
					etVinNo.requestFocus();
				}
			}

			break;
		case R.id.btnInit:
			if (isDrawCheckSheet == false) {
				initInputField();
				etVinNo.requestFocus();
			} else {
				// With a checklist on screen, a confirmation is asked first, and then its photo
				// files are deleted along with the inputs.
				MsgManager.showDialogYesNo(mContext, mContext.getString(R.string.msg_init_inspection), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteAllphoto();
						initInputField();
						initCheckSheet();
						etVinNo.requestFocus();
					}
				}, null);
			}

			break;
		case R.id.btnLogout:
			// Leaving with a checklist open asks first, because its data is not saved.
			if (isDrawCheckSheet) {
				MsgManager.showDialogYesNo(mContext, mContext.getString(R.string.msg_exit_inspection), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goMenu();
					}
				}, null);
			} else {
				goMenu();
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Handles both camera or gallery results and the Bluetooth enable request. Request code 2
	 * counts as the Bluetooth request only on devices that use the scanner setup.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap defectPhoto = null;

		Log.i("DEVA", "========= onActivityResult [STR] =========");
		if (isBP30 || requestCode != 2) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// Gallery / Photo uri 뽑기
					if (adapter.getmPicFilePath().isEmpty()) {
						Log.i("devx", "get Bitmap --0- ");
						defectPhoto = (Bitmap) data.getExtras().get("data");
						Log.i("devx", "get Bitmap --1- ");
					} else {
						Log.i("devx", "get Bitmap --2- ");
						defectPhoto = getBitmap();
						Log.i("devx", "get Bitmap --2-2 ");
					}

					// 이전 클릭한 아이템 리턴
					ChildDTO model = adapter.getChild(selectedGroupnum, selectedChildnum);
					File imgFile = new File(uriToPath(data, defectPhoto));
					if (imgFile.exists()) {
						int orientation = 0;
						ExifInterface exif;
						// 파일명에 VIN 번호와 아이템 코드 추가
						exif = new ExifInterface(imgFile.getAbsolutePath());
						orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
						// Every orientation value falls through to the same branch, so the
						// orientation is read but does not change the result.
						switch (orientation) {

						default:
							// Prefixes the file name with the VIN and the item code. For example,
							// photo.jpg for item A1 becomes <VIN>_A1_photo.jpg in the same folder,
							// and that new path is what the item stores and later uploads.
							String newPath = imgFile.getPath().substring(0, imgFile.getPath().indexOf(imgFile.getName())) + etVinNo.getText().toString() + "_"
									+ model.getItemCode() + "_" + imgFile.getName();
							imgFile.renameTo(new File(newPath));
							Log.i("FILE PATH", newPath);
							// 변경된 파일 경로로 사진 추가
							model.addDefectPhotoList(new photo(newPath, defectPhoto));

							break;
						}
						// Clears the adapter's focused item once the photo is attached.
						adapter.focusItem(-1, -1);
					}
					Log.i("DEVA", String.valueOf(model.getDefectPhotoList().size()));
				} catch (Exception ex) {
					Log.e("DEVB", ex.getMessage());
				}
			}
			Log.i("DEVA", "========= onActivityResult [END] =========");
		} else {
			if (resultCode == Activity.RESULT_OK) {
				Log.i("onActivityResult", "connect bluetooth");
				mBtAdapter = BluetoothAdapter.getDefaultAdapter();
				connectBluetooth();
			} else {
				MsgManager.showDialog(mContext, mContext.getString(R.string.msg_error_connect_bluetooth), null);
			}
		}
	}

	/**
	 * Resolves the result's content URI to a file path through the "_data" column. Any failure,
	 * including a missing URI, falls back to the path the adapter recorded for the camera. It
	 * returns "" only if both fail.
	 */
	private String uriToPath(Intent data, Bitmap defectPhoto) {
		String fullPath = "";
		try {
			Cursor cursor = this.getContentResolver().query(data.getData(), null, null, null, null);
			cursor.moveToNext();

			String path = cursor.getString(cursor.getColumnIndex("_data"));
			Uri uri = Uri.fromFile(new File(path));
			cursor.close();

			fullPath = uri.getPath();
			return fullPath;
		} catch (Exception e) {
			try {
				Log.i("devx", "v7 --0- adapterpix: " + adapter.getmPicFilePath());
				File f = new File(adapter.getmPicFilePath());
				Log.i("devx", "v7 --1- ");
				fullPath = f.getAbsolutePath();
				Log.i("devx", "v7 --2- ");
			} catch (Exception ex) {
				Log.i("devx", "Error v7: " + ex.getMessage());
			}

			Log.i("devx", "v8 -- " + fullPath);
			return fullPath;
		}
	}

	/***
	 * Get default size of bitmap image
	 * @return Bitmap image
	 */
	private Bitmap getBitmap() {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		int scaleFactor = 1;

		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		Bitmap defectPhoto = BitmapFactory.decodeFile(adapter.getmPicFilePath(), bmOptions);
		return defectPhoto;
	}

	/**
	 * Needs a non-null mBtAdapter. It builds the handler that turns scanner reads into VIN
	 * lookups, then checks the bonded devices for a known scanner. When none matches, it offers
	 * the Bluetooth settings.
	 */
	private void connectBluetooth() {
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_READ:
					// arg1 carries the number of valid bytes, and NUL characters are stripped from
					// the decoded text.
					byte[] readBuf = (byte[]) msg.obj;
					// construct a string from the valid bytes in the buffer
					String readMessage = new String();
					try {
						readMessage = new String(readBuf, 0, msg.arg1, "UTF-8").replaceAll("\0", "");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// 줄바꿈문자 버리기
					readMessage = readMessage.substring(0, readMessage.length() - 1);

					// CS3070 keystroke
					if (prefs.getBoolean("BARCODE_KEYSTROKE", true)) {
						switch (getWindow().getCurrentFocus().getId()) {
						case R.id.etVinNo:
							checkSaveSheet(readMessage);
							break;
						case R.id.etNote:
							((EditText) getWindow().getCurrentFocus()).setText(readMessage);
							break;
						}
					} else {
						checkSaveSheet(readMessage);
					}

					// 소프트 키보드 숨김
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
					break;
				}
			}
		};

		// If there are paired devices
		boolean result = false;
		if (pairedDevices.size() > 0) {
			// Loop through paired devices
			for (BluetoothDevice bluetoothDevice : pairedDevices) {
				Log.i("BluetoothDevice", bluetoothDevice.getName() + ":" + bluetoothDevice.getAddress());

				String deviceName = bluetoothDevice.getName();
				String deviceAddress = bluetoothDevice.getAddress();

				// The service is created and connected only once. On later calls, such as after
				// rotation, the existing service just receives the new handler.
				if (deviceName.matches(".*BI-300.*")) {
					result = true;
					isCS3070Scanner = false;
					if (mBI300Service == null) {
						mBI300Service = new BI300Service(this, mHandler);
						BluetoothDevice device = mBtAdapter.getRemoteDevice(deviceAddress);
						// Attempt to connect to the device
						mBI300Service.connect(device);
					} else {
						mBI300Service.SetHandler(mHandler);
					}

				} else if (deviceName.matches(".*CS3070.*")) {
					result = true;
					isCS3070Scanner = true;
				}
			}
		}

		// no scanner paired
		if (!result) {
			MsgManager.showDialogYesNo(mContext, "Scanner is not paired. Go to bluetooth setting page?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					goMenu();
					Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
					startActivity(intent);
				}
			}, null);
		}
	}

	/**
	 * The scanner service is stopped only when the activity is really finishing. During rotation
	 * it stays alive and is handed over through the retained map.
	 */
	@Override
	public void onDestroy() {
		// Stop the Bluetooth sessions
		if (isFinishing()) {
			if (mBI300Service != null) {
				mBI300Service.biSetScanDataLengthDefault();
				mBI300Service.stop();
				mBI300Service = null;
			}
		}

		super.onDestroy();
	}

	/**
	 * The offline fallback lookup, keyed on the first four VIN characters.
	 */
	private void getModelInfomation(String vinNo) {
		Log.i("getModelInfomation", "START");
		Log.i("devx", "VIN1: " + vinNo);
		initCheckSheet();

		if (vinNo.length() < 4) {
			MsgManager.showDialog(mContext, "Not available barcode", null);
		} else {
			Log.i("getModelInfomation", vinNo.substring(0, 4));
			ArrayList<HashMap<String, String>> datalist = DBHelper.getMaintenanceVinModelList(vinNo.substring(0, 4), "", mContext, WORK_TYPE);
			// Exactly one match is applied directly. With no match, all models are offered and the
			// prefix is cleared; with several, only those are offered and the prefix is kept so
			// typed searches stay within it.
			if (datalist.size() == 1) {
				setModelInfo(datalist.get(0));
			} else {
				if (datalist.size() == 0) {
					modelAdapter = new GridAdapter(DBHelper.getMaintenanceVinModelList("", "", mContext, WORK_TYPE), mContext);
					vinModel = "";
				} else {
					modelAdapter = new GridAdapter(datalist, mContext);
					vinModel = vinNo.substring(0, 4);
				}
				showModelDialog();
				isModelSearch = true;
			}

			etVinNo.setText(vinNo);
		}
	}

	/**
	 * Accepts only 17-character codes without a slash. It asks for confirmation before replacing a
	 * checklist already on screen.
	 */
	private void checkSaveSheet(String vinNo) {
		if (vinNo.length() != 17) {
			MsgManager.showDialog(mContext, "Not available barcode", null);
		} else if (vinNo != null && vinNo.contains("/")) {
			MsgManager.showDialog(mContext, mContext.getString(R.string.msg_invalid_vin), null);
		} else {
			if (isDrawCheckSheet) {
				Log.i("-- DEVF --", "calling modelInfoFromNet vin [" + vinNo + "]");
				MsgManager.showDialogYesNo(mContext, mContext.getString(R.string.msg_change_inspection), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getModelInfomationFromNet(vinNo);
					}
				}, null);
			} else {
				getModelInfomationFromNet(vinNo);
			}
		}
	}

	/**
	 * Clears the inputs, shows the VIN, and fetches the server time and model data in the
	 * background. A successful parse applies the model; an empty, "200"-prefixed or malformed
	 * reply, or no connection, falls back to the local lookup.
	 */
	private void getModelInfomationFromNet(final String vinNo) {
		initInputField();
		if (vinNo != null) {
			etVinNo.setText(vinNo.toUpperCase(Locale.US));
			if (MobizHttpRequest.IsConnection(mContext)) {
				new AsyncTask<Void, String, Boolean>() {
					ProgressDialog dlg = null;
					HashMap<String, String> target = null;

					@Override
					protected void onProgressUpdate(String... values) {
						dlg.setMessage(values[0]);
					}

					@Override
					protected void onPreExecute() {
						dlg = ProgressDialog.show(mContext, "", "Data Search...", true, false);
					}

					@Override
					protected void onPostExecute(Boolean result) {
						dlg.dismiss();
						if (result) {
							setModelInfo(target);
							etVinNo.requestFocus();
						} else {
							getModelInfomation(vinNo.toUpperCase(Locale.US));
						}
					}

					@Override
					protected Boolean doInBackground(Void... params) {
						String strResponse;

						// server time for sync from port
						String[] strData = null;
						// Reset on every lookup so an old timestamp never corrects a new report.
						// Only a 14-character reply is accepted as a timestamp.
						serverTime = "";
						if (MobizHttpRequest.IsConnection(mContext)) {
							strResponse = MobizHttpRequest.GetHttpPostResponse("/jsp/tablet/ServerTime.jsp",
									new String[] { "up_string," + prefs.getString("WORK_PORT", "HU") }, mContext, 10000);
							Log.i("devx", "[RESPONSE] : Server Time: " + strResponse + " -- port: " + prefs.getString("WORK_PORT", "HU"));
							Log.i("devx", "Local time: " + System.currentTimeMillis());
							if (strResponse.length() == 0) {
								serverTime = "";
							} else if (strResponse.length() == 14) {
								serverTime = strResponse;
							}
						}

						if (WORK_TYPE.equals("AGED")) {
							strResponse = MobizHttpRequest.GetHttpPostResponse("/jsp/tablet/Audit_AgedMaintModelSearch_Color.jsp",
									new String[] { "up_string," + vinNo.toUpperCase(Locale.US) }, mContext, 10000);
						} else {
							strResponse = MobizHttpRequest.GetHttpPostResponse("/jsp/tablet/Audit_BatteryMaintModelSearch_Color.jsp",
									new String[] { "up_string," + vinNo.toUpperCase(Locale.US) }, mContext, 10000);
						}
						Log.i("DEVA", "[RESPONSE] : " + strResponse);
						if (strResponse.length() == 0) {
							return false;
						}

						// A reply starting with "200" is treated as no usable data and leads to
						// the local lookup.
						if (strResponse.substring(0, 3).equals("200")) {
							return false;
						}

						// ◈ 으로 차량을 구분하고 ● 으로 컬럼을 구분한다.
						String[] strArray = strResponse.substring(4, strResponse.length() - 1).split("◈");
						String[] dataCol = { "MODEL_ID", "MODEL_NM", "MODEL_YEAR", "SHEET_CD", "DEALER", "COMP_CD", "MODEL_CD", "FREE_TEXT", "PIO_YN", "MAINTENANCE_DAY" };
						// strData is overwritten on each pass, so only the last vehicle's columns
						// reach the check below.
						for (int i = 0; i < strArray.length; i++) {
							strData = strArray[i].split("●", MobizUtils.getStringCount(strArray[i], '●') + 1);
						}
						// Exactly ten columns are required to match dataCol.
						if (dataCol.length != strData.length) {
							// 해당 컬럼과 실제 갯수가 다름
							return false;
						}

						target = new HashMap<String, String>();
						for (int j = 0; j < dataCol.length; j++) {
							Log.d("DEVD", "[" + j + "] : " + strData[j]);
							// SHEET_CD, DEALER and COMP_CD are stored encoded, matching the
							// encoded form kept in mCompCD and mSheetCD.
							if (j != 3 && j != 4 && j != 5) {
								target.put(dataCol[j], strData[j]);
							} else {
								target.put(dataCol[j], Base64Util.encode(strData[j]));
							}
						}
						return true;
					}
				}.execute();
			} else {
				getModelInfomation(vinNo.toUpperCase(Locale.US));
			}
		}
	}

	/**
	 * Shows the model list with a search box. Each keystroke re-queries within vinModel and saves
	 * the text so rotation can restore it.
	 */
	private void showModelDialog() {
		View custom_view = getLayoutInflater().inflate(R.layout.alert_custom_view, null);

		EditText etSearch = ((EditText) custom_view.findViewById(R.id.etSearchText));
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				searchText = arg0.toString();
				modelAdapter.setData(DBHelper.getMaintenanceVinModelList(vinModel, arg0.toString(), mContext, WORK_TYPE));
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		builder = new AlertDialog.Builder(mContext);
		builder.setAdapter(modelAdapter, this);
		builder.setTitle("Please choose one vehicle");
		builder.setView(custom_view);
		builder.create();
		builder.show();

		// Setting the text after the listener is attached triggers the query, so a reopened dialog
		// shows the list already filtered.
		etSearch.setText(searchText);
	}

	/**
	 * Writes the master, photo and detail rows in one local transaction. Only if that succeeds
	 * does it post everything, with the photo files, to the server. A successful upload marks the
	 * rows of this master id as saved.
	 */
	private void saveInspectionSheet(final ArrayList<String> master, final ArrayList<ArrayList<String>> detail, final ArrayList<ArrayList<HashMap<String, String>>> photo,
			final int ProblemCnt, final String workTime) {

		final int detailSize = detail.size();
		final String strMasterParams = MobizUtils.getMakeMasterParams(master);
		final String strDetailParams = MobizUtils.getMakeMastersParams(detail);
		final ArrayList<File> files = MobizUtils.getMakePhotoParams(photo);
		// Index 4 of the master list is the work port, sent as the port_cd query value.
		final String worked_port = master.get(4);

		Log.d("DEVA", "[MASTER] : " + strMasterParams);
		Log.d("DEVA", "[DETAIL] : " + strDetailParams);

		String master_id = "";

		// 저장 성공 시 : true, 실패 시 : false
		boolean localSave = false;
		DBHelper helper = new DBHelper(mContext);

		try {
			helper.open();
			helper.beginTran();
			if (WORK_TYPE.equals("AGED")) {
				// The returned master id links the photo and detail rows and the later SAVE_YN
				// update.
				master_id = helper.InsertInspectionMaseter(master.get(6), master.get(3), master.get(2), etModelName.getText().toString(), master.get(0), master.get(7),
						master.get(8), master.get(9), master.get(10), master.get(5), master.get(4), master.get(1), master.get(12), master.get(13), master.get(14), master.get(15),
						master.get(16));
			} else {
				master_id = helper.InsertInspectionMaster_Battery(master.get(6), master.get(3), master.get(2), etModelName.getText().toString(), master.get(0), master.get(7),
						master.get(8), master.get(9), master.get(10), master.get(5), master.get(4), master.get(1), master.get(12), master.get(13), master.get(14), master.get(15),
						master.get(16));
			}
			// Photo Array
			int i;
			int j;

			for (i = 0; i < photo.size(); i++) {
				ArrayList<HashMap<String, String>> tempArray = photo.get(i);

				for (j = 0; j < tempArray.size(); j++) {
					/*
					 * 입력 파라미터 String ID, String GROUP_ID, String ITEM_CD, String IMG_URI
					 */
					if (WORK_TYPE.equals("AGED")) {
						helper.InsertInspectionPhoto(master_id, tempArray.get(j).get("GROUP_ID"), tempArray.get(j).get("ITEM_ID"), tempArray.get(j).get("IMG_URI"));
					} else {
						helper.InsertInspectionPhoto_Battery(master_id, tempArray.get(j).get("GROUP_ID"), tempArray.get(j).get("ITEM_ID"), tempArray.get(j).get("IMG_URI"));
					}
				}
			}

			// Detail Array Loop
			for (i = 0; i < detail.size(); i++) {
				j = 0;
				ArrayList<String> detailrow = detail.get(i);
				String vin = detailrow.get(j++);
				String work_date = detailrow.get(j++);
				String item_cd = detailrow.get(j++);
				String comp_cd = detailrow.get(j++);
				String port = detailrow.get(j++);
				String model_id = detailrow.get(j++);
				String delaer = detailrow.get(j++);
				String sheet_cd = detailrow.get(j++);
				String section_cd = detailrow.get(j++);
				String cate = detailrow.get(j++);
				String issu = detailrow.get(j++);
				String prbl = detailrow.get(j++);
				String loca = detailrow.get(j++);
				String defect_yn = detailrow.get(j++);
				String note = detailrow.get(j++);
				String user_id = detailrow.get(j++);
				/*
				 * 입력 파라미터 String ID, String VIN_NO, String section_cd, String item_cd, String category_cd, String
				 * issue_cd, String problem_cd, String location_cd, String note, String user_id, String work_dealer,
				 * String work_port , String work_date, String model_id, String comp_cd, String defect_yn, String
				 * shee_cd);
				 */

				if (WORK_TYPE.equals("AGED")) {
					helper.InsertInspectionDetail(master_id, vin, section_cd, item_cd, cate, issu, prbl, loca, note, user_id, delaer, port, work_date, model_id, comp_cd, defect_yn,
							sheet_cd);
				} else {
					helper.InsertInspectionDetail_Battery(master_id, vin, section_cd, item_cd, cate, issu, prbl, loca, note, user_id, delaer, port, work_date, model_id, comp_cd,
							defect_yn, sheet_cd);
				}
			}

			// localSave becomes true only when every insert ran without an exception.
			helper.endTran();
			localSave = true;

		} catch (SQLException e) {
			Log.d("DEVC", e.getMessage() + "");
			helper.rollBack();
			localSave = false;
		} catch (Exception e) {
			Log.d("DEVC", e.getMessage() + "");
			localSave = false;
		} finally {
			helper.close();
		}

		final String MASTERID = master_id;
		if (!localSave) {
			MsgManager.showDialog(mContext, "Data save failed !!!", null);
		} else {
			new AsyncTask<Void, String, Boolean>() {
				ProgressDialog dlg = null;
				String resultMsg = "";

				@Override
				protected void onProgressUpdate(String... values) {
					dlg.setMessage(values[0]);
				}

				@Override
				protected void onPreExecute() {
					dlg = ProgressDialog.show(mContext, "", "Data Upload...", true, false);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					dlg.dismiss();
					// Only an upload whose reply starts with "100" marks the master, detail and
					// photo rows with SAVE_YN='Y' and the upload date. Otherwise the rows stay as
					// written locally. The screen is cleared and the summary shown in both cases.
					if (result) {
						DBHelper helper = new DBHelper(mContext);
						try {
							helper.open();
							helper.beginTran();
							if (WORK_TYPE.equals("AGED")) {
								DBHelper.updateQuery("UPDATE " + DBHelper.TBL_AUDIT_AGED_INSP_MASTER + " SET SAVE_YN='Y', UPLOAD_DATE='" + MobizUtils.getTodayYYYYMMDD()
										+ "' WHERE ID='" + MASTERID + "'");
								DBHelper.updateQuery("UPDATE " + DBHelper.TBL_AUDIT_AGED_INSP_DTL + " SET SAVE_YN='Y' WHERE ID='" + MASTERID + "'");
								DBHelper.updateQuery("UPDATE " + DBHelper.TBL_AUDIT_AGED_INSP_PHOTO + " SET SAVE_YN='Y' WHERE ID='" + MASTERID + "'");
							} else {
								DBHelper.updateQuery("UPDATE " + DBHelper.TBL_AUDIT_BATTERY_INSP_MASTER + " SET SAVE_YN='Y', UPLOAD_DATE='" + MobizUtils.getTodayYYYYMMDD()
										+ "' WHERE ID='" + MASTERID + "'");
								DBHelper.updateQuery("UPDATE " + DBHelper.TBL_AUDIT_BATTERY_INSP_DTL + " SET SAVE_YN='Y' WHERE ID='" + MASTERID + "'");
								DBHelper.updateQuery("UPDATE " + DBHelper.TBL_AUDIT_BATTERY_INSP_PHOTO + " SET SAVE_YN='Y' WHERE ID='" + MASTERID + "'");
							}

							helper.endTran();
						} catch (SQLException es) {
							Log.d("DEVC", "" + es.getMessage());
							helper.rollBack();
						} catch (Exception e) {
							Log.d("DEVC", "" + e.getMessage());
						} finally {
							helper.close();
						}
					}
					initCheckSheet();
					initInputField();

					AlertDialog dlg = MsgManager.showDialog(mContext, String.format(mContext.getString(R.string.msg_save_success_result), String.valueOf(ProblemCnt), workTime));
					// The summary dialog closes itself after two seconds.
					closeAlert(dlg, 2000);
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					Boolean result = true;

					Hashtable<String, String> ht = new Hashtable<String, String>();
					Log.i("port_cd", worked_port);
					// Detail count and rows are sent only when at least one detail row exists.
					if (detailSize == 0) {
						// Call Master Params Only
						ht.put("ms_string", strMasterParams);
					} else {
						// Call Master & Detail Params
						ht.put("ms_string", strMasterParams);
						ht.put("de_cnt", String.valueOf(detailSize));
						ht.put("de_string", strDetailParams);
					}

					if (!MobizHttpRequest.IsConnection(mContext)) {
						result = false;
					} else {
						HttpData httpData;
						if (WORK_TYPE.equals("AGED")) {
							httpData = HttpRequest.post((MobizHttpRequest.getHTTPURL(mContext)) + "/jsp/tablet/Audit_SaveAgedInspectSheetPhoto.jsp?port_cd=" + worked_port, ht, files);
						} else {
							httpData = HttpRequest.post((MobizHttpRequest.getHTTPURL(mContext)) + "/jsp/tablet/Audit_SaveBatteryInspectSheetPhoto.jsp?port_cd=" + worked_port, ht, files);
						}
						Log.i("return data", httpData.content);
						if (httpData.content.length() == 0) {
							result = false;
						} else {
							if (httpData.content.substring(0, 3).equals("100")) {
								result = true;
							} else {
								result = false;
							}
						}

					}

					return result;
				}
			}.execute();
		}
	}

	@Override
	public void onSelectedChildNumber(int GroupNum, int ChildNum) {
		selectedGroupnum = GroupNum;
		selectedChildnum = ChildNum;
	}

	/*
	 * 입력 필드 초기화
	 */
	private void initInputField() {
		// 차대번호 초기화
		etVinNo.setText("");
		// 차량명 초기화
		etModelName.setText("");
		// 연식 초기화
		mYear = "";
		// 주행거리 초기화
		etMileage.setText("");
		// 메모 초기화
		etNote.setText("");
		// 정비구분 초기화
		cbRepair.setChecked(false);
		// 검수 시간 초기화
		startWork = 0;
		endWork = 0;
		// 정비주기 화면 초기화
		tvAgedDay.setBackgroundColor(getResources().getColor(R.color.white));
	}

	/**
	 * Applies a model row from the server or the local database and clears the old checklist. It
	 * then asks for the maintenance cycle, which builds the new one. A null row clears the model
	 * fields and reports that nothing was found.
	 */
	private void setModelInfo(HashMap<String, String> modelInfo) {
		try {
			if (modelInfo != null) {
				etModelName.setText(modelInfo.get("MODEL_NM"));
				Log.i("setModelInfo", modelInfo.get("MODEL_ID"));
				mModelId = modelInfo.get("MODEL_ID");
				mCompCD = modelInfo.get("COMP_CD");
				mSheetCD = modelInfo.get("SHEET_CD");

				// If the row has no sheet code, it is looked up locally for the company and model.
				if (mSheetCD.isEmpty()) {
					mSheetCD = DBHelper.getSheetCD(mCompCD, mModelId, "R", mContext, WORK_TYPE);
				}

				strModeltext = modelInfo.get("FREE_TEXT");
				initCheckSheet();

				mPioYn = modelInfo.get("PIO_YN");

				Log.e("DEVA", "[PIO] : " + modelInfo.get("PIO_YN"));
				Log.e("DEVA", "[MAINTENANCE_DAY] : " + modelInfo.get("MAINTENANCE_DAY"));

				showDialogButtonClick(mModelId, modelInfo.get("MAINTENANCE_DAY"));
			} else {
				etModelName.setText("");
				mModelId = "";
				mCompCD = "";
				mSheetCD = "";
				strModeltext = "";
				initCheckSheet();
				MsgManager.showDialog(mContext, mContext.getString(R.string.msg_not_found_data), null);
			}
		} catch (Exception ex) {
			Log.e("MainActivity", "[setModelInfo] : " + ex.getMessage());
		}
	}

	@Override
	public void selectModel(HashMap<String, String> selRow) {
		setModelInfo(selRow);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.i("onClick", String.valueOf(which));
		setModelInfo(modelAdapter.getItem(which));

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		isModelSearch = false;
		modelAdapter = null;

		searchText = "";
		vinModel = "";

		builder = null;
	}

	/**
	 * Back follows the logout button, including its confirmation while a checklist is open.
	 */
	@Override
	public void onBackPressed() {
		onClick(btnLogout);
		return;
	}

	/**
	 * Calls the superclass directly, because this class's onBackPressed routes back here through
	 * onClick and would loop.
	 */
	private void goMenu() {
		super.onBackPressed();
	}

	// 일정 시간 후 메세지가 사라지도록 하는 부분
	private void closeAlert(final AlertDialog dlg, int milliSec) {
		// mHandler may still be null on devices that skip the Bluetooth setup.
		if (mHandler == null) {
			mHandler = new Handler();
		}

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dlg.dismiss();
			}
		}, milliSec);
	}

	@Override
	public void onLocationChanged(Location location) {
		mLocation = location;
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Takes the last known location from the best enabled provider, then registers this activity
	 * for updates from both the GPS and network providers. It needs mLocationManager to be set.
	 */
	private void startGPS() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		String bestProvider = mLocationManager.getBestProvider(criteria, true);
		Log.i("DEVA", "bestProvider : " + bestProvider);
		mLocation = mLocationManager.getLastKnownLocation(bestProvider);
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gpsMinTime, gpsMinDistance, this);
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, gpsMinTime, gpsMinDistance, this);
	}

	/**
	 * Offers the comma-separated maintenance cycles and builds the checklist for the one picked.
	 * If the text holds a lowercase letter, each entry is split into a day and a color that set
	 * its row background. If that parsing throws, the plain entries are offered instead.
	 */
	private void showDialogButtonClick(String selectModelID, String maintenance) {
		Log.i("DEVA", "show Dialog ButtonClick");

		Log.i("--devx--", "showDialogButtonClick1: " + maintenance);
		final String[] choiceList = maintenance.split(",");
		// An empty first entry, as from an empty string, means no cycle is available.
		if (choiceList != null && !choiceList[0].equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("Please choose one maintenance date");
			//color
			Pattern pattern = Pattern.compile("[a-z]");
			Matcher matcher = pattern.matcher(maintenance);
			final String[] choiceList2 = maintenance.split(",");

			final MaintDay[] maintDays = new MaintDay[choiceList2.length];

			final int[] maintColors = new int[choiceList2.length];
			int i = 0;

			//if else color
			if(matcher.find()){
				try{
					for (String s : choiceList2) {
						String[] maint = s.split(MobizUtils.REGEX_VALUE_DELIMIT);
						String day = maint[0];
						String color= maint[1];
						// 정비주기 배경색

						if(color.equalsIgnoreCase(MobizUtils.COLOR_GRAY)){
							maintDays[i] = new MaintDay(R.drawable.bg_gray, day);
							maintColors[i] = getResources().getColor(R.color.gray);
						} else if(color.equalsIgnoreCase(MobizUtils.COLOR_RED)){
							maintDays[i] = new MaintDay(R.drawable.bg_red, day);
							maintColors[i] = getResources().getColor(R.color.red);
						} else if(color.equalsIgnoreCase(MobizUtils.COLOR_GREEN)){
							maintDays[i] = new MaintDay(R.drawable.bg_green, day);
							maintColors[i] = getResources().getColor(R.color.green);
						} else {
							maintDays[i] = new MaintDay(R.drawable.bg_white, day);
							maintColors[i] = getResources().getColor(R.color.white);
						}

						i++;
					}

					if(maintDays == null || maintDays[0].equals("")){
						MsgManager.showDialog(mContext, "Not found maintenance sheet.");
						return;
					}


					MaintDayAdapter itemList = new MaintDayAdapter(this, R.layout.maint_day_item_row, maintDays);

					builder.setSingleChoiceItems(itemList, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Building the sheet, showing the chosen day and coloring its label
							// all happen from this one selection.
							createCheckSheet(maintDays[which].getDay());
							tvAgedDay.setText(maintDays[which].getDay());
							tvAgedDay.setBackgroundColor(maintColors[which]);
							dialog.dismiss();
						}
					});
				}catch (Exception e){
					builder.setSingleChoiceItems(choiceList, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							createCheckSheet(choiceList[which]);
							tvAgedDay.setText(choiceList[which]);
							dialog.dismiss();
						}
					});
				}
			}else {
				builder.setSingleChoiceItems(choiceList, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						createCheckSheet(choiceList[which]);
						tvAgedDay.setText(choiceList[which]);
						dialog.dismiss();
					}
				});
			}
			builder.create().show();

		} else {
			MsgManager.showDialog(mContext, "Not found maintenance sheet.");
		}
	}

}
