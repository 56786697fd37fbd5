/*
 * Captures logcat output in a background thread, keeping every line in memory and appending it to
 * a file chosen by the number from DateUtils.getWeek(). Tags from setTag narrow logcat to those
 * tags at info level and above; they must be set before startLogThread, since the command is built
 * when the thread runs. A file is wiped when its stored date differs from today, and the thread
 * switches files when the week number changes mid-run. stopLogThread ends the logcat process,
 * which ends the read loop.
 */
package com.brivatia.sunlogin.system;

import android.content.Context;
import android.util.Log;

import com.brivatia.sunlogin.constants.Constant;
import com.brivatia.sunlogin.util.CloseUtils;
import com.brivatia.sunlogin.util.DateUtils;
import com.brivatia.sunlogin.util.FileUtil;
import com.brivatia.sunlogin.util.SPUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LogManager {
    public static final String ClientName = "client";
    public static final String LocalSocketTag = "LocalSocketSunlogin";
    public static final String TAG = LogManager.class.getSimpleName();
    private boolean IS_LOGCAT = true;
    private LogThread mLogThread = null;
    /**
     * Tags accumulate across calls and duplicates are kept; each becomes one -s argument.
     */
    private ArrayList<String> mTagArray = new ArrayList<String>();
    // Appended by the log thread and read by getLogData on the UI thread.
    private List<String> mSunloginLog = Collections.synchronizedList(new ArrayList<String>());

    private Context mContext;
    private String mClientName;


    public LogManager(Context context, String clientName) {
        mContext = context;
        mClientName = clientName;
    }

    public void setTag(String... tags) {
        mTagArray.addAll(Arrays.asList(tags));
    }

    public void startLogThread() {
        if (IS_LOGCAT) {

            // A Java Thread can run only once, so a finished one must be replaced by a new
            // instance.
            if (mLogThread == null || Thread.State.TERMINATED.equals(mLogThread.getState())) {
                mLogThread = new LogThread();
            }

            // A thread that has ended is replaced above, and start() runs only on one not yet
            // started, so a running thread is kept.
            if (Thread.State.NEW.equals(mLogThread.getState())) {
                mLogThread.start();
            }
        }
    }

    public void stopLogThread() {
        if (IS_LOGCAT) {
            if (mLogThread != null)
                mLogThread.stopRun();
        }
    }


    public String getLogData() {

        // The size is taken once; the list is only appended to, so indexes below it stay valid
        // while the log thread keeps adding.
        int size = mSunloginLog != null ? mSunloginLog.size() : 0;

        StringBuilder stringBuilder = new StringBuilder(1000);
        for (int i = 0; i < size; i++) {
            stringBuilder.append(mSunloginLog.get(i)).append("\n");
        }
        return stringBuilder.toString();
    }


    /**
     * Gives the same path createLogFile uses for the current week number, but without deleting the
     * file or updating the stored dates.
     */
    public String getLogPath() {
        int dayOfWeek = DateUtils.getWeek();
        File file = new File(FileUtil.getFileDirPath() + Constant.mLogPath, mClientName + "_week" + dayOfWeek + ".log");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Keeps the existing file only when both stored keys exist and current_day equals today's
     * DateUtils.getDate(); e.g. restarting later the same day appends to client_week3.log, while
     * reaching week number 3 on a later date deletes it first. Both keys are then set to today.
     */
    private File createLogFile() {
        int dayOfWeek = DateUtils.getWeek();
        String oldDate = SPUtils.getString("weekday_" + dayOfWeek, null, mContext);
        String oldDay = SPUtils.getString("current_day", null, mContext);
        File file = new File(FileUtil.getFileDirPath() + Constant.mLogPath, mClientName + "_week" + dayOfWeek + ".log");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        if (null == oldDate || null == oldDay) {
            if (file.exists()) {
                boolean result = file.delete();
                Log.i(TAG, "delete file, result:" + result);
            }
        }
        if (oldDay != null && !DateUtils.getDate().equals(oldDay)) {
            if (file.exists()) {
                boolean result = file.delete();
                Log.i(TAG, "delete file, result:" + result);
            }
        }
        SPUtils.putString("weekday_" + dayOfWeek, DateUtils.getDate(), mContext);
        SPUtils.putString("current_day", DateUtils.getDate(), mContext);
        return file;
    }


    /**
     * Tags {"A","B"} give logcat -v time -s A:I -s B:I; with no tags there is no -s filter at all.
     */
    private String[] getFilter() {
        ArrayList<String> filterList = new ArrayList<String>();
        filterList.add("logcat");
        filterList.add("-v");
        filterList.add("time");
        for (String filter : mTagArray) {
            filterList.add("-s");
            filterList.add(filter + ":" + "I");
        }
        return filterList.toArray(new String[filterList.size()]);
    }


    class LogThread extends Thread {
        private Process mLogcatProc = null;
        private InputStream mInputStream = null;
        private BufferedReader mReader = null;
        private RandomAccessFile mLogWriter = null;
        private File mLogFile;

        /**
         * Destroying the logcat process ends its output, so the read loop in run stops and its
         * finally block closes the remaining streams.
         */
        public void stopRun() {
            if (mReader != null) {
                CloseUtils.closeQuietly(mReader);
            }
            if (null != mLogcatProc) {
                mLogcatProc.destroy();
            }
        }

        public void run() {
            String line = "";
            int dayOfWeek = DateUtils.getWeek();
            try {
                mLogFile = createLogFile();
                mLogWriter = new RandomAccessFile(mLogFile, "rw");

                mLogcatProc = Runtime.getRuntime().exec(getFilter());

                mInputStream = mLogcatProc.getInputStream();
                mReader = new BufferedReader(new InputStreamReader(mInputStream));
                while ((line = mReader.readLine()) != null) {
                    int week = DateUtils.getWeek();
                    // A change of week number mid-run closes the current file and opens the one
                    // for the new number, with createLogFile deciding whether it starts empty.
                    if (week != dayOfWeek) {
                        CloseUtils.closeQuietly(mLogWriter);
                        mLogFile = createLogFile();
                        mLogWriter = new RandomAccessFile(mLogFile, "rw");
                        dayOfWeek = week;
                    }
                    mSunloginLog.add(line);
                    // Seeking to the end before each write makes every line an append, since rw
                    // mode opens the file without truncating it.
                    mLogWriter.seek(mLogFile.length());
                    mLogWriter.writeBytes("\n" + line);
                }
                mLogcatProc.waitFor();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CloseUtils.closeQuietly(mReader, mLogWriter, mInputStream);
                if (mLogcatProc != null) {
                    mLogcatProc.destroy();
                }
            }

        }
    }


}
