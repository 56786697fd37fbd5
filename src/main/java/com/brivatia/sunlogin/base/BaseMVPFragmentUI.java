/*
 * Ties a presenter's lifetime to the fragment. onCreate asks the subclass for a presenter and
 * attaches this fragment as its view, and onDestroy detaches it before the fragment's own
 * teardown.
 */
package com.brivatia.sunlogin.base;

import android.os.Bundle;

import com.brivatia.sunlogin.application.FragmentUI;

public abstract class BaseMVPFragmentUI <V extends IBaseView, T extends BasePresenter<V>> extends FragmentUI {
    public T presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            // Unchecked cast: the subclass itself must implement V.
            presenter.attachView((V) this);
        }
    }

    public abstract T createPresenter();

    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.detachView();
        super.onDestroy();
    }
}
