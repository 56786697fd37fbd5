/*
 * RxJava error consumer that only logs the throwable at info level, so errors routed here are
 * never rethrown.
 */
package com.brivatia.sunlogin.nohttp;

import com.brivatia.sunlogin.util.LogUtil;

import io.reactivex.functions.Consumer;

public class DefaultErrorConsumer implements Consumer<Throwable> {
    private static String TAG = DefaultErrorConsumer.class.getSimpleName();

    @Override
    public void accept(Throwable throwable) throws Exception {
        LogUtil.i(TAG, "accept " + throwable);
    }
}
