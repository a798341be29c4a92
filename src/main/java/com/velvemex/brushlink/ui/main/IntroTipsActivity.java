/*
 * Shows two intro tip pages followed by an empty page, and closes itself with a fade-out as soon
 * as the last page is selected, so swiping past the tips dismisses the screen.
 */
package com.velvemex.brushlink.ui.main;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.common.WalkthroughActivity;

public class IntroTipsActivity extends WalkthroughActivity {

  @Override protected int[] getLayoutIds() {
    return new int[] {
        R.layout.intro_tips_page_1,
        R.layout.intro_tips_page_2,
        R.layout.tips_page_empty
    };
  }

  @Override public void onPageSelected(int position) {
    super.onPageSelected(position);
    // Example: if getPageCount reports three for these layouts, selecting position 2, the empty
    // page, finishes the activity.
    if (position == getPageCount() - 1) {
      finish();
      overridePendingTransition(R.anim.nothing, R.anim.fade_out);
    }
  }
}
