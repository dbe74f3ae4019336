package com.elmelin.util.appupdate;

import android.content.Context;

/**
 * Holds the context an update check was started with, as given (not the application context),
 * since the dialog is shown only when it is a running Activity.
 */
public class ContextManager {
    private final Context context;

    private ContextManager(Context context) {
        this.context = context;
    }

    /**
     * A holder per caller, so that no Activity is kept in a static field.
     */
    public static ContextManager getInstance(Context context) {
        return new ContextManager(context);
    }

    public Context getContext() {
        return context;
    }
}
