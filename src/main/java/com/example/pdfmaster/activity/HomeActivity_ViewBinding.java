/*
 * Binds HomeActivity's title TextView from a view tree and clears it again on unbind. The
 * one-argument constructor uses the window's decor view as that tree. unbind works once, because
 * target is nulled, so a second call throws IllegalStateException.
 */
package com.example.pdfmaster.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.pdfmaster.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    target.mTitlebartext = Utils.findRequiredViewAsType(source, R.id.titlebar_text, "field 'mTitlebartext'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitlebartext = null;
  }
}
