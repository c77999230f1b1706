/*
 * Callback for a change of the selected TNT or its config menu.
 */
package com.galreza.tnt.ui;

public interface IOnTNTChanged {
    void onTNTChanged();
    void onConfigMenu();
}
