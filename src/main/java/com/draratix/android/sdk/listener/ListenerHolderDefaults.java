package com.draratix.android.sdk.listener;

import android.os.Looper;

import com.draratix.android.sdk.analytics.ClientErrorController;
import com.draratix.android.sdk.utility.ErrorType;
import kotlin.jvm.internal.Intrinsics;

public final class ListenerHolderDefaults {

    /**
     * This method checks if your method is being called on the MainThread and
     * reports an internal error through the listener otherwise
     * */
    public static void assertOnMainThread(ListenerHolder listenerHolder) {
        if (!Intrinsics.areEqual(Looper.getMainLooper(), Looper.myLooper())) {
            ClientErrorController clientErrorController = listenerHolder.getListener();
            // Only reports, never throws: without a listener a wrong-thread call goes unnoticed
            // and the caller carries on.
            if (clientErrorController != null) { clientErrorController.sendClientError(ErrorType.HYPRErrorTypeSDKInternalError, threadErrorMessage(listenerHolder, "Main"), 5); }
        }
    }

    /**
     * This method checks if your method is being called on a Background Thread and
     * reports an internal error through the listener otherwise
     * */
    public static void assertOnBackgroundThread(ListenerHolder listenerHolder) {
        if (Intrinsics.areEqual(Looper.getMainLooper(), Looper.myLooper())) {
            ClientErrorController clientErrorController = listenerHolder.getListener();
            if (clientErrorController != null) { clientErrorController.sendClientError(ErrorType.HYPRErrorTypeSDKInternalError, threadErrorMessage(listenerHolder, "Background Thread"), 5); }
        }
    }

    private static String threadErrorMessage(ListenerHolder listenerHolder, String thread) {
        String methodName = null;
        String className = null;
        // With a stack too short, the message shows null for method and class and -1 for line.
        int lineNumber = -1;
        // Which frame sits at index 4 depends on the exact call depth down to here; adding or
        // removing a wrapper method shifts the reported frame.
        StackTraceElement[] stackTraceElement = Thread.currentThread().getStackTrace();

        // Index 4 is the frame of the method that triggered the assertion
        if (stackTraceElement.length > 4) {
            methodName = stackTraceElement[4].getMethodName();
            className = stackTraceElement[4].getClassName();
            lineNumber = stackTraceElement[4].getLineNumber();
        }
        // E.g. "Method load must called on the Main Thread. But was calling on the worker thread.
        // Class: Foo, line: 42".
        String errorMessage = String.format("Method %s must called on the %s Thread. But was calling on the %s thread. Class: %s, line: %d"
                , methodName
                , thread
                , Thread.currentThread().getName(), className, lineNumber);
        Intrinsics.checkNotNullExpressionValue(errorMessage, "format(format, *args)");
        return errorMessage;
    }
}
