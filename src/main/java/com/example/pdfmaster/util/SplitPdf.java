/*
 * Splits a PDF into single-page PDFs on a background thread, calling the listener before and
 * after. doInBackground opens the source with iText and copies each page into its own file through
 * PdfCopy. It records every output path in mOutputPaths, and onPostExecute passes that list on
 * with its size. An exception deletes all files written so far, so the listener gets either one
 * path per page or a count of 0.
 */
package com.example.pdfmaster.util;

import android.os.AsyncTask;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * PDF拆分: one new file per page, named <source name>_<page>_<run id>.pdf, in page order.
 */
public class SplitPdf extends AsyncTask<Void, Void, Void> {

    private final String mPdfPath;
    private final String mOutputFolder;
    private final OnPDFSplitInterface mListener;
    private final ArrayList<String> mOutputPaths = new ArrayList<>();

    public SplitPdf(String pdfPath, String outputFolder, OnPDFSplitInterface listener) {
        mPdfPath = pdfPath;
        mOutputFolder = outputFolder;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mListener.pdfSplitStarted();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String name = FileUtils.getPdfFileNameWithoutExtension(mPdfPath);
        // One random id shared by all pages of a run keeps the names apart from earlier splits of
        // the same file, e.g. report_1_<id>.pdf and report_2_<id>.pdf.
        String run = UUID.randomUUID().toString();
        try {
            PdfReader reader = new PdfReader(mPdfPath);
            // iText numbers pages from 1, so a 3-page source gives i = 1, 2, 3.
            for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                File file = new File(mOutputFolder, name + "_" + i + "_" + run + Constants.pdfExtension);
                // The path is recorded before the file is written, so a failure on this page also
                // deletes its partial file.
                mOutputPaths.add(file.getPath());
                Document document = new Document();
                try (FileOutputStream os = new FileOutputStream(file)) {
                    PdfCopy copy = new PdfCopy(document, os);
                    document.open();
                    copy.addPage(copy.getImportedPage(reader, i));
                    document.close();
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            for (String path : mOutputPaths) new File(path).delete();
            mOutputPaths.clear();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mListener.pdfSplitEnded(mOutputPaths.size(), mOutputPaths);
    }

    public interface OnPDFSplitInterface {
        void pdfSplitStarted();

        void pdfSplitEnded(int count, ArrayList<String> paths);
    }
}
