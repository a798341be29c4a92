/*
 * Base fragment that acts as a coroutine scope on the main dispatcher, with one job cancelled in
 * onDestroy. A view cache is emptied in onDestroyView, so cached views do not outlive the
 * fragment's view.
 */
package com.velvemex.brushlink.ui;

import java.util.HashMap;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

public abstract class CoroutineFragment extends androidx.fragment.app.Fragment implements CoroutineScope {
  private final CompletableJob job = JobKt.Job(null);
  // Cache of views looked up by id, emptied when the view is torn down
  private HashMap viewCache;

  @Override
  public CoroutineContext getCoroutineContext() {
    return Dispatchers.getMain().plus(this.job);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancelled in onDestroy rather than onDestroyView, so coroutines keep running while only the
    // view is torn down.
    this.job.cancel(null);
  }

  public void clearViewCache() {
    // The cache may never have been created, hence the null check.
    if (this.viewCache != null) {
      this.viewCache.clear();
    }

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.clearViewCache();
  }
}
