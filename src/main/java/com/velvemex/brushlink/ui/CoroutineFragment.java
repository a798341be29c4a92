package com.velvemex.brushlink.ui;

import java.util.HashMap;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.av;
import kotlinx.coroutines.bk;
import kotlinx.coroutines.bo;
import kotlinx.coroutines.v;

/**
 * Fragment counterpart of CoroutineActivity. Coroutines launched from it all share this fragment's
 * job.
 */
public abstract class CoroutineFragment extends androidx.f.a.d implements CoroutineScope {
  private final v job = bo.a((bk)null, 1, (Object)null);
  // Cache of views looked up by id, emptied when the view is torn down
  private HashMap viewCache;

  @Override
  public CoroutineContext getCoroutineContext() {
    return av.b().plus((CoroutineContext)this.job);
  }

  @Override
  public void z() {
    super.z();
    bk.a_2.a((bk)this.job, null, 1, (Object)null);
  }

  public void clearViewCache() {
    // Does nothing while the cache map is still null.
    if (this.viewCache != null) {
      this.viewCache.clear();
    }

  }

  @Override
  public void e() {
    super.e();
    this.clearViewCache();
  }
}
