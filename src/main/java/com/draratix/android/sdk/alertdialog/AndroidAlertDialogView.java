/*
 * Shows one non-cancelable native AlertDialog at a time and reports its events to the
 * AlertPresenter that accept stores. show builds the dialog, wires up at most three buttons and a
 * dismiss listener, and then calls onDialogShown. A button click dismisses the dialog and reports
 * the button text. The dismiss listener clears the stored dialog and calls onDialogDismissed.
 * accept must run before any of these, since every presenter use throws if it is unset.
 */
package com.draratix.android.sdk.alertdialog;

import kotlin.jvm.internal.Intrinsics;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.draratix.android.sdk.utility.ClickListenerWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects the alert dialog view to the alert dialog presenter and handles drawing it.
 */
public final class AndroidAlertDialogView implements AlertDialogView {
  /**
   * The dialog now on screen; null before the first show and again after dismissal, which turns
   * dismiss into a no-op.
   */
  public AlertDialog alertDialog;
  public AlertPresenter presenter;

  @Override
  public final void accept(AlertPresenter presenter) {
    Intrinsics.checkNotNullParameter(presenter, "<set-?>");
    this.presenter = presenter;
  }

  @Override
  public final void dismiss() {
    AlertDialog dialog = this.alertDialog;

    if (dialog != null) {
      dialog.dismiss();
    }
  }

  @Override
  public final void show(AppCompatActivity context, String title, String message, List<String> buttonTexts) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(message, "message");
    Intrinsics.checkNotNullParameter(buttonTexts, "buttonTexts");

    final List<ClickListenerWrapper> clickListeners = new ArrayList<ClickListenerWrapper>();

    // Not cancelable, so a back press or an outside tap does not close it; only a button or
    // dismiss does.
    this.alertDialog = new AlertDialog.Builder(context).setTitle(title).
        setMessage(message).setCancelable(false).
        create();

    int i = 0;
    // Example: texts A, B, C, D put A in slot -1, B in -2 and C in -3; D is skipped, though i
    // still counts up.
    for (String buttonName : buttonTexts) {
      // An AlertDialog has only three button slots (-1, -2 and -3).
      if (i < 3) {
        DialogInterface.OnClickListener listener =
            (dialog, which) -> onButtonClicked(dialog, which, buttonName);
        ClickListenerWrapper clickListener = new ClickListenerWrapper(listener);
        clickListeners.add(clickListener);

        alertDialog.setButton(-(i + 1), buttonName, clickListener);
      }
      i++;
    }

    alertDialog.setOnDismissListener((dialog) -> onDismissed(dialog));

    // The wrappers get the dialog only after show has returned.
    alertDialog.show();

    for (ClickListenerWrapper listener : clickListeners) {
      listener.setDialog(this.alertDialog);
    }

    AlertPresenter alertPresenter = this.presenter;

    if (alertPresenter == null) {
      Intrinsics.throwUninitializedPropertyAccessException("presenter");
    }
    alertPresenter.onDialogShown();  }
  private final void onButtonClicked(DialogInterface dialog, int which, String buttonName) {
    Intrinsics.checkNotNullParameter(buttonName, "$buttonName");
    // Dismissing first also reaches onDismissed through the listener set in show, before the
    // button text is reported.
    dialog.dismiss();

    AlertPresenter alertPresenter = this.presenter;

    if (alertPresenter == null) {
      Intrinsics.throwUninitializedPropertyAccessException("presenter");
    }
    alertPresenter.onButtonClicked(buttonName);
  }

  private final void onDismissed(DialogInterface dialog) {
    // Cleared so that a later dismiss call does not act on a closed dialog.
    this.alertDialog = null;

    AlertPresenter alertPresenter = this.presenter;

    if (alertPresenter == null) {
      Intrinsics.throwUninitializedPropertyAccessException("presenter");
    }
    alertPresenter.onDialogDismissed();
  }}
