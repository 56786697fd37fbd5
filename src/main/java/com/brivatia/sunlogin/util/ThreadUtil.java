/*
 * A sleep helper that turns an interrupt into a restored flag instead of a checked exception.
 */
package com.brivatia.sunlogin.util;

public class ThreadUtil {

    /**
     * Sleeps the current thread; an interrupt ends the sleep early and keeps the interrupt flag.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restoring the flag lets a calling loop see the interrupt and stop.
            Thread.currentThread().interrupt();
        }
    }
}
