/*
 * Shared constants: path pieces for the app's storage folder, the file extensions that the
 * directory scanners and name helpers match, intent request codes, and default page, font and
 * quality settings for generated documents.
 */
package com.example.pdfmaster.util;

import android.graphics.Color;

public class Constants {

    public final static String PATH_SEPERATOR = "/";
    /**
     * Evaluates to "/PDFMaster/"; DirectoryUtils.makeAndClearTemp puts the external storage root
     * before it and tempDirectory after it.
     */
    public final static String pdfDirectory = PATH_SEPERATOR + "PDFMaster" + PATH_SEPERATOR;
    public final static String appName = "PDFMaster";
    /**
     * FileProvider authority passed to getUriForFile in FileUtils.openFileInternal.
     */
    public final static String AUTHORITY_APP = "com.example.pdfmaster.shareFile";
    public final static String tempDirectory = "temp";
    /**
     * Callers compare these with String.endsWith, which is case-sensitive, so a name ending in
     * ".PDF" does not match.
     */
    public final static String pdfExtension = ".pdf";
    public final static String txtExtension = ".txt";
    public final static String docExtension = ".doc";
    public final static String docxExtension = ".docx";
    public final static String eclExtension = ".xls";
    public final static String eclxExtension = ".xlsx";
    public final static String pptExtension = ".ppt";
    public final static String pptxExtension = ".pptx";

    public final static int INTENT_REQUEST_PICK_FILE_CODE = 10;
    public static final String ACTION_SELECT_IMAGES = "android.intent.action.SELECT_IMAGES";
    public final static int INTENT_REQUEST_PICK_IMAGES_CODE = 11;

    public final static String DEFAULT_PAGE_SIZE = "A4";
    /**
     * Packed ARGB colour ints from android.graphics.Color, not resource IDs.
     */
    public final static int DEFAULT_PAGE_COLOR = Color.WHITE;
    public final static int DEFAULT_FONT_SIZE = 11;
    public final static int DEFAULT_FONT_COLOR = Color.BLACK;
    public final static int DEFAULT_QUALITY_VALUE = 30;

    public static final String  PG_NUM_STYLE_X_OF_N = "pg_num_style_x_of_n";
    public static final String  PG_NUM_STYLE_PAGE_X_OF_N = "pg_num_style_page_x_of_n";
}
