/*
 * Adds a text watermark to a PDF in two stages. setWatermark asks for the text in a dialog, and a
 * confirmed non-blank answer starts an AddWatermark task. The task copies the source through
 * PdfStamper into a new randomly named file and draws the text on each page's over content. It
 * reports to the listener before starting and after finishing. The listener gets the new path only
 * on success; on failure the partial output is deleted and the path is null.
 */
package com.example.pdfmaster.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.example.pdfmaster.R;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * 添加水印: asks for the text, then stamps it on every page, centred, turned 45° and half
 * transparent, into a new file in the app's "pdf" files folder.
 */
public class WatermarkUtils {

    private final Activity mActivity;
    private final OnPDFAddWaterInterface mListener;

    public WatermarkUtils(Activity activity, OnPDFAddWaterInterface listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void setWatermark(final String pdfPath) {
        DialogUtils.getInstance()
                .createCustomDialog(mActivity, R.string.add_watermark, R.string.enter_watermark_text)
                .input(null, null, (dialog, input) -> {
                    // Whitespace-only input counts as empty, so "   " is refused with a toast and
                    // no task starts; accepted text is passed on untrimmed.
                    if (StringUtils.getInstance().isEmpty(input)) {
                        Toast.makeText(mActivity, R.string.watermark_text_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        new AddWatermark(pdfPath, input.toString()).execute();
                    }
                })
                .show();
    }

    private class AddWatermark extends AsyncTask<Void, Void, Boolean> {

        private final String mPdfPath;
        private final String mText;
        private final String mPath;

        AddWatermark(String pdfPath, String text) {
            mPdfPath = pdfPath;
            mText = text;
            // The output path is fixed at construction, so the folder is created on the main
            // thread and each task writes a distinct file.
            mPath = StringUtils.getInstance().getDefaultExternalLocation(mActivity, "pdf")
                    + UUID.randomUUID() + Constants.pdfExtension;
        }

        @Override
        protected void onPreExecute() {
            mListener.OnPDFAddWaterStarted();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try (FileOutputStream os = new FileOutputStream(mPath)) {
                PdfReader reader = new PdfReader(mPdfPath);
                PdfStamper stamper = new PdfStamper(reader, os);
                // STSong-Light with the UniGB-UCS2-H encoding is an iText Asian font that can
                // render Chinese watermark text; NOT_EMBEDDED leaves the glyphs out of the file.
                BaseFont baseFont = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
                Phrase phrase = new Phrase(mText, new Font(baseFont, 48, Font.NORMAL, BaseColor.GRAY));
                PdfGState state = new PdfGState();
                // Half fill opacity lets the page content show through the watermark.
                state.setFillOpacity(0.5f);
                for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                    Rectangle page = reader.getPageSizeWithRotation(i);
                    PdfContentByte over = stamper.getOverContent(i);
                    // Saving and restoring the graphics state limits the opacity to the watermark
                    // drawing on each page.
                    over.saveState();
                    over.setGState(state);
                    // The centre is the midpoint of the rotated page box. For an A4 portrait page
                    // of 595 by 842 points, the text is centred at (297.5, 421) and turned 45
                    // degrees counter-clockwise.
                    ColumnText.showTextAligned(over, Element.ALIGN_CENTER, phrase,
                            (page.getLeft() + page.getRight()) / 2, (page.getBottom() + page.getTop()) / 2, 45);
                    over.restoreState();
                }
                // Closing the stamper writes the finished PDF to the stream; true is returned only
                // after that succeeds.
                stamper.close();
                reader.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                new File(mPath).delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean added) {
            mListener.OnPDFAddWaterSucess(added, added ? mPath : null);
        }
    }

    public interface OnPDFAddWaterInterface {
        void OnPDFAddWaterStarted();

        void OnPDFAddWaterSucess(boolean isSucess, String path);
    }
}
