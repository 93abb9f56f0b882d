/*
 * Keeps a single shared instance, created on the first getInstance call when the holder class
 * loads. It offers helpers for blank-text checks, long snackbars and the app's default save
 * folders.
 */
package com.example.pdfmaster.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;

public class StringUtils {

    private static class SingletonHolder {
        static final StringUtils INSTANCE = new StringUtils();
    }

    public static StringUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private StringUtils() {
    }

    public boolean isEmpty(CharSequence s) {
        // Whitespace-only text counts as empty, so "   " gives true, as does null.
        return s == null || s.toString().trim().equals("");
    }

    public void showSnackbar(Activity context, int resID) {
        Snackbar.make(context.findViewById(android.R.id.content), resID, Snackbar.LENGTH_LONG).show();
    }

    /**
     * 保存目录, 以"/"结尾
     */
    public String getDefaultStorageLocation() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.pdfDirectory;
    }

    /**
     * 应用的外部文件目录(type类型), 不存在则创建, 以"/"结尾
     */
    public String getDefaultExternalLocation(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        // getExternalFilesDir may name a folder that is not there yet; mkdirs also creates any
        // missing parents.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + Constants.PATH_SEPERATOR;
    }
}
