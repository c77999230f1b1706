/*
 * Listener told by IP address when a TNT is added, updated or goes stale.
 */
package com.galreza.tnt.managers;

public interface IOnTNTMetaDataChanged {
    void onTNTAdded(String ipAddress);
    void onTNTUpdated(String ipAddress);
    void onTNTStaled(String ipAddress);
}
