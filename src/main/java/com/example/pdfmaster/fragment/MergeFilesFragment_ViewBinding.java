/*
 * Wires MergeFilesFragment to its layout. Each annotated field is looked up in the source view and
 * cast, and the four clickable views get listeners that call the fragment's methods. unbind undoes
 * this once, nulling the fields and removing the listeners so the views no longer reach the
 * fragment. The target field doubles as the bound/unbound marker.
 */
package com.example.pdfmaster.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.example.pdfmaster.R;
import com.github.barteksc.pdfviewer.PDFView;

public class MergeFilesFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind; a second unbind sees that and throws.
     */
    private MergeFilesFragment target;

    /**
     * Kept only so unbind can clear their click listeners.
     */
    private View selectFileView;
    private View mergeFilesView;
    private View saveFileView;
    private View viewFilesView;

    public MergeFilesFragment_ViewBinding(final MergeFilesFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view is not of the given
        // class. The quoted text names the field in that error.
        target.mLottieProgress = Utils.findRequiredViewAsType(source, R.id.lottie_progress,
                "field 'mLottieProgress'", LottieAnimationView.class);
        target.mLayoutBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet,
                "field 'mLayoutBottomSheet'", LinearLayout.class);
        target.mUpArrow = Utils.findRequiredViewAsType(source, R.id.upArrow,
                "field 'mUpArrow'", ImageView.class);
        target.mRecyclerViewFiles = Utils.findRequiredViewAsType(source, R.id.recyclerViewFiles,
                "field 'mRecyclerViewFiles'", RecyclerView.class);
        target.mLayout = Utils.findRequiredViewAsType(source, R.id.layout,
                "field 'mLayout'", RelativeLayout.class);
        // Views that are both a field and a click target are found once and then cast, so the
        // field and the listener use the same View object.
        View view = Utils.findRequiredView(source, R.id.selectFile, "field 'mSelectFile' and method 'showFileChooser'");
        target.mSelectFile = Utils.castView(view, R.id.selectFile, "field 'mSelectFile'", Button.class);
        selectFileView = view;
        // DebouncingOnClickListener drops taps that come in quick succession, so a fast double tap
        // opens one chooser rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showFileChooser();
            }
        });
        view = Utils.findRequiredView(source, R.id.mergeFiles, "field 'mMergeFiles' and method 'mergeFiles'");
        target.mMergeFiles = Utils.castView(view, R.id.mergeFiles, "field 'mMergeFiles'", Button.class);
        mergeFilesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.mergeFiles();
            }
        });
        view = Utils.findRequiredView(source, R.id.saveFile, "field 'mSaveFile' and method 'saveFile'");
        target.mSaveFile = Utils.castView(view, R.id.saveFile, "field 'mSaveFile'", Button.class);
        saveFileView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveFile();
            }
        });
        target.mSelectedFiles = Utils.findRequiredViewAsType(source, R.id.selectedFiles,
                "field 'mSelectedFiles'", RecyclerView.class);
        target.mpdfView = Utils.findRequiredViewAsType(source, R.id.pdfView,
                "field 'mpdfView'", PDFView.class);
        // viewFiles has only a click handler and no field.
        view = Utils.findRequiredView(source, R.id.viewFiles, "method 'onViewFilesClick'");
        viewFilesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewFilesClick();
            }
        });
    }

    @Override
    public void unbind() {
        MergeFilesFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the rest of the work, so the binding already counts as unbound while the
        // fields are being nulled.
        this.target = null;

        target.mLottieProgress = null;
        target.mLayoutBottomSheet = null;
        target.mUpArrow = null;
        target.mRecyclerViewFiles = null;
        target.mLayout = null;
        target.mSelectFile = null;
        target.mMergeFiles = null;
        target.mSaveFile = null;
        target.mSelectedFiles = null;
        target.mpdfView = null;

        // Removing the listeners stops a late tap from calling into a fragment whose view fields
        // are now null.
        selectFileView.setOnClickListener(null);
        selectFileView = null;
        mergeFilesView.setOnClickListener(null);
        mergeFilesView = null;
        saveFileView.setOnClickListener(null);
        saveFileView = null;
        viewFilesView.setOnClickListener(null);
        viewFilesView = null;
    }
}
