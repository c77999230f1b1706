package com.galreza.tnt.objects;

import java.util.ArrayList;

/**
 * Receives the TCP addresses read from ipAddresses.txt.
 */
public interface ITCPListCallback {
    void onTCPAddressesFound(ArrayList<String> ipAddresses);
}
