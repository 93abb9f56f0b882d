// Stand-in for com.wlf.mediapick, which no registry serves: formats a byte count as a short size like "1.20MB".
package com.wlf.mediapick.utils;

import java.util.Locale;

public class MediaUtils {

    /** si true: steps of 1000; false: steps of 1024 (the usual file-size units). */
    public static String formatFileSize(long size, boolean si) {
        int unit = si ? 1000 : 1024;
        if (size < unit) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int i = -1;
        while (value >= unit && i < units.length - 1) {
            value /= unit;
            i++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[i]);
    }
}
