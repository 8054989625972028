// Stand-in for the device's contacts provider (android.provider.ContactsContract, authority
// com.android.contacts), which Robolectric does not have. It serves only the e-mail rows of
// data/emails (CommonDataKinds.Email.CONTENT_URI: _id, display_name, data1) from an in-memory SQLite
// table; insert adds one. It is registered with
// Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY).
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider
{
	public static final String AUTHORITY = ContactsContract.AUTHORITY;

	private SQLiteDatabase db;

	public ContactsProvider()
	{
	}

	@Override
	public boolean onCreate()
	{
		// The in-memory database loses its rows with the provider instance, while the device
		// provider keeps them on disk.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE emails (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, data1 TEXT)");
		return true;
	}

	@Override
	public String getType(Uri uri)
	{
		// Gives null for every URI, where the device provider answers a MIME type.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		check(uri);
		return db.query("emails", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		check(uri);
		long id = db.insertOrThrow("emails", null, values);
		return ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Email.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		check(uri);
		return db.update("emails", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		check(uri);
		return db.delete("emails", selection, selectionArgs);
	}

	private static void check(Uri uri)
	{
		if (!uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI))
			throw new IllegalArgumentException("Unknown URI " + uri);
	}
}
