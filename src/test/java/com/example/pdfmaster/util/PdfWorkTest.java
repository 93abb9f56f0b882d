/*
 * Runs each PDF task of the util package against real files under Robolectric: images to PDF and
 * back, compression, text to PDF, watermarking, merging, splitting, and the failure path of all of
 * them. The test class is the listener of every task. Each callback stores its result in a field
 * that starts as null, and a test waits until the fields it needs are set before asserting. Inputs
 * are written into the app's external files directory, and outputs go to the default pdf location.
 */
package com.example.pdfmaster.util;

import static com.example.pdfmaster.TestBackend.answer;
import static com.example.pdfmaster.TestBackend.pdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.appcompat.app.AppCompatActivity;

import com.example.pdfmaster.R;
import com.example.pdfmaster.TestBackend;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;


@RunWith(RobolectricTestRunner.class)
public class PdfWorkTest implements CreatePdf.OnPDFCreatedInterface, PdfToImages.OnPDFToImgInterface,
        CompressPdf.OnPDFCompressedInterface, TextToPDFAsync.OnTextToPDFInterface,
        WatermarkUtils.OnPDFAddWaterInterface, MergePdf.OnPDFMergedInterface, SplitPdf.OnPDFSplitInterface {
    private final Application app = RuntimeEnvironment.getApplication();
    private File dir;
    private String out;
    /**
     * Counts watermark starts, so the test can show that an empty text starts no task.
     */
    private int waterStarts;
    /**
     * Null means the matching callback has not run yet; the tests wait on exactly that.
     */
    private Boolean created, compressed, texted, watered, merged;
    private String createdPath, compressedPath, textPath, waterPath, mergedPath;
    private ArrayList<String> images, parts;

    @Before
    public void setUp() {
        dir = app.getExternalFilesDir(null);
        // The folder every task writes into; the failure test asserts that it ends empty.
        out = StringUtils.getInstance().getDefaultExternalLocation(app, "pdf");
    }

    @Test
    public void imagesToPdfInOrderAndExtractedBack() throws Exception {
        // A 300x100 PNG and a 100x200 JPEG give two pages. Extraction must give back the two sizes
        // in the same order: 300, 100, then 100, 200.
        String pdf = createPdf(image("a.png", 300, 100, Bitmap.CompressFormat.PNG),
                image("b.jpg", 100, 200, Bitmap.CompressFormat.JPEG));
        assertEquals(2, new PdfReader(pdf).getNumberOfPages());
        new PdfToImages(app, pdf, this).execute();
        TestBackend.waitFor(() -> images != null);
        assertEquals(2, images.size());
        Bitmap first = BitmapFactory.decodeFile(images.get(0)), second = BitmapFactory.decodeFile(images.get(1));
        assertEquals(Arrays.asList(300, 100, 100, 200),
                Arrays.asList(first.getWidth(), first.getHeight(), second.getWidth(), second.getHeight()));
    }

    @Test
    public void compressionGivesSmallerValidPdf() throws Exception {
        // A 400x400 image of random colours, compressed at level 30, must still have one page and
        // be smaller than the input.
        String pdf = createPdf(image("noise.png", 400, 400, Bitmap.CompressFormat.PNG));
        new CompressPdf(pdf, out, 30, this).execute();
        TestBackend.waitFor(() -> compressed != null);
        assertTrue(compressed);
        assertEquals(1, new PdfReader(compressedPath).getNumberOfPages());
        assertTrue(new File(compressedPath).length() < new File(pdf).length());
    }

    @Test
    public void textToPdfKeepsLinesWithChinese() throws Exception {
        File txt = new File(dir, "t.txt");
        // One ASCII line and one Chinese line. Extraction must return both, separated by a
        // newline, which needs a font that covers the Chinese characters.
        Files.write(txt.toPath(), "Hello PDF\n你好，世界\n".getBytes(StandardCharsets.UTF_8));
        new TextToPDFAsync(new TextToPDFUtils(activity()), txt.getPath(), out, this).execute();
        TestBackend.waitFor(() -> texted != null);
        assertTrue(texted);
        assertEquals("Hello PDF\n你好，世界", PdfTextExtractor.getTextFromPage(new PdfReader(textPath), 1).trim());
    }

    @Test
    public void watermarkOnEveryPageAndEmptyTextRefused() throws Exception {
        String pdf = pdf("w.pdf", "one", "two").getPath();
        WatermarkUtils utils = new WatermarkUtils(activity(), this);
        utils.setWatermark(pdf);
        // An empty answer must only show the watermark_text_empty toast; waterStarts stays 0, so
        // no task started.
        answer("");
        assertEquals(app.getString(R.string.watermark_text_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, waterStarts);
        utils.setWatermark(pdf);
        answer("内部资料");
        TestBackend.waitFor(() -> watered != null);
        assertTrue(watered);
        PdfReader reader = new PdfReader(waterPath);
        assertEquals(2, reader.getNumberOfPages());
        // Page numbers in PdfReader start at 1, and both pages must carry the watermark text.
        for (int i = 1; i <= 2; i++) assertTrue(PdfTextExtractor.getTextFromPage(reader, i).contains("内部资料"));
    }

    @Test
    public void mergeKeepsOrderAndSplitGivesOneFilePerPage() throws Exception {
        String a = pdf("a.pdf", "A1").getPath(), b = pdf("b.pdf", "B1", "B2").getPath();
        // The list order b, a decides the page order B1, B2, A1. The split of b runs at the same
        // time and is awaited together with the merge.
        new MergePdf(new ArrayList<>(Arrays.asList(b, a)), out, this).execute();
        new SplitPdf(b, out, this).execute();
        TestBackend.waitFor(() -> merged != null && parts != null);
        assertTrue(merged);
        assertEquals(Arrays.asList("B1", "B2", "A1"), texts(mergedPath));
        assertEquals(2, parts.size());
        assertEquals(Arrays.asList("B1"), texts(parts.get(0)));
        assertEquals(Arrays.asList("B2"), texts(parts.get(1)));
    }

    @Test
    public void unreadableInputsGiveFailure() throws Exception {
        // Bytes that are not a PDF, fed to every task at once, alongside a text file that does not
        // exist.
        File bad = new File(dir, "bad.pdf");
        Files.write(bad.toPath(), "not a pdf".getBytes(StandardCharsets.UTF_8));
        String path = bad.getPath();
        Activity activity = activity();
        new CreatePdf(new ArrayList<>(Arrays.asList(path)), out, this).execute();
        new PdfToImages(app, path, this).execute();
        new CompressPdf(path, out, 30, this).execute();
        new TextToPDFAsync(new TextToPDFUtils(activity), new File(dir, "missing.txt").getPath(), out, this).execute();
        // The merge gets one valid PDF and the bad one, so a single bad input must fail the whole
        // merge.
        new MergePdf(new ArrayList<>(Arrays.asList(pdf("ok.pdf", "x").getPath(), path)), out, this).execute();
        new SplitPdf(path, out, this).execute();
        new WatermarkUtils(activity, this).setWatermark(path);
        answer("水印");
        TestBackend.waitFor(() -> created != null && images != null && compressed != null && texted != null
                && merged != null && parts != null && watered != null);
        // Boolean results must be false, and list results must be empty rather than null. The
        // empty output folder shows that no task, not even the failed text conversion, left a file
        // behind.
        assertEquals(Arrays.asList(false, false, false, false, false), Arrays.asList(created, compressed, texted, merged, watered));
        assertEquals(0, images.size());
        assertEquals(0, parts.size());
        assertEquals(0, new File(out).list().length);
    }

    private Activity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private String image(String name, int width, int height, Bitmap.CompressFormat format) throws Exception {
        int[] pixels = new int[width * height];
        // Seed 1 makes each image the same on every run, and random colours keep the PNG large.
        Random random = new Random(1);
        // 0xff000000 sets full alpha, and the random part fills the 24 RGB bits.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = new File(dir, name);
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(format, 100, os);
        }
        return file.getPath();
    }

    /**
     * Fails the test at once if creation reports false; otherwise returns the created file's path.
     */
    private String createPdf(String... imagePaths) {
        new CreatePdf(new ArrayList<>(Arrays.asList(imagePaths)), out, this).execute();
        TestBackend.waitFor(() -> created != null);
        assertTrue(created);
        return createdPath;
    }

    /**
     * Gives one trimmed text per page, in page order.
     */
    private static ArrayList<String> texts(String pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf);
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 1; i <= reader.getNumberOfPages(); i++) texts.add(PdfTextExtractor.getTextFromPage(reader, i).trim());
        return texts;
    }

    @Override public void onPDFCreateStarted() { }
    @Override public void onPDFCreatedSucess(boolean ok, String path) { created = ok; createdPath = path; }
    @Override public void extractionStart() { }
    /**
     * The count is ignored; the tests check the list size instead.
     */
    @Override public void extractionSucess(int count, ArrayList<String> paths) { images = paths; }
    @Override public void pdfCompressionStarted() { }
    @Override public void pdfCompressionEnded(String path, Boolean ok) { compressed = ok; compressedPath = path; }
    @Override public void onPDFCreationStarted() { }
    @Override public void onPDFCreated(boolean ok, String path) { texted = ok; textPath = path; }
    @Override public void OnPDFAddWaterStarted() { waterStarts++; }
    @Override public void OnPDFAddWaterSucess(boolean ok, String path) { watered = ok; waterPath = path; }
    @Override public void pdfMergeStarted() { }
    @Override public void pdfMergeEnded(boolean ok, String path) { merged = ok; mergedPath = path; }
    @Override public void pdfSplitStarted() { }
    @Override public void pdfSplitEnded(int count, ArrayList<String> paths) { parts = paths; }
}
