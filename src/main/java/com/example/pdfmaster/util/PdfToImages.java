/*
 * Scans every page's content stream with iText's content parser on a background thread, saving
 * each image it meets to its own file and collecting the paths. onPostExecute reports the count
 * and the list, which are both empty after a failure. Pages are numbered from 1.
 */
package com.example.pdfmaster.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfImageObject;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * PDF转图片: writes the images held in the PDF as PNG files to the app's "img" files folder. A png
 * image is written as it is; any other (jpg, ...) is decoded and written as PNG. An image drawn on
 * several pages is written once.
 */
public class PdfToImages extends AsyncTask<Void, Void, Void> {

    private final Context mContext;
    private final String mPdfPath;
    private final OnPDFToImgInterface mListener;
    /**
     * Filled on the background thread and read in onPostExecute; AsyncTask makes the background
     * writes visible on the main thread.
     */
    private final ArrayList<String> mOutputPaths = new ArrayList<>();

    public PdfToImages(Context context, String pdfPath, OnPDFToImgInterface listener) {
        mContext = context;
        mPdfPath = pdfPath;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mListener.extractionStart();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        final File folder = mContext.getExternalFilesDir("img");
        // Object numbers of images already written; an image XObject is drawn through a reference,
        // so its number identifies it across pages.
        final Set<Integer> done = new HashSet<>();
        try {
            PdfReader reader = new PdfReader(mPdfPath);
            PdfReaderContentParser parser = new PdfReaderContentParser(reader);
            RenderListener listener = new RenderListener() {
                @Override
                public void renderImage(ImageRenderInfo renderInfo) {
                    PdfIndirectReference ref = renderInfo.getRef();
                    // Inline images have no reference and are written each time they occur; add
                    // returns false for a number already seen, so repeats stop here.
                    if (ref != null && !done.add(ref.getNumber())) return;
                    try {
                        PdfImageObject image = renderInfo.getImage();
                        if (image == null) return;
                        byte[] bytes = image.getImageAsBytes();
                        File file = new File(folder, UUID.randomUUID() + ".png");
                        try (FileOutputStream os = new FileOutputStream(file)) {
                            // PNG data is copied byte for byte; other formats are decoded to a
                            // Bitmap, and the quality value 100 has no effect because PNG is
                            // lossless.
                            if ("png".equals(image.getFileType())) os.write(bytes);
                            else BitmapFactory.decodeByteArray(bytes, 0, bytes.length)
                                    .compress(Bitmap.CompressFormat.PNG, 100, os);
                        }
                        // A path is recorded only after its file has been fully written and
                        // closed.
                        mOutputPaths.add(file.getPath());
                    } catch (Exception e) {
                        // An image in a format that iText cannot export or BitmapFactory cannot decode is skipped.
                        e.printStackTrace();
                    }
                }

                // Text events are ignored; only images are wanted.
                @Override
                public void beginTextBlock() {
                }

                @Override
                public void renderText(TextRenderInfo renderInfo) {
                }

                @Override
                public void endTextBlock() {
                }
            };
            // processContent walks page i's content and calls renderImage for each image drawn
            // there, in drawing order.
            for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                parser.processContent(i, listener);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure reading the PDF or a page removes every image already written, so the
            // listener gets an empty list rather than a partial set.
            for (String path : mOutputPaths) new File(path).delete();
            mOutputPaths.clear();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mListener.extractionSucess(mOutputPaths.size(), mOutputPaths);
    }

    public interface OnPDFToImgInterface {
        void extractionStart();

        void extractionSucess(int count, ArrayList<String> paths);
    }
}
