/*
 * Callback contract with two no-argument methods: one to confirm, one to cancel.
 */
package com.galreza.tnt.ui.dialogs;

public interface IOnClick {

    void onConfirm();
    void onCancel();

}
