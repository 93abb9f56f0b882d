/*
 * Base for readers that write a file's content into an iText Document. read opens the URI through
 * the ContentResolver and passes the stream to the subclass. The stream is closed afterwards. A
 * null stream writes nothing. Any exception is printed and swallowed, so the caller cannot tell
 * whether reading failed.
 */
package com.example.pdfmaster.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.itextpdf.text.Document;
import com.itextpdf.text.Font;

import java.io.InputStream;

public abstract class FileReader {

    Context mContext;

    public FileReader(Context context) {
        mContext = context;
    }

    void read(Uri uri, Document document, Font font) {
        try {
            ContentResolver cr = mContext.getContentResolver();
            try (InputStream is = cr.openInputStream(uri)) {
                if (is == null) return;
                createDocumentFromStream(uri, document, font, is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void createDocumentFromStream(Uri uri, Document document, Font font, InputStream is) throws Exception;
}
