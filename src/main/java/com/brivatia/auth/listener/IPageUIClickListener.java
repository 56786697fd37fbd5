/*
 * Callbacks for clicks by view id, switching login, and user cancel.
 */
package com.brivatia.auth.listener;

public interface IPageUIClickListener {
    void onPageClick(int viewId);

    void onSwitchLoginClick();

    void onUserCancel();
}
