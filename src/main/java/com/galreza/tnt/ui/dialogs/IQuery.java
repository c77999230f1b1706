/*
 * Callback pair receiving an input string at start and an output string at completion.
 */
package com.galreza.tnt.ui.dialogs;

public interface IQuery {

    void onStart(String input);
    void onComplete(String output);

}
