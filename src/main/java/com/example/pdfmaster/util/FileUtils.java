/*
 * File helpers for an Activity. They get display names from URIs and paths, run a save-name dialog
 * that asks before overwriting, make time-based names, ask the media scanner to index a file,
 * clear cache folders, list PDFs in the default folder newest first, and open a file with a
 * chooser through a FileProvider URI. Instance methods need the Activity for the content resolver,
 * dialogs, toasts and starting activities. The static helpers work on paths and Files alone.
 */
package com.example.pdfmaster.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.example.pdfmaster.R;
import com.example.pdfmaster.util.lambda.Consumer;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FileUtils {

    public enum FileType {
        e_PDF;
    }

    /**
     * Lets a listener that implements only onSaveFile be passed wherever a Consumer<String> is
     * expected, such as the save argument of openSaveDialog.
     */
    public interface OnSaveFileListener extends Consumer<String> {
        void onSaveFile(String filename);

        @Override
        default void accept(String filename) { onSaveFile(filename); }
    }

    private final Activity mContext;

    public FileUtils(Activity context) {
        mContext = context;
    }

    public boolean isFileExist(String newName) {
        // newName is appended directly to the location string, so the path lies inside that folder
        // only if the location ends with a separator.
        File file = new File(StringUtils.getInstance().getDefaultStorageLocation() + newName);
        return file.exists();
    }

    /**
     * "file" URIs give their last path segment. "content" URIs give DISPLAY_NAME from the first
     * row of a provider query. Any other scheme, a null cursor or an empty cursor gives null.
     */
    public String getFileName(Uri uri) {
        String result = null;
        String scheme = uri.getScheme();
        if (scheme == null)
            return null;
        else if (scheme.equals("file")) {
            result = uri.getLastPathSegment();
        } else if (scheme.equals("content")) {
            Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no
                    // DISPLAY_NAME column.
                    int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                    cursor.moveToFirst();
                    result = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        }
        return result;
    }

    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // With no separator, cut is -1, so cut + 1 is 0 and the whole string comes back. For
        // example, "/a/b.pdf" gives "b.pdf", and a trailing "/" gives "".
        int cut = path.lastIndexOf(Constants.PATH_SEPERATOR);
        if (cut < path.length()) {
            return path.substring(cut + 1);
        }
        return null;
    }

    public static String getPdfFileNameWithoutExtension(String pdfName) {

        // A name with no separator is returned unchanged, with its extension kept.
        if (pdfName != null && pdfName.lastIndexOf(Constants.PATH_SEPERATOR) != -1) {

            // remove path and extension
            pdfName = pdfName.substring(pdfName.lastIndexOf(Constants.PATH_SEPERATOR) + 1);
            // replace removes every ".pdf", not just the suffix: "/x/a.pdf.pdf" becomes "a".
            pdfName = pdfName.replace(Constants.pdfExtension, "");
        }

        return pdfName;
    }

    public static String getTextFileNameWithoutExtension(String textFileName) {

        if (textFileName != null && textFileName.lastIndexOf(Constants.PATH_SEPERATOR) != -1) {

            //remove path and extension
            textFileName = textFileName.substring(textFileName.lastIndexOf(Constants.PATH_SEPERATOR) + 1);
            // The suffix check only decides whether to strip; replace then removes every ".txt" in
            // the name.
            if (textFileName.endsWith(Constants.txtExtension)) {
                textFileName = textFileName.replace(Constants.txtExtension, "");
            }
        }

        return textFileName;
    }

    public static String getWordFileNameWithoutExtension(String wordFileName){

        if (wordFileName != null && wordFileName.lastIndexOf(Constants.PATH_SEPERATOR) != -1) {

            //remove path and extension
            wordFileName = wordFileName.substring(wordFileName.lastIndexOf(Constants.PATH_SEPERATOR) + 1);
            // ".docx" does not end with ".doc", so for "/r.docx" only the second branch strips,
            // giving "r".
            if (wordFileName.endsWith(Constants.docExtension)) {
                wordFileName = wordFileName.replace(Constants.docExtension, "");
            }

            if (wordFileName.endsWith(Constants.docxExtension)) {
                wordFileName = wordFileName.replace(Constants.docxExtension, "");
            }
        }

        return wordFileName;
    }

    public Intent getFileChooser() {
        // Points the picker at the external storage root, using the MIME type from the pdf_type
        // string, inside a chooser with a title.
        String path = Environment.getExternalStorageDirectory() + Constants.PATH_SEPERATOR;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(Uri.parse(path), mContext.getString(R.string.pdf_type));
        return Intent.createChooser(intent, mContext.getString(R.string.merge_file_select));
    }

    /**
     * An empty input shows a toast and saves nothing. An existing newFileName + fileExtension in
     * the default folder brings up an overwrite prompt. Confirming saves. Declining reopens this
     * dialog with the original oldFileName, not the typed one. save always receives the name
     * without the extension.
     */
    public void openSaveDialog(final String oldFileName, String fileExtension, Consumer<String> save) {
        DialogUtils.getInstance().createCustomDialog(mContext, R.string.save_pdf, R.string.enter_file_name)
                .input(mContext.getString(R.string.example), oldFileName, (dialog, input) -> {
                    if (StringUtils.getInstance().isEmpty(input)) {
                        Toast.makeText(mContext, mContext.getString(R.string.snackbar_name_not_blank), Toast.LENGTH_SHORT).show();
                    } else {
                        String newFileName = input.toString();
                        if (isFileExist(newFileName + fileExtension)) {
                            DialogUtils.getInstance().createOverwriteDialog(mContext)
                                    .onPositive((dialog1, which) -> save.accept(newFileName))
                                    .onNegative((dialog1, which) -> openSaveDialog(oldFileName, fileExtension, save)).show();
                        } else {
                            save.accept(newFileName);
                        }
                    }
                }).show();
    }

    public static String getFileNameByTime() {
        // Gives 14 digits to the second, so two calls within the same second return the same name.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
    }

    public static String getmd5FileNameByTime() {
        String fileNameByTime = FileUtils.getFileNameByTime();
        MessageDigest instance = null;
        try {
            instance = MessageDigest.getInstance("md5");
            // MD5 yields 16 bytes. BigInteger(1, ...) treats them as positive, and toString(16)
            // drops leading zeros, so the hex name can be shorter than 32 characters.
            byte[] digest = instance.digest(fileNameByTime.getBytes());
            return new BigInteger(1, digest).toString(16).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only if MD5 is unavailable; the plain time-based name is used instead.
        return fileNameByTime;
    }

    /**
     * 文件扫描
     */
    public static void scanning(Context context, File file) {
        // Asks the system media scanner to index this file so that other apps can see it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);

    }

    /**
     * 删除图片、PDF和文档缓存文件
     */
    public static void DeleteTempFile(Context context) {

        // Clears the app-specific external folders img, pdf and doc. Only files at the top level
        // are removed, because delete fails on non-empty subfolders and the results are ignored.
        File file = context.getExternalFilesDir("img");
        if (file.exists() && file.isDirectory()) {
            File[] fileList = file.listFiles();
            for (File file1 : fileList) {
                file1.delete();
            }
        }
        File file1 = context.getExternalFilesDir("pdf");
        if (file1.exists() && file1.isDirectory()) {
            File[] fileList = file1.listFiles();
            for (File file2 : fileList) {
                file2.delete();
            }
        }


        File file2 = context.getExternalFilesDir("doc");
        if (file2.exists() && file2.isDirectory()) {
            File[] fileList = file2.listFiles();
            for (File file3 : fileList) {
                file3.delete();
            }
        }
    }

    public static List<File> GetAllPDFFiles() {
        List<File> filesRst = new ArrayList<>();
        String path = StringUtils.getInstance().getDefaultStorageLocation();
        File file = new File(path);
        // Lists only the top level of the default folder, keeping entries that end with ".pdf". A
        // missing folder or a non-folder gives an empty list.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // null when the folder can't be read, e.g. without the storage permission
            if (files == null) return filesRst;
            for (File file1 : files) {
                String name = file1.getName();
                if (name.endsWith(Constants.pdfExtension)) {
                    filesRst.add(file1);
                }
            }
        }
        // Sorts in place before returning, so callers receive the newest files first.
        sortMediaByAddTime(filesRst);
        return filesRst;
    }

    public static void sortMediaByAddTime(List<File> media) {
        //按最后修改时间排序，最新的在前
        Collections.sort(media, (file1, file2) -> {
            if (null == file1 && null == file2) {
                return 0;
            } else if (null == file1) {
                return 1;
            } else if (null == file2) {
                return -1;
            } else {
                if (file1.lastModified() > file2.lastModified()) {
                    return -1;
                } else if (file2.lastModified() > file1.lastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            }

        });
    }

    /*
     * Opens a chooser showcasing all android apps capable of viewing a file of the given type
     */
    public void openFileInternal(File pdfFile, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NO_HISTORY keeps the viewer activity out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths; the catch below turns that into a snackbar.
            intent.setDataAndType(FileProvider.getUriForFile(mContext, Constants.AUTHORITY_APP, pdfFile), type);
            // The viewer gets read access to the content URI only through this grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            openIntent(Intent.createChooser(intent, mContext.getString(R.string.open_file)));
        } catch (Exception e) {
            StringUtils.getInstance().showSnackbar(mContext, R.string.error_open_file);
        }
    }

    /**
     * If no app can handle the intent, a snackbar is shown instead of a crash.
     */
    private void openIntent(Intent i) {
        try {
            mContext.startActivity(i);
        } catch (ActivityNotFoundException e) {
            StringUtils.getInstance().showSnackbar(mContext, R.string.snackbar_no_pdf_app);
        }
    }
}
