package com.galreza.tnt;

import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galreza.tnt.managers.TNTManager;
import com.galreza.tnt.objects.TNTMetaData;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discovering TNTs from CoT, hand jamming, deleting and choosing one. */
public class TNTsTest extends TNTTestCase {

    /**
     * Checks the title so that later steps act on the TNT list and not on some other recent
     * dialog.
     */
    private AlertDialog openTNTs() {
        click(view(R.id.selectTNTButton));
        AlertDialog tnts = dialog();
        assertEquals("TNTs On Network", shadowOf(tnts).getTitle().toString());
        return tnts;
    }

    /** How many list dialogs TNTManager still tells of feed changes. */
    private static int feedListeners() throws Exception {
        // The cast assumes the private field holds a java.util.List; the count is read from the
        // current manager instance, which resetApp replaces.
        java.lang.reflect.Field listeners = TNTManager.class.getDeclaredField("feedListeners");
        listeners.setAccessible(true);
        return ((java.util.List<?>) listeners.get(TNTManager.getInstance())).size();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Sends one CoT line to the app's TCP listener on port 8089, once it listens. */
    private static void sendCoT(String line) throws Exception {
        // The listener may not be up yet, so only ConnectException is retried, every 50 ms for up
        // to 10 s; any other IOException ends the test.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", 8089)) {
                OutputStream out = socket.getOutputStream();
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                return;
            } catch (ConnectException e) {
                assertTrue("listener on 8089", System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
        }
    }

    private static String cot(String uid, String callsign, String endpoint, Instant stale) {
        // A minimal event: its uid ends in -tnt and it carries a contact with callsign and
        // endpoint, the parts TNTManagerTest shows parseCoT needs; time is now and stale is given
        // by the caller.
        return "<event version=\"2.0\" uid=\"" + uid + "\" type=\"a-f-G-E-S\" time=\"" + Instant.now() + "\" stale=\"" + stale
                + "\"><point lat=\"0\" lon=\"0\" hae=\"0\" ce=\"9\" le=\"9\"/><detail><contact callsign=\"" + callsign
                + "\" endpoint=\"" + endpoint + "\"/></detail></event>";
    }

    @Test
    public void cotOverTcpAddsATNTThatTurnsStale() throws Exception {
        startApp();
        AlertDialog tnts = openTNTs();
        ListView list = tnts.findViewById(R.id.tntsLV);
        assertEquals(View.VISIBLE, tnts.findViewById(R.id.noTNTsTV).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // Runs the main-looper tasks due within the next 3 s of fake time before sending; sendCoT
        // still retries until the port accepts.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        sendCoT(cot("ANDROID-1-tnt", "TNT-1", "127.0.0.1:4242:tcp", Instant.now().plusSeconds(2)));
        // The message arrives on a socket thread, so the adapter count is polled rather than read
        // once.
        waitFor("the TNT", () -> list.getAdapter().getCount() == 1);

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, tnts.findViewById(R.id.noTNTsTV).getVisibility());
        View row = row(list, 0);
        assertEquals("TNT Callsign: TNT-1", text(row, R.id.tntCallsignTV));
        assertEquals("TNT Address: 127.0.0.1", text(row, R.id.tntAddressTV));
        assertEquals(activity.getColor(R.color.green), ((ColorDrawable) row.findViewById(R.id.staleIndicator).getBackground()).getColor());
        // The hand jam marker stays invisible for a TNT found by CoT; the hand jam test sees it
        // visible.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.handjam).getVisibility());

        // 2100 ms of real time passes the 2 s stale time by a 100 ms margin; the 1 s of fake
        // looper time that follows runs any posted refresh.
        Thread.sleep(2100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TNTMetaData tnt = TNTManager.getInstance().getCurrentTNTs().get(0);
        assertTrue(tnt.isStale());
        // The row is built again because the one from the earlier call was made once and does not
        // follow later changes.
        assertEquals(activity.getColor(R.color.background_dark_grey),
                ((ColorDrawable) row(list, 0).findViewById(R.id.staleIndicator).getBackground()).getColor());
    }

    @Test
    public void closingTheAppReleasesTheCoTListenerPort() throws Exception {
        startApp();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Polls until the bind fails, meaning something holds 8089; after destroy it polls until
        // the port is free, then runs 10 s of fake time and 500 ms of real time to catch a delayed
        // restart.
        waitFor("the listener on 8089", () -> !canBind(8089));
        controller.pause().stop().destroy();
        waitFor("8089 released", () -> canBind(8089));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Thread.sleep(500);
        assertTrue("no listener restarted", canBind(8089));
    }

    /**
     * Opens and at once closes a ServerSocket, so true means the port was free; BindException is
     * an IOException, so a taken port gives false.
     */
    private static boolean canBind(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void handJamRefusesBadInputAndKeepsTheTNTAcrossRestarts() throws Exception {
        startApp();
        // The list dialog's negative button opens hand jam. Three submissions follow: empty
        // fields, then the octet 300, then a valid address, and the dialog must stay open after
        // each refusal.
        click(openTNTs(), AlertDialog.BUTTON_NEGATIVE);
        AlertDialog handJam = dialog();
        click(handJam, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Enter A Callsign And An IP Address", toast());
        type(handJam, "Callsign", "Field TNT");
        type(handJam, "IP Address", "192.168.1.300");
        click(handJam, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Invalid IP Address", toast());
        assertTrue(handJam.isShowing());
        type(handJam, "IP Address", "192.168.1.30");
        click(handJam, AlertDialog.BUTTON_POSITIVE);

        assertFalse(handJam.isShowing());
        // A good entry closes hand jam and shows the list again as a new dialog.
        AlertDialog reopened = dialog();
        assertEquals("TNTs On Network", shadowOf(reopened).getTitle().toString());
        View row = row(reopened.findViewById(R.id.tntsLV), 0);
        assertEquals("TNT Callsign: Field TNT", text(row, R.id.tntCallsignTV));
        assertEquals(View.VISIBLE, row.findViewById(R.id.handjam).getVisibility());
        assertEquals(1, feedListeners());

        // Restart: anything found after resetApp and startApp was reloaded from storage.
        controller.pause().stop().destroy();
        resetApp();
        startApp();
        TNTMetaData stored = TNTManager.getInstance().getCurrentTNTs().get(0);
        assertEquals("Field TNT", stored.getCallsign());
        assertEquals("192.168.1.30", stored.getIpAddress());
        assertTrue(stored.isHandJam());
    }

    @Test
    public void deleteRemovesTheTNTFromListAndStorage() throws Exception {
        startApp();
        // Added straight through the manager, so the list shows it without going through the hand
        // jam dialog.
        TNTManager.getInstance().addHandJamTNT("Old TNT", "10.0.0.9");
        AlertDialog tnts = openTNTs();
        ListView list = tnts.findViewById(R.id.tntsLV);
        click(row(list, 0).findViewById(R.id.trashBtn));
        AlertDialog confirm = dialog();
        assertEquals("Are you sure you want to delete: Old TNT (10.0.0.9)?", shadowOf(confirm).getMessage().toString());
        // In this confirmation the negative button performs the delete, as the empty list checked
        // next shows.
        click(confirm, AlertDialog.BUTTON_NEGATIVE);

        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, tnts.findViewById(R.id.noTNTsTV).getVisibility());
        controller.pause().stop().destroy();
        resetApp();
        startApp();
        assertTrue(TNTManager.getInstance().getCurrentTNTs().isEmpty());
    }

    @Test
    public void tappingATNTStoresItAndRebuildsTheMainScreen() throws Exception {
        // commit() writes synchronously, so the app sees the value when startApp runs.
        prefs.edit().putString("tnt_ssh_port", "1").commit();
        startApp();
        TNTManager.getInstance().addHandJamTNT("Board", "127.0.0.1");
        // Kept so that after the tap the test can check a different fragment instance is in the
        // container.
        Fragment before = activity.getFragmentManager().findFragmentById(R.id.mainMenuFragmentContainer);
        AlertDialog tnts = openTNTs();
        click(row(tnts.findViewById(R.id.tntsLV), 0));

        assertFalse(tnts.isShowing());
        assertEquals(0, feedListeners());
        assertEquals("127.0.0.1", prefs.getString("tnt_ip_address", null));
        assertEquals("Board", prefs.getString("tnt_name", null));
        assertNotSame(before, activity.getFragmentManager().findFragmentById(R.id.mainMenuFragmentContainer));
    }
}
