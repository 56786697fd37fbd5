/*
 * Turns the JSON reply of a UUPro upgrade check into a UUProUpgradeInfo. The reply's code is
 * always recorded, and success is set only when the code is 0 and a "datas" object is present.
 */
package com.brivatia.sunlogin.view.UUProUI;

import com.brivatia.sunlogin.bean.UUProUpgradeInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UUProParse {

    private static final String CODE = "code";
    private static final String DATAS = "datas";
    private static final String IS_UPGRADE = "isupgrade";
    private static final String IS_FORCE = "isforce";
    private static final String DOWNLOAD_URL = "downloadurl";
    private static final String VERSION = "version";
    private static final String DESCRIPTION = "description";


    public static UUProUpgradeInfo parseUpgradeInfo(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        UUProUpgradeInfo uuProUpgradeInfo = new UUProUpgradeInfo();
        // A missing or non-numeric "code" throws JSONException to the caller instead of returning
        // a result.
        int code = jsonObject.getInt(CODE);
        uuProUpgradeInfo.setCode(code);
        if (code == 0) {
            // The key checks look in the objects themselves, so a key name that only appears
            // elsewhere in the text (in the description, say) gives the default.
            if (jsonObject.has(DATAS)) {
                JSONObject dataJsonObject = jsonObject.getJSONObject(DATAS);
                uuProUpgradeInfo.setSuccess(true);
                // Each flag is true only for the value 1, so isupgrade 0 or 2 both mean no
                // upgrade. Absent string fields become "".
                uuProUpgradeInfo.setUpgrade(dataJsonObject.has(IS_UPGRADE) && dataJsonObject.getInt(IS_UPGRADE) == 1);
                uuProUpgradeInfo.setForce(dataJsonObject.has(IS_FORCE) && dataJsonObject.getInt(IS_FORCE) == 1);
                uuProUpgradeInfo.setDownloadUrl(dataJsonObject.has(DOWNLOAD_URL) ? dataJsonObject.getString(DOWNLOAD_URL) : "");
                uuProUpgradeInfo.setVersion(dataJsonObject.has(VERSION) ? dataJsonObject.getString(VERSION) : "");
                uuProUpgradeInfo.setDescription(dataJsonObject.has(DESCRIPTION) ? dataJsonObject.getString(DESCRIPTION) : "");
            } else {
                // A code of 0 without "datas" still counts as a failure, and the other fields keep
                // their defaults.
                uuProUpgradeInfo.setSuccess(false);
            }

        } else {
            uuProUpgradeInfo.setSuccess(false);
        }
        return uuProUpgradeInfo;
    }
}
