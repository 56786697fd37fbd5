/*
 * Shows a list of account strings, one per row, each with a delete icon. A click on that icon is
 * passed to a caller-supplied listener with the row's position. The adapter keeps the list it was
 * given by reference, so removeItem also changes the caller's list. Rows are recycled: on first
 * inflation the text view and click listener are stored as view tags, and later binds reuse them.
 */
package com.brivatia.sunlogin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class LoginAccountListAdapter extends BaseAdapter {
    private ArrayList<String> accounts;
    private LayoutInflater inflater;
    private OnDeleteIconClickListener onDeleteIconClickListener;

    public LoginAccountListAdapter(ArrayList<String> accounts, Context context, OnDeleteIconClickListener onDeleteIconClickListener) {
        this.accounts = accounts;
        inflater = LayoutInflater.from(context);
        this.onDeleteIconClickListener = onDeleteIconClickListener;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public String getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever an item is removed.
        return position;
    }

    /**
     * Removes from the shared list and redraws; a position outside the list makes ArrayList.remove
     * throw.
     */
    public void removeItem(int position) {
        accounts.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Each recycled row keeps one listener. position is rewritten on every bind, so a delete reports
     * the row's current position.
     */
    private class Listener implements View.OnClickListener {
        private int position;

        public void onClick(View v) {
            // The adapter does not drop the row itself; the callback must call removeItem if the
            // row should go.
            onDeleteIconClickListener.doDelete(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.account_login_list_item, null);
            TextView mAccount = (TextView) convertView.findViewById(R.id.textview_account);
            ImageView mDelete = (ImageView) convertView.findViewById(R.id.imageview_deleteicon);
            Listener listener = new Listener();
            // The tags are keyed by the child view ids, so the two stored objects sit side by side
            // on one view without a holder class.
            convertView.setTag(R.id.textview_account, mAccount);
            convertView.setTag(R.id.imageview_deleteicon, listener);
            mDelete.setOnClickListener(listener);
        }
        TextView mAccount = (TextView) convertView.getTag(R.id.textview_account);
        Listener listener = (Listener) convertView.getTag(R.id.imageview_deleteicon);
        mAccount.setText(accounts.get(position));
        listener.position = position;
        return convertView;
    }


}
