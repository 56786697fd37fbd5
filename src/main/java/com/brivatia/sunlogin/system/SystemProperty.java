/*
 * Holds in-memory flags for upgrade pop-ups and first login, both starting true and never
 * persisted, and checks the platform API level.
 */
package com.brivatia.sunlogin.system;

import android.content.Context;
import android.os.Build;

public class SystemProperty {
	static final int MIN_SOUND_CHAT_VERSION_CODE = 9;
	private boolean mIsPopUpgrade = true;
	private boolean mFirstLogin = true;
	private Context mContext;
	public SystemProperty(Context context) {
		mContext = context;
		
	}
	
	/**
	 * Reads the running device's SDK_INT, so the result is fixed for the life of the process.
	 */
	public boolean IsSoundChatSupported(){
		return Build.VERSION.SDK_INT >= MIN_SOUND_CHAT_VERSION_CODE;
	}
	
	protected Context getContext(){
		return mContext;
	}

	public boolean isPopUpgrade() {
		return mIsPopUpgrade;
	}

	public void setPopUpgrade(boolean isPopUpgrade) {
		mIsPopUpgrade = isPopUpgrade;
	}

	public void setFirstLogin(boolean firstLogin) {
		mFirstLogin = firstLogin;
	}

	public boolean isFirstLogin() {
		return mFirstLogin;
	}


}
