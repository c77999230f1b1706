package com.galreza.tnt.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galreza.tnt.R;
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
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        final EditText callsignET = new EditText(context);
        callsignET.setHint("Callsign");
        final EditText ipAddressET = new EditText(context);
        ipAddressET.setHint("IP Address");
        view.addView(callsignET);
        view.addView(ipAddressET);

        alertDialog.setTitle("Hand Jam TNT");
        alertDialog.setView(view);
        alertDialog.setIcon(new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80)));
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Replaced in onShow, so that refused input leaves the dialog open.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Add", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String callsign = callsignET.getText().toString().trim();
                        String ipAddress = ipAddressET.getText().toString().trim();
                        if (callsign.isEmpty() || ipAddress.isEmpty()) {
                            Toast.makeText(context, "Enter A Callsign And An IP Address", Toast.LENGTH_SHORT).show();
                        } else if (!TNTUtils.isValidIpAddress(ipAddress)) {
                            Toast.makeText(context, "Invalid IP Address", Toast.LENGTH_SHORT).show();
                        } else {
                            TNTManager.getInstance().addHandJamTNT(callsign, ipAddress);
                            alertDialog.dismiss();
                            callback.onTNTChanged();
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }
}
