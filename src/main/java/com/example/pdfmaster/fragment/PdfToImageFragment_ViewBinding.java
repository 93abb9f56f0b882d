/*
 * Wires a PdfToImageFragment to its inflated layout. Each annotated field is looked up by id and
 * cast to its type. The selectFile, saveImages and viewFiles views get DebouncingOnClickListeners
 * that call showFileChooser, saveImages and onViewFilesClick. The three clicked views are kept so
 * unbind can remove their listeners, and unbind also nulls every bound field and the target, so it
 * can run only once.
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

public class PdfToImageFragment_ViewBinding implements Unbinder {
  private PdfToImageFragment target;

  /**
   * These fields hold the three views given click listeners (selectFile, saveImages and viewFiles,
   * in that order) and are kept only so unbind can detach them.
   */
  private View view7f0c0088;

  private View view7f0c0070;

  private View view7f0c008a;

  public PdfToImageFragment_ViewBinding(final PdfToImageFragment target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener. findRequiredView throws when
    // the id is missing, and its description names the field or method involved.
    View view;
    target.mLottieProgress = Utils.findRequiredViewAsType(source, R.id.lottie_progress, "field 'mLottieProgress'", LottieAnimationView.class);
    target.mLayoutBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'mLayoutBottomSheet'", LinearLayout.class);
    target.mUpArrow = Utils.findRequiredViewAsType(source, R.id.upArrow, "field 'mUpArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.selectFile, "field 'mSelectImgButton' and method 'showFileChooser'");
    target.mSelectImgButton = Utils.castView(view, R.id.selectFile, "field 'mSelectImgButton'", Button.class);
    view7f0c0088 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showFileChooser();
      }
    });
    view = Utils.findRequiredView(source, R.id.saveImages, "field 'mSaveImgButton' and method 'saveImages'");
    target.mSaveImgButton = Utils.castView(view, R.id.saveImages, "field 'mSaveImgButton'", Button.class);
    view7f0c0070 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveImages();
      }
    });
    target.mCreatedImages = Utils.findRequiredViewAsType(source, R.id.pdfToimages_images, "field 'mCreatedImages'", RecyclerView.class);
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'mLayout'", RelativeLayout.class);
    target.mRecyclerViewFiles = Utils.findRequiredViewAsType(source, R.id.recyclerViewFiles, "field 'mRecyclerViewFiles'", RecyclerView.class);
    // viewFiles has no field in the fragment, only the onViewFilesClick handler.
    view = Utils.findRequiredView(source, R.id.viewFiles, "method 'onViewFilesClick'");
    view7f0c008a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewFilesClick();
      }
    });
  }

  @Override
  public void unbind() {
    PdfToImageFragment target = this.target;
    // The first unbind clears target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLottieProgress = null;
    target.mLayoutBottomSheet = null;
    target.mUpArrow = null;
    target.mSelectImgButton = null;
    target.mSaveImgButton = null;
    target.mCreatedImages = null;
    target.mLayout = null;
    target.mRecyclerViewFiles = null;

    // Removing the listeners stops the views from calling into the fragment after unbind.
    view7f0c0088.setOnClickListener(null);
    view7f0c0088 = null;
    view7f0c0070.setOnClickListener(null);
    view7f0c0070 = null;
    view7f0c008a.setOnClickListener(null);
    view7f0c008a = null;
  }
}
