/*
 * Defines the schema of the local SQLite database, which holds two tables: account (encoded
 * username, autologin flag, timestamp) and accountinfo (keycode mapped to fastcode). onCreate
 * builds both tables on a fresh install at version 2. onUpgrade adds accountinfo when the stored
 * database is at version 1.
 */
package com.brivatia.sunlogin.databasehelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AccountHistoryDBhelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "com_brivatia_sunlogin_client.db";
	private static final int DB_ACCOUNT_VERSION = 1;
	/**
	 * Appended to a column name to form a single-parameter selection such as "keycode=?".
	 */
	public static final String SELECTION_LINK = "=?";
	public static final String DB_TABLE_ACCOUNT = "account";
	public static final String TABLE_USERNAME = "name";
	public static final String TABLE_ID= "id";
	public static final String TABLE_PASSWORD = "password";
	public static final String TABLE_AUTO_LOGIN = "autologin";
	public static final String TABLE_SYS_TIME = "systime";

	public static final String DB_TABLE_ACCOUNT_INFO = "accountinfo";
	public static final String TABLE_KEYCODE = "keycode";
	public static final String TABLE_FASTCODE = "fastcode";

	/**
	 * name is the primary key, so there is one row per stored username. IF NOT EXISTS lets the
	 * statement run again without error.
	 */
	private static final String SQL_ACCOUNT = "CREATE TABLE IF NOT EXISTS  account(id int identity(1,1),name varchar(40) primary key,password varchar(40),autologin int,systime integer)";
	private static final String SQL_ACCOUNT_INFO = "CREATE TABLE IF NOT EXISTS accountinfo(id int identity(1,1),keycode varchar(100) primary key,fastcode varchar(40))";

	private static final int DB_VERSION = 2;

	public AccountHistoryDBhelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_ACCOUNT);
		db.execSQL(SQL_ACCOUNT_INFO);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an old version of 1 creates the new table; any other old version leaves the schema
		// unchanged.
		if(oldVersion == DB_ACCOUNT_VERSION){
			db.execSQL(SQL_ACCOUNT_INFO);
		}
	}
}
