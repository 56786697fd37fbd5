package com.brivatia.sunlogin.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.IBinder;

import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.NotificationManagerUtils;
import com.brivatia.sunlogin.util.ServiceUtil;

/**
 * Foreground service that loops silent audio so the process is kept alive; while the screen is
 * captured it starts itself again unless the app quits on purpose (mForceQuit).
 */
public class BackgroundMusicService extends Service {
    private static final int SAMPLE_RATE = 8000;
    public static boolean mForceQuit;
    public static boolean mIsCaptured;
    private static boolean isRunning;
    private AudioTrack audioTrack;

    public static boolean isServiceRunning() {
        return isRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManagerUtils.bindNotification(intent, startId, this);
        playSilence();
        return START_STICKY;
    }

    private void playSilence() {
        if (audioTrack != null) {
            return;
        }
        try {
            int frames = SAMPLE_RATE;
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, frames * 2, AudioTrack.MODE_STATIC);
            audioTrack.write(new byte[frames * 2], 0, frames * 2);
            audioTrack.setLoopPoints(0, frames, -1);
            audioTrack.play();
        } catch (Exception e) {
            LogUtil.i("SunloginClient", "silent audio fail " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        if (audioTrack != null) {
            try {
                audioTrack.stop();
            } catch (Exception ignored) {
            }
            audioTrack.release();
            audioTrack = null;
        }
        super.onDestroy();
        if (!mForceQuit && mIsCaptured) {
            ServiceUtil.startService(getApplicationContext(), new Intent(getApplicationContext(), BackgroundMusicService.class));
        }
    }
}
