/*
 * Connects PersonFragment's view fields to the views of its inflated layout and disconnects them
 * again. The constructor looks up each id in source, checks its type and assigns it to the
 * matching field, and unbind sets every field back to null. An instance is created by
 * ButterKnife.bind in the fragment's onCreateView, and it can be unbound only once.
 */
package com.example.pdfmaster.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.pdfmaster.R;

public class PersonFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; it is null afterwards, which is how a repeated unbind is
   * detected.
   */
  private PersonFragment target;

  /**
   * source is the root view returned by inflate, and every id below must be present in it.
   */
  public PersonFragment_ViewBinding(PersonFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception whose message uses the quoted field description
    // when the id is missing or the view has another type, so a layout mismatch shows up at bind
    // time rather than as a later null.
    target.persionname = Utils.findRequiredViewAsType(source, R.id.persionname, "field 'persionname'", TextView.class);
    target.expiration_time = Utils.findRequiredViewAsType(source, R.id.expiration_time, "field 'expiration_time'", TextView.class);
    target.remiand_times = Utils.findRequiredViewAsType(source, R.id.remiand_times, "field 'remiand_times'", TextView.class);
    target.listLayout = Utils.findRequiredViewAsType(source, R.id.listLayout, "field 'listLayout'", ConstraintLayout.class);
    target.rechargeLayout = Utils.findRequiredViewAsType(source, R.id.rechargeLayout, "field 'rechargeLayout'", ConstraintLayout.class);
    target.useragreement = Utils.findRequiredViewAsType(source, R.id.useragreement, "field 'useragreement'", TextView.class);
    target.privacypolicy = Utils.findRequiredViewAsType(source, R.id.privacypolicy, "field 'privacypolicy'", TextView.class);
    target.help = Utils.findRequiredViewAsType(source, R.id.help, "field 'help'", TextView.class);
    target.recharge = Utils.findRequiredViewAsType(source, R.id.recharge, "field 'recharge'", TextView.class);
    target.rechargeline = Utils.findRequiredViewAsType(source, R.id.rechargeline, "field 'rechargeline'", ConstraintLayout.class);
    target.Rechargetex0 = Utils.findRequiredViewAsType(source, R.id.Rechargetex0, "field 'Rechargetex0'", TextView.class);
    target.Rechargetex1 = Utils.findRequiredViewAsType(source, R.id.Rechargetex1, "field 'Rechargetex1'", TextView.class);
    target.Rechargetex2 = Utils.findRequiredViewAsType(source, R.id.Rechargetex2, "field 'Rechargetex2'", TextView.class);
    target.Rechargetex3 = Utils.findRequiredViewAsType(source, R.id.Rechargetex3, "field 'Rechargetex3'", TextView.class);
    target.Rechargetex4 = Utils.findRequiredViewAsType(source, R.id.Rechargetex4, "field 'Rechargetex4'", TextView.class);
    target.Rechargetex5 = Utils.findRequiredViewAsType(source, R.id.Rechargetex5, "field 'Rechargetex5'", TextView.class);
    target.activatenow = Utils.findRequiredViewAsType(source, R.id.activatenow, "field 'activatenow'", Button.class);
    target.rechargeRadioGroup = Utils.findRequiredViewAsType(source, R.id.rechargeRadioGroup, "field 'rechargeRadioGroup'", RadioGroup.class);
    target.RechargeRadio0 = Utils.findRequiredViewAsType(source, R.id.RechargeRadio0, "field 'RechargeRadio0'", RadioButton.class);
    target.RechargeRadio1 = Utils.findRequiredViewAsType(source, R.id.RechargeRadio1, "field 'RechargeRadio1'", RadioButton.class);
    target.RechargeRadio2 = Utils.findRequiredViewAsType(source, R.id.RechargeRadio2, "field 'RechargeRadio2'", RadioButton.class);
    target.RechargeRadio3 = Utils.findRequiredViewAsType(source, R.id.RechargeRadio3, "field 'RechargeRadio3'", RadioButton.class);
    target.RechargeRadio4 = Utils.findRequiredViewAsType(source, R.id.RechargeRadio4, "field 'RechargeRadio4'", RadioButton.class);
    target.RechargeRadio5 = Utils.findRequiredViewAsType(source, R.id.RechargeRadio5, "field 'RechargeRadio5'", RadioButton.class);
    // The scroll view and the linear layout inside it are bound separately: the fragment toggles
    // visibility on the first and fills the children of the second.
    target.applinklscroll = Utils.findRequiredViewAsType(source, R.id.applinklscroll, "field 'applinklscroll'", ScrollView.class);
    target.applinklist = Utils.findRequiredViewAsType(source, R.id.applinklist, "field 'applinklist'", LinearLayout.class);
  }

  /**
   * Drops the references so the views can be released while the fragment object itself lives on.
   */
  @Override
  public void unbind() {
    PersonFragment target = this.target;
    // A second call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so the guard above trips on any later call.
    this.target = null;

    // From here on, fragment code that reads these fields sees null until the view is bound again.
    target.persionname = null;
    target.expiration_time = null;
    target.remiand_times = null;
    target.listLayout = null;
    target.rechargeLayout = null;
    target.useragreement = null;
    target.privacypolicy = null;
    target.help = null;
    target.recharge = null;
    target.rechargeline = null;
    target.Rechargetex0 = null;
    target.Rechargetex1 = null;
    target.Rechargetex2 = null;
    target.Rechargetex3 = null;
    target.Rechargetex4 = null;
    target.Rechargetex5 = null;
    target.activatenow = null;
    target.rechargeRadioGroup = null;
    target.RechargeRadio0 = null;
    target.RechargeRadio1 = null;
    target.RechargeRadio2 = null;
    target.RechargeRadio3 = null;
    target.RechargeRadio4 = null;
    target.RechargeRadio5 = null;
    target.applinklscroll = null;
    target.applinklist = null;
  }
}
