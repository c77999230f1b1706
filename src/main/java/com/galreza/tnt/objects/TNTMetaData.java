package com.galreza.tnt.objects;

/**
 * A TNT board known from its CoT messages or entered by hand. The stale time is the CoT event's
 * stale attribute in milliseconds; a hand-jammed TNT has none and never turns stale.
 */
public class TNTMetaData {

    private final String tntUID;
    private String callsign;
    private String ipAddress;
    private long staleTime;
    private boolean stale = false;
    private final boolean handJam;

    public TNTMetaData(String tntUID, String callsign, String ipAddress, long staleTime, boolean handJam) {
        this.tntUID = tntUID;
        this.callsign = callsign;
        this.ipAddress = ipAddress;
        this.staleTime = staleTime;
        this.handJam = handJam;
    }

    public String getTntUID() {
        return tntUID;
    }

    public String getCallsign() {
        return callsign;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public long getStaleTime() {
        return staleTime;
    }

    public boolean isStale() {
        return stale;
    }

    public void setStale(boolean stale) {
        this.stale = stale;
    }

    public boolean isHandJam() {
        return handJam;
    }

    /**
     * Takes the values of a newer report from the same TNT, which makes it live again.
     */
    public void update(TNTMetaData report) {
        this.callsign = report.callsign;
        this.ipAddress = report.ipAddress;
        this.staleTime = report.staleTime;
        this.stale = false;
    }
}
