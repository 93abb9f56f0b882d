/*
 * Connects CompressFragment to its layout with ButterKnife. The constructor finds each required
 * view by id, casts it into the fragment's field, and wires the selectFile, saveFile and viewFiles
 * views to showFileChooser, saveFile and onViewFilesClick. Those three views are kept in fields so
 * unbind can detach their listeners, and unbind nulls every field it set. A required id that is
 * missing from the layout makes the lookup throw.
 */
package com.example.pdfmaster.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.example.pdfmaster.R;
import com.github.barteksc.pdfviewer.PDFView;

public class CompressFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind is detected.
   */
  private CompressFragment target;

  /**
   * Kept only so unbind can remove the selectFile listener; the next two fields do the same for
   * saveFile and viewFiles.
   */
  private View view7f0901d8;

  private View view7f0901bc;

  private View view7f090260;

  @UiThread
  public CompressFragment_ViewBinding(final CompressFragment target, View source) {
    this.target = target;

    View view;
    target.mLottieProgress = Utils.findRequiredViewAsType(source, R.id.lottie_progress, "field 'mLottieProgress'", LottieAnimationView.class);
    target.mLayoutBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'mLayoutBottomSheet'", LinearLayout.class);
    target.mUpArrow = Utils.findRequiredViewAsType(source, R.id.upArrow, "field 'mUpArrow'", ImageView.class);
    // The description string is used in the error message when the view is absent or has the wrong
    // type.
    view = Utils.findRequiredView(source, R.id.selectFile, "field 'mSelectFile' and method 'showFileChooser'");
    target.mSelectFile = Utils.castView(view, R.id.selectFile, "field 'mSelectFile'", Button.class);
    view7f0901d8 = view;
    // DebouncingOnClickListener drops a click that comes right after another, so a quick double
    // tap opens one chooser.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showFileChooser();
      }
    });
    view = Utils.findRequiredView(source, R.id.saveFile, "field 'mSaveFile' and method 'saveFile'");
    target.mSaveFile = Utils.castView(view, R.id.saveFile, "field 'mSaveFile'", Button.class);
    view7f0901bc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveFile();
      }
    });
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'mLayout'", RelativeLayout.class);
    target.mRecyclerViewFiles = Utils.findRequiredViewAsType(source, R.id.recyclerViewFiles, "field 'mRecyclerViewFiles'", RecyclerView.class);
    target.mSeekBartext = Utils.findRequiredViewAsType(source, R.id.seekBartext, "field 'mSeekBartext'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'mSeekBar'", SeekBar.class);
    target.mfilesize = Utils.findRequiredViewAsType(source, R.id.filesize, "field 'mfilesize'", TextView.class);
    target.mpdfView = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'mpdfView'", PDFView.class);
    // viewFiles gets a click handler but no field in the fragment.
    view = Utils.findRequiredView(source, R.id.viewFiles, "method 'onViewFilesClick'");
    view7f090260 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewFilesClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CompressFragment target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLottieProgress = null;
    target.mLayoutBottomSheet = null;
    target.mUpArrow = null;
    target.mSelectFile = null;
    target.mSaveFile = null;
    target.mLayout = null;
    target.mRecyclerViewFiles = null;
    target.mSeekBartext = null;
    target.mSeekBar = null;
    target.mfilesize = null;
    target.mpdfView = null;

    // Listeners are removed so the views no longer reference the fragment.
    view7f0901d8.setOnClickListener(null);
    view7f0901d8 = null;
    view7f0901bc.setOnClickListener(null);
    view7f0901bc = null;
    view7f090260.setOnClickListener(null);
    view7f090260 = null;
  }
}
