/*
 * Connects an EmptyViewHolder to its layout. The constructor looks up each view by id, casts it
 * and stores it in the holder's fields, then wires the retry button to onRetryClick through a
 * debouncing click listener. unbind reverses this by clearing the fields and the click listener,
 * and it can succeed only once.
 */
package eu.oblalix.toolkit.ui.views;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.oblalix.toolkit.R;

public class EmptyViewHolder_ViewBinding implements Unbinder {
  private EmptyViewHolder target;

  private View retryView;

  public EmptyViewHolder_ViewBinding(final EmptyViewHolder target, View source) {
    this.target = target;

    // These lookups are required: ButterKnife's Utils fails if a view with the id is absent or has
    // the wrong type.
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'emptyText'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.errorContainer = Utils.findRequiredView(source, R.id.error_container, "field 'errorContainer'");
    target.errorText = Utils.findRequiredViewAsType(source, R.id.error_text, "field 'errorText'", TextView.class);
    View view;
    // The retry view serves as both a field and a click source; it is kept in retryView so unbind
    // can remove the listener.
    view = Utils.findRequiredView(source, R.id.btn_retry, "field 'retryButton' and method 'onRetryClick'");
    target.retryButton = Utils.castView(view, R.id.btn_retry, "field 'retryButton'", Button.class);
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetryClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    EmptyViewHolder target = this.target;
    // Because the first unbind nulls target, a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyText = null;
    target.progressBar = null;
    target.errorContainer = null;
    target.errorText = null;
    target.retryButton = null;

    retryView.setOnClickListener(null);
    retryView = null;
  }
}
