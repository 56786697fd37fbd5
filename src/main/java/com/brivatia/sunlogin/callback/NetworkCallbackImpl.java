/*
 * Forwards ConnectivityManager network-available callbacks to a list of INetChanged listeners from
 * a lazily created singleton that uses double-checked locking on a volatile field. Each listener
 * is added at most once, and removeListener removes it by equals. Listeners are called in the
 * order they were added, and an exception from one is printed without stopping the rest.
 */
package com.brivatia.sunlogin.callback;

import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

import com.brivatia.sunlogin.interfaces.INetChanged;

import java.util.ArrayList;

public class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
    private static final String TAG = "SunloginClient";
    private volatile static NetworkCallbackImpl mInstance;
    /**
     * Static, so the list is shared by the whole process. The constructor creates it, and
     * addListener recreates it if it is null.
     */
    private static ArrayList<INetChanged> mListeners;

    public static NetworkCallbackImpl getInstance() {
        if (null == mInstance) {
            synchronized (NetworkCallbackImpl.class) {
                if (null == mInstance) {
                    mInstance = new NetworkCallbackImpl();
                }
            }
        }
        return mInstance;
    }

    private NetworkCallbackImpl() {
        mListeners = new ArrayList<>();
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        Log.i(TAG, "****** onAvailable ******");
        if (mListeners != null) {
            // An exception from one listener is printed, and the loop goes on to the next.
            for (INetChanged l : mListeners) {
                try {
                    l.onAvailable(network);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void addListener(INetChanged listener) {
        if (null == listener) return;
        if (null == mListeners) {
            mListeners = new ArrayList<>();
        }
        // contains uses equals, so adding an equal listener a second time does nothing.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(INetChanged listener) {
        if (null == listener) return;
        if (null != mListeners) {
            mListeners.remove(listener);
        }
    }
}
