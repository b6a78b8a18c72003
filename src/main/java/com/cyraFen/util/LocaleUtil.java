/*
 * Reports the default locale's country code in lower case and its language code unchanged.
 */
package com.cyraFen.util;

import java.util.Locale;

public class LocaleUtil {

    public static String getCountry() {
        return Locale.getDefault().getCountry().toLowerCase();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
