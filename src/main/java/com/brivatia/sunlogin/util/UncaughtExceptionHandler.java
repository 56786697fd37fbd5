/*
 * Handles uncaught exceptions by turning the throwable and its cause chain into text and writing
 * it to the info log; the exception is not rethrown or passed to another handler.
 */
package com.brivatia.sunlogin.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "SunloginClient";
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String info = collectCrashInfo(throwable);
        LogUtil.i(TAG , "[samsung] runtime exception: " + throwable.getMessage());
        LogUtil.i(TAG ,"[samsung] StackTrace: " + info);
    }

    /**
     * Prints the throwable's trace, then each cause's trace in turn into one string; null gives an
     * empty string, and the text is logged here as well as by the caller.
     */
    private String collectCrashInfo(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);

        // 循环着把所有的异常信息写入writer中
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }

        String result = sw.toString();
        LogUtil.i(TAG , "crash info: " + result);
        pw.close();
        return result;
    }
}
