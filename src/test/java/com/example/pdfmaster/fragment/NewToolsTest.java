/*
 * Robolectric tests for the merge, split, Word and PowerPoint conversion tools and for the
 * saved-files list, each run on a freshly reset TestBackend with a started HomeActivity. Input
 * PDFs come from TestBackend.pdf with one text per page; results are checked by extracting page
 * text with iText. After each run the test advances the clock past the progress dialog's hold,
 * then calls onConsumeCallBack(true) and answers the name prompt to save into the default storage
 * folder. The Word and PowerPoint tools upload the picked file, and the backend returns the bytes
 * stored in backend.converted as the output.
 */
package com.example.pdfmaster.fragment;

import static com.example.pdfmaster.TestBackend.answer;
import static com.example.pdfmaster.TestBackend.choose;
import static com.example.pdfmaster.TestBackend.open;
import static com.example.pdfmaster.TestBackend.pdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.pdfmaster.R;
import com.example.pdfmaster.TestBackend;
import com.example.pdfmaster.activity.HomeActivity;
import com.example.pdfmaster.util.StringUtils;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NewToolsTest {
    private HomeActivity activity;

    @Before
    public void setUp() {
        TestBackend.reset();
        activity = TestBackend.startHome();
    }

    @Test
    public void mergeJoinsPickedFilesInOrder() throws Exception {
        MergeFilesFragment fragment = open(activity, R.id.merge_pdf);
        // With only one file picked, merging is refused with the merge_need_two toast.
        fragment.onItemClick(pdf("b.pdf", "B1", "B2").getPath());
        activity.findViewById(R.id.mergeFiles).performClick();
        assertEquals(activity.getString(R.string.merge_need_two), ShadowToast.getTextOfLatestToast());
        fragment.onItemClick(pdf("a.pdf", "A1").getPath());
        // The selected list keeps picking order, b.pdf before a.pdf, and this order decides the
        // page order of the result.
        assertEquals("b.pdf a.pdf", names(activity.findViewById(R.id.selectedFiles)));

        activity.findViewById(R.id.mergeFiles).performClick();
        TestBackend.waitFor(() -> activity.findViewById(R.id.pdfView).getVisibility() == View.VISIBLE);
        // Six seconds is past the progress dialog's hold, after which the dialog must be closed.
        TestBackend.passSeconds(6);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        fragment.onConsumeCallBack(true);
        // The pages of b come first, then a, giving "B1 B2 A1".
        assertEquals("B1 B2 A1", texts(save("merged")));
    }

    @Test
    public void splitSavesOneFilePerPage() throws Exception {
        SplitFilesFragment fragment = open(activity, R.id.split_pdf);
        fragment.onItemClick(pdf("doc.pdf", "P1", "P2", "P3").getPath());
        // Splitting starts on picking alone; an enabled save button means the three single-page
        // outputs are ready.
        TestBackend.waitFor(() -> activity.findViewById(R.id.saveFile).isEnabled());
        TestBackend.passSeconds(6);
        assertEquals(activity.getString(R.string.split_sucess), ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.splitFiles)).getAdapter().getItemCount());

        fragment.onConsumeCallBack(true);
        String folder = StringUtils.getInstance().getDefaultStorageLocation();
        // Each page n is saved as doc_n.pdf holding only "Pn", and the absence of doc_4 shows that
        // no extra file is written.
        for (int page = 1; page <= 3; page++) {
            assertEquals("P" + page, texts(new File(folder, "doc_" + page + ".pdf")));
        }
        assertFalse(new File(folder, "doc_4.pdf").exists());
    }

    @Test
    public void wordConvertsThroughBackend() throws Exception {
        // The backend returns this one-page PDF as the converted output of any upload.
        TestBackend.backend.converted = Files.readAllBytes(pdf("out.pdf", "W1").toPath());
        WordToPdfFragment fragment = open(activity, R.id.word_to_pdf);
        // A .pdf is refused with the need_chose_doc toast, and no upload request is made.
        choose(activity, file("a.pdf"));
        assertEquals(activity.getString(R.string.need_chose_doc), ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.backend.find("upload"));

        choose(activity, file("report.docx"));
        TestBackend.waitFor(() -> activity.findViewById(R.id.pdfView).getVisibility() == View.VISIBLE);
        TestBackend.passSeconds(6);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The multipart upload body carries the chosen file name.
        assertTrue(TestBackend.backend.find("upload").getBody().readUtf8().contains("report.docx"));
        fragment.onConsumeCallBack(true);
        assertEquals("W1", texts(save("word")));
    }

    @Test
    public void pptTakesOnlyPresentations() throws Exception {
        TestBackend.backend.converted = Files.readAllBytes(pdf("out.pdf", "S1").toPath());
        PPTToPdfFragment fragment = open(activity, R.id.ppt_to_pdf);
        // A Word file is refused by the PowerPoint tool, and nothing is uploaded.
        fragment.onItemClick(file("a.docx").getPath());
        assertEquals(activity.getString(R.string.need_chose_ppt), ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.backend.find("upload"));

        fragment.onItemClick(file("slides.pptx").getPath());
        TestBackend.waitFor(() -> activity.findViewById(R.id.saveFile).isEnabled());
        assertTrue(TestBackend.backend.find("upload").getBody().readUtf8().contains("slides.pptx"));
    }

    @Test
    public void savedFilesNewestFirstAndPreview() throws Exception {
        File folder = new File(StringUtils.getInstance().getDefaultStorageLocation());
        String[] names = {"old.pdf", "new.pdf", "mid.pdf"};
        // The modification times put new.pdf after mid.pdf and mid.pdf after old.pdf, so the list
        // is expected newest first, independent of file names.
        long[] times = {1_000_000_000_000L, 1_000_000_300_000L, 1_000_000_200_000L};
        for (int i = 0; i < names.length; i++) {
            File stored = new File(folder, names[i]);
            assertTrue(pdf(names[i], "x").renameTo(stored));
            stored.setLastModified(times[i]);
        }
        // A non-PDF file in the same folder must not be listed.
        new File(folder, "note.txt").createNewFile();

        open(activity, R.id.files);
        RecyclerView list = activity.findViewById(R.id.files);
        assertEquals("new.pdf mid.pdf old.pdf", names(list));
        View preview = activity.findViewById(R.id.pdfView);
        // Child 1 is mid.pdf; clicking it swaps the list for the PDF preview.
        list.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // Back closes the preview and shows the list again, while PdfFilesFragment stays in the
        // content container.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PdfFilesFragment);
    }

    private File save(String name) {
        // Answers the name prompt that onConsumeCallBack(true) opened; the file is expected at
        // name plus ".pdf" in the default folder.
        answer(name);
        assertEquals(activity.getString(R.string.save_sucess), ShadowToast.getTextOfLatestToast());
        return new File(StringUtils.getInstance().getDefaultStorageLocation(), name + ".pdf");
    }

    private static File file(String name) throws Exception {
        // Three arbitrary bytes: the tools under test are expected to decide by the file extension
        // before reading any content.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    private static String texts(File file) throws Exception {
        // PdfReader pages are numbered from 1; each page's trimmed text is joined with single
        // spaces, giving for example "P1 P2 P3".
        PdfReader reader = new PdfReader(file.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(page > 1 ? " " : "").append(PdfTextExtractor.getTextFromPage(reader, page).trim());
        }
        reader.close();
        return text.toString();
    }

    private static String names(RecyclerView list) {
        // Idling the main looper first lets the RecyclerView lay out its rows, so getChildCount
        // reflects the list.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(i > 0 ? " " : "").append(((TextView) list.getChildAt(i).findViewById(R.id.fileName)).getText());
        }
        return names.toString();
    }
}
