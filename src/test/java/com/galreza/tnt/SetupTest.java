package com.galreza.tnt;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galreza.tnt.network.TCPIPAddressManager;
import com.galreza.tnt.ui.SetupFragment;
import com.galreza.tnt.utils.TNTUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import tntboard.BoardStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Setup screen driving the board stand-in over SSH. */
public class SetupTest extends TNTTestCase {

    private BoardStandIn board;
    /**
     * Path of the file where the board keeps its settings. Tests read it directly, and one test
     * replaces it with a directory.
     */
    private Path settings;

    @Before
    public void startBoard() throws Exception {
        Path dir = Files.createTempDirectory("board");
        settings = dir.resolve("board.properties");
        board = new BoardStandIn(0, Files.createDirectories(dir.resolve("files")), settings);
        prefs.edit().putString("tnt_ssh_port", Integer.toString(board.getPort())).commit();
    }

    @After
    public void stopBoard() throws Exception {
        board.stop();
    }

    /**
     * Loads the file afresh on every call, so each read reflects the latest write.
     */
    private String onBoard(String key) throws Exception {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(settings)) {
            properties.load(reader);
        }
        return properties.getProperty(key);
    }

    /**
     * Any exception while reading counts as not yet matched, so the wait goes on instead of
     * failing at the first bad read.
     */
    private void waitOnBoard(String key, String value) {
        waitFor(key + " on the board", () -> {
            try {
                return value.equals(onBoard(key));
            } catch (Exception e) {
                return false;
            }
        });
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Starts the app and goes through the preferences and the warning to the Setup screen. */
    private void openSetup() {
        startApp();
        click(view(R.id.prefButton));
        click(view(R.id.boardConfigBtn));
        AlertDialog warning = dialog();
        click(warning.findViewById(R.id.switch1));
        click(warning.findViewById(R.id.switch2));
        click(warning.findViewById(R.id.continueButton));
    }

    private void connect(String address) {
        ((TextView) view(R.id.ipAddressTV)).setText(address);
        click(view(R.id.connectToTNT));
    }

    private void openSetupAndConnect() {
        openSetup();
        connect("127.0.0.1");
        // An enabled reboot button is taken as the sign that connecting and reading the settings
        // have finished.
        waitFor("the board's settings", () -> view(R.id.reboot).isEnabled());
    }

    @Test
    public void connectChecksTheBoardAndReadsItsSettings() {
        openSetupAndConnect();

        assertEquals("Connected", text(R.id.tntConnectionStatus));
        assertEquals(Color.GREEN, ((TextView) view(R.id.tntConnectionStatus)).getCurrentTextColor());
        assertEquals("Board Name: TNT\nPublish MCH: enable\nPublish ATAK: enable", text(R.id.configValues));
        assertTrue(text(R.id.saNetworkValues).endsWith("ATAK UDP Group: 224.3.4.6\nATAK UDP Port: 23435\nATAK TCP Port: 8089"));
        assertEquals("IP Address: 192.168.1.10\nNetmask: 255.255.255.0/24\nGateway: 192.168.1.1\nDHCP: enable\n"
                + "Multicast: enable\nUnicast: disable", text(R.id.networkSettingsValues));
        // A successful connect also saves the address and copies several board values into
        // preferences, with the gateway toggle true.
        assertEquals("127.0.0.1", prefs.getString("tntLastIpAddress", null));
        assertEquals("TNT", prefs.getString("tnt_callsign", null));
        assertEquals("23434", prefs.getString("tnt_mch_udp_port", null));
        assertEquals("192.168.1.20", prefs.getString("tnt_radio_ip", null));
        assertTrue(prefs.getBoolean("tnt_gateway_input_toggled", false));

        // A board that answers eight network fields, without field 10.
        ((SetupFragment) activity.getFragmentManager().findFragmentById(R.id.preferencesContainer))
                .onParseStringArray("network", new String[]{"10.1.1.5", "255.255.0.0", "enable", "enable", "disable",
                        "10.1.1.1", "#gateway 10.1.1.1", "extra"});
        idle();
        assertTrue(text(R.id.networkSettingsValues).startsWith("IP Address: 10.1.1.5\nNetmask: 255.255.0.0/16"));
        assertFalse(prefs.getBoolean("tnt_gateway_input_toggled", true));
    }

    @Test
    public void connectRefusesEmptyAndInvalidAddressesAndShowsAnUnreachableBoard() throws Exception {
        openSetup();
        // An empty field and a three-part address are each refused with their own toast.
        connect("");
        assertEquals("Select a TNT System", toast());
        connect("10.0.0");
        assertEquals("Invalid IP Address", toast());

        board.stop();
        connect("127.0.0.1");
        // The connect button becoming enabled again marks the end of the failed check. The status
        // then reads Not Connected in red, and configs stay disabled.
        waitFor("the failed check", () -> view(R.id.connectToTNT).isEnabled());
        assertEquals("Not Connected", text(R.id.tntConnectionStatus));
        assertEquals(Color.RED, ((TextView) view(R.id.tntConnectionStatus)).getCurrentTextColor());
        assertFalse(view(R.id.configsBtn).isEnabled());
    }

    @Test
    public void configsAreWrittenToTheBoardAndReadBack() throws Exception {
        openSetupAndConnect();
        click(view(R.id.configsBtn));
        AlertDialog configs = dialog();
        // The dialog opens with the current board name. Clicking the Publish ATAK control flips it
        // from enable to disable.
        assertEquals("TNT", labelled(configs, "Board Name").getText().toString());
        type(configs, "Board Name", "Field Board");
        click(labelled(configs, "Publish ATAK"));
        click(configs, AlertDialog.BUTTON_POSITIVE);

        // The wait on the first line confirms the read-back happened; after it, the full text, the
        // file and the saved preference must all agree.
        waitFor("configs read back", () -> text(R.id.configValues).startsWith("Board Name: Field Board"));
        assertEquals("Board Name: Field Board\nPublish MCH: enable\nPublish ATAK: disable", text(R.id.configValues));
        assertEquals("Field Board", onBoard("board_name"));
        assertEquals("disable", onBoard("publish_atak"));
        assertEquals("disable", prefs.getString("tnt_publish_atak", null));
    }

    @Test
    public void saNetworkRefusesBadGroupsAndPortsThenWritesTheBoard() throws Exception {
        openSetupAndConnect();
        click(view(R.id.saNetworkBtn));
        AlertDialog saNetwork = dialog();
        assertEquals("224.3.4.5", labelled(saNetwork, "MCH UDP Group").getText().toString());
        type(saNetwork, "MCH UDP Group", "10.3.4.5");
        click(saNetwork, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Invalid Multicast Group", toast());
        type(saNetwork, "MCH UDP Group", "239.1.1.1");
        type(saNetwork, "ATAK TCP Port", "65536");
        click(saNetwork, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Invalid Port", toast());
        assertTrue(saNetwork.isShowing());
        type(saNetwork, "ATAK TCP Port", "8090");
        type(saNetwork, "UDP Interval", "10");
        click(saNetwork, AlertDialog.BUTTON_POSITIVE);

        // UDP Interval is the first line of the read-back, so its new value signals the refresh.
        waitFor("SA network read back", () -> text(R.id.saNetworkValues).startsWith("UDP Interval: 10"));
        assertTrue(text(R.id.saNetworkValues).contains("MCH UDP Group: 239.1.1.1"));
        assertEquals("8090", onBoard("atak_tcp_port"));
        assertEquals("239.1.1.1", prefs.getString("tnt_mch_udp_group", null));
    }

    @Test
    public void networkRefusesBadInputAndTakesACidr() throws Exception {
        openSetupAndConnect();
        click(view(R.id.networkSettingsBtn));
        AlertDialog network = dialog();
        // An octet of 256 is out of range and refused.
        type(network, "IP Address", "192.168.1.256");
        click(network, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Invalid IP Address", toast());
        type(network, "IP Address", "10.20.30.40");
        for (String badMask : new String[]{"255.255.0.255", "30", "mask"}) {
            type(network, "Netmask or CIDR", badMask);
            click(network, AlertDialog.BUTTON_POSITIVE);
            assertEquals("Invalid Netmask", toast());
        }
        type(network, "Netmask or CIDR", "16");
        // With the gateway on, an empty gateway address is refused. Turning the gateway off lets
        // the empty field through, and the board then records gateway_enabled as false.
        type(network, "Gateway Address", "");
        click(network, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Invalid Gateway", toast());
        click(labelled(network, "Gateway"));
        // Unicast starts disabled, so this click enables it, as the board value later confirms.
        click(labelled(network, "Unicast"));
        click(network, AlertDialog.BUTTON_POSITIVE);

        waitFor("network read back", () -> text(R.id.networkSettingsValues).startsWith("IP Address: 10.20.30.40"));
        assertTrue(text(R.id.networkSettingsValues).contains("Netmask: 255.255.0.0/16"));
        assertEquals("false", onBoard("gateway_enabled"));
        assertEquals("enable", onBoard("unicast"));
        assertFalse(prefs.getBoolean("tnt_gateway_input_toggled", true));
    }

    @Test
    public void tcpAddressesAreEditedSavedToTheFileAndSentToTheBoard() throws Exception {
        openSetupAndConnect();
        File ipAddresses = new File(TNTUtils.getTntDir(), "ipAddresses.txt");
        // The address file is written before the dialog opens, so its single entry is what the
        // list starts with.
        Files.write(ipAddresses.toPath(), "10.0.0.5\n".getBytes(StandardCharsets.UTF_8));
        click(view(R.id.tcpAddresses));
        AlertDialog tcp = dialog();
        ListView list = null;
        // The last ListView found among the dialog's views is taken as the address list.
        for (View v : allViews(tcp)) if (v instanceof ListView) list = (ListView) v;
        assertEquals(1, list.getAdapter().getCount());
        type(tcp, "TCP Address", "10.0.0");
        click(labelled(tcp, "Add"));
        assertEquals("Invalid IP Address", toast());
        type(tcp, "TCP Address", "10.0.0.6");
        click(labelled(tcp, "Add"));
        click(row(list, 0).findViewById(R.id.remove_tcp_btn));
        assertEquals("10.0.0.6", list.getAdapter().getItem(0));
        click(tcp, AlertDialog.BUTTON_POSITIVE);

        // Saving rewrites the file with the remaining address and a trailing newline, updates the
        // manager's list, sets network publish to UDP and sends the addresses to the board.
        assertEquals("10.0.0.6\n", new String(Files.readAllBytes(ipAddresses.toPath()), StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("10.0.0.6"), TCPIPAddressManager.getInstance().getIpAddresses());
        assertEquals("UDP", prefs.getString("tnt_network_publish", null));
        waitOnBoard("tcp_addresses", "10.0.0.6");
    }

    @Test
    public void factoryDefaultsResetTheBoard() throws Exception {
        openSetupAndConnect();
        click(view(R.id.configsBtn));
        // The board name is changed first, so the reset becomes visible as a return to TNT in both
        // the file and the screen.
        type(dialog(), "Board Name", "Renamed");
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        waitOnBoard("board_name", "Renamed");

        click(view(R.id.factoryDefaultsBtn));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        waitOnBoard("board_name", "TNT");
        waitFor("defaults read back", () -> text(R.id.configValues).startsWith("Board Name: TNT"));
    }

    @Test
    public void rebootTellsTheBoardAndReturnsToPreferences() throws Exception {
        openSetupAndConnect();
        click(view(R.id.reboot));
        AlertDialog confirm = dialog();
        assertEquals("Reboot TNT Board", org.robolectric.Shadows.shadowOf(confirm).getTitle().toString());
        click(confirm, AlertDialog.BUTTON_POSITIVE);

        // The board counts reboots in its settings. After confirming, the app is back on
        // preferences, where the about view shows.
        waitOnBoard("reboots", "1");
        assertTrue(view(R.id.about).isShown());
    }

    @Test
    public void aFailingScriptIsShownInRed() throws Exception {
        openSetupAndConnect();
        // Replacing the settings file with a directory makes the configs write fail on the board.
        // The error then replaces the values, shown in red, and the progress bar is hidden.
        Files.delete(settings);
        Files.createDirectory(settings);
        click(view(R.id.configsBtn));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);

        waitFor("the failure", () -> text(R.id.configValues).startsWith("error: cannot use the settings file"));
        assertEquals(Color.RED, ((TextView) view(R.id.configValues)).getCurrentTextColor());
        assertEquals(View.GONE, view(R.id.configsProgressBar).getVisibility());
    }
}
