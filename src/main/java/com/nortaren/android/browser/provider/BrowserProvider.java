/*
 * Content provider over one SQLite database holding a bookmarks and a history table with the same
 * columns. Each call maps the uri's first path segment to a table, narrows the selection to one
 * _id when a second segment is present, and notifies observers of the uri after writes. openFile
 * serves files from the cache folder read only.
 */
package com.nortaren.android.browser.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Keeps the bookmarks and the history in SQLite; the table is the uri's
 * first path segment.
 */
public class BrowserProvider extends ContentProvider {
	private static final String[] TABLES = { "bookmarks", "history" };
	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// Version 1 with an empty onUpgrade, so the schema comes only from onCreate on a new
		// database.
		mOpenHelper = new SQLiteOpenHelper(getContext(), "browser.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String table : TABLES) {
					db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY,"
							+ " title TEXT, url TEXT, touch_icon BLOB, date INTEGER)");
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(Uri uri) {
		String table = uri.getPathSegments().get(0);
		for (String t : TABLES) {
			if (t.equals(table)) {
				return t;
			}
		}
		// Only names listed in TABLES reach the SQL; any other first segment is refused with this
		// exception.
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	/** The selection, kept to the row when the uri names one. */
	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		// E.g. .../bookmarks/7 with selection "url = ?" becomes "_id = 7 AND (url = ?)"; parseId
		// reads the last segment as a number.
		String row = "_id = " + ContentUris.parseId(uri);
		return selection == null ? row : row + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = mOpenHelper.getReadableDatabase().query(table(uri), projection,
				where(uri, selection), selectionArgs, null, null, sortOrder);
		// Ties the cursor to the uri, so a later notifyChange on it lets the cursor's users
		// reload.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mOpenHelper.getWritableDatabase().insert(table(uri), null, values);
		// SQLite insert returns -1 on failure; then null is returned and no one is notified.
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(table(uri), values, where(uri, selection),
				selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// only the name is taken, so the file stays inside the cache folder
		File file = new File(getContext().getCacheDir(), new File(uri.getLastPathSegment()).getName());
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Every uri reports a directory type, even one naming a single row.
		return "vnd.android.cursor.dir/" + table(uri);
	}
}
