// Stand-in for Android's contacts provider (authority com.android.contacts, missing under
// Robolectric): raw_contacts and data in an in-memory SQLite database. Each raw contact is its own
// contact (contact_id = _id) and its display name is the data1 of its structured name row. Queries
// on data, data/phones, data/emails and data/postals see the data rows with contact_id and
// display_name; inserts go to raw_contacts and data.
package com.jallaren.antivirus.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

public class ContactsProvider extends ContentProvider {
	private static final int RAW_CONTACTS = 0;
	private static final int DATA = 1;
	/** The mimetypes of the data/phones, data/emails and data/postals matches 2 to 4. */
	private static final String[] KIND_TYPES = {null, null,
			CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE,
			CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", 2);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", 3);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/postals", 4);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " contact_id INTEGER, display_name TEXT, account_name TEXT, account_type TEXT)");
		StringBuilder columns = new StringBuilder();
		for (int i = 1; i <= 14; i++) {
			columns.append(", data").append(i).append(" TEXT");
		}
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
				+ " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0,"
				+ " data_version INTEGER DEFAULT 0" + columns + ", data15 BLOB)");
		db.execSQL("CREATE VIEW view_data AS SELECT data.*, contact_id, display_name"
				+ " FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int match = MATCHER.match(uri);
		if (match > DATA) {
			selection = (TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ") + "mimetype=?";
			String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			if (selectionArgs != null) {
				System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
			}
			args[args.length - 1] = KIND_TYPES[match];
			selectionArgs = args;
		}
		return match < 0 ? null : db.query(match == RAW_CONTACTS ? "raw_contacts" : "view_data",
				projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) == RAW_CONTACTS) {
			long id = db.insert("raw_contacts", "account_name", values);
			// Every raw contact becomes its own contact in this stub, unlike Android's provider,
			// which may join several raw contacts into one contact.
			db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] {id});
			return ContentUris.withAppendedId(uri, id);
		}
		long id = db.insert("data", null, values);
		if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
			db.execSQL("UPDATE raw_contacts SET display_name = ? WHERE _id = ?",
					new Object[] {values.getAsString("data1"), values.getAsLong("raw_contact_id")});
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Update and delete change nothing and return 0 in this stub, unlike Android's provider,
		// which changes the matching rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Every uri gives null in this stub, unlike Android's provider, which returns MIME types
		// for its contacts uris.
		return null;
	}

	@Override
	public void shutdown() {
		db.close();
	}
}
