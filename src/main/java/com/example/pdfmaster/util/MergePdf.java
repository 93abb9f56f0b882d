/*
 * Joins the PDFs with iText on a background thread, telling the listener when it starts and ends,
 * and passes the new file's path only when the merge succeeded.
 */
package com.example.pdfmaster.util;

import android.os.AsyncTask;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * PDF合并: all pages of the given PDFs, in list order, in one new file.
 */
public class MergePdf extends AsyncTask<Void, Void, Boolean> {

    private final ArrayList<String> mPdfPaths;
    private final OnPDFMergedInterface mListener;
    private final String mPath;

    public MergePdf(ArrayList<String> pdfPaths, String outputFolder, OnPDFMergedInterface listener) {
        mPdfPaths = pdfPaths;
        mListener = listener;
        mPath = new File(outputFolder, UUID.randomUUID() + Constants.pdfExtension).getPath();
    }

    @Override
    protected void onPreExecute() {
        mListener.pdfMergeStarted();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // This Document's own page size is never used; copied pages keep the sizes they had in
        // their source files.
        Document document = new Document();
        try (FileOutputStream os = new FileOutputStream(mPath)) {
            // PdfSmartCopy writes identical objects such as shared fonts or images once, so inputs
            // built from the same resources merge into a smaller file than a plain PdfCopy gives.
            PdfCopy copy = new PdfSmartCopy(document, os);
            document.open();
            for (String pdfPath : mPdfPaths) {
                PdfReader reader = new PdfReader(pdfPath);
                copy.addDocument(reader);
                // Each reader is closed right after its pages are copied, so only one input is
                // open at a time; an unreadable input throws and fails the whole merge.
                reader.close();
            }
            document.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure deletes the partial output, and the listener gets null as the path.
            new File(mPath).delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean merged) {
        mListener.pdfMergeEnded(merged, merged ? mPath : null);
    }

    public interface OnPDFMergedInterface {
        void pdfMergeStarted();

        void pdfMergeEnded(boolean isMerged, String path);
    }
}
