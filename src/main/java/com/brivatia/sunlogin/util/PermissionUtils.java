/*
 * Checks and requests Android runtime permissions through AndPermission, mostly for external
 * storage, and wraps requests as RxJava Flowables. Versions below M count as granted, and storage
 * checks pass at once when BuildConfig.hasQ() is true. The callback-based RequestPermission is the
 * core path. The Flowable variants turn its onSuccess/onError into either one status string
 * followed by completion, or an error. They start a new request for each subscription and stop
 * emitting once the subscriber has cancelled. hasInstallPermission is a separate check for
 * installing packages.
 */
package com.brivatia.sunlogin.util;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.brivatia.sunlogin.listeners.PermissionCallBack;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.List;

public class PermissionUtils {
    public static final String REQUEST_VERSION_Q = "request_version_q";
    private static final String REQUEST_SUCCESS = "request_success";
    private static final String REQUEST_ON_ERROR = "request_on_error";
    public final static String READ_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
    public final static String WRITE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    //是否有数据读取权限，排除6.0以下版本，反之需要进行复查
    private static boolean hasPermission(Context context, String... permission) {
        // && binds tighter than ||, so this is true whenever BuildConfig.hasM() is false.
        // Otherwise a null context gives false without calling AndPermission.
        return !BuildConfig.hasM() || context != null && AndPermission.hasPermissions(context, permission);
    }

    //部分10.0及以上版本不需要进行读写权限
    public static boolean hasStoragePermission(Context context, String... permission) {
        // When BuildConfig.hasQ() is true this returns true for any context or permission list,
        // including a null context.
        return BuildConfig.hasQ() || hasPermission(context, permission);
    }

    public static boolean hasWriteStoragePermission(Context context) {
        return hasStoragePermission(context, WRITE_PERMISSION);
    }

    public static boolean hasReadStoragePermission(Context context) {
        return hasStoragePermission(context, READ_PERMISSION);
    }

    /**
     * Fire-and-forget: both callbacks are empty, so the user's answer is discarded. Below M
     * nothing is requested at all.
     */
    public static void RequestPermissionNoResponse(Context context, String... permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(context)
                    .runtime()
                    .permission(permission)
                    .onGranted(permissions -> {
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                        }
                    })
                    .start();
        }
    }

    /**
     * Subscribing runs the request. It emits "request_success" and completes, or fails with a
     * Throwable whose message is "request_on_error". BUFFER holds the single item until it is
     * requested.
     */
    public static Flowable<String> RequestPermission(Context context, String... permission) {
        return Flowable.create(e -> RequestPermission(context, new PermissionCallBack() {
            @Override
            public void onSuccess() {
                // Skips emission after the subscriber has cancelled, since the permission dialog
                // can answer after disposal.
                if (!e.isCancelled()) {
                    e.onNext(REQUEST_SUCCESS);
                    e.onComplete();
                }
            }

            @Override
            public void onError() {
                if (!e.isCancelled())
                    e.onError(new Throwable(REQUEST_ON_ERROR));
            }
        }, permission), BackpressureStrategy.BUFFER);

    }

    /**
     * The listener must be non-null. Below M it gets onSuccess synchronously on the calling
     * thread, before any request could be made.
     */
    public static void RequestPermission(Context context, final PermissionCallBack listener, String... permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onSuccess();
        } else {
            if (!AndPermission.hasPermissions(context, permission)) {
                AndPermission.with(context)
                        .runtime()
                        .permission(permission)
                        .onGranted(permissions -> {
                            // Both callbacks recheck the actual grant state, so the outcome
                            // depends on hasPermissions rather than on which callback fired. For
                            // example, a denied callback still reports success if every permission
                            // is held by then.
                            if (AndPermission.hasPermissions(context, permission))
                                listener.onSuccess();
                            else
                                listener.onError();
                        })
                        .onDenied(permissions -> {
                            if (AndPermission.hasPermissions(context, permission))
                                listener.onSuccess();
                            else
                                listener.onError();
                        })
                        .start();
            } else {
                // Everything is already granted, so success is reported without showing a request.
                listener.onSuccess();
            }
        }
    }

    /**
     * Q及以上版本直接返回，其余版本进行存储权限申请
     */
    public static Flowable<String> RequestStoragePermission(Context context, String... permission) {
        // Emits REQUEST_VERSION_Q instead of REQUEST_SUCCESS, so subscribers can tell a skipped
        // request from a granted one.
        if (BuildConfig.hasQ()) {
            return Flowable.just(REQUEST_VERSION_Q);
        }
        return Flowable.create(e -> RequestPermission(context, new PermissionCallBack() {
            @Override
            public void onSuccess() {
                if (!e.isCancelled()) {
                    e.onNext(REQUEST_SUCCESS);
                    e.onComplete();
                }
            }

            @Override
            public void onError() {
                if (!e.isCancelled())
                    e.onError(new Throwable(REQUEST_ON_ERROR));
            }
        }, permission), BackpressureStrategy.BUFFER);
    }

    /**
     * R及以上版本直接返回true；Q版本仅在强制检查时申请存储权限
     */
    public static Flowable<Boolean> requestWRPermission(Context context) {
        return requestWRPermission(context, false);
    }

    public static Flowable<Boolean> requestWRPermission(Context context, boolean forceCheck) {
        // A request happens only when hasR() is false and either hasQ() is false or forceCheck is
        // true. For example, hasR false, hasQ true and forceCheck false skips straight to true,
        // while forceCheck true goes on to the request.
        if (!BuildConfig.hasR() && !(BuildConfig.hasQ() && !forceCheck)) {
            if (!hasPermission(context, Permission.Group.STORAGE)) {
                // Unlike RequestPermission, a denial here emits false and completes rather than
                // signalling an error.
                return Flowable.create(emitter -> AndPermission.with(context)
                        .runtime()
                        .permission(Permission.Group.STORAGE)
                        .onGranted(data -> {
                            if (!emitter.isCancelled()) {
                                emitter.onNext(true);
                                emitter.onComplete();
                            }
                        })
                        .onDenied(data -> {
                            if (!emitter.isCancelled()) {
                                emitter.onNext(false);
                                emitter.onComplete();
                            }
                        })
                        .start(), BackpressureStrategy.BUFFER);
            }

        }
        // Reached when no request is needed or the storage group is already held.
        return Flowable.just(true);
    }

    public static boolean hasInstallPermission(Context context) {

        // Below O there is no per-app permission to install packages, so this always returns true
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        } else {
            return context.getPackageManager().canRequestPackageInstalls();
        }
    }
}
