/*
 * Builds a list of absolute paths from FileUtils.GetAllPDFFiles when the view is created, and
 * shows it with MergeFilesAdapter using this fragment as the tap listener. A tap swaps the list
 * for a PDFView of that file. checkSheetBehaviour swaps back and tells the caller whether it did
 * so.
 */
package com.example.pdfmaster.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.pdfmaster.R;
import com.example.pdfmaster.adapter.MergeFilesAdapter;
import com.example.pdfmaster.util.FileUtils;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the PDFs in the storage folder, newest first; a tap previews one.
 */
public class PdfFilesFragment extends Fragment implements MergeFilesAdapter.OnClickListener {
    @BindView(R.id.files)
    RecyclerView files;
    @BindView(R.id.pdfView)
    PDFView mpdfView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_files, container, false);
        ButterKnife.bind(this, view);
        // Filled once per onCreateView, so PDFs saved later appear only when the view is built
        // again.
        ArrayList<String> paths = new ArrayList<>();
        for (File file : FileUtils.GetAllPDFFiles()) {
            paths.add(file.getAbsolutePath());
        }
        files.setAdapter(new MergeFilesAdapter(getActivity(), paths, this));
        return view;
    }

    @Override
    public void onItemClick(String path) {
        files.setVisibility(View.GONE);
        mpdfView.setVisibility(View.VISIBLE);
        // Loaded with no password, vertical swiping and double-tap zoom, starting at the first
        // page.
        mpdfView.fromFile(new File(path))
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .password(null)
                .load();
    }

    // BACK PRESSED: an open preview closes back to the list.
    public boolean checkSheetBehaviour() {
        // Returns true only when a preview was open and has been closed; false leaves the back
        // press to the caller.
        if (mpdfView.getVisibility() == View.VISIBLE) {
            mpdfView.setVisibility(View.GONE);
            files.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }
}
