/*
 * Stores scanned barcodes, each with three memos and an update time, as rows of one SQLite table,
 * and gives one method for each of read by barcode, insert or update by row, and delete by row.
 * Every method opens the database through the shared helper and closes the helper in its finally
 * block, so no open connection outlives a call. Exceptions are caught and logged under the tag
 * "ERROR", and the caller gets an empty record or false instead. Reads match on barcode_data but
 * writes and deletes match on _id, so a caller reads a record first to learn the id it passes
 * back.
 */
package com.welrorel.barcodedb;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {

	static final String DATABASE_NAME = "barcodedb.db";
	/**
	 * Version 1 with an empty onUpgrade: raising this number would call onUpgrade and leave the
	 * existing table and its rows as they are.
	 */
	static final int DATABASE_VERSION = 1;
	static final String TABLE_NAME = "barcode_db";

	/**
	 * One helper per adapter, reopened by each call and closed at its end.
	 */
	private final DatabaseHelper dbHelper;

	public DBAdapter(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Creates the table the first time the database file is opened; later opens find it already
	 * there.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// barcode_data has no UNIQUE constraint, so the same barcode can be inserted twice;
			// _id starts at 1, which leaves 0 free to mean "no row".
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " barcode_data TEXT, memo1 TEXT, memo2 TEXT, memo3 TEXT, update_date TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	// Returns the stored record of the barcode, or a record with nothing set (its barcode null)
	// when none is stored.
	public DBRecord selectBarcodeDbByBarcodeId(String barcode) {
		DBRecord record = new DBRecord();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// The barcode is bound as a ? argument, and rows come back in ascending _id order, so
			// when a barcode is stored twice, moveToFirst picks the oldest row.
			Cursor cursor = db.query(TABLE_NAME, null, "barcode_data = ?", new String[] { barcode },
					null, null, "_id");
			// With no matching row the record keeps its defaults: id 0 and every text field null.
			if (cursor.moveToFirst()) {
				record.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
				record.setBarcodeData(cursor.getString(cursor.getColumnIndexOrThrow("barcode_data")));
				record.setMemo1(cursor.getString(cursor.getColumnIndexOrThrow("memo1")));
				record.setMemo2(cursor.getString(cursor.getColumnIndexOrThrow("memo2")));
				record.setMemo3(cursor.getString(cursor.getColumnIndexOrThrow("memo3")));
				record.setUpdateDate(cursor.getString(cursor.getColumnIndexOrThrow("update_date")));
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("ERROR", "DBAdapter selectBarcodeDbByBarcodeId()" + e.toString());
		} finally {
			// Runs on success and on exception alike, closing the database opened above.
			dbHelper.close();
		}
		return record;
	}

	// newDataFlg 1 inserts a new row, 0 updates the row of the record's id. True when a row was
	// written.
	public boolean insertUpdateBarcodeDb(DBRecord record, int newDataFlg) {
		try {
			// Stamps the passed record before writing, with Locale.US so the digits stay ASCII
			// whatever the device locale; the caller's record holds the new time even if the write
			// then fails.
			record.setUpdateDate(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date()));
			ContentValues values = new ContentValues();
			values.put("barcode_data", record.getBarcodeData());
			values.put("memo1", record.getMemo1());
			values.put("memo2", record.getMemo2());
			values.put("memo3", record.getMemo3());
			values.put("update_date", record.getUpdateDate());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Only the value 1 inserts; any other flag takes the update path.
			if (newDataFlg == 1) {
				// insert returns the new row id or -1 on failure; the new id is not copied into
				// the record.
				return db.insert(TABLE_NAME, null, values) != -1;
			}
			// A record still at id 0 matches no row, so the update counts 0 rows and returns
			// false.
			return db.update(TABLE_NAME, values, "_id = ?", new String[] { String.valueOf(record.getId()) }) > 0;
		} catch (Exception e) {
			Log.e("ERROR", "DBAdapter insertUpdateBarcodeDb()" + e.toString());
		} finally {
			dbHelper.close();
		}
		// Reached only after an exception, since both write paths return directly.
		return false;
	}

	// Deletes the row of the record's id. True when a row was deleted.
	public boolean deleteBarcodeDbById(DBRecord record) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// delete returns the number of rows removed; 0 when the id was already gone.
			return db.delete(TABLE_NAME, "_id = ?", new String[] { String.valueOf(record.getId()) }) > 0;
		} catch (Exception e) {
			Log.e("ERROR", "DBAdapter deleteBarcodeDbById()" + e.toString());
		} finally {
			dbHelper.close();
		}
		return false;
	}
}
