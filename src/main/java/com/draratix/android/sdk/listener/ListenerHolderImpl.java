/*
 * Stores one optional ClientErrorController and delegates both thread assertions to
 * ListenerHolderDefaults, which report violations through that controller.
 */
package com.draratix.android.sdk.listener;

import com.draratix.android.sdk.analytics.ClientErrorController;

public final class ListenerHolderImpl implements ListenerHolder {

    @Override public void assertOnMainThread() { ListenerHolderDefaults.assertOnMainThread(this); }

    @Override public void assertOnBackgroundThread() { ListenerHolderDefaults.assertOnBackgroundThread(this); }

    private ClientErrorController listener;

    /**
     * A null listener is allowed; the assertions then detect wrong-thread calls but report
     * nothing.
     */
    public ListenerHolderImpl() { this(null); }

    public ListenerHolderImpl(ClientErrorController listener) {
        this.listener = listener;
    }

    @Override public ClientErrorController getListener() { return listener; }

    @Override public void setListener(ClientErrorController clientErrorController) { listener = clientErrorController; }
}
