package com.galreza.tnt.objects;

import java.util.HashMap;

/**
 * The board's settings as read in one go: each section ("tntConfigs", "saNetwork", "network",
 * "tntSA") with its fields in the board's order.
 */
public class TNTConfs {

    private final HashMap<String, String[]> sections = new HashMap<>();

    public void put(String option, String[] values) {
        sections.put(option, values);
    }
}
