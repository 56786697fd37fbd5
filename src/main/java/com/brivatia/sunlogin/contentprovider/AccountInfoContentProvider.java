package com.brivatia.sunlogin.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.brivatia.sunlogin.constants.Constant;
import com.brivatia.sunlogin.databasehelper.ClientAccountManager;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.SPUtils;

/**
 * 账号对外 提供数据
 */
public class AccountInfoContentProvider extends ContentProvider{

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int MATCH_CODE = 100;
    /**
     * Uses the same path as the registered match, so observers of the query URI receive any change
     * sent through notifyChange.
     */
    private static final Uri NOTIFY_URI = Uri.parse("content://" + Constant.AUTHORITY + "/accountinfo");

    static {
        uriMatcher.addURI(Constant.AUTHORITY,"accountinfo",MATCH_CODE);
    }
    private ClientAccountManager accountManager ;
    @Override
    public boolean onCreate() {
        accountManager = new ClientAccountManager(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        LogUtil.i("SunloginClient","query>>>>" + uri);
        Cursor cursor = null ;
        // Any URI other than .../accountinfo falls to default and yields a null cursor.
        switch (uriMatcher.match(uri)){
            case MATCH_CODE:
                if(getContext() != null){
                    // An empty default means no code has been saved. queryAccountInfo then returns
                    // null without touching the database, so the caller gets a null cursor rather
                    // than an empty one.
                    String sunLoginCode = SPUtils.getString("SUNLOGIN_CODE", "", getContext());
                    cursor = accountManager.queryAccountInfo(sunLoginCode);
                }
                break ;
            default:
                break;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    private void notifyChange(){
        if(getContext() != null && getContext().getContentResolver() != null){
            getContext().getContentResolver().notifyChange(NOTIFY_URI,null);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
