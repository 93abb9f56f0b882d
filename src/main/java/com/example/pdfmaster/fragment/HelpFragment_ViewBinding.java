/*
 * Connects HelpFragment's four view fields to the views with matching ids in the inflated layout;
 * unbind sets them back to null.
 */
package com.example.pdfmaster.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.pdfmaster.R;

public class HelpFragment_ViewBinding implements Unbinder {
  private HelpFragment target;

  @UiThread
  public HelpFragment_ViewBinding(HelpFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another type, so the
    // layout must hold all four views.
    target.chatInput = Utils.findRequiredViewAsType(source, R.id.chat_input, "field 'chatInput'", EditText.class);
    target.ChatScrollView = Utils.findRequiredViewAsType(source, R.id.ChatScrollView, "field 'ChatScrollView'", ScrollView.class);
    target.chatSendButton = Utils.findRequiredViewAsType(source, R.id.chat_send_button, "field 'chatSendButton'", ImageButton.class);
    target.ChatScrollViewLayout = Utils.findRequiredViewAsType(source, R.id.ChatScrollViewLayout, "field 'ChatScrollViewLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    HelpFragment target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatInput = null;
    target.ChatScrollView = null;
    target.chatSendButton = null;
    target.ChatScrollViewLayout = null;
  }
}
