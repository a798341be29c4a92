package com.velvemex.brushlink.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.Toast;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.Failure;

import eu.oblalix.toolkit.ui.views.EmptyViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Turns a Failure into one user-visible message, given either as literal text or as a string
 * resource id, and hands it to a display callback.
 */
public final class UiMessagesKt {
  /**
   * Shows the failure's message in the empty-view holder. defaultMessageRes is used only for a
   * server failure that carries no error text.
   */
  public static final <T> void showAsError(Failure<T> $receiver, final EmptyViewHolder emptyViewHolder,
      int defaultMessageRes) {
    Intrinsics.checkParameterIsNotNull($receiver, "$this$showAsError");
    Intrinsics.checkParameterIsNotNull(emptyViewHolder, "emptyViewHolder");

    final class ShowErrorBlock extends Lambda implements Function2 {
      ShowErrorBlock() {
        super(2);
      }

      /**
       * Text takes priority over the resource id, and an id of 0 means "no resource". A call with
       * neither is a programming error, so it throws instead of showing a blank message.
       */
      public final void invoke(String message, int messageRes) {
        if (message != null) {
          emptyViewHolder.showError(message);
        } else {
          if (messageRes != 0) {
            emptyViewHolder.showError(messageRes);
          } else {
            throw new AssertionError("Both message and messageRes is empty");
          }
        }
      }

      @Override
      public Object invoke(Object message, Object messageRes) {
        // Bridges the untyped Function2 call to the typed overload; the id arrives boxed as a
        // Number.
        invoke((String) message, ((Number) messageRes).intValue());
        return Unit.INSTANCE;
      }
    }

    UiMessagesKt.extractUserMessage($receiver, defaultMessageRes, new ShowErrorBlock());
  }

  /**
   * Shows the failure's message as a long toast (1 is Toast.LENGTH_LONG).
   */
  public static final <T> void showAsToast(Failure<T> $receiver, final Context context, int defaultMessageRes) {
    Intrinsics.checkParameterIsNotNull($receiver, "$this$showAsToast");
    Intrinsics.checkParameterIsNotNull(context, "context");

    final class ShowToastBlock extends Lambda implements Function2 {
      ShowToastBlock() {
        super(2);
      }

      public final void invoke(String message, int messageRes) {
        // Inside a CoroutineActivity the toast goes through that activity, which drops it while
        // not resumed. Any other context shows it at once.
        Activity activity = getActivity(context);
        if (message != null) {
          if (activity instanceof CoroutineActivity) {
            ((CoroutineActivity)activity).showToast(message, 1);
          } else {
            Toast.makeText(context, (CharSequence)message, 1).show();
          }
        } else if (messageRes != 0) {
          if (activity instanceof CoroutineActivity) {
            ((CoroutineActivity)activity).showToast(messageRes, 1);
          } else {
            Toast.makeText(context, messageRes, 1).show();
          }
        } else {
          throw (new AssertionError("Both message and messageRes is empty"));
        }
      }

      @Override
      public Object invoke(Object message, Object messageRes) {
        invoke((String) message, ((Number) messageRes).intValue());
        return Unit.INSTANCE;
      }
    }

    extractUserMessage($receiver, defaultMessageRes, new ShowToastBlock());
  }

  /**
   * Coded failures use their own id, or internal_error when the code is 0. Server failures use
   * their error text, or defaultMessageRes when they have none. Bare HTTP failures map to
   * internal_error and throwable failures to network_error. Any other Failure subtype never
   * invokes block.
   */
  public static final <T> void extractUserMessage(Failure<T> $receiver, int defaultMessageRes,
      Function2<? super String, ? super Integer, Unit> block) {
    Intrinsics.checkParameterIsNotNull($receiver, "$this$extractUserMessage");
    Intrinsics.checkParameterIsNotNull(block, "block");
    if ($receiver instanceof Failure.CodedFailure) {
      if (((Failure.CodedFailure)$receiver).getCode() != 0) {
        block.invoke(null, ((Failure.CodedFailure)$receiver).getCode());
      } else {
        block.invoke(null, R.string.internal_error);
      }
    } else if ($receiver instanceof Failure.HttpFailure.ServerHttpFailure) {
      if (((Failure.HttpFailure.ServerHttpFailure)$receiver).hasError()) {
        block.invoke(((Failure.HttpFailure.ServerHttpFailure)$receiver).getErrorMessage(), 0);
      } else {
        block.invoke(null, defaultMessageRes);
      }
    } else if ($receiver instanceof Failure.HttpFailure.BareHttpFailure) {
      block.invoke(null, R.string.internal_error);
    } else if ($receiver instanceof Failure.ThrowableFailure) {
      block.invoke(null, R.string.network_error);
    }
  }

  public static final Activity getActivity(Context $receiver) {
    return findActivity($receiver);
  }

  /**
   * Unwraps ContextWrapper layers until an Activity is found. Returns null when the chain ends in
   * a non-wrapper context that is not an Activity.
   */
  private static final Activity findActivity(Context context) {
    if (context instanceof Activity) {
      return (Activity)context;
    } else {
      return context instanceof ContextWrapper ? findActivity(((ContextWrapper)context).getBaseContext()) : null;
    }
  }
}
