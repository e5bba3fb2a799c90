/*
 * Manages the app's single local SQLite database. On first run it installs a prebuilt copy from
 * the assets. On version upgrades it adds missing tables and columns. It also offers query,
 * insert, update and delete helpers over ads, coupons, contacts, notifications, emergency records,
 * pharmacy shifts and location samples. The database helpers reach the file through openDataBase,
 * which keeps one static SQLiteDatabase handle shared by all instances, so closeDB on any instance
 * closes it for all and the next helper call reopens it. Cursor-returning helpers give the cursor
 * to the caller, who must close it, and most return null when the query throws. Inserts into the
 * billboard or photo tables notify the one registered billboards listener, and a static listener
 * list lets screens hear about notification changes.
 */
package com.obterio.android.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.obterio.android.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.resources.ResourceManager;

/**
 * Its SQLiteOpenHelper side tracks DB_VERSION and drives onCreate and onUpgrade when
 * getReadableDatabase is called. The query helpers do not use the helper's own connection; they
 * use the static db field instead. The file must exist before the helpers run, because
 * openDataBase opens it without the create flag; createDataBase arranges that.
 */
public class DatabaseConnectionAPI extends SQLiteOpenHelper {

	private static final String TAG = DatabaseConnectionAPI.class.getSimpleName();
	/**
	 * Sort code accepted by getUserSharedLocListing: value 1 selects ORDER BY auto_id, and DESC is
	 * added when isDsc is true.
	 */
	public static final int AUTO_ID_DESC = 1;

	/**
	 * File name used both for the asset that seeds the database and for the file in the app's
	 * database directory.
	 */
	private static final String DB_NAME = "Cyprus_DB.sqlite";
	/**
	 * Directory of the helper's database file with a trailing slash, so DB_PATH + DB_NAME is the
	 * full path used by checkDataBase, copyDataBase and openDataBase.
	 */
	private final String DB_PATH;
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored and new versions
	 * the next time getReadableDatabase runs on an existing file.
	 */
	private static final int DB_VERSION = 11;
	/**
	 * Static, so one connection is shared by every instance; openDataBase reopens it whenever it
	 * is null or closed, and closeDB closes it for all instances.
	 */
	private static SQLiteDatabase db;
	/**
	 * Used for assets and resource strings, including in methods that take their own Context
	 * argument but read table names from this one.
	 */
	private final Context myContext;

	/**
	 * Each CREATE statement uses IF NOT EXISTS, so it can run on every start and on every upgrade
	 * without failing on an existing table.
	 */
	private static final String DATABASE_CREATE_zoomers = "CREATE TABLE IF NOT EXISTS Zoomers (auto_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, users_zoomers_id INTEGER,user_pk INTEGER, user_ref INTEGER, favorite INTEGER, modified VARCHAR, username VARCHAR, email_id VARCHAR,display_name VARCHAR, facebook_id VARCHAR, profile_pic VARCHAR, profile_pic_remove INTEGER, checked INTEGER)";
	private static final String DATABASE_CREATE_adsfavorite = "CREATE TABLE IF NOT EXISTS AdsFavorite (auto_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ads_id INTEGER,userid INTEGER)";
	private static final String DATABASE_CREATE_notification = "CREATE TABLE IF NOT EXISTS Notification (auto_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, type INTEGER,subtype INTEGER, title VARCHAR, description VARCHAR, seen INTEGER, userid INTEGER, sent INTEGER, sent_confirm INTEGER, notification_date VARCHAR, message VARCHAR, userid_ref INTEGER, ref_read INTEGER, dismiss INTEGER, userid_ref_name VARCHAR)";
	private static final String DATABASE_CREATE_towservicesubscription = "CREATE TABLE IF NOT EXISTS TowServiceSubscription (auto_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, user_pk INTEGER,reg_number VARCHAR, full_name VARCHAR, added_date VARCHAR)";
	
	private static final String DATABASE_CREATE_emergencylog = "CREATE TABLE IF NOT EXISTS EmergencyLog (auto_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, service_type INTEGER,userid INTEGER, userid_ref INTEGER, message_type INTEGER, message VARCHAR, log_date VARCHAR, sent INTEGER, status INTEGER, sent_confirm INTEGER, coordinates VARCHAR, call_id INTEGER, reg_number VARCHAR)";
	private static final String DATABASE_CREATE_emergencysubscription = "CREATE TABLE IF NOT EXISTS EmergencySubscription (auto_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, user_pk INTEGER,added_date VARCHAR, subscription_form_id VARCHAR, display_text VARCHAR, company_type INTEGER, company_name VARCHAR, sub_company_name VARCHAR, company_tel VARCHAR, emergency_controls VARCHAR, status INTEGER)";
	/**
	 * PharmacyShifts has no key column, and getPharmacyShiftsByDistrict reads its columns by
	 * position, so the column order here must stay in step with that reader.
	 */
	private static final String DATABASE_CREATE_PharmacyShifts = "CREATE TABLE IF NOT EXISTS PharmacyShifts (shift_date VARCHAR, am INTEGER, pharmacy_name VARCHAR, address VARCHAR, location_comments VARCHAR, district INTEGER, telephones VARCHAR, longitude DOUBLE, latitude DOUBLE)";
	private static final String DATABASE_CREATE_UserLocations = "CREATE TABLE IF NOT EXISTS UserLocations (auto_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, user_id INTEGER, latitude DOUBLE, longitude DOUBLE, created VARCHAR)";
	
	/**
	 * Static list shared across instances; the constructor creates it once, and
	 * registerNewNotificationListener adds each listener at most once.
	 */
	public static List<NewNotificationListener> mNotificationListeners;
	/**
	 * Most recently registered notification listener; unregister clears it only when the same
	 * object is removed.
	 */
	public static NewNotificationListener mNewNotificationListener;
	/**
	 * Single billboards listener that onInsertProject calls after inserts into the billboard or
	 * photo table; registering another replaces it.
	 */
	public static NewBillboardsListener mNewBillboardsListener;

	/**
	 * Passes a null cursor factory and DB_VERSION to the helper and derives DB_PATH from the path
	 * the platform assigns to DB_NAME. The shared listener list is created only on first
	 * construction, so listeners registered earlier survive new instances.
	 */
	public DatabaseConnectionAPI(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";

		if (mNotificationListeners==null)
			mNotificationListeners = new ArrayList<NewNotificationListener>();
	}

	/**
	 * Takes one of two paths. If the file opens, the eight tables this class owns are created when
	 * absent, and getReadableDatabase then lets the helper run onUpgrade when the stored version
	 * is older. If it does not open, the helper creates an empty file and the asset copy
	 * overwrites it. Copy failures are printed and not rethrown, even though the signature
	 * declares IOException.
	 */
	public void createDataBase() throws IOException {
		boolean dbExist = checkDataBase();
		if (dbExist) {
			try {
				this.openDataBase();
				db.execSQL(DATABASE_CREATE_zoomers);
				db.execSQL(DATABASE_CREATE_adsfavorite);
				db.execSQL(DATABASE_CREATE_notification);
				db.execSQL(DATABASE_CREATE_towservicesubscription);
			

				db.execSQL(DATABASE_CREATE_emergencylog);
				db.execSQL(DATABASE_CREATE_emergencysubscription);
				db.execSQL(DATABASE_CREATE_PharmacyShifts);
				db.execSQL(DATABASE_CREATE_UserLocations);
				
			} catch (Exception e) {
				Log.e("Error", "create database query couldnt complete " + e);
			}
			// Called after the CREATE statements, so onUpgrade, if it runs here, finds those
			// tables already present.
			this.getReadableDatabase();
		} else {
			// Makes the helper create the database directory and file, so the FileOutputStream in
			// copyDataBase has a directory to write into.
			this.getReadableDatabase();
			// both connections are closed so the copy is not overlaid by their journal
			this.close();
			closeDB();
			try {
				copyDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reports whether the file at DB_PATH + DB_NAME opens read-write. When openDatabase throws,
	 * checkDB is never assigned, stays null, and the result is false. On success the handle is
	 * closed at once and the result is true.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;

		try {
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase
					.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
			checkDB.close();
		} catch (SQLiteException e) {
			if (checkDB != null) {
				checkDB.close();
			}
		}

		return checkDB != null ? true : false;
	}

	/**
	 * Streams the asset named DB_NAME over the database file through a 2,048,000-byte buffer, so a
	 * 5,000,000-byte asset takes at least three reads. FileOutputStream truncates the existing
	 * file, so the copy fully replaces the empty file the helper created.
	 */
	private void copyDataBase() throws IOException {
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[2048000];
		int length;
		// The loop ends when read returns -1 at end of stream; a return of 0 would also stop it.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	/**
	 * Opens or reopens the shared handle at DB_PATH + DB_NAME read-write, without the create flag,
	 * so the file must already exist. Exceptions are logged and the handle is closed if set. The
	 * return value is true on every path, so callers see a failed open only when their own query
	 * throws.
	 */
	public boolean openDataBase() throws SQLException {
		try {
			// Reuses an open handle, so the many helpers that call this before each query do not
			// open a new connection every time.
			if (db == null || !db.isOpen()) {
				String myPath = DB_PATH + DB_NAME;
				db = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.OPEN_READWRITE);
			}
		} catch (Exception e) {
			Log.e("Error", "No Database connected to close. " + e);
			if (db != null)
				db.close();
		}
		return true;
	}

	/**
	 * Runs when the helper finds no database file, for example during the getReadableDatabase call
	 * in createDataBase's else branch. It creates no tables and ignores its db argument; it only
	 * opens the shared handle, and the asset copy supplies the schema afterwards.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			openDataBase();
		} catch (Exception e) {
			Log.e("Error", "create database query couldnt complete " + e);
		}
	}

	/**
	 * Brings an older installed database up to the current schema. It first re-runs the IF NOT
	 * EXISTS statements for tables this class owns, then adds each missing column on BillBoards,
	 * Coupons, EmergencyLog and EmergencySubscription. Each ALTER is guarded by isColumnExist, so
	 * running this again on an up-to-date file changes nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// For example, a stored version 10 with DB_VERSION 11 passes this test and runs the whole
		// upgrade.
		if (newVersion > oldVersion) {
			db.execSQL(DATABASE_CREATE_zoomers);
			db.execSQL(DATABASE_CREATE_notification);
			db.execSQL(DATABASE_CREATE_adsfavorite);
			db.execSQL(DATABASE_CREATE_towservicesubscription);
			db.execSQL(DATABASE_CREATE_emergencylog);
			db.execSQL(DATABASE_CREATE_emergencysubscription);
			
			db.execSQL(DATABASE_CREATE_UserLocations);

			// Add the columns missing from older databases
			if (isColumnExist("BillBoards", "offertype") == -1)
				db.execSQL("ALTER TABLE BillBoards ADD COLUMN offertype INTEGER");

			if (isColumnExist("BillBoards", "offerdescr") == -1)
				db.execSQL("ALTER TABLE BillBoards ADD COLUMN offerdescr VARCHAR");

			if (isColumnExist("Coupons", "adv_pk") == -1)
				db.execSQL("ALTER TABLE Coupons ADD COLUMN adv_pk INTEGER");

			if (isColumnExist("Coupons", "adv_tel") == -1)
				db.execSQL("ALTER TABLE Coupons ADD COLUMN adv_tel VARCHAR");

			if (isColumnExist("Coupons", "adv_companylogo") == -1)
				db.execSQL("ALTER TABLE Coupons ADD COLUMN adv_companylogo VARCHAR");

			if (isColumnExist("Coupons", "coupon_image") == -1)
				db.execSQL("ALTER TABLE Coupons ADD COLUMN coupon_image VARCHAR");

			if (isColumnExist("Coupons", "Fk_image") == -1)
				db.execSQL("ALTER TABLE Coupons ADD COLUMN Fk_image VARCHAR");

			if (isColumnExist("Coupons", "adtype") == -1)
				db.execSQL("ALTER TABLE Coupons ADD COLUMN adtype INTEGER");

			if (isColumnExist("EmergencyLog", "subscription_form_id") == -1)
				db.execSQL("ALTER TABLE EmergencyLog ADD COLUMN subscription_form_id VARCHAR");
			
			if (isColumnExist("EmergencySubscription", "status") == -1)
				db.execSQL("ALTER TABLE EmergencySubscription ADD COLUMN status INTEGER");

			// Static flag on the application class, set only on this upgrade path and never when a
			// fresh copy is installed.
			OsmandApplication.isUpdateFirstTimeRun = true;
		}
	}

	/**
	 * Returns the column's index in a SELECT * over the table, or -1 when the column is absent.
	 * The same -1 comes back when the table does not exist, because the query then throws and
	 * index keeps its first value. Example: on a Coupons table without adv_tel the result is -1,
	 * and onUpgrade adds the column. Only the cursor's column names are used; no row is read.
	 */
	public int isColumnExist(String table, String columnname) {
		Cursor mCursor = null;
		int index = -1;
		try {
			// Uses the shared static handle, not the SQLiteDatabase passed to onUpgrade.
			this.openDataBase();
			String query = "SELECT * from " + table;
			mCursor = db.rawQuery(query, null);
			index = mCursor.getColumnIndex(columnname);
			mCursor.close();

			// index = -1, NO EXIST, index => 0, EXIST
		} catch (Exception e) {
			Log.e("Error", "Raw Query couldnt complete " + e);
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return index;
	}

	/**
	 * Builds and runs an UPDATE whose SET clause pairs columnName[i] with newColumnValue[i], each
	 * wrapped in double quotes. Its WHERE clause always ANDs exactly the first two where pairs.
	 * Example: columns {name, tel} and values {A, 5} give SET "name" = "A","tel" = "5".
	 * newColumnValue needs at least as many entries as columnName, and both where arrays need at
	 * least two.
	 */
	void UpdateSet(String table, String[] columnName, String[] newColumnValue,
			String[] whereColumnName, String[] whereColumnValue) {
		String setClause = null;
		// set the values
		String expanded_ColumnNames = new String(columnName[0]);
		String expanded_ColumnValues = new String(newColumnValue[0]);
		for (int i = 0; i < columnName.length; i++) {
			expanded_ColumnNames = columnName[i];
			expanded_ColumnValues = newColumnValue[i];
			// The first pair starts the clause; each later pair is appended after a comma.
			if (i == 0)
				setClause = "\"" + expanded_ColumnNames + "\" = \""
						+ expanded_ColumnValues + "\"";
			else
				setClause = setClause + ",\"" + expanded_ColumnNames
						+ "\" = \"" + expanded_ColumnValues + "\"";
		}

		// executing the query
		try {
			this.openDataBase();
			String query = "UPDATE " + table + " SET " + setClause
					+ " where \"" + whereColumnName[0] + "\" = \""
					+ whereColumnValue[0] + "\" AND \"" + whereColumnName[1]
					+ "\" = \"" + whereColumnValue[1] + "\" ";

			System.out.println("value updated " + query);
			db.execSQL(query);
			System.out.println("Record...Updated...!!!!");
		} catch (Exception e) {
			Log.e("Error", "Update query couldnt complete " + e);
		}

	}

	/*
	 * Delete Query
	 */
	public void onDeleteSet(String table, String whereColumnName,
			int whereColumnValue) {
		try {
			this.openDataBase();
			// whereColumnValue is an int, so it is written bare and compared as a number.
			String query = "DELETE FROM " + table + " WHERE "
					+ whereColumnName + " = " + whereColumnValue;
			Log.d("DeleteQ", "Query..Delete.." + query);
			db.execSQL(query);

		} catch (Exception e) {

			Log.e("Error", "Query couldnt complete " + e);

		}

	}
	
	/**
	 * Deletes only rows that match both the ad id and the ad type, so the same ads_id stored under
	 * another ads_type stays.
	 */
	public void onDeleteAdSet(String table, int adid, int adtypeid) {
		try {
			this.openDataBase();
			String query = "DELETE FROM " + table + " WHERE ads_id ="
					+ adid + " and ads_type = " + adtypeid;
			Log.d("DeleteQ", "Query..Delete.." + query);
			db.execSQL(query);

		} catch (Exception e) {

			Log.e("Error", "Query couldnt complete " + e);

		}

	}
	
	/**
	 * ads_id is written into the statement unquoted, so it must be numeric text.
	 */
	public void onDeleteCompanyStoresSet(String table, String ads_id) {
		try {
			this.openDataBase();
			String query = "DELETE FROM " + table + " WHERE ads_id = "
					+ ads_id;
			Log.d("DeleteQ", "Query..Delete.." + query);
			db.execSQL(query);

		} catch (Exception e) {

			Log.e("Error", "Query couldnt complete " + e);

		}

	}
	
	/**
	 * Removes every row belonging to the given logged-in user; the id is written unquoted into the
	 * statement.
	 */
	public void onDeleteUserSharedLocSet(String table, String user_id) {
		try {
			this.openDataBase();
			String query = "DELETE FROM " + table + " WHERE loggedin_user = "
					+ user_id;
			Log.d("DeleteQ", "Query..Delete.." + query);
			db.execSQL(query);

		} catch (Exception e) {

			Log.e("Error", "Query couldnt complete " + e);

		}

	}
	
	/**
	 * Same pattern as onDeleteUserSharedLocSet, keyed on user_id.
	 */
	public void onDeleteUserInquiriesLocSet(String table, String user_id) {
		try {
			this.openDataBase();
			String query = "DELETE FROM " + table + " WHERE user_id = "
					+ user_id;
			Log.d("DeleteQ", "Query..Delete.." + query);
			db.execSQL(query);

		} catch (Exception e) {

			Log.e("Error", "Query couldnt complete " + e);

		}

	}
	
	/**
	 * Deletes one user's coupon rows for one ad; both Fk_ads and loggedin_user must match.
	 */
	public void onDeleteCouponSet(String table, String fk_ads, String user_id) {
		try {
			this.openDataBase();
			String query = "DELETE FROM " + table + " WHERE Fk_ads = "
					+ fk_ads + " and loggedin_user = "
							+ user_id;
			Log.d("DeleteQ", "Query..Delete.." + query);
			db.execSQL(query);

		} catch (Exception e) {

			Log.e("Error", "Query couldnt complete " + e);

		}

	}
	
	/**
	 * Deletes one user's inquiry rows for one ad, matching both ads_id and user_id.
	 */
	public void onDeleteInquirySet(String table, String fk_ads, String user_id) {
		try {
			this.openDataBase();
			String query = "DELETE FROM " + table + " WHERE ads_id = "
					+ fk_ads + " and user_id = "
							+ user_id;
			Log.d("DeleteQ", "Query..Delete.." + query);
			db.execSQL(query);

		} catch (Exception e) {

			Log.e("Error", "Query couldnt complete " + e);

		}

	}
	

	/*
	 * Query through SQLiteDatabase.query
	 */

	public Cursor onQueryGetCursor(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		// Returns the cursor from SQLiteDatabase.query on the shared handle, or null if the query
		// throws; the caller must close a returned cursor. onAdClick and getCitiesbyDistrict reach
		// the database through this method.
		Cursor mObjCursor = null;
		try {
			openDataBase();
			mObjCursor = db.query(table, columns, selection, selectionArgs,
					groupBy, having, orderBy);
			System.out.println("@@@@@ Query is :" + mObjCursor);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Error", "Oh....Query couldnt complete " + e);

			if (mObjCursor != null && !mObjCursor.isClosed()) {
				mObjCursor.close();
			}
		}

		return mObjCursor;
	}

	/**
	 * Same contract as onQueryGetCursor, but also passes DISTINCT, LIMIT and a cursor factory
	 * through to SQLiteDatabase.queryWithFactory; a null factory gives the default cursor.
	 */
	public Cursor queryWithFactory(SQLiteDatabase.CursorFactory cursorFactory,
			boolean distinct, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		Cursor cursor = null;
		try {
			openDataBase();
			cursor = db.queryWithFactory(cursorFactory, distinct, table,
					columns, selection, selectionArgs, groupBy, having,
					orderBy, limit);
			System.out.println("@@@@@ Query is :" + cursor);

		} catch (Exception e) {
			Log.e("Error", "Query couldnt complete " + e);

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return cursor;
	}

	/*
	 * use for search
	 */
	public Cursor onSearchGetCursor(String table, String whereColumn,
			String keyword) {
		// Substring match: the keyword is bound as %keyword% to a LIKE placeholder, while the
		// table and column names are written into the text. For example, keyword ab matches cab
		// and abc. SQLite LIKE ignores ASCII case by default, so AB matches as well.
		Cursor mCursor = null;
		try {
			this.openDataBase();
			mCursor = db.rawQuery("SELECT * from " + table + " where "
					+ whereColumn + " like ?", new String[] { "%" + keyword + "%" });

		} catch (Exception e) {
			Log.e("Error", "Raw Query couldnt complete " + e);
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return mCursor;
	}

	/**
	 * Runs any single non-query statement on the shared handle. A null query is ignored and a
	 * failing one is only logged, so the caller gets no signal in either case.
	 */
	public void executeQuery(String query) {
		if (query != null) {
			try {
				openDataBase();
				db.execSQL(query);
				
				Log.d("ExecuteQuery", "Execute Query is: " + query);
				
			} catch (Exception e) {
				Log.e("Error", "Query couldnt complete " + e);
			}
		}
	}

	/*
	 * Get Districts from Districts Table.
	 */

	public ArrayList<String> getDistricts() {
		// Collects the second column (index 1) of every Districts row in table order, and an empty
		// table gives an empty list. There is no try block, so a missing table or a failed open
		// throws to the caller.
		ArrayList<String> rows = new ArrayList<String>();
		Cursor cur = null;

		openDataBase();
		cur = db.rawQuery("SELECT * FROM Districts", null);

		// On an empty cursor, moveToFirst leaves it past the last row, so the loop body never
		// runs.
		cur.moveToFirst();

		while (cur.isAfterLast() == false) {
			rows.add(cur.getString(1));
			cur.moveToNext();
		}

		cur.close();

		return rows;
	}

	/*
	 * Runs the given select query
	 */
	public Cursor onSelectLocId(String query) {

		// Runs the caller's complete SELECT text as given; null text returns null without touching
		// the database.
		Cursor cur = null;
		if (query != null) {
			try {
				openDataBase();
				cur = db.rawQuery(query, null);
				System.out.println("@@@@@ Query is.. :" + query);

			} catch (Exception e) {
				Log.e("Error", "Query couldnt complete " + e);
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
			}
		}
		return cur;
	}

	/**
	 * The table name comes from a string resource. Only sortBy 1 adds ORDER BY type, and DESC is
	 * appended whenever isDsc is true and sortBy is not -1.
	 */
	public Cursor getFeedbackListing(Context mContext, int type,
			int sortBy, boolean isDsc) {

		Cursor cur = null;
		try {
			openDataBase();

			String feedbacksTable = mContext
					.getResources().getString(R.string.db_feedback_table_name);

			String query = "SELECT * FROM " + feedbacksTable + " ";

			switch (sortBy) {
			case 1:
				query += "ORDER BY type ";
				break;
			}

			if (isDsc && sortBy != -1)
				query += " DESC";

			cur = db.rawQuery(query, null);
			Log.d("JoinQuery", "Query..Join: " + query);
		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}

		return cur;
	}
	
	/**
	 * Lists the shared-location table. sortBy AUTO_ID_DESC orders by auto_id, and with isDsc the
	 * highest auto_id comes first.
	 */
	public Cursor getUserSharedLocListing(Context mContext, int type,
			int sortBy, boolean isDsc) {

		Cursor cur = null;
		try {
			openDataBase();

			String userSharedLocTable = mContext
					.getResources().getString(R.string.db_usershareloc);

			String query = "SELECT * FROM " + userSharedLocTable + " ";

			switch (sortBy) {
			case AUTO_ID_DESC:
				query += "ORDER BY auto_id ";
				break;
			}

			if (isDsc && sortBy != -1)
				query += " DESC";

			cur = db.rawQuery(query, null);
			Log.d("JoinQuery", "Query..Join: " + query);
		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}

		return cur;
	}
	
	/**
	 * Returns the ad-type rows whose category_id equals id, compared as quoted text.
	 */
	public Cursor getAdTypeById(Context mContext, String id) {

		Cursor cursor = null;
		try {

			openDataBase();

			String tablename1 = mContext
					.getResources().getString(R.string.db_AdType);

			String query = "SELECT * FROM " + tablename1
					+ " WHERE " + "category_id='" + id
					+ "'";

			cursor = db.rawQuery(query, null);
		} catch (Exception e) {
			e.printStackTrace();

		}

		return cursor;
	}
	
	/**
	 * Finds one user's coupons for an ad: Fk_ads is compared as quoted text, and loggedin_user is
	 * written bare.
	 */
	public Cursor getCouponByUserAd(Context mContext, String ad_id, String user_id) {

		Cursor cursor = null;
		try {

			openDataBase();

			String tablename1 = mContext
					.getResources().getString(R.string.db_coupon);

			String query = "SELECT * FROM " + tablename1
					+ " WHERE " + "Fk_ads ='" + ad_id
					+ "' and loggedin_user = " + user_id;

			cursor = db.rawQuery(query, null);
		} catch (Exception e) {
			e.printStackTrace();

		}

		return cursor;
	}
	
	/**
	 * ads_type 0 selects this kind of row in the shared billboards table, and getDealByID uses 1
	 * for deals.
	 */
	public Cursor getBillboardByID(Context mContext, String id) {

		Cursor cursor = null;
		try {

			openDataBase();

			String tablename1 = mContext
					.getResources().getString(R.string.db_BillBoards);

			String query = "SELECT * FROM " + tablename1
					+ " WHERE " + "ads_id='" + id
					+ "' and ads_type = 0";

			cursor = db.rawQuery(query, null);
		} catch (Exception e) {
			e.printStackTrace();

		}

		return cursor;
	}
	
	
	/**
	 * Same lookup as getBillboardByID, with ads_type = 1.
	 */
	public Cursor getDealByID(Context mContext, String id) {

		Cursor cursor = null;
		try {

			openDataBase();

			String tablename1 = mContext
					.getResources().getString(R.string.db_BillBoards);

			String query = "SELECT * FROM " + tablename1
					+ " WHERE " + "ads_id='" + id
					+ "' and ads_type = 1";

			cursor = db.rawQuery(query, null);
		} catch (Exception e) {
			e.printStackTrace();

		}

		return cursor;
	}
	
	/**
	 * Returns the store rows linked to an ad id in the company stores table.
	 */
	public Cursor getStoresByAdID(Context mContext, String id) {

		Cursor cursor = null;
		try {

			openDataBase();

			String tablename1 = mContext
					.getResources().getString(R.string.db_companystores);

			String query = "SELECT * FROM " + tablename1
					+ " WHERE " + "ads_id='" + id+"'";

			cursor = db.rawQuery(query, null);
		} catch (Exception e) {
			e.printStackTrace();

		}

		return cursor;
	}
	
	
	/**
	 * Returns the advertiser's other ads: Fk_advertiser must equal advertiser_id and ads_id must
	 * differ from adid.
	 */
	public Cursor getAdsByAdvertiserExcludeOne(Context mContext, int advertiser_id, String adid) {

		Cursor cursor = null;
		try {

			openDataBase();

			String tablename1 = mContext
					.getResources().getString(R.string.db_BillBoards);

			String query = "SELECT * FROM " + tablename1
					+ " WHERE " + "Fk_advertiser="+ advertiser_id + " and ads_id !="+adid;

			cursor = db.rawQuery(query, null);
		} catch (Exception e) {
			e.printStackTrace();

		}

		return cursor;
	}
	
	/**
	 * Returns true when a row with this ads_id has an ads_downloaded_date earlier than checkdate,
	 * with both values normalized by SQLite datetime(). It returns false when no row exists, when
	 * the stored date is equal or later, or when the query fails. checkdate must be in a form
	 * datetime() accepts, such as YYYY-MM-DD HH:MM:SS; otherwise datetime() yields NULL and the
	 * comparison is never true.
	 */
	public boolean checkForBillboardUpdate(Context mContext, String id, String checkdate) {
		
		boolean ret = false;
		Cursor cursor = null;
		try {

			openDataBase();

			String tablename1 = mContext
					.getResources().getString(R.string.db_BillBoards);

			String query = "SELECT * FROM " + tablename1
					+ " WHERE " + "ads_id='" + id+"'"+ " and datetime('"+ checkdate +"') > datetime(ads_downloaded_date)" ;

			cursor = db.rawQuery(query, null);
			
			int count = cursor.getCount();
			if (count > 0)
				ret = true;
			else
				ret = false;
			
		} catch (Exception e) {
			e.printStackTrace();

		}
		finally{
			cursor.close();
		}

		return ret;
	}
	
	/**
	 * Runs the same query as checkForBillboardUpdate with no ads_type filter, so a billboard and a
	 * deal sharing an ads_id both count.
	 */
	public boolean checkForDealUpdate(Context mContext, String id, String checkdate) {
		
		boolean ret = false;
		Cursor cursor = null;
		try {

			openDataBase();

			String tablename1 = mContext
					.getResources().getString(R.string.db_BillBoards);

			String query = "SELECT * FROM " + tablename1
					+ " WHERE " + "ads_id='" + id+"'"+ " and datetime('"+ checkdate +"') > datetime(ads_downloaded_date)" ;

			cursor = db.rawQuery(query, null);
			
			int count = cursor.getCount();
			if (count > 0)
				ret = true;
			else
				ret = false;
			
		} catch (Exception e) {
			e.printStackTrace();

		}
		finally{
			cursor.close();
		}

		return ret;
	}
	
	/**
	 * Stamps ads_downloaded_date on every row with this ads_id; checkForBillboardUpdate and
	 * checkForDealUpdate compare against this value. The table name comes from myContext, not from
	 * the mContext argument.
	 */
	public void updateDealDownloadDate(Context mContext, String id, String downloadeddate) {
			
			String tablename1 = myContext
					.getResources().getString(R.string.db_BillBoards);
			
			String query = "UPDATE " + tablename1 + " SET ads_downloaded_date = '" + downloadeddate
					+"' where ads_id = '" + id+"'";
			try {

				openDataBase();
				db.execSQL(query);

				System.out.println("update...." + query);

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	
	
	/**
	 * General form of getBillboardByID and getDealByID that takes ads_type as an argument.
	 */
	public Cursor getBillboardsByID(Context mContext, String id, int ads_type_id) {

		Cursor cursor = null;
		try {

			openDataBase();

			String tablename1 = mContext
					.getResources().getString(R.string.db_BillBoards);

			String query = "SELECT * FROM " + tablename1
					+ " WHERE " + "ads_id='" + id
					+ "' and ads_type =" + ads_type_id;

			cursor = db.rawQuery(query, null);
		} catch (Exception e) {
			e.printStackTrace();

		}

		return cursor;
	}
	
	
	/**
	 * Counts matching offer rows. An updatedate of "-1" means no date test, so the count is just
	 * the rows with this ads_id and type. Any other value keeps only rows whose ads_update_date is
	 * earlier than updatedate, so 0 means the row is missing or already at least as new.
	 * updatedate must not be null, because equals is called on it.
	 */
	public int getOfferByIdandUpdateDate(Context mContext, String id, String updatedate, int ads_type_id) {


		Cursor cursor = null;
		int items = 0;
		try {

			openDataBase();

			String tablename1 = mContext
					.getResources().getString(R.string.db_BillBoards);

			String query = "";
			
			if (updatedate.equals("-1")){
				query = "SELECT * FROM " + tablename1
						+ " WHERE " + "ads_id='" + id
						+ "' and ads_type = " + ads_type_id;
			}
			else{
				query = "SELECT * FROM " + tablename1
						+ " WHERE " + "ads_id='" + id
						+ "' and ads_type = " + ads_type_id + " and datetime('"+ updatedate 
						+"') > datetime(ads_update_date)";
				
				 }

			cursor = db.rawQuery(query, null);
			items = cursor.getCount();
		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		cursor.close();

		return items;
	}

	/**
	 * Lists unexpired offers of one category: date(ads_expiry_date) >= date() keeps ads that
	 * expire today or later, with today taken as SQLite's UTC date. A non-empty searchString adds
	 * two LIKE placeholders over title and details, bound in the same order as searchArgs.
	 */
	public Cursor getOffersByCategoryListing(Context mContext, boolean isLayer, int sortBy, boolean isDsc, String searchString, int categoryid) {
		Cursor cur = null;
		try {
			openDataBase();

			String billboardsTable = mContext
					.getResources().getString(R.string.db_BillBoards);

			String searchQuery = "";
			String[] searchArgs = null;
			if (searchString != null && searchString.length() > 0) {
				searchQuery = "and (b.ads_title like ? or b.ads_details like ?)";
				searchArgs = new String[] { "%" + searchString + "%", "%" + searchString + "%" };
			}
			
			String query = "SELECT * FROM "
					+ billboardsTable
					+ " b "
					+ " where date(b.ads_expiry_date) >= date() and b.category_id = " + String.valueOf(categoryid) + " " + searchQuery + " ";
			
			// sortBy 1 orders by title, 2 by insert date and 3 by expiry date; values outside the
			// cases add no ORDER BY.
			switch (sortBy) {
			case 1:
				query += "ORDER BY ads_title ";
				break;
			case 2:
				query += "ORDER BY ads_insert_date";
				break;
			case 3:
				query += "ORDER BY ads_expiry_date";
				break;
			case 4:
				query += "ORDER BY t.type_name COLLATE NOCASE";
				break;
			}
			
			if (isDsc && sortBy != -1)
				query += " DESC";

			cur = db.rawQuery(query, searchArgs);
			Log.d("JoinQuery", "Query..Join: " + query);

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		return cur;

	}
	
	/**
	 * An ad is kept when at least one of its CompanyStores rows is in the district and has
	 * deal_active 'true'; GROUP BY b.ads_id returns each ad once.
	 */
	public Cursor getOffersByDistrictListing(Context mContext, boolean isLayer, int sortBy, boolean isDsc, String searchString, int districtid) {
		Cursor cur = null;
		try {
			openDataBase();

			String billboardsTable = mContext
					.getResources().getString(R.string.db_BillBoards);

			String searchQuery = "";
			String[] searchArgs = null;
			if (searchString != null && searchString.length() > 0) {
				searchQuery = "and (b.ads_title like ? or b.ads_details like ?)";
				searchArgs = new String[] { "%" + searchString + "%", "%" + searchString + "%" };
			}
			
			String query = "SELECT * FROM "
					+ billboardsTable
					+ " b "
					+ " where date(b.ads_expiry_date) >= date() and b.ads_id in ( select distinct ads_id from CompanyStores where district = " + String.valueOf(districtid) + " and deal_active = 'true') " + searchQuery + " GROUP BY b.ads_id ";
			
			switch (sortBy) {
			case 1:
				query += "ORDER BY ads_title ";
				break;
			case 2:
				query += "ORDER BY ads_insert_date";
				break;
			case 3:
				query += "ORDER BY ads_expiry_date";
				break;
			case 4:
				query += "ORDER BY t.type_name COLLATE NOCASE";
				break;
			}
			
			if (isDsc && sortBy != -1)
				query += " DESC";

			cur = db.rawQuery(query, searchArgs);
			Log.d("JoinQuery", "Query..Join: " + query);

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		return cur;

	}
	
	/**
	 * Lists unexpired ads whose ads_update_date falls within the last ten days. The cutoff is the
	 * current local time minus ten days, computed in Java; date() in the query then drops the time
	 * part, so any update on that calendar day counts.
	 */
	public Cursor getOffersRecentListing(Context mContext, boolean isLayer, int sortBy, boolean isDsc, String searchString) {
		Cursor cur = null;
		try {
			openDataBase();
			
			Calendar c = Calendar.getInstance(); 
			c.setTimeInMillis(System.currentTimeMillis());
			c.add(Calendar.DATE, -10);	//Ten days back
			
			// This pattern matches SQLite's own datetime text, so date() in the query can parse
			// the formatted cutoff.
			final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String formattedDate = df.format(c.getTime());

			String billboardsTable = mContext
					.getResources().getString(R.string.db_BillBoards);
			String typeTable = mContext.getResources().getString(R.string.db_Type);
			String photosTable = mContext.getResources().getString(R.string.db_Photos);

			mContext.getResources().getString(R.string.db_type_billboard);
			mContext.getResources().getString(R.string.db_type_flash);
			
			String searchQuery = "";
			String[] searchArgs = null;
			if (searchString != null && searchString.length() > 0) {
				searchQuery = "and (b.ads_title like ? or b.ads_details like ?)";
				searchArgs = new String[] { "%" + searchString + "%", "%" + searchString + "%" };
			}
			
			// Each billboard is joined to its type and, when one exists, to its photo marked
			// is_default 'Y'. The LEFT JOIN keeps ads without a default photo, and GROUP BY
			// collapses duplicates to one row per ad.
			String query = "SELECT * FROM "
							+ billboardsTable
							+ " b "
							+ "INNER JOIN "
							+ typeTable
							+ " t "
							+ "ON b.category_id = t.category_id "
							+ "LEFT JOIN "
							+ photosTable
							+ " p ON b.ads_id=p.ads_id and p.is_default='Y' " 
							+ "where date(b.ads_expiry_date) >= date() and date(b.ads_update_date) >= date('"+ formattedDate +"') " 
							+ searchQuery + " "
							+ "GROUP BY b.ads_id ";
			
			switch (sortBy) {
			case 1:
				query += "ORDER BY ads_title ";
				break;
			case 2:
				query += "ORDER BY ads_insert_date";
				break;
			case 3:
				query += "ORDER BY ads_expiry_date";
				break;
			case 4:
				query += "ORDER BY t.type_name COLLATE NOCASE";
				break;
			}
			
			if (isDsc && sortBy != -1)
				query += " DESC";

			cur = db.rawQuery(query, searchArgs);
			Log.d("JoinQuery", "Query..Join: " + query);

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		return cur;

	}
	
	/**
	 * Main paged offer list. It keeps unexpired ads, with optional search text bound as two LIKE
	 * arguments and optional category and district filters, where -1 means no filter. Pages hold
	 * 10 rows: currentPage 2 gives LIMIT 20,10, which is rows 21 to 30.
	 */
	public Cursor getOffersListing(Context mContext, int sortBy, boolean isDsc, String searchString, int category_id, int district_id, int currentPage, String lat, String lng) {
		Cursor cur = null;
		
		try {
			int items_per_page = 10;
			// currentPage is zero-based, so page 0 starts at offset 0.
			int startitem = currentPage * items_per_page;
			openDataBase();

			String billboardsTable = mContext
					.getResources().getString(R.string.db_BillBoards);
			mContext.getResources().getString(R.string.db_Type);
			mContext.getResources().getString(R.string.db_Photos);

			mContext.getResources().getString(R.string.db_type_billboard);
			mContext.getResources().getString(R.string.db_type_flash);
			
			String searchQuery = "", districtQuery = "";
			String[] searchArgs = null;
			if (searchString != null && searchString.length() > 0) {
				searchQuery = "and (b.ads_title like ? or b.ads_details like ?)";
				searchArgs = new String[] { "%" + searchString + "%", "%" + searchString + "%" };
			}
			
			// The category test is appended after the LIKE part, so searchArgs still line up with
			// the two placeholders.
			if (category_id != -1)
				searchQuery = searchQuery + " and (b.category_id = " + category_id + ")";
			
			// The district filter uses the same CompanyStores subquery as
			// getOffersByDistrictListing.
			if (district_id != -1)
				districtQuery = " and b.ads_id in ( select distinct ads_id from CompanyStores where district = " + String.valueOf(district_id) + " and deal_active = 'true') ";

			String query = "SELECT * FROM "
							+ billboardsTable
							+ " b where date(b.ads_expiry_date) >= date() " + districtQuery 
							+ searchQuery + " "
							+ "GROUP BY b.ads_id ";
			
			switch (sortBy) {
			case 1:
				query += "ORDER BY ads_title ";
				
				if (isDsc && sortBy != -1)
					query += " DESC";
				break;
			case 2:
				// This case ignores isDsc and always puts the newest insert first.
				query += "ORDER BY ads_insert_date DESC";
				break;
			case 3:
				query += "ORDER BY ads_expiry_date";
				
				if (isDsc && sortBy != -1)
					query += " DESC";
				break;
			case 4:
				query += "ORDER BY t.type_name COLLATE NOCASE";
				
				if (isDsc && sortBy != -1)
					query += " DESC";
				break;
			// lat and lng are written into the text, so they must be numeric strings. Squared
			// degree differences rank points without a square root. For example, an ad 0.01 north
			// and 0.02 east scores 0.0001 + 0.0004 = 0.0005 and comes before one 0.03 north, which
			// scores 0.0009.
			case 5:
				// nearest first, by squared distance from the given point
				query += "ORDER BY ((" + lat + "-b.ads_latitude)*(" + lat + "-b.ads_latitude) + (" + lng + "-b.ads_logitude)*(" + lng + "-b.ads_logitude) )";
				break;
			// Replaces every filter and sort built above: it returns all unexpired ads,
			// left-joined to AdsFavorite and ordered by userid descending. Ads with a favorite row
			// come first, because SQLite treats NULL as smaller than any value. searchArgs is
			// cleared because this text has no placeholders.
			case 6:
				query = "SELECT * FROM Billboards b LEFT JOIN AdsFavorite p ON b.ads_id=p.ads_id where date(b.ads_expiry_date) >= date() GROUP BY b.ads_id ORDER BY p.userid DESC";
				searchArgs = null;
				break;
			}
			
			// The LIMIT is appended in every case, including sortBy 6.
			query = query + " limit " + startitem + "," +items_per_page;

			cur = db.rawQuery(query, searchArgs);
			Log.d("JoinQuery", "Query..Join: " + query);

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		return cur;

	}
	
	
	/**
	 * Lists active ad types (type_status = 1) in their adtypeorder.
	 */
	public Cursor getAdTypeListing(Context mContext) {
		Cursor cur = null;
		try {
			openDataBase();

			String adsTypeTable = mContext
					.getResources().getString(R.string.db_AdType);

			String query = "SELECT * FROM "
							+ adsTypeTable
							+ " WHERE type_status=1"
							+ " " 
							+ "ORDER BY adtypeorder";

			cur = db.rawQuery(query, null);

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		return cur;

	}
	
	
	/**
	 * Sets show_on_map for the ad type with this category_id, with show written as a bare number.
	 * The table name comes from myContext.
	 */
	public void updateAdTypeShowOnMap(Context mContext, int id, int show) {
			
			String tablename1 = myContext
					.getResources().getString(R.string.db_AdType);
			
			String query = "UPDATE " + tablename1 + " SET show_on_map = " + show
					+" where category_id = " + id;
			try {

				openDataBase();
				db.execSQL(query);

				System.out.println("update...." + query);

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	/**
	 * Chooses the query by matching type, ignoring case, against the billboard and flash resource
	 * strings. In layer mode, billboards return only rows with isCurrent 'Y' and ignore
	 * searchString. Billboards outside layer mode and flash rows apply the search, and any other
	 * type gets a query with no WHERE clause. queryArgs stays null unless the chosen text holds
	 * the two placeholders, so arguments and placeholders always match.
	 */
	public Cursor getBillboardListing(Context mContext, boolean isLayer, String type, int sortBy, boolean isDsc, String searchString) {
		Cursor cur = null;
		try {
			openDataBase();

			String billboardsTable = mContext
					.getResources().getString(R.string.db_BillBoards);

			String typeTable = mContext.getResources().getString(R.string.db_Type);
			String photosTable = mContext.getResources().getString(R.string.db_Photos);

			String type_billboards = mContext.getResources().getString(R.string.db_type_billboard);
			String type_flash = mContext.getResources().getString(R.string.db_type_flash);
			
			String searchQuery = "";
			String[] searchArgs = null;
			if (searchString != null && searchString.length() > 0) {
				searchQuery = "and (b.ads_title like ? or b.ads_details like ?)";
				searchArgs = new String[] { "%" + searchString + "%", "%" + searchString + "%" };
			}

			String query;
			String[] queryArgs = null;
				if (type.equalsIgnoreCase(type_billboards)) {
					if (isLayer) {
						query = "SELECT * FROM "
								+ billboardsTable
								+ " b "
								+ "INNER JOIN "
								+ typeTable
								+ " t "
								+ "ON b.category_id = t.category_id "
								+ "LEFT JOIN "
								+ photosTable
								+ " p ON b.ads_id=p.ads_id and p.is_default='Y' " 
								+ "where b.ads_type='0' and b.isCurrent='Y' and date(b.ads_expiry_date) >= date() "
								+ "GROUP BY b.ads_id ";
					}
					else{
						query = "SELECT * FROM "
								+ billboardsTable
								+ " b "
								+ "INNER JOIN "
								+ typeTable
								+ " t "
								+ "ON b.category_id = t.category_id "
								+ "LEFT JOIN "
								+ photosTable
								+ " p ON b.ads_id=p.ads_id and p.is_default='Y' " 
								+ "where b.ads_type='0' and date(b.ads_expiry_date) >= date() " 
								+ searchQuery + " "
								+ "GROUP BY b.ads_id ";
						queryArgs = searchArgs;
					}
				} else if (type.equalsIgnoreCase(type_flash)) {
					query = "SELECT * FROM " 
							+ billboardsTable
							+ " b "
							+ "INNER JOIN "
							+ typeTable
							+ " t "
							+ "ON b.category_id = t.category_id "
							+ "LEFT JOIN "
							+ photosTable
							+ " p ON b.ads_id=p.ads_id and p.is_default='Y' " 
							+ "where b.ads_type='1' and date(b.ads_expiry_date) >= date() " 
							+ searchQuery + " "
							+ "GROUP BY b.ads_id ";
					queryArgs = searchArgs;
				}
				else {

					query = "SELECT * FROM "
							+ billboardsTable
							+ " b "
							+ "INNER JOIN "
							+ typeTable
							+ " t "
							+ "ON b.category_id = t.category_id ";
					query += "LEFT JOIN "
							+ photosTable
							+ " p ON b.ads_id=p.ads_id and p.is_default='Y' "
							+ "and date(b.ads_expiry_date) >= date() "
							+ "GROUP BY b.ads_id ";
				}
				
				switch (sortBy) {
				case 1:
					query += "ORDER BY ads_title ";
					break;
				case 2:
					query += "ORDER BY ads_insert_date";
					break;
				case 3:
					query += "ORDER BY ads_expiry_date";
					break;
				case 4:
					query += "ORDER BY t.type_name COLLATE NOCASE";
					break;
				}
				
				if (isDsc && sortBy != -1)
					query += " DESC";
				
				cur = db.rawQuery(query, queryArgs);
				Log.d("JoinQuery", "Query..Join: " + query);

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		return cur;

	}
	
	
	/**
	 * Get Coupons For Listing Client
	 */
	public Cursor getCouponsListing(Context mContext, int sortBy, String searchString, String userid) {

		// Returns one user's coupons with rowid as the first column; the search covers title and
		// company_description. sortBy 1 sorts by title and 2 by coupon_insert_date, both
		// ascending, and other values add no ORDER BY.
		Cursor cur = null;
		try {
			openDataBase();

			String couponsTable = mContext
					.getResources().getString(R.string.db_coupon);

			String searchQuery = "";
			String[] searchArgs = null;
			if (searchString != null && searchString.length() > 0) {
				searchQuery = " and (title like ? or company_description like ?) ";
				searchArgs = new String[] { "%" + searchString + "%", "%" + searchString + "%" };
			}

			String query;

			query = "SELECT rowid, * FROM " + couponsTable 
					+ " where loggedin_user = " + userid + searchQuery;
			
			switch (sortBy) {
			case 1:
				query += " ORDER BY title";
				break;
			case 2:
				query += " ORDER BY coupon_insert_date";
				break;
			}

			cur = db.rawQuery(query, searchArgs);

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		return cur;

	}
	
	/**
	 * Returns the advertiser_logo_image blob of the first row with this ads_id. It returns null
	 * when no row matches or the query fails, because getBlob on an empty cursor throws and the
	 * catch leaves mBitmap null.
	 */
	public byte[] getAdertiserLogoFromAdsId(String adsId)
	{
		byte[] mBitmap = null;
		try{
			openDataBase();
			
			String query = "Select advertiser_logo_image From Billboards where ads_id="+adsId;
			
			Cursor mCursor = db.rawQuery(query, null);
			mCursor.moveToFirst();
			mBitmap = mCursor.getBlob(0);
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return mBitmap;
	}
	
/**
 * Lists a user's inquiries joined to the billboard each one concerns; GROUP BY i.rowid keeps one
 * row per inquiry even when several billboard rows share the ads_id. sortBy 1 orders by title and
 * 2 by inquiry_date. The query text is built before the database is opened, and only the open and
 * the query run inside the try.
 */
public Cursor getSentInquiry(int sortBy, boolean isDsc, String searchString, String user_id) {

		
		Cursor mCursor = null;
		
		String searchQuery = "";
		String[] searchArgs = null;
		if (searchString != null && searchString.length() > 0) {
			searchQuery = "and (b.ads_title like ? or i.inquiry_details like ?)";
			searchArgs = new String[] { "%" + searchString + "%", "%" + searchString + "%" };
		}
		
		String query = "SELECT i.rowid, * FROM Inquiry i " +
						"INNER JOIN  Billboards b ON i.ads_id = b.ads_id "+
						"where i.user_id ="+user_id + " "+ searchQuery +" GROUP BY i.rowid ";
		
		switch (sortBy) {
		case 1:
			query += "ORDER BY ads_title ";
			break;
		case 2:
			query += "ORDER BY inquiry_date";
			break;			
		}
		
		if (isDsc && sortBy != -1)
			query += " DESC";
		Log.d("JoinQuery Inquiry", "Query..Join: " + query);
		
		try{
			openDataBase();
			mCursor = db.rawQuery(query, searchArgs);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return mCursor;
	}

	/**
	 * 
	 * @param keyword
	 * @param column_name
	 * @return
	 */
	public Cursor searchAds(Context mContext, String keyword,String column_name) {
		// A null keyword returns every ad joined with its type. Otherwise the keyword is bound as
		// %keyword%, and column_name picks the alias. When it equals the type-name resource
		// string, the match runs on the type table (t); any other value matches on the billboards
		// table (b).
		Cursor cur = null;
		try {
			openDataBase();
			String tablename1 = mContext.getResources().getString(R.string.db_BillBoards);
			String tablename2 = mContext.getResources().getString(R.string.db_Type);
			String query;
			String[] queryArgs = null;
			if (keyword == null) {
				query = "SELECT * FROM "
						+ tablename1
						+ " b "
						+ "INNER JOIN "
						+ tablename2
						+ " t "
						+ "ON b.category_id = t.category_id "
						+ "GROUP BY b.ads_id";
			}
			else {
				queryArgs = new String[] { "%" + keyword + "%" };
				if (column_name
						.equalsIgnoreCase(mContext.getResources().getString(R.string.db_type_name))) {
					query = "SELECT * FROM "
							+ tablename1
							+ " b "
							+ "INNER JOIN "
							+ tablename2
							+ " t "
							+ "ON b.category_id = t.category_id "
							+ "where t." + column_name + " like ? "
							+ "GROUP BY b.ads_id";
				} else {
					query = "SELECT * FROM "
							+ tablename1
							+ " b "
							+ "INNER JOIN "
							+ tablename2
							+ " t "
							+ "ON b.category_id = t.category_id "
							+ "where b." + column_name + " like ? "
							+ "GROUP BY b.ads_id";
				}
			}
			cur = db.rawQuery(query, queryArgs);
		} catch (Exception e) {
			Log.e("Error", "Query couldnt complete " + e);
		}
		return cur;
	}

	/**
	 * Sets every billboard flagged isCurrent 'Y' to 'N'; updateAdsStatus runs the same statement
	 * with the table name from myContext.
	 */
	public void updateBillboardsStatus(Context mContext) {
		String tablename1 = mContext.getResources().getString(R.string.db_BillBoards);

		String query = "update " + tablename1 + " SET isCurrent = 'N' where " +
		"isCurrent = 'Y'";
		try {
			openDataBase();
			db.execSQL(query);

			System.out.println("update...." + query);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}
	
	/**
	 * Only message_reply is bound as a parameter. sharelocation_id and inbound are written into
	 * the text, and the update hits rows with that share id and that inbound value.
	 */
	public void updateUserLocationMessageReply(Context mContext, String sharelocation_id, String message_reply, int inbound) {
		

		String tablename1 = mContext.getResources().getString(R.string.db_usershareloc);

		String query = "update " + tablename1 + " SET message_reply = ? where " +
		"location_share_id = " + sharelocation_id +
			" and inbound = " + inbound;
		try {
			openDataBase();
			db.execSQL(query, new Object[] { message_reply });

			System.out.println("update...." + query);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}
	
	// Update the photo into local database too
	public void updatePhoto(Context mContext, byte[] data, String ads_id, String url, String img_name) {

		// Column and table names come from string resources. The old row for the same ad id and
		// URL is deleted first, so the insert does not leave two copies. The new row is stored
		// with is_default 'N', and because it goes through onInsertProject into the photos table,
		// it notifies the billboards listener.
		String table_photos = mContext.getResources().getString(
				R.string.db_Photos);
		String column_photo = mContext.getResources().getString(
				R.string.db_photos_image);
		String column_id = mContext.getResources().getString(
				R.string.db_billboards_id);
		String column_url = mContext.getResources().getString(
				R.string.db_photos_path);
		String column_name = mContext.getResources().getString(
				R.string.db_photos_name);
		String is_default = mContext.getResources().getString(
				R.string.db_photos_default);
		try {
			openDataBase();

			String query_delete = "DELETE FROM " + table_photos + " WHERE " + column_id +
					"='" + ads_id + "' and " + column_url + "='" + url + "'";
			Log.d("DeleteQ", "Query..Delete.." + query_delete);
			db.execSQL(query_delete);

			ContentValues mContentValuesPhotos = new ContentValues();
			mContentValuesPhotos.put(column_id, ads_id);
			mContentValuesPhotos.put(column_name, img_name);
			mContentValuesPhotos.put(column_url, url);
			mContentValuesPhotos.put(column_photo, data);
			mContentValuesPhotos.put(is_default, "N");
			onInsertProject(table_photos, mContentValuesPhotos);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts through insertOrThrow and returns the new row id, or -1 when the insert throws.
	 * After a successful insert into the billboards or photos table, the registered billboards
	 * listener is called; inserts into other tables notify no one.
	 */
	public long onInsertProject(String table, ContentValues Values) {

		long id = -1;
		try {
			openDataBase();
			id = db.insertOrThrow(table, null, Values);
			System.out.println("Record successfully...Inserted..###");
			if (table.equals(myContext
					.getString(R.string.db_BillBoards))) {
				if (mNewBillboardsListener != null)
					mNewBillboardsListener.billboardDataUpdated();
			} else if (table.equals(myContext.getString(R.string.db_Photos))) {
				if (mNewBillboardsListener != null) {
					mNewBillboardsListener.billboardDataUpdated();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Query couldnt complete...## " + e);
		}
		return id;
	}
	
	/**
	 * Upsert keyed on targetColumn: rows whose targetColumn equals the new value are deleted, then
	 * the values are inserted with CONFLICT_REPLACE, so any other unique clash also replaces
	 * instead of failing. The value must be a String; any other type makes the cast throw before
	 * the delete runs, and the method returns -1 with nothing changed.
	 */
	public long onInsertWithDeletion(String table, ContentValues mValues, String targetColumn) {
		
		long id = -1;
		try {
			openDataBase();
			// delete the same
			db.delete(table, targetColumn + "='" + (String)mValues.get(targetColumn) + "'", null);
			
			id = db.insertWithOnConflict(table, null, mValues, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}

		return id;
	}

	/*
	 * GET QUESTIONS FROM TABLE
	 */
	public Cursor getQuestion(String table) {
		// Returns all rows of the named table, or null if the query fails.
		Cursor cur = null;
		try {
			openDataBase();
			cur = db.rawQuery("select * from " + table, null);
		} catch (Exception e) {
			System.out.println("Raw Query couldnt complete " + e);
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}
		return cur;
	}

	/**
	 * Same statement as updateBillboardsStatus, with the table name taken from myContext so no
	 * Context argument is needed.
	 */
	public void updateAdsStatus() {
		String tablename1 = myContext.getResources().getString(R.string.db_BillBoards);

		String query = "UPDATE " + tablename1 + " SET isCurrent = 'N' where isCurrent = 'Y'";
		try {
			openDataBase();
			db.execSQL(query);

			System.out.println("update...." + query);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Records a click time on an ad and resets its reported flag, subject to the interval test
	 * below. Stored and new times are milliseconds as decimal text, and an empty or null stored
	 * value counts as 0. Example: stored 1,000,000 and new 1,100,000 differ by 100,000, so nothing
	 * is written; a new time of 1,130,000 differs by 130,000 and is stored with isReported
	 * 'false'. Non-numeric text throws NumberFormatException, which is logged.
	 */
	void onAdClick(int mAdvertiseId, String mClickedTime) {
		Log.d(TAG, "ONADCLICK(MADVERTISEID " + mAdvertiseId + ", MCLICKEDTIME " + mClickedTime + " )");
		String billBoardsTableString = myContext.getString(R.string.db_BillBoards);
		String clickTimeFieldString = myContext.getString(R.string.db_billboards_clicktime);
		String isReportedString = myContext.getString(R.string.db_billboards_isReported);
		String advertiseIdString = myContext.getString(R.string.db_billboards_id);
		try {
			openDataBase();
			Cursor mCursor = onQueryGetCursor(billBoardsTableString,
					new String[] { clickTimeFieldString },
					advertiseIdString + "=" + mAdvertiseId, null, null, null, null);
			// When no row has this id, nothing is updated.
			if (mCursor.moveToFirst()) {
				String oldTimeString = mCursor.getString(0);
				Log.d(TAG, "OLD : " + oldTimeString + " | NEW : " + mClickedTime);
				long mOldTime;
				if (oldTimeString != null && !oldTimeString.equals(""))
					mOldTime = Long.parseLong(oldTimeString);
				else
					mOldTime = 0;
				long mNewTime = Long.parseLong(mClickedTime);
				long mDifference = mNewTime - mOldTime;
				// store a new click only when more than two minutes have passed
				if (mDifference > 120000) {
					String query = "UPDATE " + billBoardsTableString + " SET "
							+ clickTimeFieldString + "=\"" + mClickedTime + "\","
							+ isReportedString + "='false' where "
							+ advertiseIdString + "=" + mAdvertiseId;
					Log.d(TAG, "THE UPDATE QUERY " + query);
					db.execSQL(query);
					System.out.println("Record...Updated...!!!!");
				}
			}
			mCursor.close();
		} catch (Exception e) {
			Log.e(TAG, "Update query couldnt complete " + e);
		}
	}

	/**
	 * Sets isReported 'true' on every billboard row at once. It is the counterpart of onAdClick,
	 * which sets the flag to 'false' when it stores a click.
	 */
	void updateAdClickReported() {
		Log.d(TAG, "UPDATEADCLICKREPORTED()");
		String billBoardsTableString = myContext.getString(R.string.db_BillBoards);
		String isReportedString = myContext.getString(R.string.db_billboards_isReported);
		try {
			openDataBase();
			String query = "UPDATE " + billBoardsTableString + " SET "
					+ isReportedString + "='true'";
			Log.d(TAG, "THE UPDATE QUERY " + query);
			db.execSQL(query);
			System.out.println("Record...Updated...!!!!");
		} catch (Exception e) {
			Log.e(TAG, "Update query couldnt complete " + e);
		}
	}

	/**
	 * Closes the static handle shared by all instances; the next helper call reopens it through
	 * openDataBase, because the handle then reports not open.
	 */
	public static void closeDB() {
		if (db != null)
			db.close();
	}

	/**
	 * Iterates over a copy of the list, so removing a detached listener, or a listener
	 * unregistering itself during its callback, does not disturb the loop.
	 */
	public void executeNotificationUpdatedListener() {
		// Every registered screen still attached is told; gone ones are dropped.
		for (NewNotificationListener l : new ArrayList<NewNotificationListener>(mNotificationListeners)) {
			if ((l instanceof Fragment && !((Fragment) l).isAdded()) || (l instanceof Activity && ((Activity) l).isDestroyed()))
				mNotificationListeners.remove(l);
			else
				l.NotificationUpdated();
		}
	}

	/**
	 * Registration is kept two ways. The static single-listener field always points at the latest
	 * registrant, while the list gains the listener only if it is not already present, so a screen
	 * that registers twice is told once.
	 */
	public void registerNewNotificationListener(
			NewNotificationListener mNewNotificationListener) {
		DatabaseConnectionAPI.mNewNotificationListener = mNewNotificationListener;
		if (!mNotificationListeners.contains(mNewNotificationListener))
			mNotificationListeners.add(mNewNotificationListener);
	}
	
	/**
	 * Removes the listener from the list, and clears the single-listener field only if it still
	 * refers to this same object.
	 */
	public void unregisterNewNotificationListener(
			NewNotificationListener mNewNotificationListener) {
		mNotificationListeners.remove(mNewNotificationListener);
		if (DatabaseConnectionAPI.mNewNotificationListener == mNewNotificationListener)
			DatabaseConnectionAPI.mNewNotificationListener = null;
	}

	/**
	 * Only one billboards listener is kept; each call replaces the previous one.
	 */
	public void registerNewBillboardsListener(
			NewBillboardsListener mNewBillboardsListener) {
		DatabaseConnectionAPI.mNewBillboardsListener = mNewBillboardsListener;
	}

	/**
	 * Matching ignores case. For example, a name equal to DISTRICT_STRINGS[2] gives id 3 and
	 * filters cities on the district id column, while an unmatched or null name leaves 0 and
	 * returns every city name.
	 */
	public Cursor getCitiesbyDistrict(Context mContext, String mDistrictString) {
		Log.i(TAG, "GETCITIESBYDISTRICT");
		// district ids start at 1, in the order of DISTRICT_STRINGS
		int mDistrict = 0;
		for (int i = 0; i < ResourceManager.DISTRICT_STRINGS.length; i++) {
			if (ResourceManager.DISTRICT_STRINGS[i].equalsIgnoreCase(mDistrictString)) {
				mDistrict = i + 1;
				Log.d(TAG, mDistrict + " | " + ResourceManager.DISTRICT_STRINGS[i] + " : " + mDistrictString);
				break;
			}
		}
		Cursor cursor;
		if (mDistrict == 0) {
			Log.d(TAG, "RETURNUNG ALL CITIES");
			cursor = onQueryGetCursor(mContext.getString(R.string.db_cities),
					new String[] { mContext.getString(R.string.db_city_name) },
					null, null, null, null, null);
		} else {
			Log.d(TAG, "RETURNUNG " + mDistrict + " " + mDistrictString + " CITIES");
			cursor = onQueryGetCursor(mContext.getString(R.string.db_cities),
					new String[] { mContext.getString(R.string.db_city_name) },
					mContext.getString(R.string.db_city_district_id) + "=" + mDistrict,
					null, null, null, null);
		}
		return cursor;
	}

	/**
	 * Clears the checked flag on all of the user's contact rows. zoomers_UpdateCheckedColumn then
	 * sets it on single rows, and zoomers_GetUncheckedZoomers returns the rows left at 0.
	 */
	public void zoomers_UpdateResetCheckedColumn(Context mContext, String user_pk) {
		String tablename1 = myContext.getResources().getString(R.string.db_zoomers);

		String query = "UPDATE " + tablename1 + " SET checked = 0 where user_pk = " + user_pk;
		try {
			openDataBase();
			db.execSQL(query);

			System.out.println("update...." + query);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Sets checked = 1 only on the row whose users_zoomers_id matches, for this owner.
	 */
	public void zoomers_UpdateCheckedColumn(Context mContext, String user_pk, String users_zoomers_id) {
		String tablename1 = myContext.getResources().getString(R.string.db_zoomers);

		String query = "UPDATE " + tablename1 + " SET checked = 1 where user_pk = " + user_pk
				+ " and users_zoomers_id = " + users_zoomers_id;
		try {
			openDataBase();
			db.execSQL(query);

			System.out.println("update...." + query);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * status is written bare as the new favorite value, so it must be numeric text; the row is
	 * picked by owner user_pk and contact user_ref.
	 */
	public void zoomers_AddRemoveToFavorites(Context mContext, String user_pk, String user_ref, String status) {
		String tablename1 = myContext.getResources().getString(R.string.db_zoomers);

		String query = "UPDATE " + tablename1 + " SET favorite = " + status + " where user_pk = " + user_pk
				+ " and user_ref = " + user_ref;
		try {
			openDataBase();
			db.execSQL(query);

			System.out.println("update...." + query);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Returns the owner's row for one contact user_ref.
	 */
	public Cursor zoomers_GetUserRef(Context mContext, String user_pk, String user_ref) {

		Cursor cursor = null;
		try {

			openDataBase();

			String tablename1 = mContext
					.getResources().getString(R.string.db_zoomers);

			String query = "SELECT * FROM " + tablename1
					+ " WHERE user_pk = " + user_pk + " and user_ref = " + user_ref;

			cursor = db.rawQuery(query, null);
		} catch (Exception e) {
			e.printStackTrace();

		}

		return cursor;
	}

	public Cursor zoomers_GetUserZoomerById(Context mContext, String user_pk, String users_zoomers_id) {

		Cursor cursor = null;
		try {

			openDataBase();

			String tablename1 = mContext
					.getResources().getString(R.string.db_zoomers);

			String query = "SELECT * FROM " + tablename1
					+ " WHERE user_pk = " + user_pk + " and users_zoomers_id = " + users_zoomers_id;

			cursor = db.rawQuery(query, null);
		} catch (Exception e) {
			e.printStackTrace();

		}

		return cursor;
	}

	public Cursor zoomers_GetUncheckedZoomers(Context mContext, String user_pk) {

		Cursor cursor = null;
		try {

			openDataBase();

			String tablename1 = mContext
					.getResources().getString(R.string.db_zoomers);

			String query = "SELECT * FROM " + tablename1
					+ " WHERE user_pk = " + user_pk + " and checked = 0";

			cursor = db.rawQuery(query, null);
		} catch (Exception e) {
			e.printStackTrace();

		}

		return cursor;
	}

	/**
	 * sortBy 1 puts rows with the highest favorite value first; any other value adds no ORDER BY.
	 */
	public Cursor zoomers_GetUserZoomersListing(Context mContext, int sortBy, String searchString, String userid) {

		Cursor cur = null;
		try {
			openDataBase();

			String table = mContext
					.getResources().getString(R.string.db_zoomers);

			String searchQuery = "";
			String[] searchArgs = null;
			if (searchString != null && searchString.length() > 0) {
				searchQuery = " and (title like ? or company_description like ?) ";
				searchArgs = new String[] { "%" + searchString + "%", "%" + searchString + "%" };
			}

			String query = "SELECT * FROM " + table
					+ " where user_pk = " + userid + searchQuery;

			switch (sortBy) {
			case 1:
				query += " ORDER BY favorite desc";
				break;
			}

			cur = db.rawQuery(query, searchArgs);

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		return cur;
	}

	/**
	 * Adds the (ads_id, user_id) pair to the favorites table unless it is already there; if it is,
	 * the cursor is closed and the method returns at once. Otherwise the row is inserted through
	 * onInsertProject and the shared handle is closed with closeDB; the next helper call reopens
	 * it.
	 */
	public void addAdAsFavorite(Context mContext, int ads_id, int user_id) {

		String table_adsfavorite = mContext.getResources().getString(R.string.db_adsfavorite);
		Cursor cursor = null;
		try {
			openDataBase();

			String query = "SELECT * FROM " + table_adsfavorite
					+ " WHERE ads_id = " + ads_id + " and userid = " + user_id;
			cursor = db.rawQuery(query, null);

			// already a favorite
			if (cursor.getCount() > 0) {
				cursor.close();
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		ContentValues mContentValuesPhotos = new ContentValues();
		mContentValuesPhotos.put(mContext.getResources().getString(R.string.db_ads_id), Integer.valueOf(ads_id));
		mContentValuesPhotos.put(mContext.getResources().getString(R.string.db_userid), Integer.valueOf(user_id));
		onInsertProject(table_adsfavorite, mContentValuesPhotos);

		closeDB();
		cursor.close();
	}

	/**
	 * Deletes the pair, then closes the shared handle; when the delete throws, the handle stays
	 * open.
	 */
	public void removeAdFromFavorite(Context mContext, int ads_id, int user_id) {

		String table_adsfavorite = mContext.getResources().getString(R.string.db_adsfavorite);
		try {
			openDataBase();

			String query = "DELETE FROM " + table_adsfavorite
					+ " WHERE ads_id = " + ads_id + " and userid = " + user_id;
			db.execSQL(query);

			closeDB();

		} catch (Exception e) {
			Log.e("Error", "Query couldnt complete " + e);
		}
	}

	/**
	 * Returns true when at least one favorites row holds this ads_id and user_id, and false
	 * otherwise or on failure.
	 */
	public boolean isAdInFavorite(Context mContext, int ads_id, int user_id) {

		boolean ret = false;
		String table_adsfavorite = mContext.getResources().getString(R.string.db_adsfavorite);
		try {
			openDataBase();

			String query = "SELECT * FROM " + table_adsfavorite
					+ " WHERE ads_id = " + ads_id + " and userid = " + user_id;

			Cursor cursor = db.rawQuery(query, null);
			if (cursor.getCount() > 0)
				ret = true;
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * auto_id is the INTEGER PRIMARY KEY of Notification, which SQLite makes an alias of rowid, so
	 * this method and updateNotificationSentConfirmAutoId reach the same row for the same number.
	 */
	public void updateNotificationSentConfirm(String rowid) {
		String tablename1 = myContext.getResources().getString(R.string.db_notification);

		String query = "UPDATE " + tablename1 + " SET sent_confirm = 1 where rowid = " + rowid;
		try {
			openDataBase();
			db.execSQL(query);

			System.out.println("update...." + query);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void updateNotificationSentConfirmAutoId(String autoid) {
		String tablename1 = myContext.getResources().getString(R.string.db_notification);

		String query = "UPDATE " + tablename1 + " SET sent_confirm = 1 where auto_id = " + autoid;
		try {
			openDataBase();
			db.execSQL(query);

			System.out.println("update...." + query);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Dismissed rows drop out of getNumberOfNotificationsForUser and
	 * zoomers_GetUserNotificationsListing, which both require dismiss is null.
	 */
	public void updateNotificationDismiss(String auto_id) {
		String tablename1 = myContext.getResources().getString(R.string.db_notification);

		String query = "UPDATE " + tablename1 + " SET dismiss = 1 where auto_id = " + auto_id;
		try {
			openDataBase();
			db.execSQL(query);

			System.out.println("update...." + query);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Dismisses every notification of the user, whether or not sent is set.
	 */
	public void updateNotificationDismissAllByUser(String user_id) {
		String tablename1 = myContext.getResources().getString(R.string.db_notification);

		String query = "UPDATE " + tablename1 + " SET dismiss = 1 where userid = " + user_id;
		try {
			openDataBase();
			db.execSQL(query);

			System.out.println("update...." + query);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Setting seen removes the row from the unread counts, which require seen is null.
	 */
	public void updateNotificationSeenAutoId(String auto_id) {
		String tablename1 = myContext.getResources().getString(R.string.db_notification);

		String query = "UPDATE " + tablename1 + " SET seen = 1 where auto_id = " + auto_id;
		try {
			openDataBase();
			db.execSQL(query);

			System.out.println("update...." + query);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void updateNotificationSeenAllByUser(String user_id) {
		String tablename1 = myContext.getResources().getString(R.string.db_notification);

		String query = "UPDATE " + tablename1 + " SET seen = 1 where userid = " + user_id;
		try {
			openDataBase();
			db.execSQL(query);

			System.out.println("update...." + query);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void updateNotificationSeenRowId(String rowid) {
		String tablename1 = myContext.getResources().getString(R.string.db_notification);

		String query = "UPDATE " + tablename1 + " SET seen = 1 where rowid = " + rowid;
		try {
			openDataBase();
			db.execSQL(query);

			System.out.println("update...." + query);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Marks only rows with sent null, for one userid_ref; rows that have a sent value are left as
	 * they are.
	 */
	public void updateNotificationSeenByUser(String userid, String userid_ref) {
		String tablename1 = myContext.getResources().getString(R.string.db_notification);

		String query = "UPDATE " + tablename1 + " SET seen = 1 where sent is null and userid = " + userid
				+ " and userid_ref = " + userid_ref;
		try {
			openDataBase();
			db.execSQL(query);

			System.out.println("update...." + query);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Same as updateNotificationSeenByUser, but for the user's type 14 rows regardless of
	 * userid_ref.
	 */
	public void updateNotificationSeenByUser_emergency(String userid) {
		String tablename1 = myContext.getResources().getString(R.string.db_notification);

		String query = "UPDATE " + tablename1 + " SET seen = 1 where sent is null and userid = " + userid
				+ " and type = 14";
		try {
			openDataBase();
			db.execSQL(query);

			System.out.println("update...." + query);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Stores val in the title column. zoomers_GetNotificationUserLocations lists type 2, subtype 1
	 * rows whose title is '1', so a val of '1' includes the row there and any other value drops
	 * it.
	 */
	public void updateNotificationUserLocationKeepOnMap(String userid, String autoid, String val) {
		String tablename1 = myContext.getResources().getString(R.string.db_notification);

		String query = "UPDATE " + tablename1 + " SET title = '" + val + "' where auto_id = " + autoid;
		try {
			openDataBase();
			db.execSQL(query);

			System.out.println("update...." + query);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Sets ref_read = 1 on the notification with this auto_id.
	 */
	public void updateNotificationRefReadByAutoId(String userid, String autoid) {
		String tablename1 = myContext.getResources().getString(R.string.db_notification);

		String query = "UPDATE " + tablename1 + " SET ref_read = 1 where auto_id = " + autoid;
		try {
			openDataBase();
			db.execSQL(query);

			System.out.println("update...." + query);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Counts the user's unread notifications, meaning rows where sent, seen and dismiss are all
	 * null; any failure returns 0.
	 */
	public int getNumberOfNotificationsForUser(Context mContext, String user_id) {

		String table_notifications = mContext.getResources().getString(R.string.db_notification);
		int count;
		try {
			openDataBase();

			String query = "SELECT rowid FROM " + table_notifications
					+ " WHERE sent is null and seen is null and dismiss is null and userid = " + user_id;
			Cursor cur = db.rawQuery(query, null);
			count = cur.getCount();
			cur.close();

		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}
		return count;
	}

	/**
	 * The same count, limited to notifications with one userid_ref.
	 */
	public int getNumberOfNotificationsForUserByUserRef(Context mContext, String user_id, String userid_ref) {

		String table_notifications = mContext.getResources().getString(R.string.db_notification);
		int count;
		try {
			openDataBase();

			String query = "SELECT rowid FROM " + table_notifications
					+ " WHERE sent is null and seen is null and dismiss is null and userid = " + user_id
					+ " and userid_ref = " + userid_ref;
			Cursor cur = db.rawQuery(query, null);
			count = cur.getCount();
			cur.close();

		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}
		return count;
	}

	/**
	 * Returns the rows that updateNotificationUserLocationKeepOnMap has flagged with title '1'.
	 */
	public Cursor zoomers_GetNotificationUserLocations(Context mContext, String userid) {

		Cursor cur = null;
		try {
			openDataBase();

			String table = mContext.getResources().getString(R.string.db_notification);

			String query = "SELECT * FROM " + table
					+ " WHERE type = 2 and subtype = 1 and title = '1' and userid = " + userid;

			cur = db.rawQuery(query, null);

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		return cur;
	}

	public Cursor zoomers_GetNotificationByAutoId(Context mContext, String userid, String auto_id) {

		Cursor cur = null;
		try {
			openDataBase();

			String table = mContext.getResources().getString(R.string.db_notification);

			String query = "SELECT * FROM " + table
					+ " WHERE auto_id = " + auto_id + " and userid = " + userid;

			cur = db.rawQuery(query, null);

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		return cur;
	}

	public Cursor zoomers_GetNotificationByRowId(Context mContext, String userid, String row_id) {

		Cursor cur = null;
		try {
			openDataBase();

			String table = mContext.getResources().getString(R.string.db_notification);

			String query = "SELECT * FROM " + table
					+ " WHERE rowid = " + row_id + " and userid = " + userid;

			cur = db.rawQuery(query, null);

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		return cur;
	}

	/**
	 * Returns at most one row: the user's newest type 3, subtype 1 notification, ordered by
	 * datetime(notification_date) so the text dates sort as times.
	 */
	public Cursor zoomers_GetLastNotificationForAppUpdate(Context mContext, String userid) {

		Cursor cur = null;
		try {
			openDataBase();

			String table = mContext.getResources().getString(R.string.db_notification);

			String query = "SELECT * FROM " + table
					+ " WHERE type = 3 and subtype = 1 and userid = " + userid
					+ " order by datetime(notification_date) desc limit 1";

			cur = db.rawQuery(query, null);

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		return cur;
	}

	/**
	 * Deletes all of the user's type 3, subtype 2 notifications.
	 */
	public void zoomers_DeleteAllNotificationsForFileUpdates(Context mContext, String userid) {
		try {
			openDataBase();

			String table = mContext.getResources().getString(R.string.db_notification);

			String query = "DELETE FROM " + table
					+ " WHERE type = 3 and subtype = 2 and userid = " + userid;
			Log.d("DeleteQ", "Query..Delete.." + query);
			db.execSQL(query);

		} catch (Exception e) {

			Log.e("Error", "Query couldnt complete " + e);

		}
	}

	public void zoomers_DeleteNotificationByAutoId(Context mContext, String userid, String autoid) {
		try {
			openDataBase();

			String table = mContext.getResources().getString(R.string.db_notification);

			String query = "DELETE FROM " + table
					+ " WHERE userid = " + userid + " and auto_id = " + autoid;
			Log.d("DeleteQ", "Query..Delete.." + query);
			db.execSQL(query);

		} catch (Exception e) {

			Log.e("Error", "Query couldnt complete " + e);

		}
	}

	public void zoomers_DeleteAllNotificationsFromUser(Context mContext, String userid, String userid_ref) {
		try {
			openDataBase();

			String table = mContext.getResources().getString(R.string.db_notification);

			String query = "DELETE FROM " + table
					+ " WHERE userid = " + userid + " and userid_ref = " + userid_ref;
			Log.d("DeleteQ", "Query..Delete.." + query);
			db.execSQL(query);

		} catch (Exception e) {

			Log.e("Error", "Query couldnt complete " + e);

		}
	}

	/**
	 * Lists the user's notifications where sent and dismiss are both null, in one cursor; sortBy 1
	 * puts the highest auto_id first.
	 */
	public Cursor zoomers_GetUserNotificationsListing(Context mContext, int sortBy, String userid, int pagenumber) {

		Cursor cur = null;
		try {
			openDataBase();

			String table = mContext.getResources().getString(R.string.db_notification);

			String query = "SELECT * FROM " + table
					+ " WHERE sent is null and dismiss is null and userid = " + userid;

			switch (sortBy) {
			case 1:
				query += " ORDER BY auto_id desc";
				break;
			}

			cur = db.rawQuery(query, null);

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		return cur;
	}

	/**
	 * Builds one row per conversation partner for the user. Rows are grouped by userid_ref, max()
	 * picks one partner name and the latest notification_date as not_date, and the left join adds
	 * the user's Zoomers row for that partner when one exists. Rows where userid_ref equals the
	 * user and type 14 rows are left out.
	 */
	public Cursor communication_GetThreads(Context mContext, String userid) {

		Cursor cur = null;
		try {
			openDataBase();

			// one row per conversation partner, newest first
			String query = "select Notification.userid_ref, max(Notification.userid_ref_name) ,max(Notification.notification_date) not_date, Zoomers.* from Notification "
					+ "left join Zoomers on (Zoomers.user_ref = Notification.userid_ref and Zoomers.user_pk = Notification.userid) "
					+ "where userid = " + userid + " and userid_ref != " + userid
					+ " and type not in (14) group by userid_ref order by Notification.notification_date desc";

			cur = db.rawQuery(query, null);

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		return cur;
	}

	/**
	 * Pages one conversation newest first. currentPage is zero-based, so page 1 with 20 per page
	 * gives LIMIT 20,20, which is rows 21 to 40.
	 */
	public Cursor communication_GetUserComms(Context mContext, String userid, String userid_ref, int currentPage, int items_per_page) {

		Cursor cur = null;
		int startitem = currentPage * items_per_page;
		try {
			openDataBase();

			String query = "select * from Notification where userid = " + userid
					+ " and userid_ref = " + userid_ref
					+ " order by datetime(notification_date) desc";

			query = query + " limit " + startitem + "," + items_per_page;

			cur = db.rawQuery(query, null);

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		return cur;
	}

	/**
	 * Returns the user's emergency subscriptions of one company_type.
	 */
	public Cursor zoomers_GetEmergencyServiceListing(Context mContext, int sortBy, String searchString, String userid, int company_type) {

		Cursor cur = null;
		try {
			openDataBase();

			String table = mContext.getResources().getString(R.string.db_emergencysubscription);

			String query = "SELECT * FROM " + table
					+ " where company_type = " + company_type + " and user_pk = " + userid;

			cur = db.rawQuery(query, null);

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		return cur;
	}

	/**
	 * subscription_form_id is compared as quoted text, across all users.
	 */
	public Cursor emergency_getEmergencySubscriptionBySubscriptionFormId(Context mContext, int sortBy, String subscription_form_id) {

		Cursor cur = null;
		try {
			openDataBase();

			String table = mContext.getResources().getString(R.string.db_emergencysubscription);

			String query = "SELECT * FROM " + table
					+ " where subscription_form_id = '" + subscription_form_id + "'";

			cur = db.rawQuery(query, null);

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		return cur;
	}

	/**
	 * The text fields and the form id are bound as parameters in placeholder order. company_type,
	 * status and user_pk are written into the text, so company_type and user_pk must be numeric
	 * text.
	 */
	public void zoomers_UpdateEmergencySubscriptionBySubscriptionFormId(Context mContext, String user_pk,
			String edit_subscription_form_id, String display_text, String company_type, String company_name,
			String sub_company_name, String company_tel, String emergency_controls, int status) {

		String tablename1 = myContext.getResources().getString(R.string.db_emergencysubscription);

		String query = "UPDATE " + tablename1 + " SET display_text = ?, company_type = " + company_type
				+ ", company_name = ?, sub_company_name = ?, company_tel = ?, emergency_controls = ?, status = "
				+ String.valueOf(status) + "  WHERE user_pk = " + user_pk
				+ " and subscription_form_id = ?";
		try {
			openDataBase();
			db.execSQL(query, new Object[] { display_text, company_name, sub_company_name, company_tel,
					emergency_controls, edit_subscription_form_id });

			System.out.println("update...." + query);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Removes one of the user's subscriptions, chosen by its form id.
	 */
	public void zoomers_UnsubscribeEmergencyServiceBySubscriptionFormId(Context mContext, String user_pk, String subscription_form_id) {
		try {
			openDataBase();

			String table = mContext.getResources().getString(R.string.db_emergencysubscription);

			String query = "DELETE FROM " + table
					+ " WHERE user_pk = " + user_pk + " and subscription_form_id = '" + subscription_form_id + "'";
			Log.d("DeleteQ", "Query..Delete.." + query);
			db.execSQL(query);

		} catch (Exception e) {

			Log.e("Error", "Query couldnt complete " + e);

		}
	}

	/**
	 * Removes all of the user's emergency subscriptions.
	 */
	public void zoomers_deleteAllEmergencySubscriptions(Context mContext, String user_pk) {
		try {
			openDataBase();

			String table = mContext.getResources().getString(R.string.db_emergencysubscription);

			String query = "DELETE FROM " + table + " WHERE user_pk = " + user_pk;
			Log.d("DeleteQ", "Query..Delete.." + query);
			db.execSQL(query);

		} catch (Exception e) {

			Log.e("Error", "Query couldnt complete " + e);

		}
	}

	/**
	 * Returns the user's log for one service type, newest log_date first.
	 */
	public Cursor emergency_GetUserLog(Context mContext, String userid, String service_type) {

		Cursor cur = null;
		try {
			openDataBase();

			String query = "select * from EmergencyLog where userid = " + userid
					+ " and service_type = " + service_type
					+ " order by datetime(log_date) desc";

			cur = db.rawQuery(query, null);

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		return cur;
	}

	/**
	 * Like emergency_GetUserLog, but keeps only message_type 1 rows.
	 */
	public Cursor emergency_GetStatusUpdatesInitByUser(Context mContext, String userid, int service_type) {

		Cursor cur = null;
		try {
			openDataBase();

			String query = "select * from EmergencyLog where userid = " + userid
					+ " and message_type = 1 and service_type = " + service_type
					+ " order by datetime(log_date) desc";

			cur = db.rawQuery(query, null);

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		return cur;
	}

	/**
	 * Returns how many message_type 1 rows for this call have status -100. The result is 0 when
	 * there are none and a positive count when there are some. It is -1 when the query fails, so
	 * callers can tell a failure apart from none.
	 */
	public int emergency_GetIfCallIdIsClosed(Context mContext, String userid, String call_id) {

		int count;
		try {
			openDataBase();

			String query = "select * from EmergencyLog where userid = " + userid
					+ " and call_id=" + call_id
					+ " and message_type = 1 and status = -100 order by datetime(log_date) desc";

			Cursor cur = db.rawQuery(query, null);
			count = cur.getCount();
			cur.close();

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
			count = -1;
		}
		return count;
	}

	public void emergency_DeleteLogByAutoId(Context mContext, String userid, String autoid) {
		try {
			openDataBase();

			String table = mContext.getResources().getString(R.string.db_emergencylog);

			String query = "DELETE FROM " + table
					+ " WHERE userid = " + userid + " and auto_id = " + autoid;
			Log.d("DeleteQ", "Query..Delete.." + query);
			db.execSQL(query);

		} catch (Exception e) {

			Log.e("Error", "Query couldnt complete " + e);

		}
	}

	/**
	 * Same effect as emergency_DeleteLogByAutoId, since auto_id is the rowid alias in
	 * EmergencyLog.
	 */
	public void emergency_DeleteLogByRowId(Context mContext, String userid, String rowid) {
		try {
			openDataBase();

			String table = mContext.getResources().getString(R.string.db_emergencylog);

			String query = "DELETE FROM " + table
					+ " WHERE userid = " + userid + " and rowid = " + rowid;
			Log.d("DeleteQ", "Query..Delete.." + query);
			db.execSQL(query);

		} catch (Exception e) {

			Log.e("Error", "Query couldnt complete " + e);

		}
	}

	/**
	 * confirmval is written bare into the SET clause, so it must be numeric text.
	 */
	public void updateEmergencyLogMessageSentConfirm(String rowid, String confirmval) {
		String tablename1 = myContext.getResources().getString(R.string.db_emergencylog);

		String query = "UPDATE " + tablename1 + " SET sent_confirm = " + confirmval + " where rowid = " + rowid;
		try {
			openDataBase();
			db.execSQL(query);

			System.out.println("update...." + query);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void updateEmergencyLogMessageSentConfirmAutoid(String auto_id) {
		String tablename1 = myContext.getResources().getString(R.string.db_emergencylog);

		String query = "UPDATE " + tablename1 + " SET sent_confirm = 1 where auto_id = " + auto_id;
		try {
			openDataBase();
			db.execSQL(query);

			System.out.println("update...." + query);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Both values are bound as parameters. date must be in the YYYY-MM-DD form that SQLite DATE()
	 * produces, or no row matches. There is no try block, so failures reach the caller, and an
	 * empty result gives an empty list.
	 */
	public List<Pharmacy> getPharmacyShiftsByDistrict(String date, int district) {
		List<Pharmacy> pharmacies = new ArrayList<Pharmacy>();

		String query = "SELECT * FROM PharmacyShifts WHERE DATE(shift_date) = ? AND district = ?";
		openDataBase();
		Cursor cur = db.rawQuery(query, new String[] { date, String.valueOf(district) });

		cur.moveToFirst();

		while (cur.isAfterLast() == false) {
			// Columns are read by position in PharmacyShifts order: shift_date, am as text,
			// pharmacy_name, address, location_comments, district as an int, telephones, then
			// longitude and latitude as floats.
			Pharmacy pharmacy = new Pharmacy(cur.getString(0), cur.getString(1), cur.getString(2),
					cur.getString(3), cur.getString(4), cur.getInt(5), cur.getString(6),
					cur.getFloat(7), cur.getFloat(8));
			pharmacies.add(pharmacy);
			cur.moveToNext();
		}

		cur.close();

		return pharmacies;
	}

	/**
	 * Returns the user's oldest location samples in auto_id order, up to limit rows; a limit of 50
	 * gives at most 50.
	 */
	public Cursor GetUserLocations(Context mContext, int limit, String userid) {

		Cursor cur = null;
		try {
			openDataBase();

			String table = mContext.getResources().getString(R.string.db_userlocations);

			String query = "SELECT * FROM " + table
					+ " where user_id = " + userid + " order by auto_id limit " + limit;

			cur = db.rawQuery(query, null);

		} catch (Exception e) {
			Log.e(TAG, "QUERY COULDNT COMPLETE " + e);
			e.printStackTrace();
		}
		return cur;
	}

	/**
	 * Deletes the user's samples with auto_id up to and including max_auto_id. Passing the largest
	 * auto_id from a GetUserLocations batch removes that batch and anything older.
	 */
	public void deleteUserLocations(Context mContext, int max_auto_id, String userid) {

		String table_db = mContext.getResources().getString(R.string.db_userlocations);
		try {
			openDataBase();

			String query = "DELETE FROM " + table_db
					+ " WHERE auto_id <= " + max_auto_id + " and user_id = " + userid;
			db.execSQL(query);

		} catch (Exception e) {
			Log.e("Error", "Query couldnt complete " + e);
		}
	}
	
	/**
	 * executeNotificationUpdatedListener calls NotificationUpdated on each registered listener
	 * whose Fragment is still added or whose Activity is not destroyed.
	 */
	public interface NewNotificationListener {
		
		public abstract void NotificationUpdated();
		
	}
	
	/**
	 * onInsertProject calls billboardDataUpdated on the one registered listener after inserts into
	 * the billboards or photos table.
	 */
	public interface NewBillboardsListener{
		
		public abstract void billboardDataUpdated();
	}

}
