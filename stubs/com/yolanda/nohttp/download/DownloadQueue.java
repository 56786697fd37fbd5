// Stand-in for NoHttp (com.yolanda.nohttp.download) DownloadQueue: downloads through OkHttp on a thread pool into
// "<name>.nohttp" (resumed with a Range header when asked), renames it when complete, reports on the main thread.
package com.yolanda.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue {
    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());

    public DownloadQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(Math.max(1, threadPoolSize), r -> {
            Thread t = new Thread(r, "NoHttp-download");
            t.setDaemon(true);
            return t;
        });
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        executor.execute(() -> download(what, request, listener));
    }

    private void download(int what, DownloadRequest request, DownloadListener listener) {
        File target = new File(request.fileFolder, request.fileName);
        File temp = new File(target.getPath() + ".nohttp");
        try {
            if (target.exists()) {
                if (!request.isDeleteOld) {
                    main.post(() -> listener.onFinish(what, target.getAbsolutePath()));
                    return;
                }
                target.delete();
            }
            File folder = target.getParentFile();
            if (folder != null && !folder.exists() && !folder.mkdirs()) throw new IOException("Cannot create " + folder);
            long range = request.isRange && temp.exists() ? temp.length() : 0;
            if (range > 0) request.setHeader("Range", "bytes=" + range + "-");
            try (okhttp3.Response reply = request.execute(true)) {
                if (!reply.isSuccessful() || reply.body() == null) throw new IOException("Download failed, HTTP " + reply.code());
                final boolean resume = range > 0 && reply.code() == 206;
                final long rangeSize = resume ? range : 0;
                long length = reply.body().contentLength();
                final long allCount = length < 0 ? 0 : length + rangeSize;
                final Headers headers = new Headers(reply);
                main.post(() -> listener.onStart(what, resume, rangeSize, headers, allCount));
                long count = rangeSize;
                int progress = -1;
                try (InputStream in = reply.body().byteStream(); OutputStream out = new FileOutputStream(temp, resume)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        if (request.isCanceled()) break;
                        out.write(buffer, 0, n);
                        count += n;
                        int percent = allCount > 0 ? (int) (count * 100 / allCount) : 0;
                        if (percent != progress) {
                            progress = percent;
                            final long fileCount = count;
                            main.post(() -> listener.onProgress(what, percent, fileCount));
                        }
                    }
                }
            }
            if (request.isCanceled()) {
                main.post(() -> listener.onCancel(what));
                return;
            }
            if (!temp.renameTo(target)) throw new IOException("Cannot write " + target);
            main.post(() -> listener.onFinish(what, target.getAbsolutePath()));
        } catch (Exception e) {
            if (request.isCanceled()) main.post(() -> listener.onCancel(what));
            else main.post(() -> listener.onDownloadError(what, e));
        }
    }
}
