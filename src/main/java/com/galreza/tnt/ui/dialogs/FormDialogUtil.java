package com.galreza.tnt.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.galreza.tnt.R;

/**
 * The shapes the app's own dialogs share: a list of files to confirm, and a form whose input is
 * checked before the dialog closes.
 */
public class FormDialogUtil {

    public interface IForm {
        /** Returns why the input is refused, or null once it has been taken. */
        String submit();
    }

    interface INameCheck {
        /** Returns why the name is refused, or null to accept it. */
        String refuse(String name);

        void onName(String name);
    }

    static void showConfirmDialog(Context context, Resources resources, String title, BaseAdapter files,
                                  String action, DialogInterface.OnClickListener onConfirm,
                                  DialogInterface.OnClickListener onCancel) {
        ListView filesList = new ListView(context);
        filesList.setAdapter(files);
        newDialog(context, resources, title, filesList, action, onConfirm, onCancel).show();
    }

    /**
     * A dialog with the app's icon, the view, Cancel and the action, that only its buttons close.
     */
    private static AlertDialog newDialog(Context context, Resources resources, String title, View view, String action,
                                         DialogInterface.OnClickListener onConfirm,
                                         DialogInterface.OnClickListener onCancel) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setView(view);
        alertDialog.setIcon(new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80)));
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", onCancel);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, action, onConfirm);
        return alertDialog;
    }

    /**
     * An empty name, or one that the check refuses, is refused.
     */
    static void showNameDialog(Context context, Resources resources, String title, String name,
                               final INameCheck check) {
        final EditText nameET = new EditText(context);
        nameET.setSingleLine(true);
        nameET.setHint("Name");
        nameET.setText(name);

        showForm(context, resources, title, "OK", nameET, new IForm() {
            @Override
            public String submit() {
                String newName = nameET.getText().toString().trim();
                String reason = newName.isEmpty() ? "Please Enter A Name" : check.refuse(newName);
                if (reason == null) {
                    check.onName(newName);
                }
                return reason;
            }
        });
    }

    /**
     * Shows the form with Cancel and the action. Refused input is told in a toast and the dialog
     * stays open; taken input closes it.
     */
    public static void showForm(final Context context, Resources resources, String title, String action,
                                View form, final IForm check) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(form);
        final AlertDialog alertDialog = newDialog(context, resources, title, scrollView, action, null, null);
        // The positive button's handler is replaced once shown, so refused input leaves it open.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String refusal = check.submit();
                        if (refusal == null) {
                            alertDialog.dismiss();
                        } else {
                            Toast.makeText(context, refusal, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }
}
