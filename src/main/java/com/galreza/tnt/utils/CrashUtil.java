/*
 * Saves a throwable's stack trace as a text file in the directory given by TNTUtils.getCrashDir().
 * The file is named from the current local time, in year-month-day_hour-minute-second form,
 * followed by "_crash.txt". Write failures are caught and printed, so saving a report does not
 * throw an IOException back to the caller.
 */
package com.galreza.tnt.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashUtil {
    private static final String TAG = "CrashUtil";

    private CrashUtil() {
    }

    /**
     * The timestamp has only one-second resolution, so two reports in the same second get the same
     * name, and FileWriter truncates the earlier file.
     */
    private static String getCrashLogTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
        return (dateFormat.format(new Date()));
    }

    public static void saveCrashReport(Throwable throwable) {
        String crashLog = getCrashLogTime() + "_crash.txt";

        File directory = TNTUtils.getCrashDir();
        String stackTrace = getStackTrace(throwable);
        writeToFile(directory, crashLog, stackTrace);
    }

    private static void writeToFile(File directory, String filename, String errorStr) {
        // The path is built by joining the directory's string form, a separator and the filename,
        // and try-with-resources closes the writer even when write throws.
        try (BufferedWriter bos = new BufferedWriter(new FileWriter(directory + File.separator + filename))) {

            bos.write(errorStr);
            bos.flush();
            bos.close();
            Log.d(TAG, "crash report saved in : " + directory);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the full trace, including causes, into a String through a PrintWriter over a
     * StringWriter.
     */
    private static String getStackTrace(final Throwable throwable) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        throwable.printStackTrace(printWriter);
        final String stacktrace = result.toString();
        printWriter.close();
        return stacktrace;
    }
}
