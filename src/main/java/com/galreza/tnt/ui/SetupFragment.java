/*
 * A setup screen for a TNT board: it sends commands through SSHUtils and shows their progress and
 * results through the ISSHListener callbacks. initialize must run first; it stores context,
 * activity, resources and preferences and creates sshUtil with this fragment as its listener.
 * Connecting reads the IP from ipAddressTV, validates it, saves it and asks sshUtil to check the
 * connection; the answer "connected" starts a read of the current configuration. Parsed field
 * arrays arrive in onParseStringArray, which writes formatted text into one of three sections
 * (tntConfigs, saNetwork, network) and copies each field into SharedPreferences. View changes from
 * callbacks are posted through activity.runOnUiThread.
 */
package com.galreza.tnt.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galreza.tnt.R;
import com.galreza.tnt.objects.IRebootCallback;
import com.galreza.tnt.objects.TNTConfs;
import com.galreza.tnt.ui.dialogs.TNTsDialogUtil;
import com.galreza.tnt.utils.SetupDialogUtil;
import com.galreza.tnt.utils.TNTUtils;
import com.galreza.tnt.utils.ssh.ISSHListener;
import com.galreza.tnt.utils.ssh.SSHUtils;

/**
 * One instance serves as click listener, SSH listener, reboot callback and TNT change listener, so
 * every event reaches the same fields.
 */
public class SetupFragment extends Fragment implements View.OnClickListener, ISSHListener, IRebootCallback, IOnTNTChanged {

    private final static String TAG = "SetupFragment";

    //Views
    private ImageButton backBtn;
    private TextView tntStatusTV, configsTV, saNetworkTV, networkTV, ipAddressTV;
    private ProgressBar tntStatusProgress, configsProgress, saNetworkProgress, networkProgress;
    /**
     * This class only enables the section, reboot, factory and TCP buttons, in
     * onCheckCurrentTNTConfsFinished; it disables only connectToTntBtn and selectFeedsBtn, while a
     * connection check runs.
     */
    private Button connectToTntBtn, selectFeedsBtn, configsBtn, saNetworkBtn, networkBtn, factoryBtn, rebootBtn, tcpAddressesBtn;
    ////////////

    private SSHUtils sshUtil;
    private Context context;
    private Resources resources;
    private Activity activity;
    private SharedPreferences sharedPreferences;

    public void initialize(Context context, Activity activity, Resources resources, SharedPreferences sharedPreferences) {
        this.context = context;
        this.resources = resources;
        this.activity = activity;
        this.sharedPreferences = sharedPreferences;

        // sshUtil is built here with this fragment as its listener and is shared with every dialog
        // opened from onClick.
        sshUtil = new SSHUtils(this, sharedPreferences);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clears any views already in the container before inflating the setup layout.
        if (container != null) {
            container.removeAllViews();
        }

        View view = inflater.inflate(resources.getLayout(R.layout.setup_fragment_view), null);

        tntStatusTV = view.findViewById(R.id.tntConnectionStatus);
        tntStatusProgress = view.findViewById(R.id.connectionProgress);
        ipAddressTV = view.findViewById(R.id.ipAddressTV);
        connectToTntBtn = view.findViewById(R.id.connectToTNT);
        selectFeedsBtn = view.findViewById(R.id.selectTNT);

        // Configs
        configsTV = view.findViewById(R.id.configValues);
        configsProgress = view.findViewById(R.id.configsProgressBar);
        configsBtn = view.findViewById(R.id.configsBtn);
        /////////

        //SA Network
        saNetworkTV = view.findViewById(R.id.saNetworkValues);
        saNetworkProgress = view.findViewById(R.id.saNetworkProgressBar);
        saNetworkBtn = view.findViewById(R.id.saNetworkBtn);
        ///////////

        //Network
        networkTV = view.findViewById(R.id.networkSettingsValues);
        networkProgress = view.findViewById(R.id.networkSettingsProgressBar);
        networkBtn = view.findViewById(R.id.networkSettingsBtn);
        ///////////

        //Factory Defaults
        factoryBtn = view.findViewById(R.id.factoryDefaultsBtn);
        /////////

        //Reboot
        rebootBtn = view.findViewById(R.id.reboot);
        /////////

        tcpAddressesBtn = view.findViewById(R.id.tcpAddresses);

        //Back
        backBtn = view.findViewById(R.id.back);
        /////////

        connectToTntBtn.setOnClickListener(this);
        selectFeedsBtn.setOnClickListener(this);
        configsBtn.setOnClickListener(this);
        saNetworkBtn.setOnClickListener(this);
        networkBtn.setOnClickListener(this);
        factoryBtn.setOnClickListener(this);
        rebootBtn.setOnClickListener(this);
        tcpAddressesBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        // Prefills the address saved under tntLastIpAddress, which checkTNTConnection writes only
        // after the address passes validation.
        String prefLastIpAddress = sharedPreferences.getString("tntLastIpAddress", null);
        if (prefLastIpAddress != null) {
            ipAddressTV.setText(prefLastIpAddress);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Repeats the prefill from onCreateView with the same key; either call alone sets the same
        // text.
        String prefLastIpAddress = sharedPreferences.getString("tntLastIpAddress", null);
        if (prefLastIpAddress != null) {
            ipAddressTV.setText(prefLastIpAddress);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connectToTNT:
                checkTNTConnection();
                break;

            case R.id.configsBtn:
                // The configs, SA network and network dialogs all receive this fragment's sshUtil
                // and this fragment.
                SetupDialogUtil.showConfigsDialog(context, resources, activity, sharedPreferences, sshUtil, this);
                break;

            case R.id.saNetworkBtn:
                SetupDialogUtil.showSANetworkDialog(context, resources, activity, sharedPreferences, sshUtil, this);
                break;

            case R.id.networkSettingsBtn:
                SetupDialogUtil.showNetworkDialog(context, resources, activity, sharedPreferences, sshUtil, this);
                break;

            case R.id.factoryDefaultsBtn:
                SetupDialogUtil.showFactoryDefaultDialog(context, resources, sshUtil);
                break;

            case R.id.reboot:
                String title = "Reboot TNT Board";
                String message = "Are you sure you want to Power Cycle TNT? You will lose connection for a minute while it reboots.";
                // The inline callback has an empty onRebooting; this fragment, passed too, returns
                // to the preference view in its own onRebooting.
                SetupDialogUtil.showRebootConfirmDialog(context, resources, sshUtil, this, new IRebootCallback() {
                    @Override
                    public void onRebooting() {

                    }
                }, title, message);
                break;

            case R.id.back:
                showPreferenceView();
                break;

            case R.id.selectTNT:
                TNTsDialogUtil.showTNTs(activity, context, resources, sharedPreferences, this);
                break;

            case R.id.tcpAddresses:
                SetupDialogUtil.showTCPAddresses(context, resources, activity, sharedPreferences, sshUtil);
                break;
        }
    }

    /**
     * Builds a TNTPreferenceFragment with the same context, activity, resources and preferences
     * and swaps it into setupFragmentContainer through the activity's fragment manager;
     * setRetainInstance keeps that instance across configuration changes.
     */
    private void showPreferenceView() {
        TNTPreferenceFragment tntPreferenceFragment = new TNTPreferenceFragment();
        tntPreferenceFragment.initialize(context, activity, resources, sharedPreferences);
        tntPreferenceFragment.setRetainInstance(true);
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.setupFragmentContainer, tntPreferenceFragment);
        fragmentTransaction.commit();
    }

    private void checkTNTConnection() {
        String lastIpAddress = ipAddressTV.getText().toString();
        // Empty text means no system was chosen or typed; a toast asks for one and no command is
        // sent.
        if (lastIpAddress == null || lastIpAddress.equals("")) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, "Select a TNT System", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        // A string that TNTUtils.isValidIpAddress rejects is neither saved nor sent.
        if (!TNTUtils.isValidIpAddress(lastIpAddress)) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, "Invalid IP Address", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        // commit writes synchronously, before the SSH check, so the address is kept even if the
        // check then fails, and the next view creation prefills it.
        sharedPreferences.edit().putString("tntLastIpAddress", lastIpAddress).commit();
        sshUtil.sendCheckForTNTConnectionCommand(lastIpAddress);
    }

    //ISSHListener Methods
    @Override
    public void onCheckConnectionStarted() {
        // Disables connecting and choosing another system while the check runs; only a failed
        // check turns them back on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tntStatusProgress.setVisibility(View.VISIBLE);
                tntStatusTV.setText("Connecting...");
                tntStatusTV.setTextColor(Color.YELLOW);

                connectToTntBtn.setEnabled(false);
                selectFeedsBtn.setEnabled(false);
            }
        });
    }

    @Override
    public void onCheckConnectionFinished(final String response) {
        Log.d(TAG, "Connection Response: " + response);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tntStatusProgress.setVisibility(View.GONE);

                // Only the exact response "connected" counts as success; any other string is shown
                // as Not Connected. On success the two buttons stay disabled and the configuration
                // read starts at once.
                if (response.equals("connected")) {
                    tntStatusTV.setText("Connected");
                    tntStatusTV.setTextColor(Color.GREEN);
                    Log.d(TAG, "TNT is connected");
                    sshUtil.sendCheckCurrentTNTConfs();
                } else {
                    Log.d(TAG, "TNT is not connected");
                    tntStatusTV.setText("Not Connected");
                    tntStatusTV.setTextColor(Color.RED);

                    connectToTntBtn.setEnabled(true);
                    selectFeedsBtn.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onCheckCurrentTNTConfsStarted() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Hides all three section texts and shows their spinners; each section comes back
                // by itself through onGetValues or onScriptFail under its own key.
                configsTV.setVisibility(View.GONE);
                configsProgress.setVisibility(View.VISIBLE);
                saNetworkTV.setVisibility(View.GONE);
                saNetworkProgress.setVisibility(View.VISIBLE);
                networkTV.setVisibility(View.GONE);
                networkProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onCheckCurrentTNTConfsFinished(TNTConfs settings) {

        // Enables every section button once the configuration read reports it has finished,
        // whatever its outcome for each section.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                configsBtn.setEnabled(true);
                saNetworkBtn.setEnabled(true);
                networkBtn.setEnabled(true);
                rebootBtn.setEnabled(true);
                tcpAddressesBtn.setEnabled(true);
                factoryBtn.setEnabled(true);
            }
        });
    }

    @Override
    public void onGetLTEValue(boolean enabled) {
    }

    @Override
    public void onGetNetworkIpValue(String ipAddress) {
    }

    @Override
    public void onGetNetmaskValue(String netmask) {
    }

    @Override
    public void onGetAuthoritativeDHCPValue(String authoritative) {
    }

    @Override
    public void onChangeLTEStarted() {
    }

    @Override
    public void onChangeLTEFinished(boolean enabled) {
    }

    @Override
    public void onChangeNetworkIpAddressStarted() {
    }

    @Override
    public void onChangeNetworkIpAddressFinished(String response) {
    }

    @Override
    public void onChangeNetmaskStarted() {
    }

    @Override
    public void onChangeNetmaskFinished(String response) {
    }

    @Override
    public void onChangeAuthoritativeDHCPStarted() {
    }

    @Override
    public void onChangeAuthoritativeDHCPFinished(String response) {
    }

    @Override
    public void onCommitValuesStarted(final String option) {
        // Only the keys tntConfigs, saNetwork and network change the view; any other option string
        // does nothing here. The spinner shown stays until onGetValues or onScriptFail arrives
        // with the same key.
        switch (option) {
            case "tntConfigs":
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        configsTV.setVisibility(View.GONE);
                        configsProgress.setVisibility(View.VISIBLE);
                    }
                });
                break;

            case "saNetwork":
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        saNetworkTV.setVisibility(View.GONE);
                        saNetworkProgress.setVisibility(View.VISIBLE);
                    }
                });
                break;

            case "network":
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        networkTV.setVisibility(View.GONE);
                        networkProgress.setVisibility(View.VISIBLE);
                    }
                });
                break;
        }
    }

    /**
     * Hides a section's spinner and shows its text in white, in place of the red of an earlier
     * failure. The three options here match those of
     * onCommitValuesStarted.
     */
    public void onGetValues(String option, final String text) {

        switch (option) {
            case "tntConfigs":
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        configsTV.setVisibility(View.VISIBLE);
                        configsProgress.setVisibility(View.GONE);
                        configsTV.setText(text);
                        configsTV.setTextColor(Color.WHITE);
                    }
                });
                break;

            case "saNetwork":
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        saNetworkTV.setVisibility(View.VISIBLE);
                        saNetworkProgress.setVisibility(View.GONE);
                        saNetworkTV.setText(text);
                        saNetworkTV.setTextColor(Color.WHITE);
                    }
                });
                break;

            case "network":
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        networkTV.setVisibility(View.VISIBLE);
                        networkProgress.setVisibility(View.GONE);
                        networkTV.setText(text);
                        networkTV.setTextColor(Color.WHITE);
                    }
                });
                break;
        }
    }

    @Override
    public void onParseStringArray(String option, String[] stringArray) {

        // Each option reads fixed indexes: tntConfigs needs 3 fields, saNetwork 9, tntSA 5 and
        // network 7, and a shorter array throws ArrayIndexOutOfBoundsException before anything is
        // stored.
        String tntConfigValues = null;
        switch (option) {
            case "tntConfigs":
                // For {"Alpha","true","false"} the section shows "Board Name: Alpha", "Publish
                // MCH: true", "Publish ATAK: false" on three lines, and the same three strings go
                // to tnt_callsign, tnt_publish_mch and tnt_publish_atak.
                tntConfigValues = "Board Name: " + stringArray[0] + "\n" +
                        "Publish MCH: " + stringArray[1] + "\n" +
                        "Publish ATAK: " + stringArray[2];

                // The section text is posted to the UI thread first; the preferences are then
                // committed synchronously on the calling thread.
                onGetValues(option, tntConfigValues);
                sharedPreferences.edit()
                        .putString("tnt_callsign", stringArray[0])
                        .putString("tnt_publish_mch", stringArray[1])
                        .putString("tnt_publish_atak", stringArray[2])
                        .commit();
                break;

            case "saNetwork":
                // Index i of the nine fields feeds both the i-th label here and the i-th
                // preference key below, so the two orders must stay aligned.
                String saNetworkValues = "UDP Interval: " + stringArray[0] + "\n" +
                        "TCP Interval: " + stringArray[1] + "\n" +
                        "Timeout: " + stringArray[2] + "\n" +
                        "MCH UDP Group: " + stringArray[3] + "\n" +
                        "MCH UDP Port: " + stringArray[4] + "\n" +
                        "MCH TCP Port: " + stringArray[5] + "\n" +
                        "ATAK UDP Group: " + stringArray[6] + "\n" +
                        "ATAK UDP Port: " + stringArray[7] + "\n" +
                        "ATAK TCP Port: " + stringArray[8];

                onGetValues(option, saNetworkValues);

                sharedPreferences.edit()
                        .putString("tnt_udp_interval", stringArray[0])
                        .putString("tnt_tcp_interval", stringArray[1])
                        .putString("tnt_timeout", stringArray[2])
                        .putString("tnt_mch_udp_group", stringArray[3])
                        .putString("tnt_mch_udp_port", stringArray[4])
                        .putString("tnt_mch_tcp_port", stringArray[5])
                        .putString("tnt_atak_udp_group", stringArray[6])
                        .putString("tnt_atak_udp_port", stringArray[7])
                        .putString("tnt_atak_tcp_port", stringArray[8])
                        .commit();
                break;

            case "tntSA":
                // tntSA has no section on screen; its fields only reach preferences, and fields 2
                // to 4 are stored in every case.
                sharedPreferences.edit()
                        .putString("tnt_location_mode", stringArray[2])
                        .putString("tnt_radio_ip", stringArray[3])
                        .putString("tnt_gps_update_rate", stringArray[4])
                        .commit();

                if (!stringArray[2].equals("user") && !(stringArray.length == 6)) {
                    break;
                }
                sharedPreferences.edit()
                        .putString("tnt_board_latitude", stringArray[0])
                        .putString("tnt_board_longitude", stringArray[1])
                        .commit();
                break;

            case "network":
                // The gateway at index 5 is shown before DHCP at index 2, and the netmask is
                // followed by the CIDR length that TNTUtils.netmaskToCIDR derives from it.
                String networkValues = "IP Address: " + stringArray[0] + "\n" +
                        "Netmask: " + stringArray[1] + "/" + TNTUtils.netmaskToCIDR(stringArray[1]) + "\n" +
                        "Gateway: " + stringArray[5]  + "\n" +
                        "DHCP: " + stringArray[2] + "\n" +
                        "Multicast: " + stringArray[3] + "\n" +
                        "Unicast: " + stringArray[4];

                onGetValues(option, networkValues);

                Log.d(TAG, "OnParseArrayString: " + TextUtils.join(" ", stringArray));

                // The toggle starts true and becomes false when field 6 contains "#"; field 6 is
                // read in every case, so a network array needs at least 7 fields.
                boolean gatewayToggled = true;
                if (stringArray[6].contains("#")) {
                    gatewayToggled = false;
                }

                // When more than 7 fields arrive, the IP address and netmask are logged. When field
                // 10 arrives too, it decides the toggle instead: only the exact string "true" sets it.
                if (stringArray.length > 7) {
                    String ipAddress = stringArray[0];
                    if (ipAddress != null) {
                        TNTUtils.writeIPAddressToLog(stringArray[0]);
                    }

                    String netmask = stringArray[1];
                    if (netmask != null) {
                        TNTUtils.writeNetmaskToLog(stringArray[1]);
                    }

                    // With 8 to 10 fields there is no index 10, so gateway is null and the "#"
                    // result from field 6 stands.
                    String gateway = stringArray.length > 10 ? stringArray[10] : null;
                    if (gateway != null) {

                        if (gateway.equals("true")) {
                            gatewayToggled = true;
                        } else {
                            gatewayToggled = false;
                        }
                    }
                }

                // All six network strings and the toggle are committed together in one edit.
                sharedPreferences.edit()
                        .putString("tnt_board_ip", stringArray[0])
                        .putString("tnt_netmask", stringArray[1])
                        .putString("tnt_authoritative_dhcp", stringArray[2])
                        .putString("tnt_multicast", stringArray[3])
                        .putString("tnt_unicast", stringArray[4])
                        .putString("tnt_gateway", stringArray[5])
                        .putBoolean("tnt_gateway_input_toggled", gatewayToggled)
                        .commit();
                break;

        }
    }

    @Override
    public void onScriptFail(String option, final String text) {
        // Shows the failure text in red in the matching section and stops its spinner; a later
        // onGetValues for that key sets the text back to white.
        switch (option) {
            case "tntConfigs":
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        configsTV.setVisibility(View.VISIBLE);
                        configsProgress.setVisibility(View.GONE);
                        configsTV.setText(text);
                        configsTV.setTextColor(Color.RED);
                    }
                });
                break;

            case "saNetwork":
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        saNetworkTV.setVisibility(View.VISIBLE);
                        saNetworkProgress.setVisibility(View.GONE);
                        saNetworkTV.setText(text);
                        saNetworkTV.setTextColor(Color.RED);
                    }
                });
                break;

            case "network":
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        networkTV.setVisibility(View.VISIBLE);
                        networkProgress.setVisibility(View.GONE);
                        networkTV.setText(text);
                        networkTV.setTextColor(Color.RED);
                    }
                });
                break;
        }
    }

    @Override
    public void onRebooting() {
        // When a reboot is reported, the screen goes back to the preference view.
        showPreferenceView();
    }

    @Override
    public void onConnectionIssue() {
        // Shows a toast only; the status label and the buttons keep their current state.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, "Could not connect.", Toast.LENGTH_SHORT).show();
            }
        });
    }
    //ISSHListener Methods


    @Override
    public void onConfigMenu() {
    }

    @Override
    public void onTNTChanged() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Reads tnt_ip_address, not tntLastIpAddress, defaulting to empty; the new address
                // is saved as the last one only when the user connects, and an empty result makes
                // checkTNTConnection ask for a system.
                ipAddressTV.setText(sharedPreferences.getString("tnt_ip_address", ""));
            }
        });
    }
}
