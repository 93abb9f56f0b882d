/*
 * Binds SplitFilesFragment's views from an inflated layout and sends three button clicks to the
 * fragment. The constructor looks up each view by id under the given root and stores it in a
 * fragment field. For the select, save and view-files views it also installs a debouncing listener
 * that calls showFileChooser, saveFile or onViewFilesClick. unbind undoes all of this by clearing
 * every field, removing the three listeners and dropping the fragment reference, so it can succeed
 * only once per binding.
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

public class SplitFilesFragment_ViewBinding implements Unbinder {
    private SplitFilesFragment target;

    /**
     * The clickable views are kept here, apart from the fragment's fields, so that unbind can
     * detach their listeners; viewFiles has no fragment field at all, only its click handler.
     */
    private View selectFileView;
    private View saveFileView;
    private View viewFilesView;

    public SplitFilesFragment_ViewBinding(final SplitFilesFragment target, View source) {
        this.target = target;

        target.mLottieProgress = Utils.findRequiredViewAsType(source, R.id.lottie_progress,
                "field 'mLottieProgress'", LottieAnimationView.class);
        target.mLayoutBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet,
                "field 'mLayoutBottomSheet'", LinearLayout.class);
        target.mUpArrow = Utils.findRequiredViewAsType(source, R.id.upArrow,
                "field 'mUpArrow'", ImageView.class);
        // findRequiredView throws IllegalStateException carrying this description when the id is
        // missing, so a layout without selectFile fails at bind time rather than on first use.
        View view = Utils.findRequiredView(source, R.id.selectFile, "field 'mSelectFile' and method 'showFileChooser'");
        // castView throws as well if the view found under selectFile is not a Button.
        target.mSelectFile = Utils.castView(view, R.id.selectFile, "field 'mSelectFile'", Button.class);
        selectFileView = view;
        // DebouncingOnClickListener ignores further clicks until a re-enable step it posts to the
        // main thread has run, so a quick double tap opens the chooser once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showFileChooser();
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
        target.mSplitFiles = Utils.findRequiredViewAsType(source, R.id.splitFiles,
                "field 'mSplitFiles'", RecyclerView.class);
        target.mLayout = Utils.findRequiredViewAsType(source, R.id.layout,
                "field 'mLayout'", RelativeLayout.class);
        target.mRecyclerViewFiles = Utils.findRequiredViewAsType(source, R.id.recyclerViewFiles,
                "field 'mRecyclerViewFiles'", RecyclerView.class);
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
        SplitFilesFragment target = this.target;
        // A second call finds target already null and throws, so each binding must be unbound
        // exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLottieProgress = null;
        target.mLayoutBottomSheet = null;
        target.mUpArrow = null;
        target.mSelectFile = null;
        target.mSaveFile = null;
        target.mSplitFiles = null;
        target.mLayout = null;
        target.mRecyclerViewFiles = null;

        // Detaching the listeners ends the anonymous classes' hold on the fragment, so the views
        // can no longer call into it after unbind.
        selectFileView.setOnClickListener(null);
        selectFileView = null;
        saveFileView.setOnClickListener(null);
        saveFileView = null;
        viewFilesView.setOnClickListener(null);
        viewFilesView = null;
    }
}
