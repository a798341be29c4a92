/*
 * Controls a placeholder area with three mutually exclusive parts: a progress bar, an empty
 * message, and an error box with a retry button. The constructor binds the fields to views by id
 * through ButterKnife. showState makes at most one part visible, and the show methods pick the
 * state. Retry clicks reach onRetryClick and are forwarded to the listener when one is set;
 * otherwise they are ignored.
 */
package eu.oblalix.toolkit.ui.views;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.oblalix.toolkit.R;
import eu.oblalix.toolkit.ui.helpers.TextViewDrawables;

public class EmptyViewHolder {

    @BindView(R.id.empty_text)
    TextView emptyText;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.error_container)
    View errorContainer;

    @BindView(R.id.error_text)
    TextView errorText;

    @BindView(R.id.btn_retry)
    Button retryButton;

    public EmptyViewHolder(View view) {
        initViews(view);
    }

    private void initViews(View view) {
        ButterKnife.bind(this, view);

        // Below API 23, the error text's compound drawables are tinted in code with the theme's
        // colorPrimary.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            TextViewDrawables.tintCompoundDrawables(errorText, R.attr.colorPrimary);
        }
    }

    private RetryListener retryListener;

    @OnClick(R.id.btn_retry)
    public void onRetryClick(View view) {
        if (retryListener != null) {
            retryListener.onRetryClick(view);
        }
    }

    public void setRetryListener(RetryListener listener) {
        retryListener = listener;
    }

    // 0 hides all three views, 1 shows the progress, 2 the empty text, 3 the error
    public void showState(int state) {
        progressBar.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        // Any state other than 1, 2 or 3 hides all three views, like state 0.
        errorContainer.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
    }

    public void showError(int errorRes) {
        // The error variants switch to state 3 first and then set the message, either from a
        // string resource or from given text.
        showState(3);
        errorText.setText(errorRes);
    }

    public void showError(CharSequence error) {
        showState(3);
        errorText.setText(error);
    }

    public void showLoading() { showState(1); }
    public void showEmpty() { showState(2); }
    public void showContent() { showState(0); }

    public interface RetryListener {
        void onRetryClick(View v);
    }

}
