/*
 * Tests the static TNTUtils helpers and the about dialog of TNTDialogUtils without starting an
 * activity. They cover IP, multicast and port checks, netmask and CIDR conversion with subnet,
 * broadcast and DHCP range, size strings and directory walks. The dialog is built on the
 * application context, themed by hand.
 */
package com.galreza.tnt.utils;

import android.app.AlertDialog;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address, network and size rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class TNTUtilsTest {

    @Test
    public void addressAndPortRules() {
        assertTrue(TNTUtils.isValidIpAddress("255.0.10.199"));
        assertFalse(TNTUtils.isValidIpAddress("256.1.1.1"));
        // A trailing space is refused, so callers have to trim input first.
        assertFalse(TNTUtils.isValidIpAddress("1.1.1.1 "));
        // The boundaries show multicast accepts a first octet from 224 through 239 and refuses 223
        // and 240.
        assertTrue(TNTUtils.isValidMulticastIpAddress("224.0.0.1"));
        assertTrue(TNTUtils.isValidMulticastIpAddress("239.255.255.255"));
        assertFalse(TNTUtils.isValidMulticastIpAddress("240.0.0.1"));
        assertFalse(TNTUtils.isValidMulticastIpAddress("223.1.1.1"));
        assertTrue(TNTUtils.isValidPort("65535"));
        // Leading zeros are accepted; 65535 is the highest port allowed and negatives are refused.
        assertTrue(TNTUtils.isValidPort("0080"));
        assertFalse(TNTUtils.isValidPort("65536"));
        assertFalse(TNTUtils.isValidPort("-1"));
    }

    @Test
    public void netmaskRules() {
        assertEquals("20", TNTUtils.netmaskToCIDR("255.255.240.0"));
        assertEquals("", TNTUtils.netmaskToCIDR("255.255.255.128"));
        assertEquals("255.255.240.0", TNTUtils.cidr2netmask("20"));
        assertEquals("", TNTUtils.cidr2netmask("25"));
        assertTrue(TNTUtils.isValidCIDR("8"));
        assertFalse(TNTUtils.isValidCIDR("25"));
        String[] ip = "10.20.30.40".split("\\.");
        String[] mask = "255.255.240.0".split("\\.");
        assertEquals("10.20.16.0", TNTUtils.getSubnetAddress(ip, mask));
        assertEquals("10.20.31.255", TNTUtils.getBroadcastAddress(ip, mask));
        // The DHCP range keeps the first three octets and runs from .50 to .75.
        assertArrayEquals(new String[]{"10.20.30.50", "10.20.30.75"}, TNTUtils.getDHCPRange("10.20.30.1"));
    }

    @Test(expected = NumberFormatException.class)
    public void cidrThatIsNoNumberThrows() {
        // Text that is not a number throws instead of returning false, so callers must guard the
        // call.
        TNTUtils.isValidCIDR("abc");
    }

    @Test
    public void sizesAndCounts() throws Exception {
        // 1023 stays in bytes; 1536/1024 gives 1.5 KB, and with true the divisor is 1000 and the
        // unit kB, so 1500 gives 1.5 kB.
        assertEquals("1023 B", TNTUtils.getSizeString(1023, false));
        assertEquals("1.5 KB", TNTUtils.getSizeString(1536, false));
        assertEquals("1.5 kB", TNTUtils.getSizeString(1500, true));
        File dir = Files.createTempDirectory("sizes").toFile();
        new File(dir, "sub").mkdirs();
        Files.write(new File(dir, "a").toPath(), new byte[10]);
        Files.write(new File(dir, "sub/b").toPath(), new byte[5]);
        // 10 bytes at the top plus 5 in sub give 15 bytes in 2 files, so the walk goes into
        // subfolders; the array holds size first, then count, as strings.
        assertArrayEquals(new String[]{"15", "2"}, TNTUtils.findTotalSizeAndNumberFiles(dir));
        assertEquals(15, TNTUtils.findTotalSize(dir));
        assertEquals(2, TNTUtils.countNumberFiles(dir));
        assertEquals(1, TNTUtils.countNumberFiles(new File(dir, "missing")));
    }

    @Test
    public void aboutDialogShowsTheAppText() {
        Application application = RuntimeEnvironment.getApplication();
        // Sets a Material theme first, since the dialog is built on the application context rather
        // than an activity.
        application.setTheme(android.R.style.Theme_Material);
        TNTDialogUtils.showAboutDialog(application, application.getResources());
        AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("About", shadowOf(about).getTitle().toString());
        // Checks only for a fragment of the about text, not the whole message.
        assertTrue(shadowOf(about).getMessage().toString().contains("manage files"));
    }
}
