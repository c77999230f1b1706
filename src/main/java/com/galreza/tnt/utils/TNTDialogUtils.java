/*
 * Shows a fixed About dialog with an icon, two lines of text and a single Close button.
 */
package com.galreza.tnt.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.galreza.tnt.R;

public class TNTDialogUtils {
    private static final String TAG = "TNTDialogUtils";

    private static AlertDialog widgetCommandDialog;

    private static int zoomLevelValue = 0;


    /**
     * Builds the dialog synchronously with no UI-thread hop, so it must be called on the UI
     * thread. Since the dialog is not cancelable, Close is the only way to dismiss it.
     */
    public static void showAboutDialog(Context prefContext, Resources resources) {
        AlertDialog alertDialog = new AlertDialog.Builder(prefContext).create();
        BitmapDrawable aboutDrawable = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_40_40));

        StringBuilder aboutBuilder = new StringBuilder();
        aboutBuilder.append("This Application was developed and is maintained by Northwind Systems\n\n");
        aboutBuilder.append("The TNT App allows users to manage files on their Northwind Systems TNT");

        alertDialog.setTitle("About");
        alertDialog.setMessage(aboutBuilder.toString());
        alertDialog.setIcon(aboutDrawable);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }
}
