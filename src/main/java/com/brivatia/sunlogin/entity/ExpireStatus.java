/*
 * Maps a service level string to a badge drawable id. Example: null, "" and "0" give the free
 * background, while "1", "00" or any other text gives the paid one.
 */
package com.brivatia.sunlogin.entity;

import android.text.TextUtils;

import com.brivatia.sunlogin.service.R;

/**
 * Background of the service-level badge: the free level ("0" or none) has a light badge, any paid
 * level a dark one.
 */
public class ExpireStatus {
    public static int getImageLevelBg(String serviceLevel) {
        if (TextUtils.isEmpty(serviceLevel) || "0".equals(serviceLevel)) {
            return R.drawable.service_level_free_bg;
        }
        return R.drawable.service_level_paid_bg;
    }
}
