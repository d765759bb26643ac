/*
 * Stand-in for the phone system's telephony carriers provider (content://telephony/carriers),
 * which belongs to the host and which Robolectric lacks: the carriers table (one row an APN) in
 * an in-memory database, with the calls that the app and its tests make. The tests and the start
 * register it under the authority "telephony", as the host has it.
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CarriersProvider extends ContentProvider
{
	private static final String TABLE = "carriers";
	private SQLiteDatabase db;

	@Override
	public boolean onCreate()
	{
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, apn TEXT, type TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return ContentUris.withAppendedId(uri, db.insert(TABLE, null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return db.update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return db.delete(TABLE, selection, selectionArgs);
	}

	@Override
	public void shutdown()
	{
		db.close();
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}
}
