package com.galreza.tnt.utils.ssh;

import com.galreza.tnt.objects.TNTConfs;

/**
 * Results of the commands SSHUtils runs on a TNT board. The options are the board's setting
 * sections: "tntConfigs", "saNetwork", "network" and "tntSA". Calls arrive off the UI thread.
 */
public interface ISSHListener {
    void onCheckConnectionStarted();

    void onCheckConnectionFinished(String response);

    void onCheckCurrentTNTConfsStarted();

    void onCheckCurrentTNTConfsFinished(TNTConfs settings);

    void onGetLTEValue(boolean enabled);

    void onGetNetworkIpValue(String ipAddress);

    void onGetNetmaskValue(String netmask);

    void onGetAuthoritativeDHCPValue(String authoritative);

    void onChangeLTEStarted();

    void onChangeLTEFinished(boolean enabled);

    void onChangeNetworkIpAddressStarted();

    void onChangeNetworkIpAddressFinished(String response);

    void onChangeNetmaskStarted();

    void onChangeNetmaskFinished(String response);

    void onChangeAuthoritativeDHCPStarted();

    void onChangeAuthoritativeDHCPFinished(String response);

    void onCommitValuesStarted(String option);

    void onParseStringArray(String option, String[] stringArray);

    void onScriptFail(String option, String text);

    void onConnectionIssue();
}
