/*
 * Supplies reusable scheduler transformers and subscribe shortcuts for Flowables. The subscribe
 * overloads always apply the io-to-main-thread transformer, so callbacks run on the main thread
 * and may touch views. The Disposable each returns can be passed to disposable, which cancels the
 * stream so callbacks stop arriving.
 */
package com.brivatia.sunlogin.util;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SubscribeUtils {
    private static final String TAG = "SubscribeUtils";

    /**
     * Work on the io scheduler, results on the main thread.
     */
    public static <T> FlowableTransformer<T, T> switchSchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Work and results both on the io scheduler.
     */
    public static <T> FlowableTransformer<T, T> switchIO() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
    }

    public static <T> Disposable subscribe(Flowable<T> flowable, Consumer<T> onNext) {
        // An error consumer is always supplied, so a failing stream is logged instead of reaching
        // RxJava's missing-error-handler path.
        return subscribe(flowable, onNext, throwable -> LogUtil.e(TAG, "subscribe error: " + throwable.getMessage()));
    }

    public static <T> Disposable subscribe(Flowable<T> flowable, Consumer<T> onNext, Consumer<Throwable> onError) {
        return flowable.compose(SubscribeUtils.<T>switchSchedulers()).subscribe(onNext, onError);
    }

    /**
     * Disposes each one that is set and still running; null entries are skipped.
     */
    public static void disposable(Disposable... disposables) {
        // Passing a null array ignores the call.
        if (disposables == null) {
            return;
        }
        for (Disposable d : disposables) {
            // Already-disposed entries are skipped, so calling this again, e.g. on a second
            // teardown, has no further effect.
            if (d != null && !d.isDisposed()) {
                d.dispose();
            }
        }
    }
}
