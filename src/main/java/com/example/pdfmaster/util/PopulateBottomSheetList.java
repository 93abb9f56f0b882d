/*
 * Lists device files of one kind on a background thread and hands the path list to a
 * BottomSheetPopulate listener on the main thread. The type code fixed at construction chooses
 * which DirectoryUtils query runs in doInBackground. The listener is called once, with whatever
 * that query returned, after the background work ends.
 */
package com.example.pdfmaster.util;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * 在后台列出设备上某一类文件, 完成后在主线程交给 BottomSheetPopulate
 */
public class PopulateBottomSheetList extends AsyncTask<Void, Void, ArrayList<String>> {

    static final int PDF = 0;
    static final int TEXT = 1;
    static final int EXCEL = 2;
    static final int WORD = 3;
    static final int PPT = 4;

    private final DirectoryUtils mDirectoryUtils;
    private final BottomSheetPopulate mListener;
    private final int mType;

    PopulateBottomSheetList(Context context, BottomSheetPopulate listener, int type) {
        mDirectoryUtils = new DirectoryUtils(context);
        mListener = listener;
        mType = type;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... voids) {
        switch (mType) {
            case TEXT:
                return mDirectoryUtils.getAllTextOnDevice();
            case EXCEL:
                return mDirectoryUtils.getAllExcelOnDevice();
            case WORD:
                return mDirectoryUtils.getAllWordOnDevice();
            case PPT:
                return mDirectoryUtils.getAllPPTOnDevice();
            // Any code other than 1 to 4 lands here, including PDF's 0, so an unknown type lists
            // PDFs.
            default:
                return mDirectoryUtils.getAllPDFsOnDevice();
        }
    }

    @Override
    protected void onPostExecute(ArrayList<String> paths) {
        mListener.onPopulate(paths);
    }

    public interface BottomSheetPopulate {
        void onPopulate(ArrayList<String> paths);
    }
}
