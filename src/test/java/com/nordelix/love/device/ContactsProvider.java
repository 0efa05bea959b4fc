/*
 * Backs ContactsContract.AUTHORITY with an in-memory SQLite database holding two tables and two
 * views. raw_contacts holds only ids, and data holds name and phone rows keyed by contact_id. The
 * contacts view derives display_name and has_phone_number per raw contact, and the phones view
 * lists phone rows with the owner's name. The URI path picks the table or view, and every write
 * notifies observers of Contacts.CONTENT_URI. add() fills the database directly, while insert,
 * update and delete handle resolver calls.
 */
package com.nordelix.love.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The device's contacts provider (authority com.android.contacts), which Robolectric lacks: raw
 * contacts with name and phone data rows in an in-memory database, answering the URIs and columns
 * the app reads. Each raw contact is its own contact (contact_id = raw contact _id).
 */
public class ContactsProvider extends ContentProvider {
	/**
	 * ContactsContract's mimetypes for name and phone data rows, matched against data.mimetype.
	 */
	static final String NAME = "vnd.android.cursor.item/name";
	static final String PHONE = "vnd.android.cursor.item/phone_v2";
	private SQLiteDatabase db;

	public static ContactsProvider install() {
		return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/** A contact as the device holds it; returns its id. */
	public long add(String name, String number) {
		// raw_contacts has only the placeholder column x, so inserting empty values needs x as
		// SQLite's null-column hack.
		long id = db.insert("raw_contacts", "x", new ContentValues());
		row(id, NAME, name);
		// A null number leaves the contact without a phone row, so the contacts view reports
		// has_phone_number 0 for it.
		if (number != null) {
			row(id, PHONE, number);
		}
		changed();
		return id;
	}

	private void row(long id, String mimetype, String data1) {
		ContentValues values = new ContentValues();
		values.put("raw_contact_id", id);
		values.put("contact_id", id);
		values.put("mimetype", mimetype);
		values.put("data1", data1);
		db.insert("data", null, values);
	}

	@Override
	public boolean onCreate() {
		// A null database name makes the helper's database in-memory, so each installed provider
		// starts empty.
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, x TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
						+ " contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
				// A subquery template in which %s is the contact id column; it selects data1 of
				// that contact's name row.
				String name = "(SELECT n.data1 FROM data n WHERE n.contact_id = %s AND n.mimetype = '" + NAME + "')";
				db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, " + String.format(name, "r._id")
						+ " AS display_name, EXISTS (SELECT 1 FROM data p WHERE p.contact_id = r._id AND p.mimetype = '"
						+ PHONE + "') AS has_phone_number FROM raw_contacts r");
				db.execSQL("CREATE VIEW phones AS SELECT d._id AS _id, d.contact_id AS contact_id, d.data1 AS data1,"
						+ " d.data2 AS data2, " + String.format(name, "d.contact_id")
						+ " AS display_name FROM data d WHERE d.mimetype = '" + PHONE + "'");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	private static String table(Uri uri) {
		String path = uri.getPath();
		// Phone URIs under /data/phones map to the phones view. Any other path maps to its first
		// segment, so /raw_contacts/5 reads raw_contacts and /contacts reads the contacts view.
		if (path.startsWith("/data/phones")) {
			return "phones";
		}
		return path.substring(1).split("/")[0];
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// The caller's projection, selection, arguments and order go straight to SQLite, with no
		// grouping or having clause.
		return db.query(table(uri), projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		// contact_id on a data row is copied from raw_contact_id, keeping it equal to the raw
		// contact id. For other tables the caller's values are dropped and only a new id is made.
		if (table.equals("data")) {
			values.put("contact_id", values.getAsLong("raw_contact_id"));
		} else {
			values = new ContentValues();
		}
		long id = db.insert(table, "x", values);
		changed();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int n = db.update(table(uri), values, selection, args);
		changed();
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// The selection is written against data columns. It first removes the raw contacts that
		// the matching rows belong to, then the rows themselves; the count returned is of data
		// rows.
		String ids = "SELECT contact_id FROM data WHERE " + selection;
		db.delete("raw_contacts", "_id IN (" + ids + ")", args);
		int n = db.delete("data", selection, args);
		changed();
		return n;
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
