/*
 * Holds the attached view through a WeakReference. getView returns null before attachView, after
 * detachView, or once the view has been garbage-collected.
 */
package com.brivatia.sunlogin.base;

import java.lang.ref.WeakReference;

public class BasePresenter<T> {
    private WeakReference<T> mViewRefer;

    protected void attachView(T view) {
        mViewRefer = new WeakReference<T>(view);
    }

    protected void detachView() {
        if (mViewRefer != null) {
            mViewRefer.clear();
            mViewRefer = null;
        }
    }

    protected T getView() {
        if (mViewRefer != null) return mViewRefer.get();
        return null;
    }

}
