/*
 * Shows the system setup guide PDF in a dialog. Views are inflated with pluginContext while the
 * dialog is built on prefContext. The PDF is read from a fixed file name in the directory
 * TNTUtils.getPDFDir() returns and starts loading before the dialog appears. The dialog is not
 * cancelable, so only Close dismisses it.
 */
package com.galreza.tnt.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.galreza.tnt.R;
import com.galreza.tnt.utils.TNTUtils;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class ShowSetupGuideDialogUtil {

    public static void showSetupPDF(Context pluginContext, Context prefContext) {

        View pdf = LayoutInflater.from(pluginContext).inflate(R.layout.pdf_view, null);
        View parent = pdf.findViewById(R.id.pdf_container);
        PDFView pdfView = pdf.findViewById(R.id.pdfView);

        File pdfFile = new File(TNTUtils.getPDFDir(), "TNT_SystemSetupGuide_06AUG2024.pdf");
        pdfView.fromFile(pdfFile).load();


        AlertDialog pdfAlertDialog = new AlertDialog.Builder(prefContext).create();


        pdfAlertDialog.setTitle("Setup Guide");
        // The dialog content is the view found by id pdf_container in the inflated layout.
        pdfAlertDialog.setView(parent);
        pdfAlertDialog.setCancelable(false);
        pdfAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        pdfAlertDialog.show();

    }

}
