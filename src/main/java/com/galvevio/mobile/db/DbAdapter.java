/*
 * Wraps one SQLite database that holds three tables: saved login accounts, response bodies cached
 * by URL, and a per-account auto-upload setting. open() must be called before any other method,
 * because every query goes through the connection it stores, and close() ends that connection. The
 * cache methods pair a lookup with an insert or an update so each URL keeps one row, and they
 * stamp that row with the local time as text. Every cache and setting method catches its
 * exceptions and logs them; it then returns a default such as false, null or -1, or returns
 * nothing.
 */
package com.galvevio.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galvevio.mobile.bean.Accounts;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DbAdapter
{
	private final static String TAG = "AnyCheckMobile";

	private final static String DATABASE_NAME = "anycheck.db";
	private static final String TABLE_NAME = "account";
	/**
	 * Raising this number makes onUpgrade run on the next open, which drops all three tables, so
	 * saved accounts, cached bodies and settings are lost.
	 */
	private final static int DATABASE_VERSION = 2;

	/**
	 * time is stored as an integer, and fetchAllAccounts sorts on it in descending order.
	 */
	private final static String CREATE_TABLE_SQL = "create table "
			+ TABLE_NAME
			+ "(id integer primary key autoincrement, name text, password text, remenber text, time integer);";

	public final static String ID = "id";
	public final static String NAME = "name";
	public final static String PASSWORD = "password";
	public final static String TIME = "time";
	public final static String REMENBER_PASS = "remenber";

	/**
	 * url is the primary key, so a second plain insert of the same url fails; addOrUpdateURLData
	 * checks for the row first to avoid that.
	 */
	private final static String CREATE_TABLE_URL = "CREATE TABLE IF NOT EXISTS cacheUrlData( url TEXT PRIMARY KEY, cacheData TEXT, createTime TEXT);";
	private static final String TABLE_NAME_URL = "cacheUrlData";
	/**
	 * account carries no unique constraint, and querySettingData reads the value of whichever
	 * matching row comes first.
	 */
	private final static String CREATE_USERSETTING_URL = "CREATE TABLE IF NOT EXISTS setting ( ID integer primary key autoincrement, account varchar(20),autoUpload varchar(2));";
	private static final String TABLE_SETTING_URL = "setting";

	private Context mContext;
	private DatabaseHelper mHelper;
	private SQLiteDatabase mSqLiteDatabase;

	private static class DatabaseHelper extends SQLiteOpenHelper
	{

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}

		public DatabaseHelper(Context context)
		{
			this(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file does not exist yet, and creates all three tables in one
		 * pass.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			Log.d(TAG, "onCreate");
			db.execSQL(CREATE_TABLE_SQL);
			db.execSQL(CREATE_TABLE_URL);
			db.execSQL(CREATE_USERSETTING_URL);
		}

		/**
		 * The old and new version numbers are ignored; every upgrade rebuilds all tables empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			db.execSQL("DROP TABLE IF EXISTS account");
			db.execSQL("DROP TABLE IF EXISTS cacheUrlData");
			db.execSQL("DROP TABLE IF EXISTS setting");

			onCreate(db);
		}

	}

	public DbAdapter(Context ctx)
	{
		mContext = ctx;
	}

	/**
	 * getWritableDatabase creates or upgrades the file as needed. Returning this lets DbHelper
	 * assign the opened adapter in one statement.
	 */
	public DbAdapter open()
	{
		mHelper = new DatabaseHelper(mContext);
		mSqLiteDatabase = mHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Only the database is closed; any later query fails until open() is called again.
	 */
	public void close()
	{
		mSqLiteDatabase.close();
	}

	// 添加账号
	public long addAccount(Accounts entry)
	{
		// The id column is filled by autoincrement; insert returns the new row id, or -1 when the
		// insert fails.
		ContentValues initialValues = new ContentValues();
		initialValues.put(NAME, entry.getName());
		initialValues.put(PASSWORD, entry.getPassword());
		initialValues.put(TIME, entry.getTime());
		initialValues.put(REMENBER_PASS, entry.getRemenber());
		initialValues.put(REMENBER_PASS, entry.getRemenber());
		return mSqLiteDatabase.insert(TABLE_NAME, null, initialValues);
	}

	// 查询所有账号
	public Cursor fetchAllAccounts()
	{
		// Passing null columns returns every column, with the newest time first; the caller owns
		// the returned cursor and has to close it.
		return mSqLiteDatabase.query(TABLE_NAME,
				null, null, null, null, null, TIME + " desc");
	}

	// 根据name查询是否有账号记录
	public boolean queryAccountsForName(String name)
	{
		// moveToFirst is true when at least one row has this name, so duplicate names also give
		// true.
		boolean nameIsExists = false;
		String sql = "select * from " + TABLE_NAME + " where name = ?";
		Cursor c = mSqLiteDatabase.rawQuery(sql, new String[] { name });
		if (c != null)
		{
			nameIsExists = c.moveToFirst();
			System.out.println("nameIsExists: " + nameIsExists);
		}
		c.close();

		return nameIsExists;
	}

	// 根据name删除记录
	public void deleteAccountsForName(String name)
	{
		String where = NAME + "=?";
		// Removes every row with this name, not just one.
		mSqLiteDatabase.execSQL("delete from " + TABLE_NAME + " where  " + where, new Object[] { name });
	}

	// 根据name清空账号密码
	public void updatePswbyAccounts(String acount)
	{
		// Sets the password to an empty string but keeps the row, so the account still appears in
		// fetchAllAccounts.
		mSqLiteDatabase.execSQL("update " + TABLE_NAME + " set " + PASSWORD
				+ "=''  where  " + NAME + "=?", new Object[] { acount });
	}

	// 根据用户名来更新其他用户信息
	public boolean updateAccountsInfo(Accounts entry)
	{
		// The name is used only as the key and is never changed; the result is true when at least
		// one row was updated, and false when no row has that name.
		ContentValues args = new ContentValues();
		args.put(PASSWORD, entry.getPassword());
		args.put(TIME, entry.getTime());
		args.put(REMENBER_PASS, entry.getRemenber());
		String where = (NAME + "=?");
		String[] whereValue =
		{ entry.getName() };
		return mSqLiteDatabase.update(TABLE_NAME, args, where, whereValue) > 0;

	}

	/************************** 缓存开始 **************************/
	// 向URL表加入数据
	public synchronized void addOrUpdateURLData(String url, String jsonData)
	{
		try
		{
			// 如果url存在，就更新之，不存在，就添加之
			boolean exists = checkURLData(url);
			// This 24-hour text form is what AnsynHttpRequest later passes to
			// TimeCompare.compareHourTime to decide whether the entry has expired.
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// Both methods are synchronized on this adapter, so the check and the write run under
			// one lock; the nested call works because Java locks are reentrant.
			if (exists)
			{

				mSqLiteDatabase
						.execSQL(
								"update cacheUrlData set cacheData =?, createTime = ? where url =? ",
								new String[]
								{ jsonData,
										sDateFormat.format(new Date()), url });
			}
			else
			{
				mSqLiteDatabase
						.execSQL(
								"insert into cacheUrlData (url, cacheData, createTime) values(?, ?, ?)",
								new String[]
								{ url, jsonData,
										sDateFormat.format(new Date()) });
			}
		}
		catch (Exception e)
		{
			// On failure the cache keeps its old row, or none, and the caller is not told.
			e.printStackTrace();
			Log.i("db", url);
		}
	}

	// 检查URL是否存在
	private synchronized boolean checkURLData(String url)
	{
		boolean result = false;
		try
		{
			Cursor cursor = mSqLiteDatabase
					.rawQuery(
							"select cacheData from cacheUrlData where url = ?",
							new String[]
							{ url });
			// The loop body runs at most once; finding any row is enough to set the result to
			// true.
			while (cursor.moveToNext())
			{
				result = true;

				cursor.close();
				break;
			}
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	// 从URL表中取出URL的内容
	public String[] queryURLData(String url)
	{
		// Returns {cacheData, createTime} from the first matching row, or null when no row matches
		// or the query fails.
		try
		{
			Cursor cursor = mSqLiteDatabase
					.rawQuery(
							"select cacheData,createTime from cacheUrlData where url = ?",
							new String[]
							{ url });
			while (cursor.moveToNext())
			{
				String cacheData = cursor.getString(0);
				String createTime = cursor.getString(1);
				cursor.close();

				return new String[]
				{ cacheData, createTime };
			}
			cursor.close();
		}
		catch (Exception e)
		{
			Log.e("mSqLiteDatabase", "mSqLiteDatabase", e);
			e.printStackTrace();
		}
		return null;
	}

	// 从URL表中删除URL
	public boolean deleteURLData(String url)
	{
		boolean result = false;
		try
		{
			if (mSqLiteDatabase.delete("cacheUrlData", "url like ?",
					new String[]
					{ "%" + url + "%" }) > 0)
				result = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	// 是否有自动上传记录
	public synchronized boolean checkSettingData(String account)
	{
		// Returns true as soon as one row exists for the account; the value read at the next step
		// is discarded.
		boolean exists = false;
		try
		{
			Cursor cursor = mSqLiteDatabase.rawQuery("select autoUpload from "
					+ TABLE_SETTING_URL + " where account = ? ", new String[]
					{ account });
			while (cursor.moveToNext())
			{
				exists = true;
				cursor.getString(0);
				cursor.close();
				break;
			}
			cursor.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("Exception", "Exception", e);
		}
		return exists;
	}

	// 增加自动上传记录
	public synchronized void addSettingData(String accont, String autoUpload)
	{
		try
		{
			// Adds a new row on every call, even if the account already has one.
			mSqLiteDatabase.execSQL("insert into setting ( account,autoUpload) values(?, ?)", new String[]
			{ accont, autoUpload });
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.i("db", autoUpload);
		}
	}

	// 更新自动上传记录
	public synchronized void updateSettingData(String accont, String autoUpload)
	{
		try
		{
			// Updates every row for the account, and changes nothing when there are none.
			mSqLiteDatabase.execSQL("update setting set autoUpload =?  where " +
					" account =? ",new String[]{autoUpload, accont});
					
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.i("db", autoUpload);
		}
	}

	// 查询上传记录
	public int querySettingData(String account)
	{
		// Parses the stored text as an int, so "1" gives 1. No row, a null value or non-numeric
		// text all end in -1, because the NumberFormatException is caught below.
		try
		{
			Cursor cursor = mSqLiteDatabase
					.rawQuery(
							"select  autoUpload from  setting where account = ?",
							new String[]
							{ account });
			while (cursor.moveToNext())
			{
				String autoUpload = cursor.getString(0);
				cursor.close();

				return Integer.parseInt(autoUpload);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			Log.e("mSqLiteDatabase", "mSqLiteDatabase", e);
			e.printStackTrace();
		}
		return -1;
	}

}
