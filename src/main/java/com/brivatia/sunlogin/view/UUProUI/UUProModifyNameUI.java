/*
 * Lets the user rename a UUPro. The typed name gets a fixed prefix and is written to the device
 * passed in the "UU_PRO_DEVICE" argument, and the floating UUPro view stays hidden while the
 * screen is shown.
 */
package com.brivatia.sunlogin.view.UUProUI;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.BluetoothOperationUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class UUProModifyNameUI extends FragmentUI {

    /**
     * Put in front of every new name, so the user types only the part after it.
     */
    private static final String START_DEVICE_NAME = "UUPro_";
    private View mView;
    private BleDevice bleDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            bleDevice = getArguments().getParcelable("UU_PRO_DEVICE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Cached so initView and its listeners are set up only once per fragment instance.
        if (mView == null) {
            mView = inflater.inflate(R.layout.uu_modify_name_view, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        EditText edit_hostName = mView.findViewById(R.id.edit_hostName);
        mView.findViewById(R.id.complete).setOnClickListener(view -> {
            String name = edit_hostName.getText().toString();
            // Empty input only shows a toast; nothing is written.
            if (TextUtils.isEmpty(name))
                showToast(R.string.please_input_device_name);
            else
                modifyDeviceName(name);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        mView.findViewById(R.id.back).setOnClickListener(view -> {
            backFragment();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        hideUUProView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (BluetoothConnectUtils.isUUProConnected())
            showUUProView();
    }

    private void modifyDeviceName(String name) {
        // Typing "Desk" writes "UUPro_Desk", turned into bytes with the platform default charset
        // by getBytes().
        String newName = START_DEVICE_NAME + name;
        BluetoothOperationUtil.modifyBluetoothDeviceName(bleDevice, newName.getBytes(),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {

                    }

                    @Override
                    public void onWriteFailure(BleException exception) {

                    }
                });
    }
}
