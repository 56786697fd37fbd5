/*
 * Popup that fills the parent with request_permission_view and hides permission rows depending on
 * the API level. It slides in at the bottom-end corner. Either of its two buttons notifies one
 * optional listener and then dismisses.
 */
package com.brivatia.sunlogin.popup;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class RequestPermissionPopup extends BasePopup implements View.OnClickListener {
    private RequestPermissionListener requestPermissionListener;

    public RequestPermissionPopup(Context context) {
        super(context, R.layout.request_permission_view, ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);

        // Focusable so the popup takes input focus; the transparent drawable replaces the null
        // background set by the base constructor.
        setFocusable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
    }

    @Override
    protected void onInitView(View contentView) {
        super.onInitView(contentView);
        View deviceInfoPermissionView = contentView.findViewById(R.id.device_info_permission_view);
        View storagePermissionView = contentView.findViewById(R.id.storage_permission_view);
        // On API 29 only the device-info row is hidden, and on API 30 the storage row is hidden
        // too; every other level shows both rows.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) { // 10
            deviceInfoPermissionView.setVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) { // 11
            deviceInfoPermissionView.setVisibility(View.GONE);
            storagePermissionView.setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.to_Setting).setOnClickListener(this);
        contentView.findViewById(R.id.close_view).setOnClickListener(this);
    }

    @Override
    public void show(View token) {
        // Does not call the base show, so mToken is never set and getToken returns null for this
        // popup.
        setAnimationStyle(R.style.anim_popup_dir);
        showAtLocation(token, Gravity.END |Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons behave the same: call onKnow if a listener is set, then dismiss.
        if (id == R.id.to_Setting) {
            if (requestPermissionListener != null) {
                requestPermissionListener.onKnow();
            }
            dismiss();
        } else if (id == R.id.close_view) {
            if (requestPermissionListener != null) {
                requestPermissionListener.onKnow();
            }
            dismiss();
        }
        // Runs for every click routed here, including ids that match neither button.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setOnRequestPermissionListener(RequestPermissionListener listener) {
        requestPermissionListener = listener;
    }

    public interface RequestPermissionListener {

        void onKnow();
    }

}
