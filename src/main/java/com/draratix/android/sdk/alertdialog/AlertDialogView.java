/*
 * Interface for a native dialog view that receives its AlertPresenter through accept, and then
 * shows a dialog with buttons or dismisses it.
 */
package com.draratix.android.sdk.alertdialog;

import androidx.appcompat.app.AppCompatActivity;

import com.draratix.android.sdk.lifecycle.ValueCallback;

import java.util.List;

/**
 * Display a native alert dialog.
 */
public interface AlertDialogView extends ValueCallback<AlertPresenter> {
  void dismiss();

  void show(AppCompatActivity activity, String title, String message, List<String> buttonTexts);
}
