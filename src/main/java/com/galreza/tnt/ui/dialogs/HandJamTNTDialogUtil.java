/*
 * Builds a two-field form, callsign above IP address, and shows it through
 * FormDialogUtil.showForm, whose Add button runs submit and keeps the dialog open while submit
 * returns a reason. Only input that passes both checks reaches TNTManager, and the callback then
 * tells the caller that the TNT list changed.
 */
package com.galreza.tnt.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galreza.tnt.managers.TNTManager;
import com.galreza.tnt.ui.IOnTNTChanged;
import com.galreza.tnt.utils.TNTUtils;

/**
 * Asks for the callsign and IP address of a TNT that does not report itself, and adds it to
 * TNTManager as hand jammed.
 */
public class HandJamTNTDialogUtil {

    public static void showHandJamTNTDialog(final Activity activity, final Context context, final Resources resources,
                                            final SharedPreferences sharedPreferences, final IOnTNTChanged callback) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        final EditText callsignET = new EditText(context);
        callsignET.setHint("Callsign");
        final EditText ipAddressET = new EditText(context);
        ipAddressET.setHint("IP Address");
        view.addView(callsignET);
        view.addView(ipAddressET);

        FormDialogUtil.showForm(context, resources, "Hand Jam TNT", "Add", view, new FormDialogUtil.IForm() {
            @Override
            public String submit() {
                String callsign = callsignET.getText().toString().trim();
                String ipAddress = ipAddressET.getText().toString().trim();
                // Both fields are trimmed first, so input of spaces alone counts as empty and is
                // refused before the address is checked.
                if (callsign.isEmpty() || ipAddress.isEmpty()) {
                    return "Enter A Callsign And An IP Address";
                }
                if (!TNTUtils.isValidIpAddress(ipAddress)) {
                    return "Invalid IP Address";
                }
                // Returning null afterwards closes the dialog; the callback runs first, so the
                // caller sees the new TNT while the dialog is still showing.
                TNTManager.getInstance().addHandJamTNT(callsign, ipAddress);
                callback.onTNTChanged();
                return null;
            }
        });
    }
}
