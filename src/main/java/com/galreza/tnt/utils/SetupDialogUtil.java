/*
 * Builds the Setup screen's dialogs from small vertical forms of labelled text fields and check
 * boxes, filled in from the preferences. Each form goes through FormDialogUtil.showForm. Its
 * submit either returns a reason, which is shown as a toast while the dialog stays open, or queues
 * a write on SSHUtils and returns null to close the dialog. Values go to sendCommitValues in a
 * fixed order for each section, and each value's place in the call is the only thing that tells it
 * apart in the command. Factory defaults and reboot use a plain Yes-or-Cancel confirm instead.
 */
package com.galreza.tnt.utils;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galreza.tnt.R;
import com.galreza.tnt.adapters.TCPAddressAdapter;
import com.galreza.tnt.objects.IRebootCallback;
import com.galreza.tnt.objects.ITCPListCallback;
import com.galreza.tnt.ui.dialogs.FormDialogUtil;
import com.galreza.tnt.utils.ssh.ISSHListener;
import com.galreza.tnt.utils.ssh.SSHUtils;

import java.util.ArrayList;

/**
 * The Setup screen's dialogs. Each edit dialog starts from the values stored in the preferences,
 * refuses invalid input with a toast and stays open, and writes accepted values to the board
 * through SSHUtils, which reads the section back.
 */
public class SetupDialogUtil {

    /**
     * A check box is sent as one of these two words, and only a stored value equal to ENABLE makes
     * a box start checked.
     */
    private static final String ENABLE = "enable";
    private static final String DISABLE = "disable";

    public static void showConfigsDialog(Context context, Resources resources, Activity activity,
                                         SharedPreferences sharedPreferences, final SSHUtils sshUtils, ISSHListener listener) {
        LinearLayout form = newForm(context);
        final EditText boardName = addField(form, "Board Name", sharedPreferences.getString("tnt_callsign", ""));
        // A missing preference defaults to enable, so the box starts checked; any stored value
        // other than exactly enable starts it unchecked.
        final CheckBox publishMCH = addToggle(form, "Publish MCH", ENABLE.equals(sharedPreferences.getString("tnt_publish_mch", ENABLE)));
        final CheckBox publishATAK = addToggle(form, "Publish ATAK", ENABLE.equals(sharedPreferences.getString("tnt_publish_atak", ENABLE)));

        FormDialogUtil.showForm(context, resources, "Configs", "Save", form, new FormDialogUtil.IForm() {
            @Override
            public String submit() {
                // There is no check here, so every Save closes the dialog. The write runs later on
                // SSHUtils' own thread, so the dialog is gone before the board answers.
                sshUtils.sendCommitValues("tntConfigs", text(boardName), toggle(publishMCH), toggle(publishATAK));
                return null;
            }
        });
    }

    public static void showSANetworkDialog(Context context, Resources resources, Activity activity,
                                           SharedPreferences sharedPreferences, final SSHUtils sshUtils, ISSHListener listener) {
        LinearLayout form = newForm(context);
        final EditText udpInterval = addField(form, "UDP Interval", sharedPreferences.getString("tnt_udp_interval", ""));
        final EditText tcpInterval = addField(form, "TCP Interval", sharedPreferences.getString("tnt_tcp_interval", ""));
        final EditText timeout = addField(form, "Timeout", sharedPreferences.getString("tnt_timeout", ""));
        final EditText mchUdpGroup = addField(form, "MCH UDP Group", sharedPreferences.getString("tnt_mch_udp_group", ""));
        final EditText mchUdpPort = addField(form, "MCH UDP Port", sharedPreferences.getString("tnt_mch_udp_port", ""));
        final EditText mchTcpPort = addField(form, "MCH TCP Port", sharedPreferences.getString("tnt_mch_tcp_port", ""));
        final EditText atakUdpGroup = addField(form, "ATAK UDP Group", sharedPreferences.getString("tnt_atak_udp_group", ""));
        final EditText atakUdpPort = addField(form, "ATAK UDP Port", sharedPreferences.getString("tnt_atak_udp_port", ""));
        final EditText atakTcpPort = addField(form, "ATAK TCP Port", sharedPreferences.getString("tnt_atak_tcp_port", ""));

        FormDialogUtil.showForm(context, resources, "SA Network", "Save", form, new FormDialogUtil.IForm() {
            @Override
            public String submit() {
                // Only the two groups and the four ports are checked; the intervals and the
                // timeout go to the board as typed, trimmed. The first check that fails decides
                // the toast.
                if (!TNTUtils.isValidMulticastIpAddress(text(mchUdpGroup)) || !TNTUtils.isValidMulticastIpAddress(text(atakUdpGroup))) {
                    return "Invalid Multicast Group";
                }
                // The loop returns at the first bad port, so one toast covers however many ports
                // are wrong.
                for (EditText port : new EditText[]{mchUdpPort, mchTcpPort, atakUdpPort, atakTcpPort}) {
                    if (!TNTUtils.isValidPort(text(port))) {
                        return "Invalid Port";
                    }
                }
                // The order here, intervals and timeout first and then group, UDP port and TCP
                // port for MCH and for ATAK, differs from nothing else but the command's argument
                // order, so it must stay fixed.
                sshUtils.sendCommitValues("saNetwork", text(udpInterval), text(tcpInterval), text(timeout),
                        text(mchUdpGroup), text(mchUdpPort), text(mchTcpPort),
                        text(atakUdpGroup), text(atakUdpPort), text(atakTcpPort));
                return null;
            }
        });
    }

    public static void showNetworkDialog(Context context, Resources resources, Activity activity,
                                         SharedPreferences sharedPreferences, final SSHUtils sshUtils, ISSHListener listener) {
        LinearLayout form = newForm(context);
        final EditText ipAddress = addField(form, "IP Address", sharedPreferences.getString("tnt_board_ip", ""));
        final EditText netmask = addField(form, "Netmask or CIDR", sharedPreferences.getString("tnt_netmask", ""));
        // This toggle is stored as a boolean, while the other boxes here are stored as the words
        // enable or disable.
        final CheckBox gatewayToggle = addToggle(form, "Gateway", sharedPreferences.getBoolean("tnt_gateway_input_toggled", true));
        final EditText gateway = addField(form, "Gateway Address", sharedPreferences.getString("tnt_gateway", ""));
        final CheckBox dhcp = addToggle(form, "Authoritative DHCP", ENABLE.equals(sharedPreferences.getString("tnt_authoritative_dhcp", ENABLE)));
        final CheckBox multicast = addToggle(form, "Multicast", ENABLE.equals(sharedPreferences.getString("tnt_multicast", ENABLE)));
        final CheckBox unicast = addToggle(form, "Unicast", ENABLE.equals(sharedPreferences.getString("tnt_unicast", ENABLE)));

        FormDialogUtil.showForm(context, resources, "Network", "Save", form, new FormDialogUtil.IForm() {
            @Override
            public String submit() {
                if (!TNTUtils.isValidIpAddress(text(ipAddress))) {
                    return "Invalid IP Address";
                }
                // Text that contains a dot is taken as a dotted netmask. Text without a dot is
                // taken as a prefix length and turned into a netmask by cidr2netmask when
                // isValidCIDR accepts it. Otherwise, or if parsing throws, it becomes an empty
                // string, which the next check refuses.
                String mask = text(netmask);
                if (!mask.contains(".")) {
                    try {
                        mask = TNTUtils.isValidCIDR(mask) ? TNTUtils.cidr2netmask(mask) : "";
                    } catch (NumberFormatException e) {
                        mask = "";
                    }
                }
                // An empty result from netmaskToCIDR counts as an invalid mask. So a typed dotted
                // mask is checked by converting it, and a prefix that was already checked is
                // checked again in its dotted form.
                if (TNTUtils.netmaskToCIDR(mask).isEmpty()) {
                    return "Invalid Netmask";
                }
                // The gateway address is only checked while its box is ticked, but its text is
                // sent either way.
                if (gatewayToggle.isChecked() && !TNTUtils.isValidIpAddress(text(gateway))) {
                    return "Invalid Gateway";
                }
                // The mask is sent in its dotted form whatever form was typed. The gateway box
                // goes last as true or false, not as enable or disable.
                sshUtils.sendCommitValues("network", text(ipAddress), mask, toggle(dhcp), toggle(multicast),
                        toggle(unicast), text(gateway), Boolean.toString(gatewayToggle.isChecked()));
                return null;
            }
        });
    }

    public static void showFactoryDefaultDialog(Context context, Resources resources, final SSHUtils sshUtils) {
        showConfirm(context, resources, "Factory Defaults",
                "Are you sure you want to return the TNT to its factory defaults?", new Runnable() {
                    @Override
                    public void run() {
                        // After the defaults command succeeds, SSHUtils rereads every section.
                        sshUtils.sendFactoryDefaultsCommand();
                    }
                });
    }

    public static void showRebootConfirmDialog(Context context, Resources resources, final SSHUtils sshUtils,
                                               final IRebootCallback callback, final IRebootCallback callback2,
                                               String title, String message) {
        showConfirm(context, resources, title, message, new Runnable() {
            @Override
            public void run() {
                sshUtils.sendRebootCommand();
                // Both callbacks run as soon as the reboot is queued, not when the board has
                // received the command or finished rebooting.
                callback.onRebooting();
                callback2.onRebooting();
            }
        });
    }

    /**
     * Lists the addresses of ipAddresses.txt; Save rewrites the file and sends the list to the
     * board.
     */
    public static void showTCPAddresses(final Context context, Resources resources, Activity activity,
                                        final SharedPreferences sharedPreferences, final SSHUtils sshUtils) {
        final TCPAddressAdapter adapter = new TCPAddressAdapter(LayoutInflater.from(context), sharedPreferences, resources);
        // The adapter starts empty and takes the stored addresses whenever getTCPIpAddresses
        // delivers them.
        TNTUtils.getTCPIpAddresses(new ITCPListCallback() {
            @Override
            public void onTCPAddressesFound(ArrayList<String> ipAddresses) {
                adapter.addTCPAddresses(ipAddresses);
            }
        }, sharedPreferences);

        LinearLayout form = newForm(context);
        ListView addresses = new ListView(context);
        addresses.setAdapter(adapter);
        // A fixed height of 600 pixels gives the list its own room inside the ScrollView that
        // showForm wraps the form in.
        form.addView(addresses, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 600));
        final EditText newAddress = addField(form, "TCP Address", "");
        Button add = new Button(context);
        add.setText("Add");
        form.addView(add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add checks one address and appends it without closing the dialog. The field is
                // cleared only on success, so a refused entry stays there to be edited.
                if (TNTUtils.isValidIpAddress(text(newAddress))) {
                    adapter.addTCPAddress(text(newAddress));
                    newAddress.setText("");
                } else {
                    Toast.makeText(context, "Invalid IP Address", Toast.LENGTH_SHORT).show();
                }
            }
        });

        FormDialogUtil.showForm(context, resources, "TCP Addresses", "Save", form, new FormDialogUtil.IForm() {
            @Override
            public String submit() {
                // Save always closes the dialog. The list is stored in the preferences first and
                // then queued for the board, so the stored list changes even if the board can't be
                // reached.
                TNTUtils.setTCPIpAddresses(adapter.getTCPAddresses(), sharedPreferences);
                sshUtils.sendTCPAddresses(adapter.getTCPAddresses());
                return null;
            }
        });
    }

    private static LinearLayout newForm(Context context) {
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        return form;
    }

    /**
     * Puts the label as a TextView above a single-line field whose hint is the same label, and
     * returns the field so that submit can read it later.
     */
    private static EditText addField(LinearLayout form, String label, String value) {
        TextView labelTV = new TextView(form.getContext());
        labelTV.setText(label);
        EditText field = new EditText(form.getContext());
        field.setSingleLine(true);
        field.setHint(label);
        field.setText(value);
        form.addView(labelTV);
        form.addView(field);
        return field;
    }

    private static CheckBox addToggle(LinearLayout form, String label, boolean checked) {
        CheckBox toggle = new CheckBox(form.getContext());
        toggle.setText(label);
        toggle.setChecked(checked);
        form.addView(toggle);
        return toggle;
    }

    /**
     * Trimmed, so leading or trailing spaces never reach a check or the board.
     */
    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    /**
     * Maps a box to the two words the board's set command is given.
     */
    private static String toggle(CheckBox toggle) {
        return toggle.isChecked() ? ENABLE : DISABLE;
    }

    /**
     * setCancelable(false) leaves the two buttons as the only way out. Cancel's null listener just
     * closes the dialog, and Yes closes it and runs onConfirm on the UI thread.
     */
    private static void showConfirm(Context context, Resources resources, String title, String message, final Runnable onConfirm) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80)));
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onConfirm.run();
            }
        });
        alertDialog.show();
    }
}
