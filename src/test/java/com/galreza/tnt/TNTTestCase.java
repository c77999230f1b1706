/*
 * Robolectric base class that drives MainActivity the way a user would. Before each test, resetApp
 * sets to null the static field named instance in four manager classes, recreates the app's
 * directory structure and opens the "TNTSharedPreferences" store. startApp then grants
 * permissions, sets up the activity and drains the main looper, and closeApp tears the activity
 * down if the test left it running. The helpers find, click and type into dialogs, toasts and list
 * rows, and each click idles the main looper so posted UI work runs before the next assertion.
 * waitFor adds real-time polling for work the app does on other threads.
 */
package com.galreza.tnt;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galreza.tnt.managers.FTPManager;
import com.galreza.tnt.managers.NetworkManager;
import com.galreza.tnt.managers.TNTManager;
import com.galreza.tnt.network.TCPIPAddressManager;
import com.galreza.tnt.utils.TNTUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does, with fresh managers and storage for every test, and waits for
 * work that the app does off the UI thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TNTTestCase {

    /**
     * Set by startApp; closeApp tears the activity down through it, and tests call pause, stop and
     * destroy on it to simulate closing the app.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * Taken in resetApp under the same name the app uses, so a test can seed values before
     * startApp or read back what the app stored.
     */
    protected SharedPreferences prefs;

    @Before
    public void resetApp() throws Exception {
        // getDeclaredField throws NoSuchFieldException unless each class declares a field named
        // exactly instance, which would fail every test; set(null, null) works because the field
        // is static, so the target object is ignored.
        for (Class<?> manager : new Class<?>[]{FTPManager.class, TNTManager.class, NetworkManager.class, TCPIPAddressManager.class}) {
            java.lang.reflect.Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        TNTUtils.recreateDirectoryStructure();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TNTSharedPreferences", Context.MODE_PRIVATE);
    }

    @After
    public void closeApp() {
        // controller is null when a test never called startApp, and a test that closed the app
        // itself leaves a destroyed activity; this check skips both.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected void grantPermissions() {
        Application application = RuntimeEnvironment.getApplication();
        // startApp grants these before buildActivity, so the activity already holds them from its
        // first lifecycle call.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    protected MainActivity startApp() {
        grantPermissions();
        // setup() runs the activity through create, start, postCreate, resume and visible; idle()
        // then runs what those steps posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs only the main-looper tasks due at the current fake time without advancing the
        // clock; delayed posts need ShadowLooper.idleMainLooper with a duration, as TNTsTest does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread until the condition holds, for at most ten seconds of real time. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Each pass idles before checking, so UI callbacks posted by background threads run first,
        // and it checks before the timeout assert, so a condition that comes true on the last pass
        // still passes; at about 20 ms a pass that is roughly 500 checks.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure instead of leaving the loop with the
                // interrupt lost.
                throw new AssertionError(e);
            }
        }
    }

    protected static AlertDialog dialog() {
        // The cast throws ClassCastException if the most recent dialog is not an AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected static void click(AlertDialog dialog, int which) {
        // which is one of the AlertDialog.BUTTON_ constants; getButton gives null for a button the
        // dialog lacks, so this then throws NullPointerException.
        dialog.getButton(which).performClick();
        idle();
    }

    protected static void click(View view) {
        // performClick runs the listener even on a disabled view, so this assert keeps tests from
        // pressing what a user could not.
        assertTrue("enabled: " + view, view.isEnabled());
        view.performClick();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The row the list's own adapter makes for a position. */
    protected static View row(ListView list, int position) {
        // Passing null as the convertView makes the adapter build a new row from its current data,
        // so calling this again after the data changes shows the change; TNTsTest does that when
        // it reads the stale colour a second time.
        return list.getAdapter().getView(position, null, list);
    }

    protected static ArrayList<View> allViews(AlertDialog dialog) {
        // Breadth-first walk from the decor view. The list grows while the index loop runs, so
        // appended children are visited too, and parents come before children, which decides which
        // match labelled returns first.
        ArrayList<View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int c = 0; c < group.getChildCount(); c++) views.add(group.getChildAt(c));
            }
        }
        return views;
    }

    /** The field of a dialog with this hint, or its button or check box with this text. */
    @SuppressWarnings("unchecked")
    protected static <T extends TextView> T labelled(AlertDialog dialog, String label) {
        for (View view : allViews(dialog)) {
            // && binds tighter than ||, so this matches an EditText by its hint or a Button by its
            // text; CheckBox is a subclass of Button, so check boxes match by text, and
            // String.valueOf turns a missing hint into "null".
            if (view instanceof EditText && label.equals(String.valueOf(((EditText) view).getHint()))
                    || view instanceof Button && label.equals(((Button) view).getText().toString())) {
                return (T) view;
            }
        }
        throw new AssertionError("no field " + label);
    }

    /** The names a dialog's file list shows. */
    protected static List<String> listedIn(AlertDialog dialog) {
        List<String> names = new ArrayList<>();
        for (View view : allViews(dialog)) {
            if (view instanceof ListView) {
                ListView list = (ListView) view;
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    // Collects from every ListView in the dialog, in walk order; every row must
                    // hold a TextView with id file_name, or this throws NullPointerException.
                    names.add(((TextView) row(list, i).findViewById(R.id.file_name)).getText().toString());
                }
            }
        }
        return names;
    }

    protected static void type(AlertDialog dialog, String hint, String text) {
        ((EditText) labelled(dialog, hint)).setText(text);
    }

    protected <T extends View> T view(int id) {
        // The return type is inferred from the caller's assignment; activity is null until
        // startApp has run.
        return activity.findViewById(id);
    }
}
