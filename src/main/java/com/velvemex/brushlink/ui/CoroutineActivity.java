/*
 * Base activity that acts as a coroutine scope and tracks its own lifecycle state. Coroutines
 * launched from it run on the main dispatcher under one job, and that job is cancelled in
 * onDestroy. Fields marked for StateSaver are restored in onCreate and saved in
 * onSaveInstanceState. The started and resumed flags follow the lifecycle callbacks, and the
 * resumed flag decides whether showToast displays anything.
 */
package com.velvemex.brushlink.ui;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.state.StateSaver;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

public abstract class CoroutineActivity extends AppCompatActivity implements CoroutineScope {
  /**
   * Parent job of every coroutine launched in this scope; it has no parent of its own (null), so
   * only onDestroy cancels it.
   */
  private final CompletableJob job = JobKt.Job(null);
  private boolean started;
  private boolean resumed;

  @Override
  public CoroutineContext getCoroutineContext() {
    // Each call builds a new context object, but it always holds the same job, so every launch
    // shares one cancellation point.
    return Dispatchers.getMain().plus(this.job);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate, so restored fields are set before subclasses continue their own
    // onCreate.
    StateSaver.restoreInstanceState(this, savedInstanceState);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    StateSaver.saveInstanceState(this, outState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    this.started = true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // True only between onResume and onPause; showToast reads it.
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
    // Once the job is cancelled, coroutines still running in this scope are cancelled, and any
    // launched later start already cancelled.
    this.job.cancel(null);
  }

  public final void showToast(String message, int duration) {
    // A null message fails here with an exception instead of reaching Toast.
    Intrinsics.checkParameterIsNotNull(message, "message");
    // While the activity is not resumed, the message is dropped rather than queued for later.
    if (!this.resumed) {

    } else {
      Toast.makeText(this, message, duration).show();
    }
  }

  /**
   * Same rule as the String overload, but the message is a string resource id.
   */
  public final void showToast(int message, int duration) {
    if (!this.resumed) {

    } else {
      Toast.makeText(this, message, duration).show();
    }
  }

  protected final CoroutineActivity getSelf() {
    return this;
  }
}
