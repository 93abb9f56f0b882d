/*
 * Writes the images at the given paths into a new PDF with iText on a background thread, telling
 * the listener when it starts and ends. Pages use Constants.DEFAULT_PAGE_SIZE, and onPostExecute
 * passes the path only on success, null otherwise.
 */
package com.example.pdfmaster.util;

import android.os.AsyncTask;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 图片转PDF: one A4 page per image, in list order, each image scaled to fit and centred.
 */
public class CreatePdf extends AsyncTask<Void, Void, Boolean> {

    private final ArrayList<String> mImagePaths;
    private final OnPDFCreatedInterface mListener;
    private final String mPath;

    public CreatePdf(ArrayList<String> imagePaths, String outputFolder, OnPDFCreatedInterface listener) {
        mImagePaths = imagePaths;
        mListener = listener;
        mPath = new File(outputFolder, UUID.randomUUID() + Constants.pdfExtension).getPath();
    }

    @Override
    protected void onPreExecute() {
        mListener.onPDFCreateStarted();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Rectangle pageSize = PageSize.getRectangle(Constants.DEFAULT_PAGE_SIZE);
        Document document = new Document(pageSize);
        try (FileOutputStream os = new FileOutputStream(mPath)) {
            PdfWriter.getInstance(document, os);
            document.open();
            for (String imagePath : mImagePaths) {
                Image image = Image.getInstance(imagePath);
                // The image must fit inside the margin box: with iText's default 36-point margins
                // on an A4 page of 595 x 842 that box is 523 x 770, so a 1046 x 770 image scales
                // to 523 x 385.
                image.scaleToFit(pageSize.getWidth() - document.leftMargin() - document.rightMargin(),
                        pageSize.getHeight() - document.topMargin() - document.bottomMargin());
                // Centring uses the whole page, not the margin box: that 523 x 385 image lands at
                // x = (595 - 523) / 2 = 36 and y = (842 - 385) / 2 = 228.5.
                image.setAbsolutePosition((pageSize.getWidth() - image.getScaledWidth()) / 2,
                        (pageSize.getHeight() - image.getScaledHeight()) / 2);
                // newPage does nothing on the still-empty first page, so the document does not
                // begin with a blank page.
                document.newPage();
                document.add(image);
            }
            document.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure on any image discards the whole file; no partial PDF is kept.
            new File(mPath).delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean created) {
        mListener.onPDFCreatedSucess(created, created ? mPath : null);
    }

    public interface OnPDFCreatedInterface {
        void onPDFCreateStarted();

        void onPDFCreatedSucess(boolean isCreated, String path);
    }
}
