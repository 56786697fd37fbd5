package com.brivatia.sunlogin.service;

import android.content.Context;

import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.jni.RemoteClientJNI;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class OnlineTestServer {

    private int count = 0;
    private Context mContext;
    private RemoteClientJNI mRemoteClientJNI;
    private int DEFAULT_HTTP_PORT = 8080;
    private SimpleServerThread mServerThread;
    private static final String TAG = "OnlineTestSunlogin";

    public OnlineTestServer(Context context) {
        mRemoteClientJNI = ((SunloginApplication) context.getApplicationContext()).getRemoteClientJNI();
        mContext = context;
    }

    public void run() {
        mServerThread = new SimpleServerThread(DEFAULT_HTTP_PORT);
        mServerThread.start();
    }

    /**
     * Calling this before run() does nothing.
     */
    public void stop() {
        if (mServerThread != null) {
            mServerThread.cancel();
        }
    }

    private class SimpleServerThread extends Thread {

        private AtomicBoolean mStop = new AtomicBoolean(false);
        private int port = DEFAULT_HTTP_PORT;

        public SimpleServerThread(int serverPort) {
            port = serverPort;
        }

        @Override
        public void run() {
            super.run();
            StatusHttpServer httpServer = null;
            try {
                httpServer = new StatusHttpServer(port);
                // The server stays open only while this loop runs. cancel() just sets the flag, so
                // shutdown lags by up to about 10 ms.
                while (!mStop.get()) {
                    Thread.sleep(10);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which ends the loop and stops the server.
                Thread.currentThread().interrupt();
            } finally {
                if (httpServer != null) {
                    httpServer.stopServer();
                }
            }
        }

        public void cancel() {
            mStop.set(true);
        }
    }

    private class StatusHttpServer extends SimpleHttpServer {

        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        public StatusHttpServer(int port) throws IOException {
            super(port);
        }

        @Override
        public String generateMessage() {
            String now = dateFormat.format(new Date());
            // The status field appears only when the JNI object is present.
            if (mRemoteClientJNI != null) {
                return "{'errorcode':0, 'message':'success', 'time':'" + now + "','status':'" + statusToString(mRemoteClientJNI.getLogonStatus()) + "'}";
            }
            return "{'errorcode':0, 'message':'success', 'time':'" + now + "'}";
        }
    }

    /**
     * Any status other than 1 to 4, including 0 and negative values, reads as "offline".
     */
    private static String statusToString(int status) {
        String result = "offline";
        if (status == 1) {
            result = "online";
        } else if (status == 2) {
            result = "logging";
        } else if (status == 3) {
            result = "retry";
        } else if (status == 4) {
            result = "*relogin*";
        }
        return result;
    }
}
