/*
 * Tests TNTManager.parseCoT, the static parser from a CoT XML string to TNTMetaData, with no
 * activity running. One test traces a full event into its fields; the other passes events missing
 * one part each and expects null rather than an exception.
 */
package com.galreza.tnt.managers;

import com.galreza.tnt.objects.TNTMetaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The CoT rules that discovery rests on. */
@RunWith(RobolectricTestRunner.class)
public class TNTManagerTest {

    private static final String CONTACT = "<detail><contact callsign=\"TNT-7\" endpoint=\"10.1.2.3:4242:tcp\"/></detail>";

    @Test
    public void parsesUidCallsignAddressAndStaleTime() {
        // Stale 2030-01-02T03:04:05.500Z is 21916 days plus 11045 s after the epoch, giving
        // 1893553445500 ms with the milliseconds kept; the endpoint yields its host alone, and the
        // trailing newline is accepted.
        TNTMetaData tnt = TNTManager.parseCoT("<event uid=\"X-tnt\" stale=\"2030-01-02T03:04:05.500Z\">" + CONTACT + "</event>\n");
        assertEquals("X-tnt", tnt.getTntUID());
        assertEquals("TNT-7", tnt.getCallsign());
        assertEquals("10.1.2.3", tnt.getIpAddress());
        assertEquals(1893553445500L, tnt.getStaleTime());
    }

    @Test
    public void dropsMessagesThatLackTheFieldsOrAreMalformed() {
        // In order: no contact, contact without endpoint, no stale time, uid X-other instead of
        // X-tnt, an unclosed event, and text that contains -tnt but is not XML.
        assertNull(TNTManager.parseCoT("<event uid=\"X-tnt\" stale=\"2030-01-02T03:04:05Z\"><detail/></event>"));
        assertNull(TNTManager.parseCoT("<event uid=\"X-tnt\" stale=\"2030-01-02T03:04:05Z\"><detail><contact callsign=\"A\"/></detail></event>"));
        assertNull(TNTManager.parseCoT("<event uid=\"X-tnt\">" + CONTACT + "</event>"));
        assertNull(TNTManager.parseCoT("<event uid=\"X-other\" stale=\"2030-01-02T03:04:05Z\">" + CONTACT + "</event>"));
        assertNull(TNTManager.parseCoT("<event uid=\"X-tnt\" stale=\"2030-01-02T03:04:05Z\">" + CONTACT));
        assertNull(TNTManager.parseCoT("-tnt not xml"));
    }
}
