/*
 * Reads a saved screen orientation, keeps the screen on, and asks for storage and location
 * permissions, then runs finishSetup either directly or from the permission callback. finishSetup
 * prepares files, installs the crash handler, initializes the FTP, TNT and network managers,
 * starts the CoT multicast monitor, writes default preference values, relaxes StrictMode and shows
 * ParentFragment. All of these share one SharedPreferences store named "TNTSharedPreferences".
 * onDestroy shuts the managers down in the reverse of their init order. The back key asks for
 * confirmation before the activity finishes.
 */
package com.galreza.tnt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.galreza.tnt.managers.FTPManager;
import com.galreza.tnt.managers.NetworkManager;
import com.galreza.tnt.managers.TNTManager;
import com.galreza.tnt.network.TCPIPAddressManager;
import com.galreza.tnt.ui.ParentFragment;
import com.galreza.tnt.utils.CrashReporterExceptionHandler;
import com.galreza.tnt.utils.TNTUtils;

import java.util.UUID;

public class MainActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "TNTMainActivity";

	/**
	 * Opened in onCreate before anything else reads it, and passed to every manager, the address
	 * manager and the fragment as their shared settings store.
	 */
	private SharedPreferences sharedPreferences;
	LocationManager locationManager;
	Location initialLoc;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		sharedPreferences = getSharedPreferences("TNTSharedPreferences", Context.MODE_PRIVATE);
		String orientation = sharedPreferences.getString("tnt_orientation", null);

		// A null value means the key was never written, as on first launch; the default is stored
		// with commit(), which writes synchronously.
		if(orientation == null){
			orientation = "portrait";
			sharedPreferences.edit().putString("tnt_orientation", orientation).commit();
		}
		// Any other stored value, for example "auto", requests no orientation, so the system
		// default stays in effect.
		if (orientation.equals("portrait")){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if(orientation.equals("landscape")){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		// If either permission is missing, both are requested with request code 2 and setup waits
		// for onRequestPermissionsResult; otherwise setup runs at once.
		if (this.checkSelfPermission( android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| this.checkSelfPermission( android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION}, 2);
		} else{
			Log.d(TAG, "We have permission");
			finishSetup();
		}
	}

	/**
	 * Directories and default files are prepared before any manager is initialized.
	 */
	private void finishSetup(){
        /**
         * Check to make sure that all of the directories exist and initialize them if not.
         */
        TNTUtils.ensureDirectoryStructure();
        TNTUtils.ensureDefaultFiles(getResources());
        TCPIPAddressManager.getInstance().init(sharedPreferences);
        /**
         * Set up crash reporting and make sure that we are reporting all of the unhandled exceptions.
         */
        setupCrashReporting();

        /**
         * Initialize all of the Managers.
         */

        FTPManager.getInstance().init(this, this, getResources(), sharedPreferences);
		TNTManager.getInstance().init(this, this, getResources(), sharedPreferences);
		NetworkManager.getInstance().init(this, this, getResources(), sharedPreferences);

		/**
		 * Retrieve all previously stored sensor information.
 		 */
		TNTManager.getInstance().getAllStoredSensors();

		/**
		 * Start the listener for COT
		 */
		NetworkManager.getInstance().startMonitorForCoTMulticastThread();

		String udpSAGroup = sharedPreferences.getString("tnt_atak_udp_group", null);
		String udpSAPort = sharedPreferences.getString("tnt_atak_udp_port", null);
		String atakTCPSAPort = sharedPreferences.getString("tnt_atak_tcp_port", null);
		String mchTCPSAPort = sharedPreferences.getString("tnt_mch_tcp_port", null);

		// Cleared on every setup, so an address stored by an earlier run is discarded.
		sharedPreferences.edit().putString("tnt_ip_address", "").commit();

		// Each key below follows the same rule: a missing key gets its default and is persisted,
		// while any stored value is kept, even an empty string, because getString returns null
		// only when the key is absent.
		if(udpSAGroup == null){
			udpSAGroup = "224.3.4.6";
			sharedPreferences.edit().putString("tnt_atak_udp_group", udpSAGroup).commit();
		}
		if(udpSAPort == null){
			udpSAPort = "23435";
			sharedPreferences.edit().putString("tnt_atak_udp_port", udpSAPort).commit();
		}
		if(mchTCPSAPort == null){
			mchTCPSAPort = "1777";
			sharedPreferences.edit().putString("tnt_mch_tcp_port", mchTCPSAPort).commit();
		}
		if(atakTCPSAPort == null){
			atakTCPSAPort = "8089";
			sharedPreferences.edit().putString("tnt_atak_tcp_port", atakTCPSAPort).commit();
		}

		// Generated once and persisted, so it stays the same across launches until the preferences
		// are cleared.
		String senderID = sharedPreferences.getString("tnt_sender_id", null);
		if (senderID == null){
			senderID = UUID.randomUUID().toString();
			sharedPreferences.edit().putString("tnt_sender_id", senderID).commit();
		}

		String publishMCH = sharedPreferences.getString("tnt_publish_mch", null);
		if (publishMCH == null){
			publishMCH = "enable";
			sharedPreferences.edit().putString("tnt_publish_mch", publishMCH).commit();
		}
		
		String publishATAK = sharedPreferences.getString("tnt_publish_atak", null);
		if (publishATAK == null){
			publishATAK = "enable";
			sharedPreferences.edit().putString("tnt_publish_atak", publishATAK).commit();
		}

		String publishNetwork = sharedPreferences.getString("tnt_network_publish", null);
		if (publishNetwork == null){
			publishNetwork = "UDP";
			sharedPreferences.edit().putString("tnt_network_publish", publishNetwork).commit();
		}

		// A separate random UUID from the sender ID, kept under its own key.
		String tntID = sharedPreferences.getString("tnt_id", null);
		if (tntID == null){
			tntID = UUID.randomUUID().toString();
			sharedPreferences.edit().putString("tnt_id", tntID).commit();
		}
		/**
		 * Permit all operations, including networking, on the main thread.
		 */
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// Applies to the current thread, which is the main thread here, and is set before startTNT
		// so the fragment's work runs under it.
		StrictMode.setThreadPolicy(policy);

		startTNT();
	}

    @Override
    protected void onDestroy() {
		// The shutdown order is network, TNT, FTP, the reverse of the order in which finishSetup
		// initialized them.
		super.onDestroy();
		/**
		 * Shutdown all of the Resources
		 */
		NetworkManager.getInstance().onDestroy();
		TNTManager.getInstance().onDestroy();
		FTPManager.getInstance().onDestroy();
	}


	@Override
	public void onClick(View v) {
	}

	@Override
    public void onBackPressed() {
		// The back key does not finish directly; only the QUIT button in the dialog ends the
		// activity.
		showQuitDialog();
    }



	private void setupCrashReporting() {
		// The instanceof check keeps a repeated setup in the same process from installing a second
		// handler in place of the first.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporterExceptionHandler)){
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporterExceptionHandler());
		}
	}

	private void startTNT() {
		ParentFragment parentFragment = new ParentFragment();
		parentFragment.initialize(MainActivity.this, getResources(), sharedPreferences);
		// Retaining the instance keeps the fragment across configuration changes such as rotation.
		parentFragment.setRetainInstance(true);
		FragmentManager fragmentManager = this.getFragmentManager();
		FragmentTransaction tx = fragmentManager.beginTransaction();
		// replace removes any fragment already in the container, so repeated setup leaves only one
		// ParentFragment.
		tx.replace(R.id.fragmentContainer, parentFragment);
		// Allowing state loss avoids the exception commit() throws once the activity has saved its
		// state, at the cost of the transaction possibly being lost.
		tx.commitAllowingStateLoss();
	}

	/**
	 * The positive button opens the system location settings screen, and the negative button only
	 * closes the dialog.
	 */
	private void showAlert(){
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Enable Location")
				.setMessage("Your Locations Settings is set to 'Off'.\nPlease Enable Location to use this app")
				.setPositiveButton("Location Settings", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface, int paramInt) {
						Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(myIntent);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface, int paramInt) {

					}
				});
		dialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array means the request was cancelled; setup then does not run and the
		// activity stays open with no fragment.
		if(grantResults.length == 0){
			return;
		}
		// Only the first result, for storage, is checked. For example, storage granted and
		// location denied still runs finishSetup.
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
			Log.d(TAG, "Permission was granted");
			finishSetup();
		} else{
			// A storage denial closes the activity, since setup cannot proceed without it.
			finish();
		}
	}

	private void showQuitDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
		alertDialog.setTitle("Close");
		alertDialog.setMessage("Do you want to QUIT the TNT App?");
		alertDialog.setIcon(R.drawable.tnt_icon_80_80);

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "QUIT", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Finishing the activity leads to onDestroy, which shuts the managers down.
				finish();
			}
		});
		alertDialog.show();
	}
}
