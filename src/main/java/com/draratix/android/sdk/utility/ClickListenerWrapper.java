/*
 * Stands between a dialog and its click listener. onClick forwards clicks while the reference is
 * held. setDialog registers a window-detach callback on the dialog's decor view that clears the
 * reference, and clicks after that are ignored.
 */
package com.draratix.android.sdk.utility;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewTreeObserver;

/**
 * A dialog click listener that hands each click on to the wrapped listener and lets go of it once
 * the dialog's window is detached, so a listener holding an activity does not outlive the dialog.
 */
public final class ClickListenerWrapper implements DialogInterface.OnClickListener {
    /**
     * This is not final because the detach callback sets it to null, and it is read again on each
     * click.
     */
    private DialogInterface.OnClickListener delegate;

    public ClickListenerWrapper(DialogInterface.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (delegate != null) {
            delegate.onClick(dialog, which);
        }
    }

    /**
     * Call after the dialog is shown, when its window exists.
     */
    public void setDialog(Dialog dialog) {
        // Without a window no callback is registered, so the delegate stays held for as long as
        // the wrapper lives.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().getDecorView().getViewTreeObserver().addOnWindowAttachListener(
            new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {
                }

                @Override
                public void onWindowDetached() {
                    delegate = null;
                }
            });
    }
}
