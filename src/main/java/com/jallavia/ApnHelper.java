/*
 * Switches mobile data off and on through the system's telephony carriers table. Off appends a
 * suffix to the apn and type of every row, so that no APN can be used to connect; on removes that
 * suffix again, which leaves each row exactly as it was. Rows already in the wanted state are left
 * alone, so either switch may be repeated.
 */
package com.jallavia;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class ApnHelper
{
	static final Uri CARRIERS = Uri.parse("content://telephony/carriers");
	static final String SUFFIX = "~nightoff";
	private static final String[] COLUMNS = {"apn", "type"};

	private final ContentResolver resolver;

	public ApnHelper(ContentResolver resolver)
	{
		this.resolver = resolver;
	}

	/**
	 * 0 makes every APN unusable, 1 makes them usable again.
	 */
	public void switchApnState(int state)
	{
		boolean enable = state == 1;
		Cursor cursor = resolver.query(CARRIERS, new String[] {"_id", COLUMNS[0], COLUMNS[1]}, null, null, null);
		if (cursor == null)
		{
			return;
		}
		try
		{
			while (cursor.moveToNext())
			{
				ContentValues values = new ContentValues();
				for (int i = 0; i < COLUMNS.length; i++)
				{
					String value = cursor.getString(i + 1);
					if (value == null)
					{
						continue;
					}
					if (enable && value.endsWith(SUFFIX))
					{
						values.put(COLUMNS[i], value.substring(0, value.length() - SUFFIX.length()));
					}
					else if (!enable && !value.endsWith(SUFFIX))
					{
						values.put(COLUMNS[i], value + SUFFIX);
					}
				}
				if (values.size() > 0)
				{
					resolver.update(CARRIERS, values, "_id=?", new String[] {cursor.getString(0)});
				}
			}
		}
		finally
		{
			cursor.close();
		}
	}
}
