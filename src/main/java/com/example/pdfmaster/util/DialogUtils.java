/*
 * Builds Material dialogs for activities through one lazily created instance. The builder methods
 * return an unshown builder, so callers can add callbacks before showing it, and
 * createOverwriteDialog is the generic dialog filled with the warning and overwrite texts.
 */
package com.example.pdfmaster.util;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.pdfmaster.R;

public class DialogUtils {

    private static class SingletonHolder {
        static final DialogUtils INSTANCE = new DialogUtils();
    }

    public static DialogUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DialogUtils() {
    }

    public MaterialDialog.Builder createCustomDialog(Activity activity, int title, int content) {
        return new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel);
    }

    public MaterialDialog.Builder createOverwriteDialog(Activity activity) {
        return createCustomDialog(activity, R.string.warning, R.string.overwrite_message);
    }

    /**
     * 转换进行中的对话框: 文字加转圈进度, 不可取消
     */
    public MaterialDialog createCustomAnimationDialog(Activity activity, String text) {
        return new MaterialDialog.Builder(activity)
                .content(text)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }
}
