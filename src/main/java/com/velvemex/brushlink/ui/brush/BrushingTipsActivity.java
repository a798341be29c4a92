/*
 * Walkthrough of brushing tip pages whose page list depends on the show_placement intent extra.
 * With that extra, two placement pages come before the five tip pages. Without it, the five tip
 * pages end with an empty page. Swiping onto that empty page closes the activity with a fade-out.
 */
package com.velvemex.brushlink.ui.brush;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.common.WalkthroughActivity;

public class BrushingTipsActivity extends WalkthroughActivity {
  private boolean showPlacement;

  @Override
  protected int[] getLayoutIds() {
    // showPlacement is set as a side effect here, and onPageSelected reads it, so the pages must
    // be built before any page is selected.
    this.showPlacement = this.getIntent().getBooleanExtra("show_placement", false);
    return this.showPlacement
            ? new int[]{R.layout.brushing_tips_placement_page_1, R.layout.brushing_tips_placement_page_2, R.layout.brushing_tips_page_1, R.layout.brushing_tips_page_2, R.layout.brushing_tips_page_3, R.layout.brushing_tips_page_4, R.layout.brushing_tips_page_5}
            : new int[]{R.layout.brushing_tips_page_1, R.layout.brushing_tips_page_2, R.layout.brushing_tips_page_3, R.layout.brushing_tips_page_4, R.layout.brushing_tips_page_5, R.layout.tips_page_empty};
  }

  @Override
  public void onPageSelected(int position) {
    super.onPageSelected(position);
    // Without placement there are 6 pages, so reaching position 5 (the empty page) finishes the
    // activity. With placement the last page does not close it.
    if (!this.showPlacement && position == this.getPageCount() - 1) {
      this.finish();
      this.overridePendingTransition(R.anim.nothing, R.anim.fade_out);
    }

  }
}
