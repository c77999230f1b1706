/*
 * Listener told when a feed data set has changed.
 */
package com.galreza.tnt.managers;

public interface IOnFeedDataSetChanged {
    void onFeedDataSetChanged();
}
