/*
 * Looks up the files RecyclerView and the PDFView by id in the given root view and stores them in
 * a PdfFilesFragment's fields. unbind later nulls both fields and the target, so a second unbind
 * throws.
 */
package com.example.pdfmaster.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.pdfmaster.R;
import com.github.barteksc.pdfviewer.PDFView;

public class PdfFilesFragment_ViewBinding implements Unbinder {
  private PdfFilesFragment target;

  public PdfFilesFragment_ViewBinding(PdfFilesFragment target, View source) {
    this.target = target;

    target.files = Utils.findRequiredViewAsType(source, R.id.files, "field 'files'", RecyclerView.class);
    target.mpdfView = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'mpdfView'", PDFView.class);
  }

  @Override
  public void unbind() {
    PdfFilesFragment target = this.target;
    // The target is cleared on the first unbind, so this check rejects any repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.files = null;
    target.mpdfView = null;
  }
}
