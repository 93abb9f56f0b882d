/*
 * Connects ImageToPdfFragment's view fields and click handlers to the inflated layout and undoes
 * that on unbind. The constructor finds the two buttons and the PDF view in source, stores them in
 * the fragment's fields and keeps each button so unbind can remove its listener. unbind clears the
 * fields and listeners and may run only once.
 */
package com.example.pdfmaster.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.pdfmaster.R;
import com.github.barteksc.pdfviewer.PDFView;

public class ImageToPdfFragment_ViewBinding implements Unbinder {
  private ImageToPdfFragment target;

  private View view7f090055;

  private View view7f090191;

  public ImageToPdfFragment_ViewBinding(final ImageToPdfFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, naming the field and method in
    // its message.
    view = Utils.findRequiredView(source, R.id.addImages, "field 'maddImages' and method 'startAddingImages'");
    target.maddImages = Utils.castView(view, R.id.addImages, "field 'maddImages'", Button.class);
    view7f090055 = view;
    // DebouncingOnClickListener drops clicks that follow too closely, so a quick double tap
    // reaches startAddingImages once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startAddingImages();
      }
    });
    view = Utils.findRequiredView(source, R.id.pdfSave, "field 'mSavePdf' and method 'pdfSaveClicked'");
    target.mSavePdf = Utils.castView(view, R.id.pdfSave, "field 'mSavePdf'", Button.class);
    view7f090191 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pdfSaveClicked();
      }
    });
    target.mpdfView = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'mpdfView'", PDFView.class);
  }

  @Override
  public void unbind() {
    ImageToPdfFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.maddImages = null;
    target.mSavePdf = null;
    target.mpdfView = null;

    view7f090055.setOnClickListener(null);
    view7f090055 = null;
    view7f090191.setOnClickListener(null);
    view7f090191 = null;
  }
}
