/*
 * Supplies the text-file step that FileReader calls. The stream the base class opens is decoded as
 * UTF-8, and each line is added to the iText document as a paragraph in the given font.
 */
package com.example.pdfmaster.util;

import android.content.Context;
import android.net.Uri;

import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a UTF-8 .txt file: each line becomes one paragraph, an empty line a blank one.
 */
public class TextFileReader extends FileReader {

    public TextFileReader(Context context) {
        super(context);
    }

    @Override
    protected void createDocumentFromStream(Uri uri, Document document, Font font, InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String line;
        // readLine strips the line ending, so files with CRLF and LF line breaks give the same
        // paragraphs.
        while ((line = reader.readLine()) != null) {
            document.add(new Paragraph(line.isEmpty() ? " " : line, font));
        }
    }
}
