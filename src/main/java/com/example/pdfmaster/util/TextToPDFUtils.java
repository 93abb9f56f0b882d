package com.example.pdfmaster.util;

import android.app.Activity;
import android.net.Uri;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文本转PDF: the lines of a .txt file as paragraphs on A4, in the CJK font STSong-Light.
 */
public class TextToPDFUtils {

    private final Activity mActivity;

    public TextToPDFUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * Writes the PDF to outputPath. An unreadable or empty text gives no pages, so false, and no
     * file is left behind.
     */
    public boolean createPdfFromTextFile(String inputPath, String outputPath) {
        Document document = new Document(PageSize.getRectangle(Constants.DEFAULT_PAGE_SIZE));
        try (FileOutputStream os = new FileOutputStream(outputPath)) {
            PdfWriter.getInstance(document, os);
            document.open();
            BaseFont baseFont = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
            Font font = new Font(baseFont, Constants.DEFAULT_FONT_SIZE, Font.NORMAL,
                    new BaseColor(Constants.DEFAULT_FONT_COLOR));
            new TextFileReader(mActivity).read(Uri.fromFile(new File(inputPath)), document, font);
            document.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            new File(outputPath).delete();
            return false;
        }
    }
}
