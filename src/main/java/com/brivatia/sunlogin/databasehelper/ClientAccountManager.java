/*
 * Wraps the account and accountinfo tables with insert-or-update, lookup and delete helpers.
 * Writes go through one writable handle opened in the constructor, while reads ask the helper for
 * a readable handle each time. Usernames in account go through des.getEncString before they are
 * stored or matched, and through getDecString when read back, so every selection on name must use
 * the same transform. The accountinfo keycode is stored and matched as given, and its cursor form
 * feeds the content provider.
 */
package com.brivatia.sunlogin.databasehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brivatia.sunlogin.bean.AccountInfo;
import com.brivatia.sunlogin.entity.AccountEntity;
import com.brivatia.sunlogin.util.DES;

import java.util.ArrayList;

public class ClientAccountManager {

	private AccountHistoryDBhelper dbHelper;
	private SQLiteDatabase dbw;
	private DES des;
	private String keyCodeSelection;

	public ClientAccountManager(Context context) {
		// Built once as "keycode=?" and reused by every accountinfo selection.
		this.keyCodeSelection = AccountHistoryDBhelper.TABLE_KEYCODE + AccountHistoryDBhelper.SELECTION_LINK;
		if (dbHelper == null) {
			dbHelper = new AccountHistoryDBhelper(context);
			// The first open of the writable database runs onCreate or onUpgrade, on the thread
			// that constructs the manager.
			dbw = dbHelper.getWritableDatabase();
		}
		if (des == null) {
			des = new DES(context);
		}
	}
	/**
	 * 插入用户
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * 
	 */
	public void addAccount(String username, String password, boolean autoLogin, long systime) {
		ContentValues values = new ContentValues();
		values.put(AccountHistoryDBhelper.TABLE_USERNAME, des.getEncString(username));
		values.put(AccountHistoryDBhelper.TABLE_AUTO_LOGIN, autoLogin?1:0);
		values.put(AccountHistoryDBhelper.TABLE_SYS_TIME, systime);

		// Looks up the plain username; getAccountEntity applies the same encoding, so the
		// existence check and the update selection hit the same row. For example, adding "bob"
		// twice inserts once, then updates autologin and systime on that same row.
		AccountEntity accountEntity = getAccountEntity(username);
		if (accountEntity == null) {// 数据库中不存在该用户才添加
			dbw.insert(AccountHistoryDBhelper.DB_TABLE_ACCOUNT, null, values);
		} else {
			dbw.update(AccountHistoryDBhelper.DB_TABLE_ACCOUNT, values,
					AccountHistoryDBhelper.TABLE_USERNAME + AccountHistoryDBhelper.SELECTION_LINK,
					new String[] { des.getEncString(username) });
		}
	}

	public void addAccountInfo(String keyCode, String fastCode) {
		ContentValues values = new ContentValues();
		values.put(AccountHistoryDBhelper.TABLE_KEYCODE, keyCode);
		values.put(AccountHistoryDBhelper.TABLE_FASTCODE, fastCode);
		// The existence check chooses insert or update. keycode is the primary key, so a plain
		// insert of a stored code would be rejected; the update path replaces fastcode instead.
		if (getAccountInfo(keyCode) == null) {
			dbw.insert(AccountHistoryDBhelper.DB_TABLE_ACCOUNT_INFO, null, values);
		} else {
			dbw.update(AccountHistoryDBhelper.DB_TABLE_ACCOUNT_INFO, values, keyCodeSelection, new String[] { keyCode });
		}
	}

	public int deleteAccountInfo(String keyCode) {
		// A null or empty keyCode deletes nothing and returns 0. Otherwise the result is the
		// number of rows removed.
		if (!TextUtils.isEmpty(keyCode)) {
			return dbw.delete(AccountHistoryDBhelper.DB_TABLE_ACCOUNT_INFO ,
					keyCodeSelection, new String[] { keyCode });
		}
		return 0;
	}

	public void updateAccountInfo(String keyCode, String fastCode) {
		ContentValues values = new ContentValues();
		values.put(AccountHistoryDBhelper.TABLE_KEYCODE, keyCode);
		values.put(AccountHistoryDBhelper.TABLE_FASTCODE, fastCode);
		// Unlike addAccountInfo, a keycode that is not stored is never inserted, so the call does
		// nothing in that case.
		if (getAccountInfo(keyCode) != null) {// 数据库中存在该记录才更新
			dbw.update(AccountHistoryDBhelper.DB_TABLE_ACCOUNT_INFO, values, keyCodeSelection, new String[] { keyCode });
		}
	}

	public ArrayList<String> getAllKeyCode() {
		ArrayList<String> keyCodes = new ArrayList<>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(AccountHistoryDBhelper.DB_TABLE_ACCOUNT_INFO, new String[] { AccountHistoryDBhelper.TABLE_KEYCODE },
				null, null, null, null, null, null);
		while (c.moveToNext()) {
			String keyCode = c.getString(c.getColumnIndex(AccountHistoryDBhelper.TABLE_KEYCODE));
			keyCodes.add(keyCode);
		}
		c.close();
		return keyCodes;
	}

	public AccountInfo getAccountInfo(String keyCode) {
		AccountInfo accountInfo = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(AccountHistoryDBhelper.DB_TABLE_ACCOUNT_INFO, new String[] { AccountHistoryDBhelper.TABLE_ID,
				AccountHistoryDBhelper.TABLE_KEYCODE, AccountHistoryDBhelper.TABLE_FASTCODE }, keyCodeSelection, new String[] { keyCode },
				null, null, null, null);
		// keycode is unique, so at most one row matches. With no match the method returns null,
		// which addAccountInfo and updateAccountInfo treat as "not stored".
		while (c.moveToNext()) {
			accountInfo = new AccountInfo();
			String code = c.getString(c.getColumnIndex(AccountHistoryDBhelper.TABLE_KEYCODE));
			String fastCode = c.getString(c.getColumnIndex(AccountHistoryDBhelper.TABLE_FASTCODE));
			accountInfo.setFastCode(fastCode);
			accountInfo.setKeyCode(code);
		}
		c.close();
		return accountInfo;
	}

	public Cursor queryAccountInfo(String keyCode){
		// Returns null for an empty code. The returned cursor is left open for the caller to
		// close.
		if(TextUtils.isEmpty(keyCode)) return null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return db.query(AccountHistoryDBhelper.DB_TABLE_ACCOUNT_INFO, new String[] { AccountHistoryDBhelper.TABLE_ID,
						AccountHistoryDBhelper.TABLE_KEYCODE, AccountHistoryDBhelper.TABLE_FASTCODE }, keyCodeSelection, new String[] { keyCode },
				null, null, null, null);
	}

	/**
	 * 获取对应用户所有信息
	 * 
	 * @param username
	 *            用户名
	 * @return 用户存在返回用户对象，否则返回null
	 */
	public AccountEntity getAccountEntity(String username) {
		AccountEntity accountEntity = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selection = AccountHistoryDBhelper.TABLE_USERNAME + AccountHistoryDBhelper.SELECTION_LINK;
		Cursor c = db.query(AccountHistoryDBhelper.DB_TABLE_ACCOUNT,
				new String[] { AccountHistoryDBhelper.TABLE_ID, AccountHistoryDBhelper.TABLE_USERNAME, AccountHistoryDBhelper.TABLE_PASSWORD,
						AccountHistoryDBhelper.TABLE_AUTO_LOGIN, AccountHistoryDBhelper.TABLE_SYS_TIME }, selection,
				new String[] { des.getEncString(username) }, null, null, null, null);
		while (c.moveToNext()) {
			accountEntity = new AccountEntity();
			String name = des.getDecString(c.getString(c
					.getColumnIndex(AccountHistoryDBhelper.TABLE_USERNAME)));
			int autoLogin = c.getInt(c.getColumnIndex(AccountHistoryDBhelper.TABLE_AUTO_LOGIN));
			long sysTime = c.getLong(c.getColumnIndex(AccountHistoryDBhelper.TABLE_SYS_TIME));
			accountEntity.setUsername(name);
			// A stored value other than 0 or 1 leaves autologin at the entity's default.
			if (autoLogin == 0) {
				accountEntity.setAutologin(false);
			}else if(autoLogin == 1) {
				accountEntity.setAutologin(true);
			}
			accountEntity.setSystime(sysTime);
		}
		c.close();
		return accountEntity;
	}

	/**
	 * 删除用户
	 * 
	 * @param username
	 *            用户名
	 * 
	 */
	public int deleteAccount(String username) {
		return dbw.delete(AccountHistoryDBhelper.DB_TABLE_ACCOUNT,
				AccountHistoryDBhelper.TABLE_USERNAME + AccountHistoryDBhelper.SELECTION_LINK,
				new String[] { des.getEncString(username) });
	}

	/**
	 * 获取上次登录账号
	 */
	public String getRecentLoginAccount() {
		String username = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(AccountHistoryDBhelper.DB_TABLE_ACCOUNT,
				new String[] { AccountHistoryDBhelper.TABLE_USERNAME }, null,
				null, null, null, AccountHistoryDBhelper.TABLE_SYS_TIME + " DESC", "1");
		while (c.moveToNext()) {
			username = des.getDecString(c.getString(c
					.getColumnIndex(AccountHistoryDBhelper.TABLE_USERNAME)));
		}
		c.close();
		return username;
	}

	/**
	 * 获取所有账户
	 */
	public ArrayList<String> getAccounts() {
		ArrayList<String> users = new ArrayList<>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(AccountHistoryDBhelper.DB_TABLE_ACCOUNT,
				new String[] { AccountHistoryDBhelper.TABLE_USERNAME }, null,
				null, null, null, AccountHistoryDBhelper.TABLE_SYS_TIME + " DESC", null);
		while (c.moveToNext()) {
			String name = des.getDecString(c.getString(c
					.getColumnIndex(AccountHistoryDBhelper.TABLE_USERNAME)));
			users.add(name);
		}
		c.close();
		return users;
	}
}
