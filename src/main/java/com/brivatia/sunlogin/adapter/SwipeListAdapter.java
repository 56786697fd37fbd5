/*
 * Lists connection entries, each row showing the remote IP, a plugin-specific connected label and
 * the connect time. A long press on a row reveals its hidden operation view. Its disconnect button
 * hides the view and reports the item and position to the OnSwipeListener, while cancel only hides
 * it. Views are reused through a ViewHolder stored as the row's tag. refreshAdapter swaps in a new
 * list and redraws.
 */
package com.brivatia.sunlogin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.sunlogin.entity.ConnectItem;
import com.brivatia.sunlogin.entity.PluginName;
import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class SwipeListAdapter extends BaseAdapter {

    /**
     * Held by reference with no copy; a null list makes getCount throw.
     */
    private List<ConnectItem> mList = null;

    /**
     * Optional; while null, the disconnect button still hides the operation view but reports
     * nothing.
     */
    private OnSwipeListener mListener;

    private Context mContext;

    public SwipeListAdapter(Context mContext, List<ConnectItem> list) {
        this.mContext = mContext;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        View itemView;
        Button btnDisConnected;
        TextView mConnectIP;
        TextView mConnectTime;
        View operationView;
        Button btnCancel;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.connect_list_item, null);
            holder = new ViewHolder();
            holder.itemView = convertView.findViewById(R.id.item_view);
            holder.mConnectIP = (TextView) convertView.findViewById(R.id.l_connect_ip);
            holder.mConnectTime = (TextView) convertView.findViewById(R.id.l_connect_time);
            holder.btnDisConnected = (Button) convertView.findViewById(R.id.btnDisconnected);
            holder.btnCancel = (Button) convertView.findViewById(R.id.cancel);
            holder.operationView = convertView.findViewById(R.id.operation_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ConnectItem item = mList.get(position);
        // A null entry makes getView return null instead of a row.
        if (item == null) {
            return null;
        }
        String plugin = item.getPlugin();
        String connectIP = mList.get(position).getConnectIP();
        String IPTitle = connectIP;
        if(TextUtils.isEmpty(connectIP)){
            IPTitle = "";
        } else {
            IPTitle += "\n";
        }
        IPTitle += mContext.getString(getPluginId(plugin));
        holder.mConnectIP.setText(IPTitle);
        holder.mConnectTime.setText(mList.get(position).getConnectTime(mContext));

        // Listeners are set again on every bind, so a recycled row always acts on the position it
        // now shows, and its operation view starts hidden.
        holder.operationView.setVisibility(View.INVISIBLE);

        holder.btnDisConnected.setOnClickListener(v -> {
                holder.operationView.setVisibility(View.INVISIBLE);
                if (mListener != null) {
                    // The position is the one captured at this bind, and the item is read from the
                    // current list when the click happens.
                    mListener.onClick(mList.get(position), position);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        holder.btnCancel.setOnClickListener(v -> {
                holder.operationView.setVisibility(View.INVISIBLE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        holder.itemView.setOnLongClickListener(v -> {
            if (holder.operationView.getVisibility() != View.VISIBLE) {
                holder.operationView.setVisibility(View.VISIBLE);
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
        return convertView;
    }


    public interface OnSwipeListener {
        void onClick(ConnectItem item, int position);
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mListener = listener;
    }


    /**
     * Matches the plugin name exactly and case-sensitively against four known plugins; any other
     * name falls back to the generic connected label, and a null name throws because equals is
     * called on it.
     */
    private int getPluginId(String plugin) {
        if (plugin.equals(PluginName.PLUGIN_CAMERA.getName())) {
            return R.string.camera_had_connected;
        }

        if (plugin.equals(PluginName.PLUGIN_DESKTOP.getName())) {
            return R.string.desktop_had_connected;
        }

        if (plugin.equals(PluginName.PLUGIN_FILE.getName())) {
            return R.string.file_had_connected;
        }

        if (plugin.equals(PluginName.PLUGIN_SCREENSHOT.getName())) {
            return R.string.screenhot_had_connected;
        }

        return R.string.had_connected;
    }

    public void refreshAdapter(List<ConnectItem> list) {
        // The new list is kept without copying, as in the constructor.
        this.mList = list;
        notifyDataSetChanged();
    }
}
