package com.galreza.tnt.objects;

/**
 * Told once the board has been asked to reboot.
 */
public interface IRebootCallback {
    void onRebooting();
}
