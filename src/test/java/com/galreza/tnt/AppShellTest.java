/*
 * Drives the main activity under Robolectric from launch to quitting. It checks what start-up
 * writes to disk and to shared preferences, and how the preferences screen, the guide dialogs and
 * the board-configuration warning respond to clicks. Each test fills the inherited controller,
 * activity and prefs through startApp or startAndAnswerPermissions, then acts through the base
 * class helpers for views, dialogs and clicks. Tests that need a second launch tear the first
 * activity down through pause, stop and destroy before starting again, so the new activity sees
 * only what the first left in preferences.
 */
package com.galreza.tnt;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.galreza.tnt.utils.CrashReporterExceptionHandler;
import com.galreza.tnt.utils.TNTUtils;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, quit, crash reports, the preferences screen, the guides and the board configuration gate. */
public class AppShellTest extends TNTTestCase {

    /**
     * Order matters here, because the first assertion in the helper below compares this array
     * element by element with the activity's last permission request.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Builds and sets up a fresh activity and checks that it asked for exactly these two
     * permissions. It then answers both with the same result under request code 2 and idles, so
     * the activity has acted on the answer before the caller asserts.
     */
    private void startAndAnswerPermissions(int answer) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Both entries get the same value, so a test using this helper covers either all granted
        // or all denied, never a mix.
        activity.onRequestPermissionsResult(2, PERMISSIONS, new int[]{answer, answer});
        idle();
    }

    @Test
    public void startAsksForPermissionsThenSetsUpAndShowsTheMainScreen() {
        startAndAnswerPermissions(PackageManager.PERMISSION_GRANTED);

        assertFalse(activity.isFinishing());
        // With no saved orientation the app stores portrait and requests sensor portrait; the
        // landscape case is covered by the preferences test after a restart.
        assertEquals("portrait", prefs.getString("tnt_orientation", null));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        for (File dir : new File[]{TNTUtils.getCrashDir(), TNTUtils.getDownloadDir(), TNTUtils.getPDFDir()}) {
            assertTrue(dir + " exists", dir.isDirectory());
        }
        // A length above zero shows that the guides were copied out with content rather than
        // created empty.
        assertTrue(new File(TNTUtils.getPDFDir(), "TNT_Standalone_App_UserGuide_06AUG2024.pdf").length() > 0);
        assertTrue(new File(TNTUtils.getPDFDir(), "TNT_SystemSetupGuide_06AUG2024.pdf").length() > 0);
        assertTrue(new File(TNTUtils.getTntDir(), "ipAddresses.txt").isFile());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporterExceptionHandler);
        assertEquals("224.3.4.6", prefs.getString("tnt_atak_udp_group", null));
        assertEquals("8089", prefs.getString("tnt_atak_tcp_port", null));
        assertEquals("enable", prefs.getString("tnt_publish_mch", null));
        // The address preference must hold the empty string rather than be absent, since an absent
        // key would return the null default passed here.
        assertEquals("", prefs.getString("tnt_ip_address", null));
        assertEquals(View.VISIBLE, view(R.id.selectLabel).getVisibility());
        assertNotNull(view(R.id.selectTNTButton));
    }

    @Test
    public void deniedPermissionFinishesTheActivity() {
        startAndAnswerPermissions(PackageManager.PERMISSION_DENIED);

        // A denial ends the activity before the main screen is built, so the select button is not
        // found.
        assertTrue(activity.isFinishing());
        assertNull(view(R.id.selectTNTButton));
    }

    @Test
    public void backAsksBeforeQuittingAndCloseAsksBeforeClosing() {
        startApp();

        activity.onBackPressed();
        AlertDialog quit = dialog();
        assertEquals("Do you want to QUIT the TNT App?", shadowOf(quit).getMessage().toString());
        // Negative on the quit prompt must leave the activity running; a second back press raises
        // a new prompt, and only its positive button finishes the activity.
        click(quit, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        // The first activity is finishing, so it is torn down and a fresh one is started to test
        // the close button the same way.
        controller.pause().stop().destroy();
        startApp();
        click(view(R.id.close));
        AlertDialog close = dialog();
        assertEquals("Are you sure you want to close the TNT app?", shadowOf(close).getMessage().toString());
        click(close, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        click(view(R.id.close));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uncaughtExceptionIsSavedAndHandedOn() throws Exception {
        // The handler in place before the test is kept here and restored in finally, so later
        // tests in the same JVM do not inherit the collecting lambda.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<>();
        // This collecting handler is installed before startApp, so it is the default in place when
        // the app installs its own crash handler during start. The assertions show that the crash
        // reaches it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        try {
            startApp();
            RuntimeException crash = new RuntimeException("board went away");
            // The handler is called directly on the current thread rather than by throwing, so the
            // test keeps running and can inspect what the handler did.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            File[] reports = TNTUtils.getCrashDir().listFiles();
            // Exactly one file must exist, so any report already sitting in the crash directory
            // would fail this.
            assertEquals(1, reports.length);
            // The name must be a year-month-day date and an hour-minute-second time joined by
            // underscores, followed by _crash.txt.
            assertTrue(reports[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_crash.txt"));
            assertTrue(new String(Files.readAllBytes(reports[0].toPath())).contains("board went away"));
            assertEquals(1, handedOn.size());
            // Identity comparison: the very same Throwable instance must be handed on, not a copy
            // or a wrapper.
            assertTrue(handedOn.get(0) == crash);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void preferencesStoreOrientationShowAboutAndGoBack() {
        startApp();
        click(view(R.id.prefButton));

        // Choosing landscape is saved at once; the restart at the end shows that the saved value
        // drives the requested orientation.
        click(view(R.id.landscape));
        assertEquals("landscape", prefs.getString("tnt_orientation", null));
        click(view(R.id.about));
        // startsWith lets the dialog add further text after the about string.
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(activity.getString(R.string.about_string)));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Back returns to the main screen, which has the select button again and no longer holds
        // the about view.
        click(view(R.id.back));
        assertNotNull(view(R.id.selectTNTButton));
        assertNull(view(R.id.about));

        controller.pause().stop().destroy();
        startApp();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void guidesShowTheShippedPdfs() {
        startApp();
        click(view(R.id.prefButton));

        // Each guide button opens a dialog whose title names the guide and whose PDFView carries
        // the file name of the shipped document.
        click(view(R.id.pdfButton));
        assertEquals("User Guide", shadowOf(dialog()).getTitle().toString());
        PDFView userGuide = dialog().findViewById(R.id.pdfView);
        assertEquals("TNT_Standalone_App_UserGuide_06AUG2024.pdf", userGuide.getText().toString());
        click(dialog(), AlertDialog.BUTTON_POSITIVE);

        click(view(R.id.pdfSetupButton));
        assertEquals("Setup Guide", shadowOf(dialog()).getTitle().toString());
        PDFView setupGuide = dialog().findViewById(R.id.pdfView);
        assertEquals("TNT_SystemSetupGuide_06AUG2024.pdf", setupGuide.getText().toString());
        // The setup guide's name resolves to a real file in the PDF directory, which ties the
        // dialog to what start-up copied.
        assertTrue(new File(TNTUtils.getPDFDir(), setupGuide.getText().toString()).isFile());
    }

    @Test
    public void boardConfigurationContinuesOnlyWithBothTogglesOn() {
        startApp();
        click(view(R.id.prefButton));

        click(view(R.id.boardConfigBtn));
        AlertDialog warning = dialog();
        // The warning can be dismissed with its negative button without going further.
        click(warning, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(warning.isShowing());

        click(view(R.id.boardConfigBtn));
        warning = dialog();
        // Continue stays hidden unless both switches are on. Switch1 alone keeps it gone, adding
        // switch2 shows it, and turning switch1 off hides it again. Turning switch1 back on leaves
        // both on for the click below.
        View continueButton = warning.findViewById(R.id.continueButton);
        assertEquals(View.GONE, continueButton.getVisibility());
        click(warning.findViewById(R.id.switch1));
        assertEquals(View.GONE, continueButton.getVisibility());
        click(warning.findViewById(R.id.switch2));
        assertEquals(View.VISIBLE, continueButton.getVisibility());
        click(warning.findViewById(R.id.switch1));
        assertEquals(View.GONE, continueButton.getVisibility());
        click(warning.findViewById(R.id.switch1));

        // Continuing closes the warning and replaces the preferences screen with the setup screen,
        // which starts out Not Connected and no longer has the board-config button.
        click(continueButton);
        assertFalse(warning.isShowing());
        TextView status = view(R.id.tntConnectionStatus);
        assertEquals("Not Connected", status.getText().toString());
        assertNull(view(R.id.boardConfigBtn));
    }
}
