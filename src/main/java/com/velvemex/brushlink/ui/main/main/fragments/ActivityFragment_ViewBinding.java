/*
 * Wires an ActivityFragment to its inflated layout: the constructor looks up each required view by
 * id in the source view, stores it in the fragment's fields, and gives the update button a
 * debounced click handler that forwards to onOTAUpdateButtonClick. unbind() must run only once,
 * after binding, to null those fields and detach the listener; a second call throws.
 */
package com.velvemex.brushlink.ui.main.main.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.main.main.widget.ActivityChartView;

public final class ActivityFragment_ViewBinding implements Unbinder {
   private ActivityFragment target;
   /**
    * Kept apart from the fragment's own field so unbind() can still remove the listener after it
    * has nulled the fragment's copy.
    */
   private View otaUpdateButtonView;

   public ActivityFragment_ViewBinding(final ActivityFragment target, View source) {
      this.target = target;
      // Each required lookup throws IllegalStateException naming the quoted field if the id is
      // absent or the view has the wrong type, so a layout missing any of these ids fails at bind
      // time.
      target.rootView = Utils.<ViewGroup>findRequiredViewAsType(source, R.id.root, "field 'rootView'", ViewGroup.class);
      target.emptyView = Utils.findRequiredView(source, R.id.empty_container, "field 'emptyView'");
      target.mainContainer = Utils.findRequiredView(source, R.id.main_container, "field 'mainContainer'");
      otaUpdateButtonView = target.otaUpdateButton = Utils.findRequiredView(source, R.id.ota_update_button, "field 'otaUpdateButton' and method 'onOTAUpdateButtonClick'");
      otaUpdateButtonView.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onOTAUpdateButtonClick(v);
         }
      });
      target.headerView = Utils.<TextView>findRequiredViewAsType(source, R.id.header, "field 'headerView'", TextView.class);
      target.chartView = Utils.<ActivityChartView>findRequiredViewAsType(source, R.id.graph, "field 'chartView'", ActivityChartView.class);
      target.recyclerView = Utils.<RecyclerView>findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
   }

   public void unbind() {
      ActivityFragment target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;

      target.rootView = null;
      target.emptyView = null;
      target.mainContainer = null;
      target.otaUpdateButton = null;
      target.headerView = null;
      target.chartView = null;
      target.recyclerView = null;

      otaUpdateButtonView.setOnClickListener(null);
      otaUpdateButtonView = null;
   }
}
