/*
 * Runs as an AsyncTask. onPreExecute tells the listener the work began, and doInBackground reads
 * the source PDF with iText and swaps in smaller JPEG data for eligible image streams among the
 * reader's objects. It then saves the result through a PdfStamper to a new randomly named file in
 * the output folder, and onPostExecute reports the path and the success flag. The source file is
 * only read, and quality goes straight to Bitmap.compress, which takes 0 to 100.
 */
package com.example.pdfmaster.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.parser.PdfImageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * PDF压缩: re-encodes each image as JPEG at the given quality (kept only where that is smaller)
 * and writes the copy with full compression. Masks, and images with a mask or a decode array,
 * are left as they are.
 */
public class CompressPdf extends AsyncTask<Void, Void, Boolean> {

    private final String mPdfPath;
    private final int mQuality;
    private final OnPDFCompressedInterface mListener;
    private final String mPath;

    public CompressPdf(String pdfPath, String outputFolder, int quality, OnPDFCompressedInterface listener) {
        mPdfPath = pdfPath;
        mQuality = quality;
        mListener = listener;
        // Each run gets a fresh random name, so it does not reuse an earlier output's file.
        mPath = new File(outputFolder, UUID.randomUUID() + Constants.pdfExtension).getPath();
    }

    @Override
    protected void onPreExecute() {
        mListener.pdfCompressionStarted();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try (FileOutputStream os = new FileOutputStream(mPath)) {
            PdfReader reader = new PdfReader(mPdfPath);
            Set<Integer> masks = new HashSet<>();
            // First pass: collect the object numbers that any image names as its SMask, so the
            // second pass leaves those soft masks, whose data must stay single-channel gray,
            // untouched.
            for (int i = 0; i < reader.getXrefSize(); i++) {
                PRStream stream = getImageStream(reader, i);
                PdfObject mask = stream == null ? null : stream.get(PdfName.SMASK);
                if (mask instanceof PdfIndirectReference) masks.add(((PdfIndirectReference) mask).getNumber());
            }
            for (int i = 0; i < reader.getXrefSize(); i++) {
                PRStream stream = getImageStream(reader, i);
                // Image masks and images carrying a Mask or Decode entry are skipped, since
                // rewriting them as RGB JPEG would change how they are drawn.
                if (stream == null || masks.contains(i) || stream.contains(PdfName.IMAGEMASK)
                        || stream.contains(PdfName.MASK) || stream.contains(PdfName.DECODE)) continue;
                byte[] bytes;
                try {
                    // getImageAsBytes exports the image in a file format such as PNG or JPEG; a
                    // stream iText cannot export throws and keeps its original data.
                    bytes = new PdfImageObject(stream).getImageAsBytes();
                } catch (Exception e) {
                    continue;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // decodeByteArray returns null for data Android cannot decode; such images also
                // stay as they are.
                if (bitmap == null) continue;
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, mQuality, jpeg);
                bitmap.recycle();
                // getLength is the stored, still-encoded size, so the JPEG must beat what the file
                // already holds: a 40 KB image whose JPEG comes out at 55 KB is kept unchanged.
                if (jpeg.size() >= stream.getLength()) continue;
                // The JPEG bytes are stored without an extra Flate layer, and the dictionary is
                // rewritten to match them: the old filter's DecodeParms no longer apply, and
                // Bitmap.compress yields 8-bit RGB.
                stream.setData(jpeg.toByteArray(), false, PRStream.NO_COMPRESSION);
                stream.remove(PdfName.DECODEPARMS);
                stream.put(PdfName.FILTER, PdfName.DCTDECODE);
                stream.put(PdfName.COLORSPACE, PdfName.DEVICERGB);
                stream.put(PdfName.BITSPERCOMPONENT, new PdfNumber(8));
            }
            // The stamper writes every object of the reader, changed streams included; full
            // compression packs the objects into compressed object and cross-reference streams.
            PdfStamper stamper = new PdfStamper(reader, os);
            stamper.setFullCompression();
            stamper.close();
            reader.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, while opening, parsing or writing, removes the partial output.
            new File(mPath).delete();
            return false;
        }
    }

    private static PRStream getImageStream(PdfReader reader, int i) {
        PdfObject object = reader.getPdfObject(i);
        if (object == null || !object.isStream()) return null;
        PRStream stream = (PRStream) object;
        return PdfName.IMAGE.equals(stream.getAsName(PdfName.SUBTYPE)) ? stream : null;
    }

    /**
     * On failure the path is still given, naming a file that does not exist, because
     * CompressFragment opens it without looking at the flag; its save then reports failure.
     */
    @Override
    protected void onPostExecute(Boolean compressed) {
        mListener.pdfCompressionEnded(mPath, compressed);
    }

    public interface OnPDFCompressedInterface {
        void pdfCompressionStarted();

        void pdfCompressionEnded(String path, Boolean isCompressed);
    }
}
