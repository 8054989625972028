// Stand-in for the device's media provider (android.provider.MediaStore, authority media), which
// Robolectric does not have. It serves external/images/media: insert records an image's file path
// (_data) and returns external/images/media/<id>, and a query of that URI answers the _data column.
// It is registered with Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY).
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaProvider extends ContentProvider
{
	public static final String AUTHORITY = MediaStore.AUTHORITY;

	private SQLiteDatabase db;

	public MediaProvider()
	{
	}

	@Override
	public boolean onCreate()
	{
		// The in-memory database loses its rows with the provider instance, while the device
		// provider keeps them on disk.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT)");
		return true;
	}

	@Override
	public String getType(Uri uri)
	{
		// Null for every URI, where the device provider answers a MIME type.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		if (isItem(uri))
			return db.query("images", projection, "_id=?", new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
		check(uri);
		return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		check(uri);
		long id = db.insertOrThrow("images", null, values);
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		// Always throws, where the device provider updates image rows.
		throw new UnsupportedOperationException("update " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		if (isItem(uri))
			return db.delete("images", "_id=?", new String[] { uri.getLastPathSegment() });
		check(uri);
		return db.delete("images", selection, selectionArgs);
	}

	private static boolean isItem(Uri uri)
	{
		try
		{
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(uri)).equals(uri);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private static void check(Uri uri)
	{
		if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
			throw new IllegalArgumentException("Unknown URI " + uri);
	}
}
