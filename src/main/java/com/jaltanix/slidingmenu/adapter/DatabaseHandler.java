/*
 * Keeps enrollment state in a local SQLite database of two tables: one holds the enrolled user's
 * name, qualification and location, and the other's rows only mark that "enroll later" was chosen.
 * Each method opens and closes its own database, so separate short-lived instances, as
 * MainActivity and UserFunctions create them, read the same data. MainActivity's launch check
 * reads both tables.
 */
package com.jaltanix.slidingmenu.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Keeps the enrolled user and the "update later" choice on the device.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * Raising this number makes onUpgrade drop both tables, losing the stored user and the "enroll
	 * later" choice.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "govtjobs";
	private static final String TABLE_USER = "user";
	private static final String TABLE_ENROLLATER = "enrollater";
	private static final String KEY_NAME = "name";
	private static final String KEY_QUALIFICATION = "qualification";
	private static final String KEY_LOCATION = "location";
	private static final String KEY_PRESSED = "pressed";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_USER + " (id INTEGER PRIMARY KEY, " + KEY_NAME + " TEXT, "
				+ KEY_QUALIFICATION + " TEXT, " + KEY_LOCATION + " TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_ENROLLATER + " (id INTEGER PRIMARY KEY, " + KEY_PRESSED + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ENROLLATER);
		onCreate(db);
	}

	/**
	 * Stores the enrolled user; an earlier enrollment is replaced.
	 */
	public void addUserdata(String name, String qualification, String location) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_QUALIFICATION, qualification);
		values.put(KEY_LOCATION, location);
		// Deleting every row before the insert keeps a single user, so the first row that
		// getUserdata reads is the latest enrollment.
		db.delete(TABLE_USER, null, null);
		db.insert(TABLE_USER, null, values);
		db.close();
	}

	/**
	 * Stores the user's choice to enroll later, which the next launch reads.
	 */
	public void enrollater(String pressed) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_PRESSED, pressed);
		// Each call adds a row; isEnrollater only counts rows, so the stored text and repeated
		// calls make no difference: calling enrollater("yes") twice still reads as true.
		db.insert(TABLE_ENROLLATER, null, values);
		db.close();
	}

	public boolean isEnrollater() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_ENROLLATER, null, null, null, null, null, null);
		// Any row at all means the choice was made; an empty table gives false.
		boolean pressed = cursor.getCount() > 0;
		cursor.close();
		db.close();
		return pressed;
	}

	/**
	 * Returns the enrolled user's name, qualification and location, or null when nobody enrolled.
	 */
	public HashMap<String, String> getUserdata() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_USER, null, null, null, null, null, null);
		HashMap<String, String> user = null;
		// An empty table leaves the map null, which MainActivity reads as nobody enrolled.
		if (cursor.moveToFirst()) {
			user = new HashMap<String, String>();
			for (String key : new String[] { KEY_NAME, KEY_QUALIFICATION, KEY_LOCATION }) {
				user.put(key, cursor.getString(cursor.getColumnIndex(key)));
			}
		}
		cursor.close();
		db.close();
		return user;
	}
}
