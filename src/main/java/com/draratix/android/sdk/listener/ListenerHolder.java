package com.draratix.android.sdk.listener;

import com.draratix.android.sdk.analytics.ClientErrorController;

/**
 * If you need to send a SEVERE error to the integrator
 * make your class implement(interface) ListenerHolder so you have access to a listener to send an Error back to the publisher
 * */
public interface ListenerHolder {
    /**
     * The listener may be null; ListenerHolderDefaults then skips reporting, so a failed thread
     * check stays silent until a ClientErrorController is set.
     */
    ClientErrorController getListener();
    void setListener(ClientErrorController listener);

    /**
     * This method checks if your method is being called on the MainThread and
     * reports an internal error through the listener otherwise
     * */
    void assertOnMainThread();

    /**
     * This method checks if your method is being called on a Background Thread and
     * reports an internal error through the listener otherwise
     * */
    void assertOnBackgroundThread();
}
