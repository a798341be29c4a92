/*
 * Reports whether the screen density factor is at least 2.0.
 */
package com.velvemex.brushlink.ui;

import android.content.Context;

public class DensityUtils {

  public static boolean isHighDensity(Context ctx) {
    return ctx.getResources().getDisplayMetrics().density >= 2.0f;
  }
}
