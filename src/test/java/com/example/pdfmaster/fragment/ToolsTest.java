/*
 * Robolectric tests for the local conversion tools (images to PDF, PDF to images, watermark, text
 * to PDF, compression) and for Excel conversion through TestBackend. Each test opens a tool from
 * HomeActivity, feeds input files written to the app's external files directory, and checks the
 * shared progress dialog lifecycle through converted, failed and leave. converted expects the
 * dialog to stay up after the output is ready until the clock passes its hold. failed expects it
 * to close at once with an error toast. leave returns to Home while that hold is still running.
 * Saving goes through onConsumeCallBack(true) and the name prompt. noise builds seeded random
 * bitmaps that compress poorly, so the encoded images are large and deterministic.
 */
package com.example.pdfmaster.fragment;

import static com.example.pdfmaster.TestBackend.answer;
import static com.example.pdfmaster.TestBackend.choose;
import static com.example.pdfmaster.TestBackend.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.pdfmaster.R;
import com.example.pdfmaster.TestBackend;
import com.example.pdfmaster.activity.HomeActivity;
import com.example.pdfmaster.model.DataCollectionCenter;
import com.example.pdfmaster.util.StringUtils;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private HomeActivity home;
    private File dir;

    @Before
    public void setUp() {
        TestBackend.reset();
        home = TestBackend.startHome();
        dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    @Test
    public void imagesToPdf() throws Exception {
        ImageToPdfFragment tool = open(home, R.id.images_to_pdf);
        // Keeping the file a lets the test pick it again at the end without rewriting it.
        File a = write("a.png", encoded(noise(1), Bitmap.CompressFormat.PNG));
        pickImages(a, write("b.png", encoded(noise(2), Bitmap.CompressFormat.PNG)));
        converted(R.id.pdfSave, R.id.pdfView, R.string.transform_sucess);
        // Two picked images give two pages.
        assertEquals(2, new PdfReader(save(tool, "images").getPath()).getNumberOfPages());

        // Three bytes that are no image make the run fail with the snackbar_folder_not_created
        // toast.
        pickImages(write("c.png", new byte[]{1, 2, 3}));
        failed(R.id.pdfSave, R.string.snackbar_folder_not_created);
        // A successful run is started again so that leave can exit Home during its hold.
        pickImages(a);
        leave(R.id.pdfSave);
    }

    private void pickImages(File... images) {
        // The add button must start an activity for result with request code 11; its result is
        // then delivered as if the picker had returned.
        home.findViewById(R.id.addImages).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(11, picker.requestCode);
        // The first URI seeds the ClipData and the rest are added as items, so at least one image
        // is required.
        ClipData clip = ClipData.newRawUri(null, Uri.fromFile(images[0]));
        for (int i = 1; i < images.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(images[i])));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void pdfToImages() throws Exception {
        PdfToImageFragment tool = open(home, R.id.pdf_to_images);
        // One JPEG and one PNG image are embedded after the text paragraph.
        File photos = pdf("photos.pdf", "photos", encoded(noise(1), Bitmap.CompressFormat.JPEG),
                encoded(noise(2), Bitmap.CompressFormat.PNG));
        choose(home, photos);
        converted(R.id.saveImages, R.id.pdfToimages_images, R.string.transform_sucess);
        File folder = new File(StringUtils.getInstance().getDefaultStorageLocation());
        // Moving the storage folder away makes the save fail with save_fail; moving it back lets a
        // second save succeed.
        File aside = new File(folder.getParentFile(), "aside");
        assertTrue(folder.renameTo(aside));
        tool.onConsumeCallBack(true);
        assertEquals(home.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(aside.renameTo(folder));
        tool.onConsumeCallBack(true);
        assertEquals(home.getString(R.string.save_sucess), ShadowToast.getTextOfLatestToast());
        // Only the two extracted images are expected in the folder, so sorting the names pairs
        // them with their _1 and _2 suffixes.
        String[] saved = new File(StringUtils.getInstance().getDefaultStorageLocation()).list();
        Arrays.sort(saved);
        assertEquals(2, saved.length);
        for (int i = 0; i < 2; i++) {
            assertTrue(saved[i], saved[i].startsWith("photos") && saved[i].endsWith("_" + (i + 1) + ".png"));
            File image = new File(StringUtils.getInstance().getDefaultStorageLocation(), saved[i]);
            // Each image keeps the 200-pixel width of its source bitmap.
            assertEquals(200, BitmapFactory.decodeFile(image.getPath()).getWidth());
            byte[] start = Arrays.copyOf(Files.readAllBytes(image.toPath()), 4);
            // Both outputs begin with the PNG signature, even the one taken from the JPEG source.
            assertEquals(saved[i], Arrays.toString(new byte[]{(byte) 0x89, 'P', 'N', 'G'}), Arrays.toString(start));
        }
        choose(home, photos);
        leave(R.id.saveImages);
    }

    @Test
    public void watermarkAndSaveDialogRules() throws Exception {
        WaterToPdfFragment tool = open(home, R.id.water_to_pdf);
        tool.onItemClick(pdf("plain.pdf", "body text").getPath());
        // The answered text is the watermark, not a file name.
        answer("WATERMARK");
        converted(R.id.saveFile, R.id.pdfView, R.string.watermark_added);

        tool.onConsumeCallBack(true);
        // An empty name is refused with a toast, and nothing is saved.
        answer("");
        assertEquals(home.getString(R.string.snackbar_name_not_blank), ShadowToast.getTextOfLatestToast());
        File taken = new File(StringUtils.getInstance().getDefaultStorageLocation(), "taken.pdf");
        Files.write(taken.toPath(), new byte[]{1});
        tool.onConsumeCallBack(true);
        // Because taken.pdf exists, the name prompt is followed by an overwrite confirmation,
        // whose positive button saves over the file.
        answer("taken");
        MaterialDialog overwrite = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.overwrite_message), overwrite.getContentView().getText().toString());
        overwrite.getActionButton(DialogAction.POSITIVE).performClick();
        // Idling runs the work posted by the button click before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.save_sucess), ShadowToast.getTextOfLatestToast());
        String text = text(taken);
        // The saved page holds both the original text and the watermark.
        assertTrue(text, text.contains("body text") && text.contains("WATERMARK"));
        tool.onItemClick(pdf("plain.pdf", "body text").getPath());
        answer("AGAIN");
        leave(R.id.saveFile);
    }

    @Test
    public void textToPdf() throws Exception {
        TextToPdfFragment tool = open(home, R.id.text_to_pdf);
        tool.onItemClick(write("notes.md", "x".getBytes()).getPath());
        // A .md file is refused, and the save button stays disabled.
        assertEquals(home.getString(R.string.need_chose_txt), ShadowToast.getTextOfLatestToast());
        assertFalse(home.findViewById(R.id.saveFile).isEnabled());
        // Chinese text, English text and a blank line are written as UTF-8; the PDF's extracted
        // text must still contain both English lines.
        choose(home, write("notes.txt", "第一行 first line\n\nlast line".getBytes("UTF-8")));
        converted(R.id.saveFile, R.id.pdfView, R.string.transform_sucess);
        String text = text(save(tool, "notes"));
        assertTrue(text, text.contains("first line") && text.contains("last line"));

        // An empty text file makes the conversion fail with transform_faild.
        choose(home, write("empty.txt", new byte[0]));
        failed(R.id.saveFile, R.string.transform_faild);
        choose(home, new File(dir, "notes.txt"));
        leave(R.id.saveFile);
    }

    @Test
    public void compress() throws Exception {
        CompressFragment tool = open(home, R.id.compress_pdf);
        ((SeekBar) home.findViewById(R.id.seekBar)).setProgress(4);
        // The progress value 4 is expected to read as a 50% compression ratio.
        assertEquals("压缩比:50%", ((TextView) home.findViewById(R.id.seekBartext)).getText().toString());
        // The noise image makes the input large enough that the compressed output must be smaller.
        File input = pdf("big.pdf", "big", encoded(noise(3), Bitmap.CompressFormat.PNG));
        tool.onItemClick(input.getPath());
        converted(R.id.saveFile, R.id.pdfView, R.string.comtress_sucess);
        TextView size = home.findViewById(R.id.filesize);
        assertEquals(View.VISIBLE, size.getVisibility());
        // The size label must become visible and contain at least one digit after "文件大小:".
        assertTrue(size.getText().toString(), size.getText().toString().matches("文件大小:.*\\d.*"));
        File output = save(tool, "small");
        assertTrue(output.length() < input.length());
        assertEquals(1, new PdfReader(output.getPath()).getNumberOfPages());

        // Three bytes under a .pdf name cannot be read, so compression fails.
        tool.onItemClick(write("broken.pdf", new byte[]{1, 2, 3}).getPath());
        failed(R.id.saveFile, R.string.transform_faild);
    }

    @Test
    public void excelToPdf() throws Exception {
        // The backend returns this PDF for any upload, so the saved file's text must be "from the
        // server".
        TestBackend.backend.converted = Files.readAllBytes(pdf("converted.pdf", "from the server").toPath());
        ExcelToPdfFragment tool = open(home, R.id.excel_to_pdf);
        tool.onItemClick(write("book.xlsx", "cells".getBytes()).getPath());
        converted(R.id.saveFile, R.id.pdfView, R.string.transform_sucess);
        assertNotNull(TestBackend.backend.find("upload"));
        assertEquals("from the server", text(save(tool, "book")));

        // The next upload is slow: the dialog waits for its download, not for the saved output.
        TestBackend.backend.uploadDelay = 2000;
        tool.onItemClick(write("book2.xlsx", "cells".getBytes()).getPath());
        // With a two-second upload delay, the dialog is still showing six seconds later, and
        // closes with the success toast once the output has come back.
        TestBackend.passSeconds(6);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(home.getString(R.string.transform_sucess), ShadowToast.getTextOfLatestToast());
        TestBackend.backend.uploadDelay = 0;

        // A failing upload ends the run with transform_faild.
        TestBackend.backend.uploadFails = true;
        tool.onItemClick(write("book3.xlsx", "cells".getBytes()).getPath());
        failed(R.id.saveFile, R.string.transform_faild);
        TestBackend.backend.uploadFails = false;
        byte[] converted = TestBackend.backend.converted;
        TestBackend.backend.converted = null;
        // Clearing the toast record makes the next failed() check read a toast from this run, not
        // the one left by the previous failure.
        ShadowToast.reset();
        // With no converted bytes to return, the conversion also fails.
        tool.onItemClick(new File(dir, "book3.xlsx").getPath());
        failed(R.id.saveFile, R.string.transform_faild);
        TestBackend.backend.converted = converted;
        // Restoring the converted bytes lets this run succeed, so that leave can exit during its
        // hold.
        tool.onItemClick(new File(dir, "book3.xlsx").getPath());
        leave(R.id.saveFile);
    }

    /** The progress dialog holds 5 s after the output is ready, then the output is previewed. */
    private void converted(int saveButton, int preview, int toast) {
        // The progress dialog must already be the latest dialog when this is called, since it is
        // taken before the wait.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestBackend.waitFor(() -> home.findViewById(saveButton).isEnabled());
        // It is still showing after the output is ready, which proves that the hold is in effect.
        assertTrue(progress.isShowing());
        TestBackend.passSeconds(6);
        assertFalse(progress.isShowing());
        assertEquals(home.getString(toast), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(preview).getVisibility());
    }

    /** The run fails: the dialog closes at once with the toast and nothing is offered for saving. */
    private void failed(int saveButton, int toast) {
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(home.getString(toast), ShadowToast.getTextOfLatestToast());
        assertFalse(home.findViewById(saveButton).isEnabled());
        // Running the clock on lets any timer the failed run left behind fire before the next
        // step.
        TestBackend.passSeconds(6);
    }

    /** Back to Home while the progress dialog's 5 s still run: nothing of the tool that is gone may fire. */
    private void leave(int saveButton) {
        TestBackend.waitFor(() -> home.findViewById(saveButton).isEnabled());
        home.onBackPressed();
        // Idling completes the back navigation before the clock runs the pending hold with the
        // tool no longer shown; the test passes only if nothing fails then.
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.passSeconds(6);
    }

    private File save(DataCollectionCenter.ConsumeInterface tool, String name) {
        // A true consume result opens the name prompt, which answer fills; the saved file must
        // exist at name plus ".pdf".
        tool.onConsumeCallBack(true);
        answer(name);
        assertEquals(home.getString(R.string.save_sucess), ShadowToast.getTextOfLatestToast());
        File file = new File(StringUtils.getInstance().getDefaultStorageLocation(), name + ".pdf");
        assertTrue(file.isFile());
        return file;
    }

    private File write(String name, byte[] bytes) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private File pdf(String name, String text, byte[]... images) throws Exception {
        // Writes one paragraph of text, then each image, with iText; Image.getInstance works out
        // the format from the bytes.
        File file = new File(dir, name);
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        document.add(new Paragraph(text));
        for (byte[] image : images) document.add(Image.getInstance(image));
        document.close();
        return file;
    }

    private static String text(File pdf) throws Exception {
        // Only page 1 is read, which is enough for the single-page outputs checked here.
        return PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
    }

    private static Bitmap noise(int seed) {
        // A fixed seed gives the same pixels on every run. ORing with 0xff000000 makes each pixel
        // opaque over a random 24-bit RGB value.
        Random random = new Random(seed);
        int[] colors = new int[200 * 200];
        for (int i = 0; i < colors.length; i++) colors[i] = 0xff000000 | random.nextInt(0x1000000);
        return Bitmap.createBitmap(colors, 200, 200, Bitmap.Config.ARGB_8888);
    }

    private static byte[] encoded(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps JPEG output as large as possible; PNG ignores the value.
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }
}
