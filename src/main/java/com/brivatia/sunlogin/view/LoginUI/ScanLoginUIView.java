/*
 * Shows a login QR code and completes a scan-to-login over a websocket. initView wires the views
 * and a connection listener, then retryConnect asks the shared WebSocketClient to prepare a
 * connection; onPrepareConnect stores the WebSocketInfo and connects, and onWebSocketConnected
 * builds the QR code from that info's code. Incoming messages are routed by status code: a scan
 * shows an overlay, an accepted token goes to loginWithToken, and forbidden, timeout, close or
 * failure all disconnect and show the retry view. isValidImage gates saving and sharing of the
 * displayed code, and the client's message handler is cleared on destroy.
 */
package com.brivatia.sunlogin.view.LoginUI;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.sunlogin.base.BaseLoginWithToken;
import com.brivatia.sunlogin.bean.WebSocketInfo;
import com.brivatia.sunlogin.constants.StorageConstant;
import com.brivatia.sunlogin.factory.storage.StorageFactoryManager;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.Base64;
import com.brivatia.sunlogin.util.FileUtil;
import com.brivatia.sunlogin.util.Imageutil;
import com.brivatia.sunlogin.util.JSONUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.ZXingUtils;
import com.brivatia.sunlogin.websocket.IWebSocketConnect;
import com.brivatia.sunlogin.websocket.WebSocketClient;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.HashMap;

public class ScanLoginUIView extends BaseLoginWithToken {


    /**
     * Inflated once and reused, so a repeated onCreateView returns the same view and initView's
     * wiring runs only once.
     */
    private View mView;
    private ImageView qrCodeImage;
    /**
     * Export directory from storage settings, created in initView if missing; saved and shared
     * PNGs are written here.
     */
    private String filePath;
    private WebSocketClient webSocketClient;
    /**
     * Set in onPrepareConnect and read by generationQrCodeBitmap, so a connected event must follow
     * a prepare for the code to exist.
     */
    private WebSocketInfo mWebSocketInfo;
    private IWebSocketConnect mWebSocketConnectListener;
    private boolean isValidImage;
    /**
     * Off-screen layout that is never attached; it carries the same QR bitmap and is only measured
     * and drawn into a bitmap for export.
     */
    private View shareView;
    private ImageView qrShareImage;
    private View retryView;
    private View scan_success;
    private static final String ACTION = "action";
    private static final String ACTION_LOGIN_CLIENT = "sunlogin_client_android_login";
    private static final String PLATFORM = "platform";
    private static final String ANDROID_PLATFORM = "Android";
    private static final String AUTH_CODE = "auth_code";
    private static final String LOGIN_CLIENT_SUFFIX = "scan_login.";
    /**
     * Compared with the "statuscode" field of each incoming message; values other than these four
     * are ignored.
     */
    private static final int CODE_ACCEPT_TOKEN = 200;
    private static final int CODE_ACCEPT_REQUEST = 202;
    private static final int CODE_FORBIDDEN = 403;
    private static final int CODE_TIME_OUT = 504;
    /**
     * Fixed name, so each save or share replaces the previous export file.
     */
    private static final String FILE_NAME = "sunlogin_qrcode.png";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.scan_login_view, container, false);
            initView();
        }
        return mView;
    }


    private void initView() {
        TextView tv_title = mView.findViewById(R.id.g_headtitle_title_textview);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.scan_login_title);
        mView.findViewById(R.id.g_headtitle_right_button).setVisibility(View.INVISIBLE);
        filePath = StorageFactoryManager.getInstance().getStoragePath(StorageConstant.DOWNLOAD_PATH);
        File downloadFile = new File(filePath);
        if (!downloadFile.exists()) {
            downloadFile.mkdirs();
        }
        webSocketClient = WebSocketClient.getInstance();
        qrCodeImage = mView.findViewById(R.id.qrcode);
        retryView = mView.findViewById(R.id.retry_view);
        scan_success = mView.findViewById(R.id.scan_success);
        // Tapping the overlay only hides it; the connection and the current code stay as they are.
        scan_success.setOnClickListener(view -> {
            scan_success.setVisibility(View.INVISIBLE);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        retryView.setOnClickListener(view -> {
            retryConnect();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        shareView = LayoutInflater.from(getActivity()).inflate(R.layout.share_image_view, null);
        qrShareImage = shareView.findViewById(R.id.qrcode_image);
        mView.findViewById(R.id.save_qrcode).setOnClickListener(view -> {
            // isValidImage is true only between a successful connect and the next failure, so a
            // code that is no longer valid is never exported.
            if (isValidImage) {
                // Renders the whole share layout, not just the on-screen image, then deletes any
                // old file so the save writes a fresh one under the fixed name.
                Bitmap qrCodeBitmap = generationBitmap(shareView);
                File shareFile = new File(filePath, FILE_NAME);
                if (shareFile.exists()) {
                    shareFile.delete();
                }
                Imageutil.saveBitmap(qrCodeBitmap, shareFile, getActivity(), true);
                showToast(R.string.save_qrcode_success);
            } else {
                showToast(R.string.qrcode_invalid);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        mView.findViewById(R.id.share_qrcode).setOnClickListener(view -> {
            if (isValidImage) {
                Bitmap qrCodeBitmap = generationBitmap(shareView);
                File shareFile = new File(filePath, FILE_NAME);
                if (shareFile.exists()) {
                    shareFile.delete();
                }
                // Same steps as saving except the final flag passed to saveBitmap and no toast;
                // the written file is then handed to FileUtil for sharing.
                Imageutil.saveBitmap(qrCodeBitmap, shareFile, getActivity(), false);
                FileUtil.shareFile(getActivity(), shareFile);
            } else {
                showToast(R.string.qrcode_invalid);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // Close and fail go straight to connectedFail, and timeout reaches it through
        // connectedTimeOut, so every error path ends in the same retry state.
        mWebSocketConnectListener = new IWebSocketConnect() {
            @Override
            public void onPrepareConnect(WebSocketInfo webSocketInfo) {
                mWebSocketInfo = webSocketInfo;
                // Connects to the address from the prepared info; the QR code appears only once
                // onWebSocketConnected fires.
                webSocketClient.connect(webSocketInfo.getWsAddr());
            }

            @Override
            public void onConnectTimeOut() {
                connectedTimeOut();
            }

            @Override
            public void onWebSocketClose() {
                connectedFail();
            }

            @Override
            public void onConnectFail() {
                connectedFail();
            }

            @Override
            public void onWebSocketConnected() {
                generationQrCodeBitmap();
            }

            @Override
            public void handlerMessage(String result) {
                handleMessage(result);
            }
        };
        // The first attempt starts as soon as the view is built, using the same path as a retry
        // tap.
        retryConnect();

    }

    /**
     * Measures the view at exactly the screen size, lays it out at the origin and draws it onto a
     * white ARGB_8888 bitmap of that size, so transparent areas come out white. On a 1080x2340
     * screen that is 1080*2340*4 = 10,108,800 bytes per export.
     */
    private Bitmap generationBitmap(View view) {
        int widthSpec, heightSpec;
        int measuredWidth = UIUtils.getScreenWidth(getActivity());
        int measuredHeight = UIUtils.getScreenHeight(getActivity());
        widthSpec = View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY);
        heightSpec = View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        canvas.setDrawFilter(paintFlagsDrawFilter);
        view.draw(canvas);
        return bitmap;

    }

    /**
     * Marks the code valid and hides both overlays first, then builds the payload: a JSON map of
     * the action, auth code and platform (HashMap gives no fixed key order), Base64 encoded and
     * prefixed with LOGIN_CLIENT_SUFFIX.
     */
    private void generationQrCodeBitmap() {
        isValidImage = true;
        scan_success.setVisibility(View.INVISIBLE);
        retryView.setVisibility(View.INVISIBLE);
        String authCode = mWebSocketInfo.getCode();
        HashMap<String, String> qrCodeMap = new HashMap<>();
        qrCodeMap.put(ACTION, ACTION_LOGIN_CLIENT);
        qrCodeMap.put(AUTH_CODE, authCode);
        qrCodeMap.put(PLATFORM, ANDROID_PLATFORM);
        String qrCodeData = JSONUtils.generationJSON(qrCodeMap);
        // NO_WRAP keeps the encoded text on one line, so the QR content holds no line breaks.
        qrCodeData = Base64.encodeToString(qrCodeData.getBytes(), android.util.Base64.NO_WRAP);
        Bitmap qrCodeBitmap = ZXingUtils.generationQrCodeImage(LOGIN_CLIENT_SUFFIX + qrCodeData);
        // Both images get the same bitmap, so an export always matches the code on screen.
        qrShareImage.setImageBitmap(qrCodeBitmap);
        qrCodeImage.setImageBitmap(qrCodeBitmap);
    }

    /**
     * Reads the integer "statuscode": 202 shows the scanned overlay, 200 reads "access_token" and
     * hands it to loginWithToken, 403 and 504 take the failure path, and any other value leaves
     * the screen unchanged.
     */
    private void handleMessage(String result) {
        int statusCode = JSONUtils.parseJsonInt(result, "statuscode");
        LogUtil.i("SunloginClient", "result>>>" + statusCode);
        if (statusCode == CODE_ACCEPT_REQUEST) {
            scan_success.setVisibility(View.VISIBLE);
        } else if (statusCode == CODE_ACCEPT_TOKEN) {
            String accessToken = JSONUtils.parseJsonString(result, "access_token");
            loginWithToken(accessToken);
        } else if (statusCode == CODE_FORBIDDEN) {
            connectedForbidden();
        } else if (statusCode == CODE_TIME_OUT) {
            connectedTimeOut();
        }
    }

    /**
     * Timeout and forbidden both delegate to connectedFail and behave identically.
     */
    private void connectedTimeOut() {
        connectedFail();
    }

    private void connectedForbidden() {
        connectedFail();
    }

    /**
     * Clears isValidImage before disconnecting, so a save or share tapped afterwards shows the
     * invalid-code toast instead of exporting a dead code.
     */
    private void connectedFail() {
        isValidImage = false;
        webSocketClient.disConnect();
        retryView.setVisibility(View.VISIBLE);
        scan_success.setVisibility(View.INVISIBLE);
    }


    /**
     * Without an active network only a toast is shown and no view state changes; otherwise the
     * same listener object is registered again.
     */
    private void retryConnect() {
        if (NetWorkUtil.hasActiveNet(getActivity())) {
            webSocketClient.prepareConnectedWebSocket(mWebSocketConnectListener);
        } else {
            showToast(R.string.enet_net_error);
        }
    }

    @Override
    protected boolean onLeftClick() {
        return onBackPressed();
    }

    /**
     * Returning true marks the back press as handled after leaving with the overlap-out-bottom
     * animation.
     */
    @Override
    public boolean onBackPressed() {
        backFragment(ANIMATION_OVERLAP_OUT_BOTTOM);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disConnectAndRemoveListener();
    }

    /**
     * webSocketClient is assigned only in initView, so the null check covers a destroy before any
     * view was created.
     */
    private void disConnectAndRemoveListener() {
        if (webSocketClient != null) {
            webSocketClient.disConnect();
            webSocketClient.setWebSocketMessageHandler(null);
        }
    }


}
