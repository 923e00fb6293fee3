package com.mitaren.icebox.util;

import java.util.concurrent.ExecutorService;

/**
 * Not java.util.concurrent.Executors; the full name below refers to that class.
 */
public class Executors {

    /**
     * One background worker thread, so deeplink batches run one after another off the main thread.
     */
    public static final ExecutorService MODEL_EXECUTOR =
            java.util.concurrent.Executors.newSingleThreadExecutor();
}
