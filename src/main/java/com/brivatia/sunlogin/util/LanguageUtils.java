/*
 * Reduces the default locale to the language tags the app uses, folding every Chinese locale into
 * a simplified or traditional variant; getCountry passes the locale's country through unchanged.
 */
package com.brivatia.sunlogin.util;

import java.util.Locale;

public class LanguageUtils {

    /**
     * "zh_CN" or "zh_TW" for Chinese (traditional script, or Taiwan, Hong Kong, Macau), otherwise the
     * bare language code such as "en", "ko", "vi", "ja".
     */
    public static String getLang() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            // Script wins over country: zh-Hant-SG gives zh_TW, while zh_SG or zh_CN with no
            // script give zh_CN.
            boolean traditional = "Hant".equals(locale.getScript()) || "TW".equals(country)
                    || "HK".equals(country) || "MO".equals(country);
            return traditional ? "zh_TW" : "zh_CN";
        }
        return language;
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static boolean isChinese() {
        // True exactly when the default language is zh, since getLang always maps zh to one of
        // these two values.
        String lang = getLang();
        return "zh_CN".equals(lang) || "zh_TW".equals(lang);
    }
}
