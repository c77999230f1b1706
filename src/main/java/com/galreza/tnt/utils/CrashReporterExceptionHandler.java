package com.galreza.tnt.utils;

/**
 * Saves every uncaught exception as a crash report, then hands it on to the handler that was the
 * default before this one.
 */
public class CrashReporterExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashReporterExceptionHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        CrashUtil.saveCrashReport(throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
