/*
 * Callback from a history row's delete icon, given that row's position in the list.
 */
package com.brivatia.sunlogin.adapter;

/**
 * The delete icon of a history row was tapped.
 */
public interface OnDeleteIconClickListener {
    void doDelete(int position);
}
