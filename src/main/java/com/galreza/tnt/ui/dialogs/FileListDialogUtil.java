package com.galreza.tnt.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.galreza.tnt.R;

/**
 * The two shapes of the file dialogs: a list of files to confirm, and a name to enter.
 */
class FileListDialogUtil {

    interface INameCheck {
        /** Returns why the name is refused, or null to accept it. */
        String refuse(String name);

        void onName(String name);
    }

    static void showConfirmDialog(Context context, Resources resources, String title, BaseAdapter files,
                                  String action, DialogInterface.OnClickListener onConfirm,
                                  DialogInterface.OnClickListener onCancel) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        ListView filesList = new ListView(context);
        filesList.setAdapter(files);

        alertDialog.setTitle(title);
        alertDialog.setView(filesList);
        alertDialog.setIcon(new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80)));
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", onCancel);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, action, onConfirm);
        alertDialog.show();
    }

    /**
     * An empty name, or one that the check refuses, is refused with a toast and the dialog stays
     * open.
     */
    static void showNameDialog(final Context context, Resources resources, String title, String name,
                               final INameCheck check) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        final EditText nameET = new EditText(context);
        nameET.setSingleLine(true);
        nameET.setHint("Name");
        nameET.setText(name);

        alertDialog.setTitle(title);
        alertDialog.setView(nameET);
        alertDialog.setIcon(new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80)));
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newName = nameET.getText().toString().trim();
                        String reason = newName.isEmpty() ? "Please Enter A Name" : check.refuse(newName);
                        if (reason != null) {
                            Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
                        } else {
                            alertDialog.dismiss();
                            check.onName(newName);
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }
}
