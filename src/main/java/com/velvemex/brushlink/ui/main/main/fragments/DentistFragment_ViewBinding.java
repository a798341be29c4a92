/*
 * Binds a DentistFragment to its layout: seven plain views go straight into the fragment's fields.
 * Each of the three buttons is looked up once, cast to Button for the fragment's field, kept here
 * as a raw View and given a debounced listener that calls the matching fragment handler (tips,
 * call, email). unbind() nulls every fragment field, then detaches the three listeners; it may run
 * only once.
 */
package com.velvemex.brushlink.ui.main.main.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public final class DentistFragment_ViewBinding implements Unbinder {
   private DentistFragment target;
   /**
    * These three hold the button views apart from the fragment's Button fields, which unbind()
    * nulls first; without them the listeners could not be removed afterwards.
    */
   private View topBrushingTipsButtonView;
   private View callClinicButtonView;
   private View emailClinicButtonView;

   public DentistFragment_ViewBinding(final DentistFragment target, View source) {
      this.target = target;
      target.emptyView = Utils.findRequiredView(source, R.id.empty_container, "field 'emptyView'");
      target.mainContainer = Utils.findRequiredView(source, R.id.main_container, "field 'mainContainer'");
      target.dentistNameView = Utils.<TextView>findRequiredViewAsType(source, R.id.dentist_name, "field 'dentistNameView'", TextView.class);
      target.dentistPracticeNameView = Utils.<TextView>findRequiredViewAsType(source, R.id.dentist_practice_name, "field 'dentistPracticeNameView'", TextView.class);
      target.dentistPracticeAddressView = Utils.<TextView>findRequiredViewAsType(source, R.id.dentist_practice_address, "field 'dentistPracticeAddressView'", TextView.class);
      target.openingTimesValue = Utils.<TextView>findRequiredViewAsType(source, R.id.opening_times_value, "field 'openingTimesValue'", TextView.class);
      target.lastAppointmentValue = Utils.<TextView>findRequiredViewAsType(source, R.id.last_appointment_value, "field 'lastAppointmentValue'", TextView.class);
      // The lookup and the cast are split so the same view object fills the typed field and also
      // receives the listener; the local view is reassigned for each of the three buttons.
      View view = Utils.findRequiredView(source, R.id.btn_top_brushing_tips, "field 'topBrushingTipsButton' and method 'onTopBrushingTipsClick'");
      // castView throws IllegalStateException if the view under this id is not a Button.
      target.topBrushingTipsButton = Utils.castView(view, R.id.btn_top_brushing_tips, "field 'topBrushingTipsButton'", Button.class);
      topBrushingTipsButtonView = view;
      // DebouncingOnClickListener drops taps on any debounced view until a runnable it posts to
      // the view has run, so a quick double tap reaches the handler once.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onTopBrushingTipsClick();
         }
      });
      view = Utils.findRequiredView(source, R.id.btn_call_clinic, "field 'callClinicButton' and method 'onCallClinicClick'");
      target.callClinicButton = Utils.castView(view, R.id.btn_call_clinic, "field 'callClinicButton'", Button.class);
      callClinicButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onCallClinicClick();
         }
      });
      view = Utils.findRequiredView(source, R.id.btn_email_clinic, "field 'emailClinicButton' and method 'onEmailClinicClick'");
      target.emailClinicButton = Utils.castView(view, R.id.btn_email_clinic, "field 'emailClinicButton'", Button.class);
      emailClinicButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onEmailClinicClick();
         }
      });
   }

   public void unbind() {
      DentistFragment target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Nulling this.target first makes a repeated unbind() throw at the check above.
      this.target = null;

      target.emptyView = null;
      target.mainContainer = null;
      target.dentistNameView = null;
      target.dentistPracticeNameView = null;
      target.dentistPracticeAddressView = null;
      target.openingTimesValue = null;
      target.lastAppointmentValue = null;
      target.topBrushingTipsButton = null;
      target.callClinicButton = null;
      target.emailClinicButton = null;

      // Listeners are removed after the fields are cleared; each anonymous listener captures the
      // fragment, so a listener left attached would keep the fragment reachable from the view.
      topBrushingTipsButtonView.setOnClickListener(null);
      topBrushingTipsButtonView = null;
      callClinicButtonView.setOnClickListener(null);
      callClinicButtonView = null;
      emailClinicButtonView.setOnClickListener(null);
      emailClinicButtonView = null;
   }
}
