/*
 * Wraps Object.wait and notifyAll in the monitor of the given lock, which both calls need to avoid
 * IllegalMonitorStateException.
 */
package com.brivatia.sunlogin.util;

public class LockerUtils {

    public static void notifyAll(Object lock) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Waits until notifyAll(lock) or until timeoutMs have passed.
     */
    public static void waitFor(Object lock, long timeoutMs) {
        synchronized (lock) {
            try {
                // Returns on a notify, a spurious wakeup or the timeout; a notifyAll made before
                // this wait starts is not remembered, and a timeout of 0 waits without limit.
                lock.wait(timeoutMs);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interruption after
                // this early return.
                Thread.currentThread().interrupt();
            }
        }
    }
}
