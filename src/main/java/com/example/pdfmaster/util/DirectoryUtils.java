/*
 * Finds files by extension on external storage and manages the app's PDF and temp folders. Each
 * getAll* method replaces mFilePaths with a new list, has the recursive walkDir fill it with the
 * absolute paths of matching files, and returns that same list. The list is an instance field, so
 * each call drops the previous result held by the instance. The other methods work on single
 * folders: filtering a file array, creating the default PDF folder, and emptying the temp folder.
 */
package com.example.pdfmaster.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DirectoryUtils {

    /**
     * Shared between the getAll* methods and walkDir; it is only valid after one of the getAll*
     * methods has reset it.
     */
    private ArrayList<String> mFilePaths;
    private final Context mContext;

    public DirectoryUtils(Context context) {
        mContext = context;
    }

    /**
     * A null array, which File.listFiles returns for an unreadable folder, gives an empty list
     * rather than an exception.
     */
    ArrayList<File> getPdfsFromPdfFolder(File[] pdfFilesPaths) {
        ArrayList<File> pdfFilesInPdfDir = new ArrayList<>();
        if (pdfFilesPaths == null) {
            return pdfFilesInPdfDir;
        }
        for (File path : pdfFilesPaths) {
            if (isPDFAndNotDirectory(path))
                pdfFilesInPdfDir.add(path);
        }
        return pdfFilesInPdfDir;
    }

    private boolean isPDFAndNotDirectory(File f) {
        // Uses a literal ".pdf", not Constants.pdfExtension; it is case-sensitive, and a folder
        // whose name ends in ".pdf" is left out.
        return !f.isDirectory() && f.getName().endsWith(".pdf");
    }

    public File getOrCreatePdfDirectory() {
        // mkdir creates only the last path component, so if a parent is missing the call fails
        // without notice and the returned File does not exist.
        File file = new File(StringUtils.getInstance().getDefaultStorageLocation());
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    ArrayList<String> getAllPDFsOnDevice() {
        // A new list is needed here; otherwise results from an earlier scan would stay mixed into
        // this one.
        mFilePaths = new ArrayList<>();
        File externalStorageDir = Environment.getExternalStorageDirectory();
        walkDir(externalStorageDir);
        return mFilePaths;
    }

    ArrayList<String> getAllTextOnDevice() {
        mFilePaths = new ArrayList<>();
        File externalStorageDir = Environment.getExternalStorageDirectory();
        walkDir(externalStorageDir, Arrays.asList(Constants.txtExtension));
        return mFilePaths;
    }

    ArrayList<String> getAllWordOnDevice() {
        mFilePaths = new ArrayList<>();
        File externalStorageDir = Environment.getExternalStorageDirectory();
        walkDir(externalStorageDir, Arrays.asList(Constants.docExtension, Constants.docxExtension));
        return mFilePaths;
    }

    ArrayList<String> getAllExcelOnDevice() {
        mFilePaths = new ArrayList<>();
        File externalStorageDir = Environment.getExternalStorageDirectory();
        walkDir(externalStorageDir, Arrays.asList(Constants.eclExtension, Constants.eclxExtension));
        return mFilePaths;
    }

    ArrayList<String> getAllPPTOnDevice() {
        mFilePaths = new ArrayList<>();
        File externalStorageDir = Environment.getExternalStorageDirectory();
        walkDir(externalStorageDir, Arrays.asList(Constants.pptExtension, Constants.pptxExtension));
        return mFilePaths;
    }

    private void walkDir(File dir) {
        walkDir(dir, Collections.singletonList(Constants.pdfExtension));
    }

    /**
     * Walks depth first through every subfolder. listFiles returns null for unreadable folders,
     * and those are skipped.
     */
    private void walkDir(File dir, List<String> types) {

        File listFile[] = dir.listFiles();

        if (listFile != null) {
            for (File file1 : listFile) {
                if (file1.isDirectory()) {
                    walkDir(file1, types);
                } else {
                    // A file is added once for each suffix it matches. With the lists passed here
                    // no suffix ends another ("a.docx" ends with ".docx" but not ".doc"), so each
                    // file is added at most once.
                    for (String type : types) {
                        if (file1.getName().endsWith(type)) {
                            mFilePaths.add(file1.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    public static void makeAndClearTemp() {
        // Builds "<external root>/PDFMaster/temp". mkdir cannot create a missing PDFMaster parent,
        // and in that case nothing is cleared.
        String path = Environment.getExternalStorageDirectory().toString() + Constants.pdfDirectory +
                Constants.tempDirectory;
        File dir = new File(path);
        if ((dir.exists() || dir.mkdir()) && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    // Deletes only direct children. File.delete fails on a non-empty subfolder,
                    // and the result is ignored.
                    new File(dir, child).delete();
                }
            }
        }
    }
}
