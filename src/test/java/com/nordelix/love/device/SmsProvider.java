package com.nordelix.love.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The device's SMS provider (authority sms), which Robolectric lacks: messages in an in-memory
 * database; content://sms holds them all, content://sms/inbox type 1, content://sms/outbox type 4.
 */
public class SmsProvider extends ContentProvider {
	private SQLiteDatabase db;

	public static SmsProvider install() {
		return Robolectric.setupContentProvider(SmsProvider.class, "sms");
	}

	/** A message as the device stores it; the provider tells its observers. */
	public long add(int thread, String address, String body, long date, int type, int read) {
		ContentValues values = new ContentValues();
		values.put("thread_id", thread);
		values.put("address", address);
		values.put("body", body);
		values.put("date", date);
		values.put("type", type);
		values.put("read", read);
		// The row's id is read back off the URI that insert returns.
		return ContentUris.parseId(insert(Uri.parse("content://sms"), values));
	}

	/** The device has sent an outbox message: it moves to sent (type 2). */
	public void sent(long id) {
		ContentValues values = new ContentValues();
		values.put("type", 2);
		update(Uri.parse("content://sms"), values, "_id = ?", new String[] { String.valueOf(id) });
	}

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
						+ " address TEXT, person TEXT, body TEXT, date INTEGER, type INTEGER, read INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// A path of inbox gives type = 1 and outbox gives type = 4; any other path, or none, gives
		// all messages. The caller's selection and arguments are dropped.
		String box = uri.getPath() == null ? "" : uri.getPath().replace("/", "");
		String where = box.equals("outbox") ? "type = 4" : box.equals("inbox") ? "type = 1" : null;
		return db.query("sms", projection, where, null, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("sms", null, values);
		Uri row = ContentUris.withAppendedId(Uri.parse("content://sms"), id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int n = db.update("sms", values, selection, args);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
