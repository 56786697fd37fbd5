/*
 * Turns the stream of errors into a stream of delays for retryWhen: each timer tick makes the
 * source resubscribe, and a returned error ends the whole retry chain.
 */
package com.brivatia.sunlogin.util;

import org.reactivestreams.Publisher;

import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

/**
 * For retryWhen: resubscribes up to maxRetries times, waiting delayMs before each attempt, then
 * passes the last error on.
 */
public class RetryConnect implements Function<Flowable<Throwable>, Publisher<?>> {
    private final int maxRetries;
    private final long delayMs;

    public RetryConnect(int maxRetries, long delayMs) {
        this.maxRetries = maxRetries;
        this.delayMs = delayMs;
    }

    @Override
    public Publisher<?> apply(Flowable<Throwable> errors) {
        // apply runs once per subscription, so each subscription counts its own retries.
        int[] retryCount = {0};
        return errors.flatMap(throwable -> {
            // With maxRetries 3 and delayMs 1000, the first three errors each wait one second and
            // retry, and the fourth is passed on; maxRetries 0 passes the first error on at once.
            if (++retryCount[0] <= maxRetries) {
                LogUtil.i("SunloginClient", "retry " + retryCount[0] + "/" + maxRetries + " after " + delayMs + " ms: " + throwable.getMessage());
                return Flowable.timer(delayMs, TimeUnit.MILLISECONDS);
            }
            return Flowable.error(throwable);
        });
    }
}
