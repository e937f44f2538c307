/*
 * Keeps the app's local SQLite store for vehicle inspections: reference tables (defect codes,
 * ports, VIN-to-model rows, check sheets, users) plus a master, detail and photo table for each of
 * the two work types, AGED and battery. onCreate builds every table and seeds the port list. An
 * inspection is written as one master row whose generated ID is returned and then repeated in its
 * detail and photo rows. The instance insert and transaction methods share the static connection
 * that open() sets, so open() must run first; the static lookups each open and close their own
 * helper. Most stored values go through Base64Util.encode on write and Base64Util.decode on read,
 * so queries compare against the encoded form and callers must pass each value in the form its
 * method expects.
 */
package net.milavio.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import net.milavio.pqms.ChildDTO;
import net.milavio.pqms.GroupDTO;

/**
 * Extends SQLiteOpenHelper, so the database file is created on the first getWritableDatabase()
 * call. That first call runs onCreate, and later calls reuse the existing file. Only one schema
 * version exists, and onUpgrade alters nothing.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Database file name handed to SQLiteOpenHelper. Every DBHelper built with the same Context
     * opens this same file.
     */
    private static String DB_NAME = "PQMSDB_AM_AUDIT";
    /**
     * Schema version passed to the superclass. Raising it makes SQLiteOpenHelper call onUpgrade,
     * which only logs, so existing tables would keep their old layout.
     */
    private static final int DB_VERSION = 1;
    /**
     * Connection shared by every instance, set only by open(). The instance inserts, executeQuery,
     * updateQuery and the transaction methods use it, so calling any of them before open()
     * dereferences null. The static lookups declare a local mDb that hides this field and do not
     * touch it.
     */
    private static SQLiteDatabase mDb;

    /**
     * Table-name constants used when building SQL. Some methods spell the same names as literals,
     * so a change here must also be made in those literals.
     */
    public static String TBL_AUDIT_AGED_SHEET = "TBL_AUDIT_AGED_SHEET";
    public static String TBL_AUDIT_BATTERY_SHEET = "TBL_AUDIT_BATTERY_SHEET";

    /**
     * Detail tables hold one row per checked item, linked to a master row by its ID column.
     */
    public static String TBL_AUDIT_AGED_INSP_DTL = "TBL_AUDIT_AGED_INSPECTION_DETAIL";
    public static String TBL_AUDIT_BATTERY_INSP_DTL = "TBL_AUDIT_BATTERY_INSPECTION_DETAIL";

    /**
     * Master tables hold one row per inspection, keyed by the ID that the Insert…Master methods
     * generate.
     */
    public static String TBL_AUDIT_AGED_INSP_MASTER = "TBL_AUDIT_AGED_INSPECTION_MASTER";
    public static String TBL_AUDIT_BATTERY_INSP_MASTER = "TBL_AUDIT_BATTERY_INSPECTION_MASTER";

    /**
     * Photo tables hold one row per image, linked to a master row by ID.
     */
    public static String TBL_AUDIT_AGED_INSP_PHOTO = "TBL_AUDIT_AGED_INSPECTION_PHOTO";
    public static String TBL_AUDIT_BATTERY_INSP_PHOTO = "TBL_AUDIT_BATTERY_INSPECTION_PHOTO";

    /**
     * Only records the name and version. No database is opened until open() or
     * getWritableDatabase() is called.
     */
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Opens, or on first use creates, the database and stores it in the static mDb. This must
     * happen before any instance insert or transaction call. Failures surface as SQLiteException.
     */
    public void open() throws SQLiteException {
        mDb = getWritableDatabase();
    }

    /**
     * Runs once, when the database file does not yet exist. TBL_PORT is created before
     * InsertInitPort fills it, and the seed inserts would fail if that order were reversed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.d("DEVLOG_A", " DBHelper onCreate(SQLiteDatabase db) ...");
        // TBL_DEFECT holds defect codes and names. The sheet, detail and group queries join
        // against it or use it for lookups.
        db.execSQL(createTableCommon());
        // TBL_PORT must exist before the seed rows are inserted at the end of this method.
        db.execSQL(createTablePort());
        // The two VIN tables share one layout. getVinModelList and related methods choose between
        // them by work type.
        db.execSQL(createTableVin());
        db.execSQL(createTableVin_Battery());
        // AGED tables: sheet definitions, then master, detail and photo tables.
        db.execSQL(createTableSheet());
        db.execSQL(createTableInspectionMaster());
        db.execSQL(createTableInspectionDetail());
        db.execSQL(createTableInspectionPhoto());
        // Battery tables mirror the AGED ones column for column.
        db.execSQL(createTableSheet_Battery());
        db.execSQL(createTableInspectionMaster_Battery());
        db.execSQL(createTableInspectionDetail_Battery());
        db.execSQL(createTableInspectionPhoto_Battery());
        // User 관련 테이블
        db.execSQL(createUserTable());
        // insert initial port data
        InsertInitPort(db);
    }

    /**
     * Leaves the existing schema untouched on a version change. A new column would have to be
     * added here, because onCreate does not run again for an existing file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DEVLOG_A", "DBHelper onUpgrade : " + String.valueOf(oldVersion) + " / " + String.valueOf(newVersion));
    }

    /**
     * Seeds the fixed port list, one row per port. PORT_ID is the primary key, so running this
     * twice on the same table would throw a constraint error on the first duplicate.
     */
    private void InsertInitPort(SQLiteDatabase db) {
        String query;
        query = "INSERT INTO TBL_PORT VALUES('BE','Benicia, CA')";
        db.execSQL(query);
        query = "INSERT INTO TBL_PORT VALUES('HU','Hueneme')";
        db.execSQL(query);
        query = "INSERT INTO TBL_PORT VALUES('TX','Alliance, TX')";
        db.execSQL(query);
        query = "INSERT INTO TBL_PORT VALUES('PT','Portland, OR')";
        db.execSQL(query);
        query = "INSERT INTO TBL_PORT VALUES('PH','Philadelphia, PA')";
        db.execSQL(query);
        query = "INSERT INTO TBL_PORT VALUES('BR','Brunswick, GA')";
        db.execSQL(query);
        query = "INSERT INTO TBL_PORT VALUES('TC','Tacoma, WA')";
        db.execSQL(query);
        query = "INSERT INTO TBL_PORT VALUES('MT','Midlothian, TX')";
        db.execSQL(query);
        query = "INSERT INTO TBL_PORT VALUES('NC','National City')";
        db.execSQL(query);
        query = "INSERT INTO TBL_PORT VALUES('MA','Montgomery, AL')";
        db.execSQL(query);
        query = "INSERT INTO TBL_PORT VALUES('WP','WestPoint, GA')";
        db.execSQL(query);
        query = "INSERT INTO TBL_PORT VALUES('SB','San Bernardino, CA')";
        db.execSQL(query);
        query = "INSERT INTO TBL_PORT VALUES('QA','Headquarter, CA')";
        db.execSQL(query);
        query = "INSERT INTO TBL_PORT VALUES('BM','Birmingham, AL')";
        db.execSQL(query);
        query = "INSERT INTO TBL_PORT VALUES('BB','Bainbridge, GA')";
        db.execSQL(query);
        query = "INSERT INTO TBL_PORT VALUES('OH','Marion, OH')";
        db.execSQL(query);
        query = "INSERT INTO TBL_PORT VALUES('SH','Shreveport, LA')";
        db.execSQL(query);
    }

    /**
     * VIN_MODEL matches a VIN fragment to a model. The table has no primary key, so duplicates are
     * allowed, and the model queries collapse them with GROUP BY. MAINTENANCE_DAY holds a
     * comma-separated day list that getChoiceMaintenance splits.
     */
    private String createTableVin() {
        StringBuilder sbTable = new StringBuilder();
        sbTable.append("CREATE TABLE TBL_VIN 		");
        sbTable.append("(							");
        sbTable.append("VIN_MODEL	TEXT,			");
        sbTable.append("MODEL_ID	TEXT,			");
        sbTable.append("MODEL_CD	TEXT,			");
        sbTable.append("MODEL_NM	TEXT,			");
        sbTable.append("COMP_CD		TEXT, 			");
        sbTable.append("SHEET_CD	TEXT,			");
        sbTable.append("PIO_YN	TEXT,				");
        sbTable.append("MAINTENANCE_DAY	TEXT		");
        sbTable.append(");							");
        return sbTable.toString();
    }

    /**
     * Same columns as TBL_VIN. Any other work type than "AGED" reads this table.
     */
    private String createTableVin_Battery() {
        StringBuilder sbTable = new StringBuilder();
        sbTable.append("CREATE TABLE TBL_VIN_BATTERY ");
        sbTable.append("(							");
        sbTable.append("VIN_MODEL	TEXT,			");
        sbTable.append("MODEL_ID	TEXT,			");
        sbTable.append("MODEL_CD	TEXT,			");
        sbTable.append("MODEL_NM	TEXT,			");
        sbTable.append("COMP_CD		TEXT, 			");
        sbTable.append("SHEET_CD	TEXT,			");
        sbTable.append("PIO_YN	TEXT,				");
        sbTable.append("MAINTENANCE_DAY	TEXT		");
        sbTable.append(");							");
        return sbTable.toString();
    }

    /**
     * Port lookup. PORT_ID is unique, and getPortInfo returns each row as a PORT_ID/PORT_NM map.
     */
    private String createTablePort() {
        StringBuilder sbTable = new StringBuilder();
        sbTable.append("CREATE TABLE TBL_PORT 		");
        sbTable.append("(							");
        sbTable.append("PORT_ID		TEXT PRIMARY KEY,	");
        sbTable.append("PORT_NM	TEXT					");
        sbTable.append(");							");
        return sbTable.toString();
    }


    /**
     * IF NOT EXISTS lets this statement run even when the table is already present. The composite
     * key (USER_ID, WORK_PORT) lets one user have a separate row, and password, per port.
     */
    private String createUserTable() {
        StringBuilder sbTable = new StringBuilder();
        sbTable.append("CREATE TABLE IF NOT EXISTS TBL_USER ");
        sbTable.append("(							");
        sbTable.append("USER_ID		TEXT,	");
        sbTable.append("USER_PW	TEXT,					");
        sbTable.append("WORK_PORT	TEXT,					");
        sbTable.append("USER_CD	TEXT,					"); //User
        sbTable.append("CUST_CD	TEXT,					"); //Cust.
        sbTable.append("CUST_NM	TEXT,					"); //Cust Name
        sbTable.append("USER_NM	TEXT,					"); //User Name
        sbTable.append("PORT_NM	TEXT,					"); //PORT
        sbTable.append("INSPECTOR	TEXT,				"); //Inspector
        sbTable.append("DELETE_DAY	TEXT,				");
        sbTable.append("PRIMARY KEY (USER_ID,WORK_PORT)	");
        sbTable.append(");							");
        return sbTable.toString();
    }


    /**
     * Check-sheet definition: each row is one item (ITEM_CD) under a group (CHECK_CD) within a
     * sheet (SHEET_CD). The key (SHEET_CD, ITEM_CD) means an item code appears once per sheet. ODR
     * orders items inside a group, and MAINTENANCE_DAY lists the days on which a sheet applies.
     */
    private String createTableSheet() {
        String s = "CREATE TABLE " + TBL_AUDIT_AGED_SHEET;
        s += "(								" +
                "MODEL_ID		TEXT,			" +
                "ITEM_CD	TEXT,				" +
                "ITEM_NM	TEXT,				" +
                "CHECK_CD		TEXT,			" +
                "CHECK_NM		TEXT,			" +
                "VIEW_TYPE		TEXT,			" +
                "CHECK_TYPE		TEXT,			" +
                "PHOTO_YN		TEXT,			" +
                "REQ_YN		TEXT,				" +
                "FOLD_YN		TEXT,			" +
                "DELAER	TEXT,                   " +
                "SHEET_CD	TEXT,               " +
                "COMP_CD	TEXT,               " +
                "MODEL_YEAR		TEXT,               " +
                "ODR	TEXT,                   " +
                "MAINTENANCE_DAY	TEXT,			" +
                "PRIMARY KEY (SHEET_CD,ITEM_CD)	" +
                ");								";
        return s;
    }

    /**
     * Same layout as the AGED sheet. getSheetTableName picks this table for any non-"AGED" work
     * type.
     */
    private String createTableSheet_Battery() {
        String s = "CREATE TABLE " + TBL_AUDIT_BATTERY_SHEET;
        s += "(								" +
                "MODEL_ID		TEXT,			" +
                "ITEM_CD	TEXT,				" +
                "ITEM_NM	TEXT,				" +
                "CHECK_CD		TEXT,			" +
                "CHECK_NM		TEXT,			" +
                "VIEW_TYPE		TEXT,			" +
                "CHECK_TYPE		TEXT,			" +
                "PHOTO_YN		TEXT,			" +
                "REQ_YN		TEXT,				" +
                "FOLD_YN		TEXT,			" +
                "DELAER	TEXT,                   " +
                "SHEET_CD	TEXT,               " +
                "COMP_CD	TEXT,               " +
                "MODEL_YEAR		TEXT,               " +
                "ODR	TEXT,                   " +
                "MAINTENANCE_DAY	TEXT,			" +
                "PRIMARY KEY (SHEET_CD,ITEM_CD)	" +
                ");								";
        return s;
    }

    /**
     * Column order matters: InsertInspectionMaseter uses a VALUES list without column names, so
     * its 21 values must line up with these 21 columns. ENC_YN tells getWorkList whether the first
     * five selected fields need decoding.
     */
    private String createTableInspectionMaster() {
        String s = "CREATE TABLE " + TBL_AUDIT_AGED_INSP_MASTER;
        s += "( " +
                "ID 				TEXT PRIMARY KEY,	" +
                "COMP_CD 		TEXT, 				" +
                "MODEL_ID 		TEXT, 				" +
                "MODEL_NM 		TEXT, 				" +
                "VIN_NO 			TEXT, 				" +
                "WORK_START_TM 	TEXT, 				" +
                "WORK_END_TM 	TEXT, 				" +
                "NOTE 			TEXT, 				" +
                "LOGIN_USER 		TEXT, 				" +
                "WORK_DATE 		TEXT, 				" +
                "DELAER 		    TEXT, 				" +
                "WORK_PORT 		TEXT, 				" +
                "SHEET_CD 		TEXT, 				" +
                "REPAIR 			TEXT, 				" +
                "MILEAGE 		TEXT, 				" +
                "SAVE_YN 		TEXT, 				" +
                "UPLOAD_DATE 	TEXT, 				" +
                "ENC_YN 	        TEXT, 				" +
                "LATITUDE 		TEXT, 				" +
                "LONGITUDE 		TEXT, 				" +
                "WORK_TYPE 		TEXT 				" +
                ") ";
        return s;
    }

    /**
     * Must keep the same column order as the AGED master, because the battery insert relies on it
     * in the same positional way.
     */
    private String createTableInspectionMaster_Battery() {
        String s = "CREATE TABLE " + TBL_AUDIT_BATTERY_INSP_MASTER;
        s += "( " +
                "ID 				TEXT PRIMARY KEY,	" +
                "COMP_CD 		TEXT, 				" +
                "MODEL_ID 		TEXT, 				" +
                "MODEL_NM 		TEXT, 				" +
                "VIN_NO 			TEXT, 				" +
                "WORK_START_TM 	TEXT, 				" +
                "WORK_END_TM 	TEXT, 				" +
                "NOTE 			TEXT, 				" +
                "LOGIN_USER 		TEXT, 				" +
                "WORK_DATE 		TEXT, 				" +
                "DELAER 		    TEXT, 				" +
                "WORK_PORT 		TEXT, 				" +
                "SHEET_CD 		TEXT, 				" +
                "REPAIR 			TEXT, 				" +
                "MILEAGE 		TEXT, 				" +
                "SAVE_YN 		TEXT, 				" +
                "UPLOAD_DATE 	TEXT, 				" +
                "ENC_YN 	        TEXT, 				" +
                "LATITUDE 		TEXT, 				" +
                "LONGITUDE 		TEXT, 				" +
                "WORK_TYPE 		TEXT 				" +
                ") ";
        return s;
    }

    /*
    modelID : 모델 아이디
    modelNm : 모델 이름
    vin : Vin Number
    workStartTime : 작업 시작 시간
    workEndTime : 작업 끝 시간
    note : 비고
    user_id : 로그인 유저 아이디
    delaer : 딜러 이름
    port : 포트이름
    work_date : 작업날짜
    repair : 데미지 수리
    mileage : 주행거리
     */
    public String InsertInspectionMaseter(String sheet_id, String comp_cd, String model_id, String model_name,
                                          String vin, String workStartTime, String workEndTime, String note, String user_id, String delaer,
                                          String port, String work_date, String repair, String mileage, String latitude, String longitude, String workType) throws SQLiteException {
        // Builds the master ID from the VIN followed by the current time in milliseconds, then
        // passed through Base64Util.encode. For example, VIN "ABC" at millisecond count 1000 gives
        // "ABC1000" before encoding. Two inserts for the same VIN in the same millisecond would
        // produce the same ID and break the primary key, and execSQL would then throw.
        String id = Base64Util.encode(vin + String.valueOf(System.currentTimeMillis()));
        StringBuilder sbQuery = new StringBuilder();
        // 1. 마스터 데이터 저장
        sbQuery.append("INSERT INTO  " + TBL_AUDIT_AGED_INSP_MASTER);
        // Positional VALUES list: each line below fills the next master column in table order,
        // from ID to WORK_TYPE.
        sbQuery.append("     VALUES (                       \t               ");
        // The ID is already encoded above, so it is stored as is rather than encoded a second
        // time.
        sbQuery.append("     '" + id + "',                      ");                            // ID
        sbQuery.append("     '" + Base64Util.encode(comp_cd) + "',                 ");        // COMP_CD
        sbQuery.append("     '" + Base64Util.encode(model_id) + "',                ");        // MODEL_ID
        sbQuery.append("     '" + Base64Util.encode(model_name) + "',              ");        // MODEL_NM
        sbQuery.append("     '" + Base64Util.encode(vin) + "',                     ");        // VIN_NO
        sbQuery.append("     '" + Base64Util.encode(workStartTime) + "',           ");        // WORK_START_TM
        sbQuery.append("     '" + Base64Util.encode(workEndTime) + "',             ");        // WORK_END_TM
        sbQuery.append("     '" + Base64Util.encode(note) + "', ");        // NOTE
        sbQuery.append("     '" + Base64Util.encode(user_id) + "', \t\t\t\t   ");                     // LOGIN_USER
        sbQuery.append("     '" + Base64Util.encode(work_date) + "', \t\t\t   ");                   // WORK_DATE
        sbQuery.append("     '" + Base64Util.encode(delaer) + "', \t\t\t\t   ");                   // DELAER
        sbQuery.append("     '" + Base64Util.encode(port) + "', \t\t\t\t   ");                      // PORT
        sbQuery.append("     '" + Base64Util.encode(sheet_id) + "',                ");        // SHEET_CD
        sbQuery.append("     '" + Base64Util.encode(repair) + "',                  ");        // REPAIR
        sbQuery.append("     '" + Base64Util.encode(mileage) + "',                 ");        // MILEAGE
        // SAVE_YN starts as 'N'. getWorkList returns it as UP_YN.
        sbQuery.append("     'N', \t\t\t\t\t\t\t\t               ");                                // SAVE_YN
        // UPLOAD_DATE is left empty at creation.
        sbQuery.append("     '',  \t\t\t\t\t\t\t\t               ");                                // UPLOAD_DATE 전송 시간
        // ENC_YN 'Y' marks this row's fields as encoded. getWorkList checks it to decide whether
        // to decode ID, date, dealer, VIN and model.
        sbQuery.append("     'Y',\t  \t\t\t\t\t\t\t               ");                                // 암호화 여부
        // Latitude and longitude are stored encoded, like the other fields.
        sbQuery.append("     '" + Base64Util.encode(latitude) + "',\t\t  \t\t\t");
        sbQuery.append("     '" + Base64Util.encode(longitude) + "',\t\t\t  \t");
        // WORK_TYPE is the only master field written without Base64Util.encode.
        sbQuery.append("	 '" + workType + "'									");
        sbQuery.append("     ); \t\t\t\t\t\t\t\t               \t");
        // Logs the full statement, including the encoded values.
        Log.i("getSheetGroup", sbQuery.toString());

        // execute QUERY
        mDb.execSQL(sbQuery.toString());
        // Returns the encoded ID. Callers pass it as master_id to the detail and photo inserts,
        // which store it unchanged, so getWorkList's subquery (ID = M.ID) finds the detail rows.
        return id;
    }

    /**
     * Battery twin of InsertInspectionMaseter: same ID scheme, same 21 positional values, written
     * to the battery master table. It also returns the encoded ID for the battery detail and photo
     * inserts.
     */
    public String InsertInspectionMaster_Battery(String sheet_id, String comp_cd, String model_id, String model_name,
                                                 String vin, String workStartTime, String workEndTime, String note, String user_id, String delaer,
                                                 String port, String work_date, String repair, String mileage, String latitude, String longitude, String workType) throws SQLiteException {
        String id = Base64Util.encode(vin + String.valueOf(System.currentTimeMillis()));
        StringBuilder sbTable = new StringBuilder();
        sbTable.append("CREATE TABLE " + TBL_AUDIT_BATTERY_INSP_MASTER);
        sbTable.append("( 						");
        sbTable.append("ID 				TEXT PRIMARY KEY,	");
        sbTable.append("COMP_CD 		TEXT, 				");
        sbTable.append("MODEL_ID 		TEXT, 				");
        sbTable.append("MODEL_NM 		TEXT, 				");
        sbTable.append("VIN_NO 			TEXT, 				");
        sbTable.append("WORK_START_TM 	TEXT, 				");
        sbTable.append("WORK_END_TM 	TEXT, 				");
        sbTable.append("NOTE 			TEXT, 				");
        sbTable.append("LOGIN_USER 		TEXT, 				");
        sbTable.append("WORK_DATE 		TEXT, 				");
        sbTable.append("DELAER 		    TEXT, 				");
        sbTable.append("WORK_PORT 		TEXT, 				");
        sbTable.append("SHEET_CD 		TEXT, 				");
        sbTable.append("REPAIR 			TEXT, 				");
        sbTable.append("MILEAGE 		TEXT, 				");
        sbTable.append("SAVE_YN 		TEXT, 				");
        sbTable.append("UPLOAD_DATE 	TEXT, 				");
        sbTable.append("ENC_YN 	        TEXT, 				");
        sbTable.append("LATITUDE 		TEXT, 				");
        sbTable.append("LONGITUDE 		TEXT, 				");
        sbTable.append("WORK_TYPE 		TEXT 				");
        sbTable.append(") ");

        // From here the logic matches the AGED insert exactly; only the target table differs.
        StringBuilder sbQuery = new StringBuilder();
        // 1. 마스터 데이터 저장
        sbQuery.append("INSERT INTO  " + TBL_AUDIT_BATTERY_INSP_MASTER);
        sbQuery.append("     VALUES (                       \t               ");
        sbQuery.append("     '" + id + "',                      ");                            // ID
        sbQuery.append("     '" + Base64Util.encode(comp_cd) + "',                 ");        // COMP_CD
        sbQuery.append("     '" + Base64Util.encode(model_id) + "',                ");        // MODEL_ID
        sbQuery.append("     '" + Base64Util.encode(model_name) + "',              ");        // MODEL_NM
        sbQuery.append("     '" + Base64Util.encode(vin) + "',                     ");        // VIN_NO
        sbQuery.append("     '" + Base64Util.encode(workStartTime) + "',           ");        // WORK_START_TM
        sbQuery.append("     '" + Base64Util.encode(workEndTime) + "',             ");        // WORK_END_TM
        sbQuery.append("     '" + Base64Util.encode(note) + "', ");        // NOTE
        sbQuery.append("     '" + Base64Util.encode(user_id) + "', \t\t\t\t   ");                     // LOGIN_USER
        sbQuery.append("     '" + Base64Util.encode(work_date) + "', \t\t\t   ");                   // WORK_DATE
        sbQuery.append("     '" + Base64Util.encode(delaer) + "', \t\t\t\t   ");                   // DELAER
        sbQuery.append("     '" + Base64Util.encode(port) + "', \t\t\t\t   ");                      // PORT
        sbQuery.append("     '" + Base64Util.encode(sheet_id) + "',                ");        // SHEET_CD
        sbQuery.append("     '" + Base64Util.encode(repair) + "',                  ");        // REPAIR
        sbQuery.append("     '" + Base64Util.encode(mileage) + "',                 ");        // MILEAGE
        sbQuery.append("     'N', \t\t\t\t\t\t\t\t               ");                                // SAVE_YN
        sbQuery.append("     '',  \t\t\t\t\t\t\t\t               ");                                // UPLOAD_DATE 전송 시간
        sbQuery.append("     'Y',\t  \t\t\t\t\t\t\t               ");                                // 암호화 여부
        sbQuery.append("     '" + Base64Util.encode(latitude) + "',\t\t  \t\t\t");
        sbQuery.append("     '" + Base64Util.encode(longitude) + "',\t\t\t  \t");
        sbQuery.append("	 '" + workType + "'									");
        sbQuery.append("     ); \t\t\t\t\t\t\t\t               \t");
        Log.i("getSheetGroup", sbQuery.toString());

        // execute QUERY
        mDb.execSQL(sbQuery.toString());
        return id;
    }

    /**
     * Has no primary key, so many rows share one master ID, one per checked item. DEFECT_YN is
     * compared with 'Y' both in the defect count of getWorkList and in the NG/OK mapping of
     * getWorkListDetail.
     */
    private String createTableInspectionDetail() {
        String s = "CREATE TABLE " + TBL_AUDIT_AGED_INSP_DTL;
        s += "( " +
                "ID 				TEXT,	" +
                "DEFECT_YN 	TEXT,	" +
                "VIN				TEXT,	" +
                "MODEL_ID		TEXT,	" +
                "COMP_CD		TEXT,	" +
                "SECTION_CODE 	TEXT, 	" +
                "ITEM_CODE 		TEXT, 	" +
                "CATEGORY 		TEXT, 	" +
                "ISSUE 			TEXT, 	" +
                "PROBLEM 		TEXT, 	" +
                "LOCATION 		TEXT, 	" +
                "PREE_TEXT 		TEXT, 	" +
                "LOGIN_USER 		TEXT, 	" +
                "DELAER 		    TEXT, 	" +
                "WORK_PORT 		TEXT, 	" +
                "WORK_DATE 		TEXT, 	" +
                "SHEET_CD 		TEXT, 	" +
                "SAVE_YN 		TEXT 	" +
                ") ";
        return s;
    }

    /**
     * Same layout as the AGED detail table, for battery inspections.
     */
    private String createTableInspectionDetail_Battery() {
        String s = "CREATE TABLE " + TBL_AUDIT_BATTERY_INSP_DTL;
        s += "( " +
                "ID 				TEXT,	" +
                "DEFECT_YN 	TEXT,	" +
                "VIN				TEXT,	" +
                "MODEL_ID		TEXT,	" +
                "COMP_CD		TEXT,	" +
                "SECTION_CODE 	TEXT, 	" +
                "ITEM_CODE 		TEXT, 	" +
                "CATEGORY 		TEXT, 	" +
                "ISSUE 			TEXT, 	" +
                "PROBLEM 		TEXT, 	" +
                "LOCATION 		TEXT, 	" +
                "PREE_TEXT 		TEXT, 	" +
                "LOGIN_USER 		TEXT, 	" +
                "DELAER 		    TEXT, 	" +
                "WORK_PORT 		TEXT, 	" +
                "WORK_DATE 		TEXT, 	" +
                "SHEET_CD 		TEXT, 	" +
                "SAVE_YN 		TEXT 	" +
                ") ";
        return s;
    }

    /**
     * Writes one checked item for an existing master row. The parameter order differs from the
     * column order: model_id, comp_cd and defect_yn come late in the parameters but early in the
     * table, so the VALUES list below is arranged by column, not by parameter.
     */
    public void InsertInspectionDetail(String master_id, String vin, String section_cd, String item_cd, String cate,
                                       String issu, String prbl, String loca, String note, String user_id, String delaer,
                                       String port, String work_date, String model_id, String comp_cd, String defect_yn, String sheet_cd) throws SQLiteException {

        // Logs every incoming value before encoding.
        Log.d("DEVLOG_B", "master_id : " + master_id);
        Log.d("DEVLOG_B", "defect_yn : " + defect_yn);
        Log.d("DEVLOG_B", "vin : " + vin);
        Log.d("DEVLOG_B", "model_id : " + model_id);
        Log.d("DEVLOG_B", "comp_cd : " + comp_cd);
        Log.d("DEVLOG_B", "section_cd : " + section_cd);
        Log.d("DEVLOG_B", "item_cd : " + item_cd);
        Log.d("DEVLOG_B", "cate : " + cate);
        Log.d("DEVLOG_B", "issu : " + issu);
        Log.d("DEVLOG_B", "prbl : " + prbl);
        Log.d("DEVLOG_B", "loca : " + loca);
        Log.d("DEVLOG_B", "note : " + note);
        Log.d("DEVLOG_B", "user_id : " + user_id);
        Log.d("DEVLOG_B", "delaer : " + delaer);
        Log.d("DEVLOG_B", "port : " + port);
        Log.d("DEVLOG_B", "work_date : " + work_date);
        Log.d("DEVLOG_B", "sheet_cd : " + sheet_cd);

        StringBuilder sbQuery = new StringBuilder();
        //체크인 데이터 저장
        sbQuery.append("INSERT INTO " + TBL_AUDIT_AGED_INSP_DTL);
        sbQuery.append("     VALUES (                      \t\t\t          ");
        // master_id is the value returned by the master insert, already encoded, so it is stored
        // unchanged to match the master's ID.
        sbQuery.append("     '" + master_id + "',                                 ");    // ID
        // defect_yn is stored raw because the work-list queries compare it directly with 'Y'.
        sbQuery.append("     '" + defect_yn + "',                                 ");    // DEFECT_YN
        // VIN is stored encoded, like the remaining fields, even though the master row also holds
        // it.
        sbQuery.append("     '" + Base64Util.encode(vin) + "',                	  ");    // VIN
        sbQuery.append("     '" + Base64Util.encode(model_id) + "',               ");    // MODEL_ID
        sbQuery.append("     '" + Base64Util.encode(comp_cd) + "',                ");    // COMP_CD
        sbQuery.append("     '" + Base64Util.encode(section_cd) + "', 	          ");    // SECTION_CODE
        sbQuery.append("     '" + Base64Util.encode(item_cd) + "',                ");    // ITEM_CODE
        sbQuery.append("     '" + Base64Util.encode(cate) + "', 			  		  ");    // CATEGORY
        sbQuery.append("     '" + Base64Util.encode(issu) + "',                	  ");    // ISSUE
        sbQuery.append("     '" + Base64Util.encode(prbl) + "',                	  ");    // PROBLEM
        sbQuery.append("     '" + Base64Util.encode(loca) + "',  			  	  ");    // LOCATION
        // note fills the PREE_TEXT column.
        sbQuery.append("     '" + Base64Util.encode(note) + "', ");    // PREE_TEXT
        sbQuery.append("     '" + Base64Util.encode(user_id) + "', \t\t\t\t      ");        // LOGIN_USER
        sbQuery.append("     '" + Base64Util.encode(delaer) + "', \t\t\t\t      ");        // DELAER
        sbQuery.append("     '" + Base64Util.encode(port) + "', \t\t\t\t      ");        // WORK_PORT
        sbQuery.append("     '" + Base64Util.encode(work_date) + "', \t\t\t      ");        // WORK_DATE
        sbQuery.append("     '" + Base64Util.encode(sheet_cd) + "', 	     	      ");    // SHEET_CD
        // SAVE_YN starts as 'N', the same as on the master row.
        sbQuery.append("     'N'); \t\t\t\t\t\t\t\t\t          ");    // SAVE_YN
        Log.i("getSheetGroup", sbQuery.toString());

        // execute QUERY
        mDb.execSQL(sbQuery.toString());
    }

    /**
     * Battery twin of InsertInspectionDetail. It uses the same positional layout and master_id
     * handling and writes to the battery detail table.
     */
    public void InsertInspectionDetail_Battery(String master_id, String vin, String section_cd, String item_cd, String cate,
                                               String issu, String prbl, String loca, String note, String user_id, String delaer,
                                               String port, String work_date, String model_id, String comp_cd, String defect_yn, String sheet_cd) throws SQLiteException {

        Log.d("DEVLOG_B", "master_id : " + master_id);
        Log.d("DEVLOG_B", "defect_yn : " + defect_yn);
        Log.d("DEVLOG_B", "vin : " + vin);
        Log.d("DEVLOG_B", "model_id : " + model_id);
        Log.d("DEVLOG_B", "comp_cd : " + comp_cd);
        Log.d("DEVLOG_B", "section_cd : " + section_cd);
        Log.d("DEVLOG_B", "item_cd : " + item_cd);
        Log.d("DEVLOG_B", "cate : " + cate);
        Log.d("DEVLOG_B", "issu : " + issu);
        Log.d("DEVLOG_B", "prbl : " + prbl);
        Log.d("DEVLOG_B", "loca : " + loca);
        Log.d("DEVLOG_B", "note : " + note);
        Log.d("DEVLOG_B", "user_id : " + user_id);
        Log.d("DEVLOG_B", "delaer : " + delaer);
        Log.d("DEVLOG_B", "port : " + port);
        Log.d("DEVLOG_B", "work_date : " + work_date);
        Log.d("DEVLOG_B", "sheet_cd : " + sheet_cd);

        StringBuilder sbQuery = new StringBuilder();
        //체크인 데이터 저장
        sbQuery.append("INSERT INTO " + TBL_AUDIT_BATTERY_INSP_DTL);
        sbQuery.append("     VALUES (                      \t\t\t          ");
        // master_id is stored as passed, so it must be the encoded ID from
        // InsertInspectionMaster_Battery.
        sbQuery.append("     '" + master_id + "',                                 ");    // ID
        sbQuery.append("     '" + defect_yn + "',                                 ");    // DEFECT_YN
        sbQuery.append("     '" + Base64Util.encode(vin) + "',                	  ");    // VIN
        sbQuery.append("     '" + Base64Util.encode(model_id) + "',               ");    // MODEL_ID
        sbQuery.append("     '" + Base64Util.encode(comp_cd) + "',                ");    // COMP_CD
        sbQuery.append("     '" + Base64Util.encode(section_cd) + "', 	          ");    // SECTION_CODE
        sbQuery.append("     '" + Base64Util.encode(item_cd) + "',                ");    // ITEM_CODE
        sbQuery.append("     '" + Base64Util.encode(cate) + "', 			  		  ");    // CATEGORY
        sbQuery.append("     '" + Base64Util.encode(issu) + "',                	  ");    // ISSUE
        sbQuery.append("     '" + Base64Util.encode(prbl) + "',                	  ");    // PROBLEM
        sbQuery.append("     '" + Base64Util.encode(loca) + "',  			  	  ");    // LOCATION
        sbQuery.append("     '" + Base64Util.encode(note) + "', ");    // PREE_TEXT
        sbQuery.append("     '" + Base64Util.encode(user_id) + "', \t\t\t\t      ");        // LOGIN_USER
        sbQuery.append("     '" + Base64Util.encode(delaer) + "', \t\t\t\t      ");        // DELAER
        sbQuery.append("     '" + Base64Util.encode(port) + "', \t\t\t\t      ");        // WORK_PORT
        sbQuery.append("     '" + Base64Util.encode(work_date) + "', \t\t\t      ");        // WORK_DATE
        sbQuery.append("     '" + Base64Util.encode(sheet_cd) + "', 	     	      ");    // SHEET_CD
        sbQuery.append("     'N'); \t\t\t\t\t\t\t\t\t          ");    // SAVE_YN
        Log.i("getSheetGroup", sbQuery.toString());

        // execute QUERY
        mDb.execSQL(sbQuery.toString());
    }

    /**
     * One row per saved image. ID links to the master row, and GROUP_ID and ITEM_ID place the
     * photo within the sheet.
     */
    private String createTableInspectionPhoto() {
        StringBuilder sbTable = new StringBuilder();
        sbTable.append("CREATE TABLE TBL_AUDIT_AGED_INSPECTION_PHOTO  	");
        sbTable.append("(                                  	");
        sbTable.append("ID 				TEXT,	           	");
        sbTable.append("GROUP_ID 		TEXT,	           	");
        sbTable.append("ITEM_ID 			TEXT,	           	");
        sbTable.append("IMG_PATH 		TEXT, 		       	");
        sbTable.append("SAVE_YN 		TEXT 		       	");
        sbTable.append(")                                  	");
        return sbTable.toString();
    }

    /**
     * Battery version of the photo table, with identical columns.
     */
    private String createTableInspectionPhoto_Battery() {
        StringBuilder sbTable = new StringBuilder();
        sbTable.append("CREATE TABLE TBL_AUDIT_BATTERY_INSPECTION_PHOTO  ");
        sbTable.append("(                                  	");
        sbTable.append("ID 				TEXT,	           	");
        sbTable.append("GROUP_ID 		TEXT,	           	");
        sbTable.append("ITEM_ID 			TEXT,	           	");
        sbTable.append("IMG_PATH 		TEXT, 		       	");
        sbTable.append("SAVE_YN 		TEXT 		       	");
        sbTable.append(")                                  	");
        return sbTable.toString();
    }

    /**
     * Records a photo for an inspection. master_id is stored as is, while group, item and path are
     * encoded. The table name is written out here instead of using TBL_AUDIT_AGED_INSP_PHOTO, so a
     * rename must change both.
     */
    public void InsertInspectionPhoto(String master_id, String group_id, String item_id, String img_path) throws SQLiteException {
        StringBuilder sbQuery = new StringBuilder();

        //image 경로 및 이름 저장
        sbQuery.append("INSERT INTO  	TBL_AUDIT_AGED_INSPECTION_PHOTO		");
        sbQuery.append("     VALUES (                      			");
        sbQuery.append("     '" + master_id + "',                       ");    // ID
        sbQuery.append("     '" + Base64Util.encode(group_id) + "', 	");    // GROUP_ID
        sbQuery.append("     '" + Base64Util.encode(item_id) + "',      ");    // ITEM_ID
        sbQuery.append("     '" + Base64Util.encode(img_path) + "',     ");    // IMG_PATH
        // SAVE_YN starts as 'N'.
        sbQuery.append("     'N'); \t\t\t\t\t\t\t\t\t");    // SAVE_YN
        Log.i("getSheetGroup", sbQuery.toString());

        // execute QUERY
        mDb.execSQL(sbQuery.toString());
    }

    /**
     * Battery version of InsertInspectionPhoto. The values and positions are the same; the target
     * is the battery photo table, named here as a literal.
     */
    public void InsertInspectionPhoto_Battery(String master_id, String group_id, String item_id, String img_path) throws SQLiteException {
        StringBuilder sbQuery = new StringBuilder();

        //image 경로 및 이름 저장
        sbQuery.append("INSERT INTO   	TBL_AUDIT_BATTERY_INSPECTION_PHOTO		");
        sbQuery.append("     VALUES (                      			");
        sbQuery.append("     '" + master_id + "',                       ");    // ID
        sbQuery.append("     '" + Base64Util.encode(group_id) + "', 	");    // GROUP_ID
        sbQuery.append("     '" + Base64Util.encode(item_id) + "',      ");    // ITEM_ID
        sbQuery.append("     '" + Base64Util.encode(img_path) + "',     ");    // IMG_PATH
        sbQuery.append("     'N'); \t\t\t\t\t\t\t\t\t");    // SAVE_YN
        Log.i("getSheetGroup", sbQuery.toString());

        // execute QUERY
        mDb.execSQL(sbQuery.toString());
    }


    /**
     * Defines TBL_DEFECT, the code table behind sheet groups and defect pick lists. P_DEFECT_CD
     * holds the parent or type of each code and is matched by prefix, or by 'SECT' for groups.
     * SECT and REF_DEF_CD hold text that getDefectList matches with LIKE. REF_TXT sets the group
     * order in getSheetGroup.
     */
    private String createTableCommon() {
        StringBuilder sbTable = new StringBuilder();
        sbTable.append("CREATE TABLE TBL_DEFECT 		");
        sbTable.append("(								");
        sbTable.append("DEFECT_CD 	 TEXT PRIMARY KEY,	");
        sbTable.append("DEFECT_NM TEXT,				    ");
        sbTable.append("P_DEFECT_CD  TEXT,				");
        sbTable.append("SECT  		 TEXT,				");
        sbTable.append("REF_TXT  	 TEXT,				");
        sbTable.append("REF_DEF_CD   TEXT               ");
        sbTable.append(");								");
        return sbTable.toString();
    }

    /**
     * Runs any SELECT on the shared connection without bind arguments. The caller owns the
     * returned cursor and must close it, and open() must have run first.
     */
    public static Cursor executeQuery(String query) {
        Cursor cursor = mDb.rawQuery(query, null);
        return cursor;
    }

    /**
     * Executes a non-query statement on the shared connection, so it joins any transaction begun
     * with beginTran().
     */
    public static void updateQuery(String query) {
        mDb.execSQL(query);
    }

    /**
     * Builds a defect pick list for one level (category, issue, problem or location). The
     * P_DEFECT_CD prefix and a name substring filter the list, and levels below category also
     * filter by section and by a reference to the code chosen one level up. If the reference
     * filter finds nothing, the query runs again without it. An unmatched defectType leaves the
     * prefix empty, so P_DEFECT_CD LIKE '%' matches every non-null code.
     */
    public static ArrayList<HashMap<String, String>> getDefectList(int defectType, String strSearchText, Context context, String sect, String refDefCd_IC, String refDefCd_IS) {
        String defectTypeStr = "";
        String addWhere = "";
        String addWhere_ref = "";
        ArrayList<String> whereArgs = new ArrayList<>();
        ArrayList<String> refArgs = new ArrayList<>();
        // Each case sets the type prefix and the optional extra clauses. Bind values go into
        // whereArgs or refArgs so they can later be joined in the same order as their
        // placeholders.
        switch (defectType) {
            case ChildDTO.DEFECT_CATEGORY:
                defectTypeStr = ChildDTO.DEFECT_CATEGORY_STR;
                break;
            case ChildDTO.DEFECT_ISSUE:
                defectTypeStr = ChildDTO.DEFECT_ISSUE_STR;
                // A section filter keeps rows whose SECT is 'A' or contains the given section
                // text. String.valueOf turns a null sect into the literal text "null".
                addWhere = " AND (SECT = 'A' OR SECT LIKE '%' || ? || '%')";
                whereArgs.add(String.valueOf(sect));
                // For issues, the reference filter is a plain substring match of the chosen
                // category code anywhere in REF_DEF_CD.
                addWhere_ref = " AND REF_DEF_CD LIKE '%' || ? || '%' ";
                refArgs.add(String.valueOf(refDefCd_IC));
                break;
            case ChildDTO.DEFECT_PROBLEM:
                defectTypeStr = ChildDTO.DEFECT_PROBLEM_STR;
                addWhere = " AND (SECT = 'A' OR SECT LIKE '%' || ? || '%')";
                whereArgs.add(String.valueOf(sect));
                // For problems, REF_DEF_CD matches when it holds the issue code followed by a
                // comma, ends with the code, or equals 'A'. With code "I2", both "I2,I3" and
                // "I1,I2" match. The same value is bound twice because there are two placeholders.
                addWhere_ref = " AND (REF_DEF_CD LIKE '%' || ? || ',%' or REF_DEF_CD LIKE '%' || ? or REF_DEF_CD = 'A' ) ";
                refArgs.add(String.valueOf(refDefCd_IS));
                refArgs.add(String.valueOf(refDefCd_IS));
                break;
            case ChildDTO.DEFECT_LOCATION:
                defectTypeStr = ChildDTO.DEFECT_LOCATION_STR;
                // Location uses the same comma and ending match as problem, but has neither the
                // 'A' escape nor a section filter.
                addWhere_ref = " AND (REF_DEF_CD LIKE '%' || ? || ',%' or REF_DEF_CD LIKE '%' || ? ) ";
                refArgs.add(String.valueOf(refDefCd_IS));
                refArgs.add(String.valueOf(refDefCd_IS));
                break;
        }
        ArrayList<HashMap<String, String>> defectList = new ArrayList<>();

        try {
            // Opens a separate helper and connection instead of the shared static one, so this
            // works before open() has been called. The local mDb hides the static field.
            DBHelper helper = new DBHelper(context);
            SQLiteDatabase mDb = helper.getWritableDatabase();

            // The type prefix is concatenated into the SQL text, while the search text is bound as
            // the first placeholder.
            String query = "SELECT DEFECT_CD, DEFECT_NM  " +
                    " FROM TBL_DEFECT " +
                    " WHERE P_DEFECT_CD LIKE '" + defectTypeStr + "%'   " +
                    "   AND DEFECT_NM LIKE '%' || ? || '%' ";
            // Copied before the reference clause is appended, so the fallback query has only the
            // section clause.
            String query_No_RefDefCd = query;
            ArrayList<String> args = new ArrayList<>();
            // Bind order must follow placeholder order: search text first, then the reference
            // values (their clause comes next), then the section value. argsNoRef drops only the
            // reference values.
            args.add(String.valueOf(strSearchText));
            args.addAll(refArgs);
            args.addAll(whereArgs);
            ArrayList<String> argsNoRef = new ArrayList<>();
            argsNoRef.add(String.valueOf(strSearchText));
            argsNoRef.addAll(whereArgs);
            query += addWhere_ref;
            query += addWhere;
            query += " ORDER BY DEFECT_NM";

            query_No_RefDefCd += addWhere;
            query_No_RefDefCd += " ORDER BY DEFECT_NM";
            Log.i("QEY", addWhere);

            Log.d("DEVLOG_D", "defect list: " + query);
            // The first attempt includes the reference filter.
            Cursor cursor = mDb.rawQuery(query, args.toArray(new String[0]));
            // A non-empty result is used as it is. An empty one triggers the unfiltered retry in
            // the else branch.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    HashMap<String, String> newrow = new HashMap<String, String>();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Column 0, DEFECT_CD, is decoded before being put in the map, while
                        // DEFECT_NM is returned as stored.
                        if (i == 0) {
                            newrow.put(cursor.getColumnName(i), Base64Util.decode(cursor.getString(i)));
                        } else {
                            newrow.put(cursor.getColumnName(i), cursor.getString(i));
                        }
                    }
                    defectList.add(newrow);
                } while (cursor.moveToNext());
            } else {
                // nothing matched the REF_DEF_CD filter, retry without it
                Log.i("QEY2", addWhere);
                Log.d("DEVLOG_D", "defect list2 for all: " + query_No_RefDefCd);
                // The retry keeps the type, name and section filters but drops REF_DEF_CD, so a
                // parent code with no linked children still yields the whole level.
                Cursor cursor2 = mDb.rawQuery(query_No_RefDefCd, argsNoRef.toArray(new String[0]));
                if (cursor2.getCount() > 0) {
                    cursor2.moveToFirst();
                    do {
                        HashMap<String, String> newrow = new HashMap<String, String>();
                        for (int i = 0; i < cursor2.getColumnCount(); i++) {
                            if (i == 0) {
                                newrow.put(cursor2.getColumnName(i), Base64Util.decode(cursor2.getString(i)));
                            } else {
                                newrow.put(cursor2.getColumnName(i), cursor2.getString(i));
                            }
                        }
                        defectList.add(newrow);
                    } while (cursor2.moveToNext());
                }
                cursor2.close();
            }
            // The first cursor is closed only after any retry, and it is closed on both paths.
            cursor.close();
            helper.close();
        } catch (Exception e) {
            Log.e("getDefectList", e.getMessage());
        }
        return defectList;
    }

    /**
     * Lists distinct models for a work type, optionally filtered by VIN fragment and model code.
     * "AGED" reads TBL_VIN and any other value reads TBL_VIN_BATTERY. An empty filter string adds
     * no condition, while a null one fails the equality check and binds the text "null".
     */
    public static ArrayList<HashMap<String, String>> getVinModelList(String vin, String search, Context context, String strWorkType) {
        ArrayList<HashMap<String, String>> modelList = new ArrayList<HashMap<String, String>>();
        try {
            DBHelper helper = new DBHelper(context);
            SQLiteDatabase mDb = helper.getWritableDatabase();

            ArrayList<String> args = new ArrayList<String>();
            StringBuffer query = new StringBuffer();
            query.append("SELECT VIN_MODEL, MODEL_ID, MODEL_CD, MODEL_NM, COMP_CD, SHEET_CD, PIO_YN, MAINTENANCE_DAY ");
            query.append("  FROM " + (strWorkType.equals("AGED") ? "TBL_VIN" : "TBL_VIN_BATTERY"));
            // "1 = 1" lets each optional condition start with AND whatever filters are present.
            query.append(" WHERE 1 = 1 ");
            if (!"".equals(vin)) {
                // VIN_MODEL is compared with the raw fragment, consistent with column 0 not being
                // decoded below.
                query.append("   AND VIN_MODEL LIKE '%' || ? || '%'");
                args.add(String.valueOf(vin));
            }
            if (!"".equals(search)) {
                query.append("   AND MODEL_CD LIKE '%' || ? || '%'");
                args.add(String.valueOf(search));
            }
            // Collapses duplicate VIN rows to one row per model. Columns that are not grouped,
            // such as VIN_MODEL or SHEET_CD, come from one of the collapsed rows, as SQLite
            // allows.
            query.append(" GROUP BY MODEL_ID,MODEL_CD,MODEL_NM");
            Log.e("DEVLOG_C", " --- getVinModelList query [" + query.toString() + "]");

            Cursor cursor = mDb.rawQuery(query.toString(), args.toArray(new String[0]));
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    HashMap<String, String> newrow = new HashMap<String, String>();

                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Columns 0, 2 and 4 (VIN_MODEL, MODEL_CD, COMP_CD) are returned as
                        // stored. MODEL_ID, MODEL_NM, SHEET_CD, PIO_YN and MAINTENANCE_DAY are
                        // decoded.
                        if (i == 0 || i == 2 || i == 4) {
                            newrow.put(cursor.getColumnName(i), cursor.getString(i));
                        } else {
                            newrow.put(cursor.getColumnName(i), Base64Util.decode(cursor.getString(i)));
                        }
                    }
                    Log.e("DEVLOG_A", "[VinRow] : " + newrow.toString());
                    modelList.add(newrow);
                } while (cursor.moveToNext());
            }
            cursor.close();
            helper.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getVinModelList", e.getMessage());
        }
        return modelList;
    }

    /* 정기점검모드 중 표시된 VIN만 조회 */
    public static ArrayList<HashMap<String, String>> getMaintenanceVinModelList(String vin, String search, Context context, String strWorkType) {
        // Same query and decoding as getVinModelList, with added conditions that keep only models
        // whose MAINTENANCE_DAY holds something.
        ArrayList<HashMap<String, String>> modelList = new ArrayList<HashMap<String, String>>();
        try {
            DBHelper helper = new DBHelper(context);
            SQLiteDatabase mDb = helper.getWritableDatabase();

            ArrayList<String> args = new ArrayList<String>();
            StringBuffer query = new StringBuffer();
            query.append("SELECT VIN_MODEL, MODEL_ID, MODEL_CD, MODEL_NM, COMP_CD, SHEET_CD, PIO_YN, MAINTENANCE_DAY ");
            query.append("  FROM " + (strWorkType.equals("AGED") ? "TBL_VIN" : "TBL_VIN_BATTERY"));
            query.append(" WHERE 1 = 1 ");
            if (!"".equals(vin)) {
                query.append("   AND VIN_MODEL LIKE '%' || ? || '%'");
                args.add(String.valueOf(vin));
            }
            if (!"".equals(search)) {
                query.append("   AND MODEL_CD LIKE '%' || ? || '%'");
                args.add(String.valueOf(search));
            }
            // Together with the next line, this drops rows where the trimmed MAINTENANCE_DAY is
            // null or empty. The test applies to the stored, encoded text.
            query.append("   AND TRIM(MAINTENANCE_DAY) IS NOT NULL ");
            query.append("   AND TRIM(MAINTENANCE_DAY) != '' ");

            query.append(" GROUP BY MODEL_ID,MODEL_CD,MODEL_NM");

            Cursor cursor = mDb.rawQuery(query.toString(), args.toArray(new String[0]));
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    HashMap<String, String> newrow = new HashMap<String, String>();

                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Same column rule as getVinModelList: 0, 2 and 4 raw, the rest decoded.
                        if (i == 0 || i == 2 || i == 4) {
                            newrow.put(cursor.getColumnName(i), cursor.getString(i));
                        } else {
                            newrow.put(cursor.getColumnName(i), Base64Util.decode(cursor.getString(i)));
                        }
                    }
                    Log.e("DEVLOG_A", "[VinRow] : " + newrow.toString());
                    modelList.add(newrow);
                } while (cursor.moveToNext());
            }
            cursor.close();
            helper.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getVinModelList", e.getMessage());
        }
        return modelList;
    }

    /**
     * Looks up the sheet code for a model and dealer. MAX over the matches returns one row even
     * when nothing matches, and IFNULL then turns that into ''. The result stays in stored
     * (encoded) form, which is what getSheetGroup and getSheetChild compare against.
     */
    public static String getSheetCD(String modelid, String delaer, Context context, String strWorkType) {
        String resultCD = "";
        try {
            DBHelper helper = new DBHelper(context);
            SQLiteDatabase mDb = helper.getWritableDatabase();

            StringBuilder sbQuery = new StringBuilder();
            // Because an aggregate always returns one row, getCount() is 1 here and resultCD
            // becomes '' when no sheet matches.
            sbQuery.append("SELECT IFNULL(MAX(SHEET_CD),'') AS SHEET_CD    ");
            sbQuery.append("  FROM " + getSheetTableName(strWorkType));
            // s holds only SELECT and FROM, so the logged text can show plain values instead of
            // the encoded ones in the real WHERE clause.
            String s = sbQuery.toString();
            // The model ID is encoded before comparison because SHEET_CD rows store MODEL_ID in
            // encoded form.
            sbQuery.append(" WHERE MODEL_ID = '" + Base64Util.encode(modelid) + "'	");
            String s1 = " WHERE MODEL_ID = '" + modelid + "'	";
            sbQuery.append("   AND DELAER = '" + Base64Util.encode(delaer) + "'	");
            String s2 = "   AND DELAER = '" + delaer + "'	";

            Log.i("DEVLOG_C", s + s1 + s2);
            Cursor cursor = mDb.rawQuery(sbQuery.toString(), null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                resultCD = cursor.getString(0);
            }

            // Only the log line decodes the code; the return value stays encoded.
            if (resultCD != null) {
                Log.i("DEVLOG_C", " --- result SheetCD [" + Base64Util.decode(resultCD) + "]");
            }

            cursor.close();
            helper.close();

        } catch (Exception e) {
            Log.e("getSheetCD", e.getMessage());
        }
        return resultCD;
    }

    /**
     * Same lookup keyed by company code instead of dealer. The result is encoded, or '' when
     * nothing matches.
     */
    public static String getSheetCD(String compCd, String modelid, String delaer, Context context, String strWorkType) {
        String resultCD = "";
        try {
            DBHelper helper = new DBHelper(context);
            SQLiteDatabase mDb = helper.getWritableDatabase();

            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT IFNULL(MAX(SHEET_CD),'') AS SHEET_CD    ");
            sbQuery.append("  FROM " + getSheetTableName(strWorkType));
            String s = sbQuery.toString();
            sbQuery.append(" WHERE MODEL_ID = '" + Base64Util.encode(modelid) + "'	");
            String s1 = " WHERE MODEL_ID = '" + modelid + "'	";
            // COMP_CD is compared in encoded form, like MODEL_ID.
            sbQuery.append("   AND COMP_CD = '" + Base64Util.encode(compCd) + "' ");
            String s2 = "   AND COMP_CD = '" + compCd + "' ";

            Log.i("DEVLOG_C", s + s1 + s2);
            Cursor cursor = mDb.rawQuery(sbQuery.toString(), null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                resultCD = cursor.getString(0);
            }
            Log.i("DEVLOG_C", " --- sheed cd [" + resultCD + "]");
            if (resultCD != null) {
                Log.i("DEVLOG_C", " --- result SheetCD [" + Base64Util.decode(resultCD) + "]");
            }

            cursor.close();
            helper.close();

        } catch (Exception e) {
            Log.e("getSheetCD", e.getMessage());
        }
        return resultCD;
    }

    /**
     * Maps a work type to its sheet table. Any value other than "AGED" selects the battery sheet.
     * A null value throws from equals, and each caller catches that in its own try.
     */
    private static String getSheetTableName(String strWorkType) {
        String strTableName;
        if (strWorkType.equals("AGED")) {
            strTableName = "TBL_AUDIT_AGED_SHEET";
        } else {
            strTableName = "TBL_AUDIT_BATTERY_SHEET";
        }
        return strTableName;
    }

    /**
     * Builds the list of check groups for a sheet by joining sheet rows to TBL_DEFECT entries
     * whose parent is 'SECT'. sheet_cd must already be in stored (encoded) form, as getSheetCD
     * returns it. When pioYn is "Y", groups from the shared sheet whose code is
     * Base64Util.encode("PIOSHEET") are included as well.
     */
    public static ArrayList<GroupDTO> getSheetGroup(String sheet_cd, Context context, String pioYn, String strWorkType) {
        ArrayList<GroupDTO> group = new ArrayList<GroupDTO>();
        try {
            DBHelper helper = new DBHelper(context);
            SQLiteDatabase mDb = helper.getWritableDatabase();

            /** 부서분류 가져오기 JOIN TABLE **/
            StringBuilder sbQuery = new StringBuilder();
            // DISTINCT collapses the many item rows of a sheet into one row per group.
            sbQuery.append("SELECT DISTINCT                                          ");
            sbQuery.append("       A.CHECK_CD,                                       ");
            sbQuery.append("       B.DEFECT_NM,                                      ");
            sbQuery.append("       B.SECT                                            ");
            sbQuery.append("  FROM " + getSheetTableName(strWorkType) + " A ");
            sbQuery.append("  JOIN TBL_DEFECT B                                      ");
            sbQuery.append("    ON B.P_DEFECT_CD = 'SECT'                            ");
            sbQuery.append("   AND A.CHECK_CD = B.DEFECT_CD                          ");
            if (pioYn.equals("Y")) {
                String pioSheet = Base64Util.encode("PIOSHEET");
                // Includes both the model's own sheet and the shared one in a single IN list.
                sbQuery.append("   AND A.SHEET_CD IN  ('" + sheet_cd + "', '" + pioSheet + "') ");
            } else {
                sbQuery.append("   AND A.SHEET_CD =  '" + sheet_cd + "' \t\t\t\t ");
            }
            // Groups are ordered numerically by REF_TXT, and a null REF_TXT counts as 999, so such
            // groups sort after those with small numbers.
            sbQuery.append("   ORDER BY  CAST(IFNULL(REF_TXT,'999') AS INTEGER) \t ");

            Log.i("getSheetGroup", sbQuery.toString());
            Cursor cursor = mDb.rawQuery(sbQuery.toString(), null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    GroupDTO g = new GroupDTO();
                    // Each group ID is CHECK_CD in stored form. getSheetChild compares it
                    // directly, so it must not be decoded here.
                    g.setId(cursor.getString(0));
                    g.setName(cursor.getString(1));
                    g.setSect(cursor.getString(2));
                    group.add(g);
                } while (cursor.moveToNext());
            }
            cursor.close();
            helper.close();
        } catch (Exception e) {
            Log.e("getSheetGroup", e.getMessage());
        }
        return group;
    }


    /**
     * 작업 내역을 가져온다
     * @param context
     * @return 작업 내역 HashMap
     */
    public static ArrayList<HashMap<String, String>> getWorkList(Context context, String type) {
        ArrayList<HashMap<String, String>> worklist = new ArrayList<HashMap<String, String>>();
        try {

            DBHelper helper = new DBHelper(context);
            SQLiteDatabase mDb = helper.getWritableDatabase();

            StringBuilder sbQuery = new StringBuilder();
            // Only "AGED" reads the AGED tables; any other value reads the battery master and
            // detail tables.
            if (type.equals("AGED")) {
                sbQuery.append("SELECT M.ID,							 ");
                sbQuery.append("       M.WORK_DATE AS DATE,          ");
                sbQuery.append("       M.DELAER,                     ");
                sbQuery.append("       M.VIN_NO AS VIN,              ");
                sbQuery.append("       M.MODEL_NM AS MODEL,          ");
                // Counts this master's detail rows marked DEFECT_YN='Y'. The count is 0 when there
                // are none.
                sbQuery.append("       (SELECT IFNULL(COUNT(*),'0')  FROM " + TBL_AUDIT_AGED_INSP_DTL + " WHERE ID=M.ID AND DEFECT_YN='Y') AS CNT,");
                sbQuery.append("       M.SAVE_YN AS UP_YN,            ");
                sbQuery.append("       M.ENC_YN                       ");
                // There is no ORDER BY, so rows come back in whatever order SQLite scans the
                // master table.
                sbQuery.append("  FROM " + TBL_AUDIT_AGED_INSP_MASTER + " M  ");
            } else {
                sbQuery.append("SELECT M.ID,							 ");
                sbQuery.append("       M.WORK_DATE AS DATE,          ");
                sbQuery.append("       M.DELAER,                     ");
                sbQuery.append("       M.VIN_NO AS VIN,              ");
                sbQuery.append("       M.MODEL_NM AS MODEL,          ");
                sbQuery.append("       (SELECT IFNULL(COUNT(*),'0')  FROM " + TBL_AUDIT_BATTERY_INSP_DTL + " WHERE ID=M.ID AND DEFECT_YN='Y') AS CNT,");
                sbQuery.append("       M.SAVE_YN AS UP_YN,            ");
                sbQuery.append("       M.ENC_YN                       ");
                sbQuery.append("  FROM " + TBL_AUDIT_BATTERY_INSP_MASTER + " M  ");
            }
            //Query문 확인(테스트용)
            Log.e("DEVLOG_A", sbQuery.toString());

            Cursor cursor = mDb.rawQuery(sbQuery.toString(), null);
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                do {
                    HashMap<String, String> newrow = new HashMap<String, String>();
                    int len = cursor.getColumnCount();
                    // ENC_YN is column 7. The check len > 6 keeps index 7 in range, and only 'Y'
                    // rows are decoded.
                    boolean isEnc = len > 6 && "Y".equals(cursor.getString(7));
                    for (int i = 0; i < len; i++) {
                        Log.i("DEVLOG_A", cursor.getColumnName(i) + " : " + cursor.getString(i));
                        if (isEnc) {
                            Log.e("DEVLOG_A", i + "");
                            // For encoded rows, ID, DATE, DELAER, VIN and MODEL (indexes 0 to 4)
                            // are decoded, while CNT, UP_YN and ENC_YN are kept as stored. The ID
                            // returned here is therefore decoded, which is the form
                            // getWorkListDetail expects.
                            if (i > 4) newrow.put(cursor.getColumnName(i), cursor.getString(i));
                            else newrow.put(cursor.getColumnName(i), Base64Util.decode(cursor.getString(i)));
                        } else {
                            // Rows without ENC_YN 'Y' are returned exactly as stored.
                            newrow.put(cursor.getColumnName(i), cursor.getString(i));
                        }
                        Log.e("DEVLOG_A", i + " / END");
                    }
                    Log.e("DEVLOG_A", "ㅋㅋㅋㅋㅋ" + newrow.toString());
                    worklist.add(newrow);
                    Log.e("DEVLOG_A", "ㅋㅋㅋㅋㅋ 2");
                } while (cursor.moveToNext());
            }
            Log.e("DEVLOG_A", "????");
            cursor.close();
            helper.close();

        } catch (Exception e) {
            Log.e("getWorkList", e.getMessage());
        }
        return worklist;
    }


    /**
     * 작업 상세 내역 조회
     * @return ArrayList<HashMap<String, String>>
     */
    public static ArrayList<HashMap<String, String>> getWorkListDetail(Context context, String id, String strWorkType) {
        ArrayList<HashMap<String, String>> worklist = new ArrayList<HashMap<String, String>>();
        try {

            DBHelper helper = new DBHelper(context);
            SQLiteDatabase mDb = helper.getWritableDatabase();

            StringBuilder sbQuery = new StringBuilder();
            // Lists the checked items of one inspection with codes turned into names. id is the
            // decoded ID from getWorkList, and it is encoded again below to match the stored
            // value.
            if (strWorkType.equals("AGED")) {
                // DEFECT_YN 'Y' shows as 'NG'; anything else, including null, shows as 'OK'.
                sbQuery.append("SELECT CASE WHEN DEFECT_YN = 'Y' THEN 'NG' ELSE 'OK' END AS DEFECT_YN,					    ");
                // Each code column is replaced by its DEFECT_NM through a scalar subquery. The
                // IFNULL wrappers give '' instead of null when a lookup finds nothing, and SECTION
                // has no such wrapper.
                sbQuery.append("       (SELECT DEFECT_NM FROM TBL_DEFECT WHERE DEFECT_CD = D.SECTION_CODE) AS SECTION,  		");
                // The item name lookup matches ITEM_CD only and ignores SHEET_CD, so when a code
                // exists on several sheets the subquery takes the first matching row.
                sbQuery.append("       IFNULL((SELECT ITEM_NM FROM  " + TBL_AUDIT_AGED_SHEET + "  WHERE ITEM_CD = D.ITEM_CODE),'') AS ITEM_NM,    	");
                sbQuery.append("       IFNULL((SELECT DEFECT_NM FROM TBL_DEFECT WHERE DEFECT_CD = D.CATEGORY),'') AS CATEGORY, ");
                sbQuery.append("       IFNULL((SELECT DEFECT_NM FROM TBL_DEFECT WHERE DEFECT_CD = D.ISSUE),'') AS ISSUE,    	");
                sbQuery.append("       IFNULL((SELECT DEFECT_NM FROM TBL_DEFECT WHERE DEFECT_CD = D.PROBLEM),'') AS PROBLEM,   ");
                sbQuery.append("       IFNULL((SELECT DEFECT_NM FROM TBL_DEFECT WHERE DEFECT_CD = D.LOCATION),'') AS LOCATION  ");
                sbQuery.append("  FROM      TBL_AUDIT_AGED_INSPECTION_DETAIL D											");
                // Re-encodes the decoded ID so that it equals the ID column written by the master
                // and detail inserts.
                sbQuery.append("  WHERE ID = '" + Base64Util.encode(id) + "' 											");

                Cursor cursor = mDb.rawQuery(sbQuery.toString(), null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        HashMap<String, String> newrow = new HashMap<String, String>();
                        int len = cursor.getColumnCount();
                        for (int i = 0; i < len; i++) {
                            // Only index 2, ITEM_NM, is decoded, because sheet item names are
                            // stored encoded. The defect names come back as stored.
                            if (i == 2) {
                                newrow.put(cursor.getColumnName(i), Base64Util.decode(cursor.getString(i)));
                            } else {
                                newrow.put(cursor.getColumnName(i), cursor.getString(i));
                            }
                        }
                        worklist.add(newrow);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                helper.close();
            } else {
                sbQuery.append("SELECT CASE WHEN DEFECT_YN = 'Y' THEN 'NG' ELSE 'OK' END AS DEFECT_YN,					    ");
                sbQuery.append("       (SELECT DEFECT_NM FROM TBL_DEFECT WHERE DEFECT_CD = D.SECTION_CODE) AS SECTION,  		");
                // Battery branch: the same query against the battery sheet and detail tables.
                sbQuery.append("       IFNULL((SELECT ITEM_NM FROM  " + TBL_AUDIT_BATTERY_SHEET + "  WHERE ITEM_CD = D.ITEM_CODE),'') AS ITEM_NM,    	");
                sbQuery.append("       IFNULL((SELECT DEFECT_NM FROM TBL_DEFECT WHERE DEFECT_CD = D.CATEGORY),'') AS CATEGORY, ");
                sbQuery.append("       IFNULL((SELECT DEFECT_NM FROM TBL_DEFECT WHERE DEFECT_CD = D.ISSUE),'') AS ISSUE,    	");
                sbQuery.append("       IFNULL((SELECT DEFECT_NM FROM TBL_DEFECT WHERE DEFECT_CD = D.PROBLEM),'') AS PROBLEM,   ");
                sbQuery.append("       IFNULL((SELECT DEFECT_NM FROM TBL_DEFECT WHERE DEFECT_CD = D.LOCATION),'') AS LOCATION  ");
                sbQuery.append("  FROM TBL_AUDIT_BATTERY_INSPECTION_DETAIL D											");
                sbQuery.append("  WHERE ID = '" + Base64Util.encode(id) + "' 											");

                Cursor cursor = mDb.rawQuery(sbQuery.toString(), null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        HashMap<String, String> newrow = new HashMap<String, String>();
                        int len = cursor.getColumnCount();
                        for (int i = 0; i < len; i++) {
                            if (i == 2) {
                                newrow.put(cursor.getColumnName(i), Base64Util.decode(cursor.getString(i)));
                            } else {
                                newrow.put(cursor.getColumnName(i), cursor.getString(i));
                            }
                        }
                        worklist.add(newrow);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                helper.close();
            }


        } catch (Exception e) {
            Log.e("getWorkListDetail", e.getMessage());
        }
        return worklist;
    }

    /**
     * Returns the maintenance days for a VIN and model as an array of codes, or null when no row
     * matches or every value is null. VIN_MODEL is matched by prefix, so the stored value must
     * start with vinNo, and the model ID is encoded to match storage.
     */
    public static String[] getChoiceMaintenance(String vinNo, String selModelID, Context context, String strWorkType) {
        String[] result = null;
        try {

            DBHelper helper = new DBHelper(context);
            SQLiteDatabase mDb = helper.getWritableDatabase();

            StringBuilder sbQuery = new StringBuilder();
            // This REPLACE acts on the stored text. Spaces are removed again after decoding below.
            sbQuery.append("SELECT REPLACE(MAINTENANCE_DAY, ' ', '') MAINTENANCE_DAY				");
            sbQuery.append("  FROM " + (strWorkType.equals("AGED") ? "TBL_VIN" : "TBL_VIN_BATTERY"));
            sbQuery.append(" WHERE VIN_MODEL LIKE ? || '%'							");
            sbQuery.append(" AND MODEL_ID = '" + Base64Util.encode(selModelID) + "'");
            //Query문 확인(테스트용)
            Log.e("DEVLOG_A", sbQuery.toString());

            // vinNo is bound and the model ID is concatenated. A null vinNo binds the text "null".
            Cursor cursor = mDb.rawQuery(sbQuery.toString(), new String[]{String.valueOf(vinNo)});
            Log.e("DEVLOG_A", "Cursor getCount()... " + cursor.getCount());

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // Decodes MAINTENANCE_DAY before splitting on commas. For example, "1, 15"
                    // becomes "1,15" and then ["1", "15"].
                    String tempString = Base64Util.decode(cursor.getString(0));
                    Log.e("DEVLOG_A", tempString);
                    if (tempString != null) {
                        // Each row overwrites result, so with several matching rows the last one
                        // read is returned.
                        result = tempString.replaceAll(" ", "").split(",");
                        Log.e("DEVLOG_A", result.length + "");
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
            helper.close();

        } catch (Exception e) {
            Log.e("getChoiceMaintenance", e.getMessage());
        }
        return result;
    }

    /**
     * 정기점검모드 시트 정보 불러오기
     * @param context
     * @param modelID
     * @param selectDay
     * @param compCode
     * @param strWorkType
     * @return
     */
    public static String getMaintenanceSheet(Context context, String modelID, String selectDay, String compCode, String strWorkType) {
        // Finds the sheet whose MAINTENANCE_DAY list contains selectDay for a company and model.
        // The code is returned in stored (encoded) form for getSheetGroup and getSheetChild, or as
        // '' when no sheet lists that day.
        String strSheetCode = "";

        try {

            DBHelper helper = new DBHelper(context);
            SQLiteDatabase mDb = helper.getWritableDatabase();

            ArrayList<HashMap<String, String>> tempArray = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> row;
            Log.e("DEVLOG_A", compCode);

            StringBuilder sbQuery = new StringBuilder();
            // DISTINCT keeps one row per sheet and day-list pair. IFNULL turns a missing day list
            // into '' before decoding.
            sbQuery.append("SELECT DISTINCT SHEET_CD, IFNULL(MAINTENANCE_DAY, '') MAINTENANCE_DAY		");
            sbQuery.append(" FROM " + getSheetTableName(strWorkType));
            // Company and model are encoded to match the stored sheet columns.
            sbQuery.append(" WHERE COMP_CD = '" + Base64Util.encode(compCode) + "'					");
            sbQuery.append(" AND MODEL_ID = '" + Base64Util.encode(modelID) + "'					");

            //Query문 확인(테스트용)
            Log.e("DEVLOG_A", sbQuery.toString());

            Cursor cursor = mDb.rawQuery(sbQuery.toString(), null);
            Log.e("DEVLOG_A", "커서 수 : " + cursor.getCount());

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int iColumnCount = cursor.getColumnCount();

                do {
                    // 한 행씩 SHEET시트별 점검일을 저장
                    row = new HashMap<String, String>();
                    for (int i = 0; i < iColumnCount; i++) {
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    tempArray.add(row);
                } while (cursor.moveToNext());
            }

            //선택한 요일에 해당하는 SHEET코드 추출
            Log.e("DEVLOG_A", "대상 차종에 대한 시트 : " + tempArray.size());
            if (tempArray.size() > 0) {
                for (HashMap<String, String> tempRow : tempArray) {
                    // Decodes each sheet's day list and splits it on commas. Unlike
                    // getChoiceMaintenance, spaces are not removed, so "1, 15" yields " 15", which
                    // does not equal "15".
                    String[] maintenanceDay = Base64Util.decode(tempRow.get("MAINTENANCE_DAY")).split(",");

                    for (int i = 0; i < maintenanceDay.length; i++) {
                        Log.e("DEVLOG_A", selectDay + " / " + maintenanceDay[i]);
                        if (maintenanceDay[i].equals(selectDay)) {
                            strSheetCode = tempRow.get("SHEET_CD");
                            // The break leaves only the inner loop, and later sheets are still
                            // checked. If two sheets list the selected day, the last one read
                            // wins.
                            break;
                        }
                    }
                }
            }

            Log.e("DEVLOG_C", "대상 시트 코드 : " + strSheetCode);
            cursor.close();
            helper.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getMaintenanceSheet", e.getMessage());
        }

        return strSheetCode;
    }

    /**
     * Returns every port as a map keyed by the TBL_PORT column names, PORT_ID and PORT_NM. The
     * loop starts from the cursor's initial position before the first row, so moveToNext alone
     * visits each row.
     */
    public static ArrayList<HashMap<String, String>> getPortInfo(Context context) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        try {

            DBHelper helper = new DBHelper(context);
            SQLiteDatabase mDb = helper.getWritableDatabase();

            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT DISTINCT	");
            sbQuery.append("	*			");
            sbQuery.append("FROM TBL_PORT  	");

            Cursor cursor = mDb.rawQuery(sbQuery.toString(), null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    HashMap<String, String> row = new HashMap<String, String>();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    list.add(row);
                }
            }
            cursor.close();
            helper.close();
        } catch (Exception e) {
            Log.e("getPortInfo", e.getMessage());
        }

        return list;
    }

    /**
     * Loads the items of each group. The result has one inner list per entry of groups, at the
     * same index, and an empty list for a group with no items, so the outer list stays aligned
     * with the group list. sheet_cd and pioYn work as in getSheetGroup.
     */
    public static ArrayList<ArrayList<ChildDTO>> getSheetChild(String sheet_cd, ArrayList<GroupDTO> groups, Context context, String pioYn, String strWorkType) {
        ArrayList<ArrayList<ChildDTO>> child = new ArrayList<ArrayList<ChildDTO>>();
        try {

            DBHelper helper = new DBHelper(context);
            SQLiteDatabase mDb = helper.getWritableDatabase();
            int i = 0;
            // Runs one query per group, so the number of queries grows with the number of groups.
            for (int g = 0; g < groups.size(); g++) {
                StringBuilder sbQuery = new StringBuilder();
                sbQuery.append(" SELECT 								");
                sbQuery.append("	CHECK_CD,							");
                sbQuery.append("	ITEM_CD,							");
                sbQuery.append("	ITEM_NM,							");
                sbQuery.append("	CHECK_NM,							");
                sbQuery.append("	VIEW_TYPE,							");
                sbQuery.append("	CHECK_TYPE,							");
                sbQuery.append("	PHOTO_YN,							");
                sbQuery.append("	REQ_YN,							    ");
                sbQuery.append("	FOLD_YN								");
                sbQuery.append(" FROM " + getSheetTableName(strWorkType));
                if (pioYn.equals("Y")) {
                    String pioSheet = Base64Util.encode("PIOSHEET");
                    // With pioYn "Y", items from the shared sheet (the encoded "PIOSHEET" code)
                    // are included, matching how getSheetGroup found the groups.
                    sbQuery.append("	WHERE SHEET_CD IN  ('" + sheet_cd + "', '" + pioSheet + "') ");
                } else {
                    sbQuery.append("	WHERE SHEET_CD =  '" + sheet_cd + "' 		");
                }
                // The group ID is CHECK_CD in stored form, as getSheetGroup returned it, so it is
                // compared without encoding.
                sbQuery.append("  AND CHECK_CD =  '" + groups.get(g).getId() + "' 		");
                // Items are ordered numerically by ODR, and a null ODR counts as 999.
                sbQuery.append(" ORDER BY CAST(IFNULL(ODR,'999') AS INTEGER)  			");

                Cursor cursor = mDb.rawQuery(sbQuery.toString(), null);
                ArrayList<ChildDTO> list = new ArrayList<ChildDTO>();
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        long id = i;
                        // Every item field is decoded. Columns are looked up by name, so their
                        // position in the SELECT list does not matter.
                        String itemcode = Base64Util.decode(cursor.getString(cursor.getColumnIndex("ITEM_CD")));
                        String itemname = Base64Util.decode(cursor.getString(cursor.getColumnIndex("ITEM_NM")));
                        String checktext = Base64Util.decode(cursor.getString(cursor.getColumnIndex("CHECK_NM")));
                        // VIEW_TYPE and CHECK_TYPE must decode to integer text. Otherwise parseInt
                        // throws, the catch below runs, and the lists built for earlier groups are
                        // returned.
                        int viewtype = Integer.parseInt(Base64Util.decode(cursor.getString(cursor.getColumnIndex("VIEW_TYPE"))));
                        int checktype = Integer.parseInt(Base64Util.decode(cursor.getString(cursor.getColumnIndex("CHECK_TYPE"))));
                        // The flags become true only when the decoded value is exactly "Y".
                        boolean photoyn = "Y".equals(Base64Util.decode(cursor.getString(cursor.getColumnIndex("PHOTO_YN"))));
                        boolean reqyn = "Y".equals(Base64Util.decode(cursor.getString(cursor.getColumnIndex("REQ_YN"))));
                        boolean foldyn = "Y".equals(Base64Util.decode(cursor.getString(cursor.getColumnIndex("FOLD_YN"))));
                        ChildDTO m = new ChildDTO(id, itemcode, itemname, checktext, viewtype, checktype, photoyn, reqyn, foldyn);
                        list.add(m);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                child.add(list);
            }
            helper.close();
            // The normal path returns here after closing the helper. The return below is reached
            // only after an exception.
            return child;
        } catch (Exception e) {
            Log.e("getSheetChild", e.getMessage());
        }
        return child;
    }

    /**
     * Returns the DEFECT_CD of the first row whose DEFECT_NM equals commName exactly, as stored,
     * or '' when there is none or on error.
     */
    public static String getCommonCode(String commName, Context context) {

        String result = "";
        try {

            DBHelper helper = new DBHelper(context);
            SQLiteDatabase mDb = helper.getWritableDatabase();

            String query = "SELECT DEFECT_CD " +
                    "FROM TBL_DEFECT " +
                    "WHERE DEFECT_NM = ?";

            Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(commName)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getString(0);
            }
            cursor.close();
            helper.close();
        } catch (Exception e) {
            Log.e("getCommonCode", e.getMessage());
        }
        return result;
    }

    /**
     * Counts the rows of any table. strWhere is appended as raw SQL after WHERE, and an empty
     * string counts every row. The result is 0 both for an empty table and when the query fails,
     * including when strWhere is null.
     */
    public static int getTBLcount(String tbl_name, String strWhere, Context context) {
        int result = 0;
        try {
            DBHelper helper = new DBHelper(context);
            SQLiteDatabase mDb = helper.getWritableDatabase();

            String query = "SELECT COUNT(*)  " +
                    " FROM " + tbl_name;

            // The table name and condition are pasted into the SQL text, so they must be valid SQL
            // fragments.
            if (!strWhere.equals("")) query += " WHERE " + strWhere;
            Cursor cursor = mDb.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getInt(0);
            }
            cursor.close();
            helper.close();
        } catch (Exception e) {
            Log.e("getTBLcount", e.getMessage());
        }
        return result;
    }

    /**
     * Checks a user ID and password against TBL_USER and returns a 10-slot array, or null when
     * nothing matches. Layout: [0] "Y", [1] USER_CD, [2] CUST_CD, [3] CUST_NM, [4] USER_ID, [5]
     * USER_NM, [6] WORK_PORT, [7] PORT_NM, [8] INSPECTOR, [9] DELETE_DAY. updateTBL_User and
     * insertTBL_User read this same layout.
     */
    public static String[] selectTBL_User(String strUserId, String strUserPW, Context context) {
        String[] strData = null;

        try {
            DBHelper helper = new DBHelper(context);
            SQLiteDatabase mDb = helper.getWritableDatabase();

            String query = "SELECT USER_CD, CUST_CD, CUST_NM, USER_ID, USER_NM, WORK_PORT, PORT_NM, INSPECTOR, DELETE_DAY  " +
                    " FROM TBL_USER   " +
                    "WHERE USER_ID = ? AND USER_PW = ? LIMIT 1 ";

            Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(strUserId), String.valueOf(strUserPW)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                strData = new String[10];
                strData[0] = "Y";
                strData[1] = cursor.getString(0);
                strData[2] = cursor.getString(1);
                strData[3] = cursor.getString(2);
                strData[4] = cursor.getString(3);
                strData[5] = cursor.getString(4);
                strData[6] = cursor.getString(5);
                strData[7] = cursor.getString(6);
                strData[8] = cursor.getString(7);
                strData[9] = cursor.getString(8);
            }
            cursor.close();
            helper.close();
        } catch (Exception e) {
            Log.e("selectTBL_User", e.getMessage());
        }
        // Logs only the array length, or "null", never its contents.
        Log.i("DEVLOG_D", "selectTBL_User : " + (strData == null ? "null" : String.valueOf(strData.length)));
        return strData;
    }

    /**
     * Returns the stored password for a user at a port: '' when no row exists and "-1" when the
     * query throws. Callers can tell "unknown user" apart from "lookup failed" by this value.
     */
    public static String getTBL_User(String strUserId, String strPortId, Context context) {
        String result = "";
        try {
            DBHelper helper = new DBHelper(context);
            SQLiteDatabase mDb = helper.getWritableDatabase();

            String query = "SELECT USER_PW  " +
                    " FROM TBL_USER   " +
                    "WHERE USER_ID = ? AND WORK_PORT = ?";

            Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(strUserId), String.valueOf(strPortId)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getString(0);
            }
            cursor.close();
            helper.close();
        } catch (Exception e) {
            result = "-1";
            Log.e("getTBL_User", e.getMessage());
        }
        // The log shows only whether a value came back, never the value.
        Log.i("DEVLOG_D", "ck pw: " + (result == null || result.isEmpty() ? "empty" : "***"));
        return result;
    }

    /**
     * Overwrites a user's row, matched by strData[4] (USER_ID) and strData[6] (WORK_PORT), using
     * the array layout from selectTBL_User. strData[9] is not used; the deleteDay argument
     * supplies DELETE_DAY. A null element is bound as the text "null" through String.valueOf.
     */
    public static void updateTBL_User(String[] strData, String strUserPW, String deleteDay, Context context) {
        try {
            DBHelper helper = new DBHelper(context);
            SQLiteDatabase mDb = helper.getWritableDatabase();

            String query = "UPDATE TBL_USER SET USER_PW = ?, USER_CD = ?, CUST_CD = ?, CUST_NM = ?, USER_NM = ?, PORT_NM = ?, INSPECTOR = ?, DELETE_DAY = ? " +
                    "WHERE USER_ID = ? AND WORK_PORT = ? ";

            // The bind order must follow the placeholders: the seven SET values first, then
            // USER_ID and WORK_PORT for the WHERE clause.
            mDb.execSQL(query, new Object[]{String.valueOf(strUserPW), String.valueOf(strData[1]), String.valueOf(strData[2]),
                    String.valueOf(strData[3]), String.valueOf(strData[5]), String.valueOf(strData[7]), String.valueOf(strData[8]),
                    String.valueOf(deleteDay), String.valueOf(strData[4]), String.valueOf(strData[6])});
            helper.close();
            Log.i("DEVLOG_D", "update pw");
        } catch (Exception e) {
            Log.e("updateTBL_User", e.getMessage());
        }
    }

    /**
     * Adds a user row from the selectTBL_User array layout plus the password and delete day. A row
     * with the same (USER_ID, WORK_PORT) breaks the primary key, and the resulting exception is
     * only logged.
     */
    public static void insertTBL_User(String[] strData, String strUserPW, String deleteDay, Context context) {
        try {
            DBHelper helper = new DBHelper(context);
            SQLiteDatabase mDb = helper.getWritableDatabase();

            String query = "INSERT INTO TBL_USER (USER_ID, USER_PW, WORK_PORT, USER_CD, CUST_CD, CUST_NM, USER_NM, PORT_NM, INSPECTOR, DELETE_DAY) VALUES (?,?,?,?,?,?,?,?,?,?)";

            // Values follow the column list in the INSERT: USER_ID from index 4, WORK_PORT from
            // index 6, and so on. The array order is not the column order.
            mDb.execSQL(query, new Object[]{String.valueOf(strData[4]), String.valueOf(strUserPW), String.valueOf(strData[6]),
                    String.valueOf(strData[1]), String.valueOf(strData[2]), String.valueOf(strData[3]), String.valueOf(strData[5]),
                    String.valueOf(strData[7]), String.valueOf(strData[8]), String.valueOf(deleteDay)});
            helper.close();
            Log.i("DEVLOG_D", "insert pw");
        } catch (Exception e) {
            Log.e("insertTBL_User", e.getMessage());
        }
    }


    /**
     * Starts a transaction on the shared static connection, so open() must have run. The instance
     * inserts, and updateQuery, then take part in it until endTran or rollBack.
     */
    public void beginTran() {
        mDb.beginTransaction();
    }

    /**
     * Marks the transaction successful and then ends it, which commits the statements run since
     * beginTran.
     */
    public void endTran() {
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Ends the transaction without marking it successful, so SQLite discards the statements run
     * since beginTran.
     */
    public void rollBack() {
        mDb.endTransaction();
    }

}
