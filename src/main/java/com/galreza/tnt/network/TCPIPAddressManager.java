/*
 * Serves as the ITCPListCallback for TNTUtils.getTCPIpAddresses: update hands itself over with the
 * preferences, and whatever list is reported back replaces the one held.
 */
package com.galreza.tnt.network;

import android.content.SharedPreferences;

import com.galreza.tnt.objects.ITCPListCallback;
import com.galreza.tnt.utils.TNTUtils;

import java.util.ArrayList;

/**
 * Holds the TCP addresses of ipAddresses.txt; init and update read the file again.
 */
public class TCPIPAddressManager implements ITCPListCallback {

    private static TCPIPAddressManager instance;

    public static TCPIPAddressManager getInstance() {
        if (instance == null) {
            instance = new TCPIPAddressManager();
        }

        return instance;
    }

    /**
     * Empty until the first onTCPAddressesFound call arrives.
     */
    private ArrayList<String> ipAddresses = new ArrayList<>();

    public void init(SharedPreferences sharedPreferences) {
        update(sharedPreferences);
    }

    public void update(SharedPreferences sharedPreferences) {
        TNTUtils.getTCPIpAddresses(this, sharedPreferences);
    }

    public ArrayList<String> getIpAddresses() {
        return ipAddresses;
    }

    @Override
    public void onTCPAddressesFound(ArrayList<String> ipAddresses) {
        // Replaces the held list wholesale instead of merging, and getIpAddresses hands out this
        // same object.
        this.ipAddresses = ipAddresses;
    }
}
