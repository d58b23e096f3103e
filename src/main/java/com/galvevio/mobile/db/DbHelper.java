/*
 * Keeps one shared DbAdapter in a static field; initialize must run before getDb is used, and
 * terminate closes its database.
 */
package com.galvevio.mobile.db;

import android.content.Context;

public class DbHelper
{
	private static DbAdapter mDbAdapter;

	public static void initialize(Context ctx)
	{
		mDbAdapter = new DbAdapter(ctx);
		mDbAdapter = mDbAdapter.open();
	}

	public static void terminate()
	{
		mDbAdapter.close();
	}

	public static DbAdapter getDb()
	{
		return mDbAdapter;
	}

}
