/*
 * Runs the file-picking bottom sheet: it toggles the sheet open or shut, and starts a
 * PopulateBottomSheetList task that searches for one kind of file and hands the results to the
 * listener. The activity given to the constructor is the context each task receives.
 */
package com.example.pdfmaster.util;

import android.app.Activity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BottomSheetUtils {

    private final Activity mContext;

    public BottomSheetUtils(Activity context) {
        mContext = context;
    }

    /**
     * 打开关闭的面板, 关闭打开的面板
     */
    public void showHideSheet(BottomSheetBehavior sheetBehavior) {
        // Any state other than expanded, such as collapsed, hidden, dragging or settling, leads to
        // expanding; only a fully expanded sheet is collapsed.
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Each call builds a new task because an AsyncTask can be executed only once; the five methods
     * differ only in the file-kind constant they pass.
     */
    public void populateBottomSheetWithPDFs(PopulateBottomSheetList.BottomSheetPopulate listener) {
        new PopulateBottomSheetList(mContext, listener, PopulateBottomSheetList.PDF).execute();
    }

    public void populateBottomSheetWithTextFiles(PopulateBottomSheetList.BottomSheetPopulate listener) {
        new PopulateBottomSheetList(mContext, listener, PopulateBottomSheetList.TEXT).execute();
    }

    public void populateBottomSheetWithExcelFiles(PopulateBottomSheetList.BottomSheetPopulate listener) {
        new PopulateBottomSheetList(mContext, listener, PopulateBottomSheetList.EXCEL).execute();
    }

    public void populateBottomSheetWithWordFiles(PopulateBottomSheetList.BottomSheetPopulate listener) {
        new PopulateBottomSheetList(mContext, listener, PopulateBottomSheetList.WORD).execute();
    }

    public void populateBottomSheetWithPPTFiles(PopulateBottomSheetList.BottomSheetPopulate listener) {
        new PopulateBottomSheetList(mContext, listener, PopulateBottomSheetList.PPT).execute();
    }
}
