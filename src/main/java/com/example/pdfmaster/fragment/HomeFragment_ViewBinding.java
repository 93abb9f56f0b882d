/*
 * Connects HomeFragment's thirteen card fields to the views of the home layout by id; unbind
 * releases them again.
 */
package com.example.pdfmaster.fragment;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.pdfmaster.R;
import com.example.pdfmaster.model.CardView;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not the model CardView
    // type. Binding therefore fails on the first missing card rather than leaving a null field.
    target.imagesToPdf = Utils.findRequiredViewAsType(source, R.id.images_to_pdf, "field 'imagesToPdf'", CardView.class);
    target.mPdfToImages = Utils.findRequiredViewAsType(source, R.id.pdf_to_images, "field 'mPdfToImages'", CardView.class);
    target.water_to_pdf = Utils.findRequiredViewAsType(source, R.id.water_to_pdf, "field 'water_to_pdf'", CardView.class);
    target.text_to_pdf = Utils.findRequiredViewAsType(source, R.id.text_to_pdf, "field 'text_to_pdf'", CardView.class);
    target.mergePdf = Utils.findRequiredViewAsType(source, R.id.merge_pdf, "field 'mergePdf'", CardView.class);
    target.splitPdf = Utils.findRequiredViewAsType(source, R.id.split_pdf, "field 'splitPdf'", CardView.class);
    target.compresspdf = Utils.findRequiredViewAsType(source, R.id.compress_pdf, "field 'compresspdf'", CardView.class);
    target.word_to_pdf = Utils.findRequiredViewAsType(source, R.id.word_to_pdf, "field 'word_to_pdf'", CardView.class);
    target.excel_to_pdf = Utils.findRequiredViewAsType(source, R.id.excel_to_pdf, "field 'excel_to_pdf'", CardView.class);
    target.ppt_to_pdf = Utils.findRequiredViewAsType(source, R.id.ppt_to_pdf, "field 'ppt_to_pdf'", CardView.class);
    target.files = Utils.findRequiredViewAsType(source, R.id.files, "field 'files'", CardView.class);
    // Field names and ids differ for several cards, so this line pairs the field mHelp with the id
    // help; HomeFragment.onClick switches on these same ids.
    target.mHelp = Utils.findRequiredViewAsType(source, R.id.help, "field 'mHelp'", CardView.class);
    target.mPersion = Utils.findRequiredViewAsType(source, R.id.persion, "field 'mPersion'", CardView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // Unbind can run only once: target is nulled before the fields are cleared, so a second call
    // throws instead of touching the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is reset to null, so HomeFragment must not touch its cards after unbind.
    target.imagesToPdf = null;
    target.mPdfToImages = null;
    target.water_to_pdf = null;
    target.text_to_pdf = null;
    target.mergePdf = null;
    target.splitPdf = null;
    target.compresspdf = null;
    target.word_to_pdf = null;
    target.excel_to_pdf = null;
    target.ppt_to_pdf = null;
    target.files = null;
    target.mHelp = null;
    target.mPersion = null;
  }
}
