package com.velvemex.brushlink.ui;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.av;
import kotlinx.coroutines.bk;
import kotlinx.coroutines.bo;
import kotlinx.coroutines.v;

/**
 * Base activity that acts as a coroutine scope tied to its own job field. It also tracks whether
 * it is resumed, so toasts are shown only in the foreground.
 */
public abstract class CoroutineActivity extends AppCompatActivity implements CoroutineScope {
  private final v job = bo.a((bk)null, 1, (Object)null);
  private boolean started;
  private boolean resumed;

  protected final boolean isResumed() {
    return this.resumed;
  }

  @Override
  public CoroutineContext getCoroutineContext() {
    // Each call builds a new context, but every one contains the same job. All coroutines launched
    // from this scope therefore share one parent job.
    return av.b().plus((CoroutineContext)this.job);
  }

  @Override
  protected void onStart() {
    super.onStart();
    this.started = true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    this.resumed = true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    this.resumed = false;
  }

  @Override
  protected void onStop() {
    super.onStop();
    this.started = false;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    bk.a_2.a((bk)this.job, null, 1, (Object)null);
  }

  public final void showToast(String message, int duration) {
    Intrinsics.checkParameterIsNotNull(message, "message");
    // A toast requested while paused or stopped is dropped, not queued for later.
    if (!this.resumed) {

    } else {
      Toast.makeText((Context)this, (CharSequence)message, duration).show();
    }
  }

  public final void showToast(int message, int duration) {
    if (!this.resumed) {

    } else {
      Toast.makeText((Context)this, message, duration).show();
    }
  }

  protected final CoroutineActivity getSelf() {
    return this;
  }
}
