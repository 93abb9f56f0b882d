package com.example.pdfmaster.util;

import android.os.AsyncTask;

import java.io.File;
import java.util.UUID;

/**
 * Runs TextToPDFUtils.createPdfFromTextFile off the main thread, into a new file in outputFolder.
 */
public class TextToPDFAsync extends AsyncTask<Void, Void, Boolean> {

    private final TextToPDFUtils mTextToPDFUtils;
    private final String mTxtPath;
    private final OnTextToPDFInterface mListener;
    private final String mPath;

    public TextToPDFAsync(TextToPDFUtils textToPDFUtils, String txtPath, String outputFolder,
                          OnTextToPDFInterface listener) {
        mTextToPDFUtils = textToPDFUtils;
        mTxtPath = txtPath;
        mListener = listener;
        mPath = new File(outputFolder, UUID.randomUUID() + Constants.pdfExtension).getPath();
    }

    @Override
    protected void onPreExecute() {
        mListener.onPDFCreationStarted();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return mTextToPDFUtils.createPdfFromTextFile(mTxtPath, mPath);
    }

    /**
     * On failure the path still names the (absent) file, as TextToPdfFragment opens it without
     * looking at the flag.
     */
    @Override
    protected void onPostExecute(Boolean created) {
        mListener.onPDFCreated(created, mPath);
    }

    public interface OnTextToPDFInterface {
        void onPDFCreationStarted();

        void onPDFCreated(boolean pdfCreated, String path);
    }
}
