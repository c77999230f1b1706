/*
 * Shows the TNTs currently known to TNTManager in a dialog, and asks before deleting one. showTNTs
 * builds its dialog on the UI thread, hands the manager's list to a TNTAdapter and shows either
 * the list or an empty-state label depending on whether that list is empty. While the dialog is
 * open, a feed listener registered with the manager refreshes the adapter and redoes that
 * emptiness check whenever the data set changes. When the adapter reports a TNT change, the
 * caller's callback runs and the dialog closes. Hand Jam opens a separate dialog, and on a change
 * this one is closed and rebuilt from the manager's list. showDeleteTNT asks for confirmation and
 * then removes one TNT by its UID.
 */
package com.galreza.tnt.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galreza.tnt.R;
import com.galreza.tnt.adapters.TNTAdapter;
import com.galreza.tnt.managers.IOnFeedDataSetChanged;
import com.galreza.tnt.managers.TNTManager;
import com.galreza.tnt.objects.TNTMetaData;
import com.galreza.tnt.ui.IOnTNTChanged;

public class TNTsDialogUtil {

    /**
     * Every view and dialog call is wrapped in runOnUiThread, so callers may invoke this from any
     * thread; the callback is only reached through the adapter's change path, never through the
     * Cancel button.
     */
    public static void showTNTs(final Activity activity, final Context context, final Resources resources,
                                final SharedPreferences sharedPreferences, final IOnTNTChanged callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                // The icon is decoded from resources each time the dialog is built; it is only
                // used as the dialog's title icon.
                BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(resources,
                        R.drawable.tnt_icon_80_80));
                View view = LayoutInflater.from(context).inflate(resources.getLayout(R.layout.dialog_tnt), null);

                final ListView tntListView = view.findViewById(R.id.tntsLV);
                final TextView noTNTsTV = view.findViewById(R.id.noTNTsTV);

                // Picks the initial state: with zero TNTs the list is hidden and the noTNTsTV
                // label is shown instead. The same check is repeated on every data-set change
                // below.
                if (TNTManager.getInstance().getCurrentTNTs().size() == 0) {
                    tntListView.setVisibility(View.GONE);
                    noTNTsTV.setVisibility(View.VISIBLE);
                } else {
                    tntListView.setVisibility(View.VISIBLE);
                    noTNTsTV.setVisibility(View.GONE);
                }

                // Wraps the caller's callback so a change reported by the adapter first notifies
                // the caller and then closes this list. onConfigMenu is deliberately a no-op here.
                IOnTNTChanged iOnTntChanged = new IOnTNTChanged() {
                    @Override
                    public void onTNTChanged() {
                        callback.onTNTChanged();
                        alertDialog.dismiss();
                    }

                    @Override
                    public void onConfigMenu() {
                    }
                };

                final TNTAdapter feedAdapter = new TNTAdapter(LayoutInflater.from(context),
                        context,
                        resources,
                        sharedPreferences,
                        iOnTntChanged,
                        TNTManager.getInstance().getCurrentTNTs());

                tntListView.setAdapter(feedAdapter);
                // The refresh is posted to the UI thread because adapter notifications and
                // visibility changes must run there, whatever thread the manager invokes this
                // listener on.
                final IOnFeedDataSetChanged onFeedDataSetChanged = new IOnFeedDataSetChanged() {
                    @Override
                    public void onFeedDataSetChanged() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                feedAdapter.notifyDataSetChanged();
                                if (TNTManager.getInstance().getCurrentTNTs().isEmpty()) {
                                    tntListView.setVisibility(View.GONE);
                                    noTNTsTV.setVisibility(View.VISIBLE);
                                } else {
                                    tntListView.setVisibility(View.VISIBLE);
                                    noTNTsTV.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                };

                // The listener stays registered while the dialog is open, and is unregistered
                // however the dialog closes: Cancel, a chosen TNT or a hand jam.
                TNTManager.getInstance().registerFeedDataSetChangedListener(onFeedDataSetChanged);
                // The OnDismissListener runs on every path that dismisses the dialog, including a
                // dismiss() called from the adapter or the Hand Jam flow, not only on button
                // presses.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        TNTManager.getInstance().unregisterFeedDataSetChangedListener(onFeedDataSetChanged);
                    }
                });

                alertDialog.setTitle("TNTs On Network");
                alertDialog.setView(view);
                alertDialog.setIcon(drawable);
                // With cancelable set to false, the back key and outside touches do nothing, so
                // the dialog only closes through its buttons or the callbacks above.
                alertDialog.setCancelable(false);
                // The positive slot carries the Cancel label, so Cancel appears in the positive
                // button's position.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                TNTManager.getInstance().unregisterFeedDataSetChangedListener(onFeedDataSetChanged);
                            }
                        });
                // A handler has to be set here for AlertDialog to create the negative button at
                // all; its real click handler is attached in onShow, once the button exists.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Hand Jam",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                // getButton only returns the button after the dialog has been shown, which is why
                // the Hand Jam handler is installed in onShow rather than before show().
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                        // Replace the default handler so the dialog stays open while hand jamming
                        Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                        b.setText("Hand Jam");
                        // A View.OnClickListener set directly on the button replaces AlertDialog's
                        // own handler, so pressing Hand Jam no longer dismisses the list.
                        b.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                IOnTNTChanged iOnTNTChanged = new IOnTNTChanged() {
                                    @Override
                                    public void onTNTChanged() {
                                        // close the TNT list and reopen it with the updated TNTs
                                        alertDialog.dismiss();
                                        // Calls showTNTs recursively with the same arguments, so
                                        // the new dialog rereads getCurrentTNTs() and still
                                        // reports changes to the original callback.
                                        showTNTs(activity, context, resources, sharedPreferences, callback);
                                    }

                                    @Override
                                    public void onConfigMenu() {
                                    }
                                };

                                HandJamTNTDialogUtil.showHandJamTNTDialog(activity,
                                        context,
                                        resources,
                                        sharedPreferences,
                                        iOnTNTChanged);
                            }
                        });
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Unlike showTNTs, this does not post to the UI thread, so it must be called on the UI thread.
     */
    public static void showDeleteTNT(Context context, final Resources resources, final TNTMetaData tntToDelete) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80));

        alertDialog.setTitle("Delete TNTs On Network");
        // The message shows the callsign and IP address of the TNT that is about to be removed.
        alertDialog.setMessage("Are you sure you want to delete: " + tntToDelete.getCallsign()
                + " (" + tntToDelete.getIpAddress() + ")?");
        alertDialog.setIcon(drawable);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The deletion is keyed on the TNT's UID rather than its position in any list, and the
        // dialog closes right after the manager call.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Delete",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        TNTManager.getInstance().deleteTNTByUID(tntToDelete.getTntUID());
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }
}
