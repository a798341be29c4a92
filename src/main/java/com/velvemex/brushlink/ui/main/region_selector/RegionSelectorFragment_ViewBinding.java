/*
 * Connects RegionSelectorFragment's title, description and two button fields to the views in a
 * given root, and sends the buttons' clicks to its region handlers. The constructor does all
 * lookups and sets the listeners. unbind undoes this by nulling the fields and removing the
 * listeners, and works only once per instance.
 */
package com.velvemex.brushlink.ui.main.region_selector;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class RegionSelectorFragment_ViewBinding implements Unbinder {
  private RegionSelectorFragment target;

  /**
   * Own references to the buttons, so unbind can remove their listeners after the fragment's
   * fields are cleared.
   */
  private View ukButtonView;

  private View usButtonView;

  public RegionSelectorFragment_ViewBinding(final RegionSelectorFragment target, View source) {
    this.target = target;
    target.regionTitleView = Utils.findRequiredViewAsType(source, R.id.region_chooser_title, "field 'regionTitleView'", TextView.class);
    target.regionDescriptionView = Utils.findRequiredViewAsType(source, R.id.region_chooser_description, "field 'regionDescriptionView'", TextView.class);
    View view;
    // One lookup serves both the field and the click handler. The description names both, so a
    // missing or wrongly typed view fails with an IllegalStateException saying what needed it.
    target.ukButton = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_region_uk, "field 'ukButton' and method 'onUkRegionClick'"), R.id.btn_region_uk, "field 'ukButton'", Button.class);
    ukButtonView = view;
    // Repeated taps are debounced before onUkRegionClick receives the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onUkRegionClick(clickedView);
      }
    });
    target.usButton = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_region_us, "field 'usButton' and method 'onUsRegionClick'"), R.id.btn_region_us, "field 'usButton'", Button.class);
    usButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onUsRegionClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    RegionSelectorFragment target = this.target;
    // A null target marks an earlier unbind, so a second call fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.regionTitleView = null;
    target.regionDescriptionView = null;
    target.ukButton = null;
    target.usButton = null;

    ukButtonView.setOnClickListener(null);
    ukButtonView = null;
    usButtonView.setOnClickListener(null);
    usButtonView = null;
  }
}
