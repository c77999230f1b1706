/*
 * Runs a settings screen: it saves the chosen screen orientation in shared preferences, opens
 * about, warning and PDF guide dialogs, and swaps in other fragments. initialize must be called
 * before the view is created, because onCreateView reads the injected resources and preferences
 * fields rather than the fragment's own. Every button, including the Continue button inside the
 * warning dialog, goes through onClick, and radio changes go through onCheckedChanged.
 * showConfirmBoardConfigurationDialog keeps its dialog in a field so that Continue can later
 * dismiss it in showBoardConfiguration before SetupFragment replaces the preferences container.
 */
package com.galreza.tnt.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.galreza.tnt.R;
import com.galreza.tnt.utils.TNTUtils;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class TNTPreferenceFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private static final String TAG = "TNTPrefFragment";

    /**
     * Set only by initialize; used to build dialogs and handed to the fragments this one swaps in.
     */
    private Context context;
    /**
     * Used only as the argument onClick passes to showConfirmBoardConfigurationDialog.
     */
    private Activity activity;
    private Resources resources;
    private SharedPreferences sharedPreferences;

    /**
     * Holds the most recent warning dialog and is null until the board configuration button is
     * pressed once; Continue lives only inside this dialog, so showBoardConfiguration always runs
     * after it is set.
     */
    private AlertDialog configurationAlertDialog;



    /**
     * Nothing else sets these fields, so call this before the fragment is added to a container.
     */
    public void initialize(Context context, Activity activity, Resources resources, SharedPreferences sharedPreferences) {

        this.context = context;
        this.activity = activity;
        this.resources = resources;
        this.sharedPreferences = sharedPreferences;

    }


    /**
     * Handles the back button by replacing whatever sits in fragmentContainer with a new
     * ParentFragment, through the manager this fragment belongs to. The child gets this fragment's
     * getResources() rather than the injected resources.
     */
    private void showChildFragment(){

        ParentFragment fragment = new ParentFragment();
        fragment.initialize(context, getResources(), sharedPreferences);

        setRetainInstance(true);

        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContainer, fragment);
        fragmentTransaction.commit();

    }


    /**
     * Handles Continue: closes the warning dialog first, then puts a new SetupFragment with the
     * same injected dependencies into preferencesContainer through the activity's fragment
     * manager, retained across configuration changes.
     */
    private void showBoardConfiguration() {

        configurationAlertDialog.dismiss();

        SetupFragment fragment = new SetupFragment();
        fragment.initialize(context, getActivity(), resources, sharedPreferences);

        fragment.setRetainInstance(true);

        FragmentManager fragmentManager = getActivity().getFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.preferencesContainer, fragment);
        fragmentTransaction.commit();
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "Creating Preference View");

        // Clears anything already in the container so the returned view is its only content.
        if (container != null) {
            container.removeAllViews();
        }

        // Inflated with no parent; the framework attaches the returned view to the container.
        View view = inflater.inflate(resources.getLayout(R.layout.fragment_preference), null);

        Button aboutBtn = view.findViewById(R.id.about);
        Button configureBoard = view.findViewById(R.id.boardConfigBtn);
        Button userGuideBtn = view.findViewById(R.id.pdfButton);
        Button setupGuideBtn = view.findViewById(R.id.pdfSetupButton);
        Button back = view.findViewById(R.id.back);

        RadioGroup orientation = view.findViewById(R.id.orientationOptionsRadioGroup);
        // The listener is set before the stored choice is restored below, so restoring it also
        // fires onCheckedChanged.
        orientation.setOnCheckedChangeListener(this);

        RadioButton portrait = view.findViewById(R.id.portrait);
        RadioButton landscape = view.findViewById(R.id.landscape);

        aboutBtn.setOnClickListener(this);
        configureBoard.setOnClickListener(this);
        userGuideBtn.setOnClickListener(this);
        setupGuideBtn.setOnClickListener(this);
        back.setOnClickListener(this);


        // Expected to hold "portrait" or "landscape"; any other stored value leaves both buttons
        // unchecked and writes nothing.
        String appOrientation = sharedPreferences.getString("tnt_orientation", null);

        if(appOrientation == null){

            Log.d(TAG, "Orientation is null");

            sharedPreferences.edit().putString("tnt_orientation", "portrait");
            // Checking portrait fires onCheckedChanged, which commits "portrait", so a first
            // launch with no stored value ends with "portrait" saved.
            portrait.setChecked(true); // Default has no value
        }
        else{

            Log.d(TAG, "Orientation: "+appOrientation);

            if(appOrientation.equals("portrait")){
                portrait.setChecked(true);
            }
            else if(appOrientation.equals("landscape") ){
                landscape.setChecked(true);
            }
        }

        return view;
    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Dispatches the five buttons of this layout and the Continue button from the warning dialog;
     * any other id is ignored.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.about:
                showAboutDialog();
                break;
            case R.id.back:
                showChildFragment();
                break;
            case R.id.boardConfigBtn:
                showConfirmBoardConfigurationDialog(context, activity, resources, sharedPreferences);
                break;
            case R.id.continueButton:
                showBoardConfiguration();
                break;
            case R.id.pdfButton:
                showPDF(context, getActivity());
                break;
            case R.id.pdfSetupButton:
                showSetupPDF(context, getActivity());
                break;

        }

    }


    /**
     * commit() writes synchronously, so the value is stored when this returns; any other id
     * changes nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {

        switch (id){
            case R.id.portrait:
                sharedPreferences.edit().putString("tnt_orientation", "portrait").commit();
                break;
            case R.id.landscape:
                sharedPreferences.edit().putString("tnt_orientation", "landscape").commit();
                break;
        }

    }




    /**
     * Shows a non-cancelable warning whose Continue button appears only while both toggles are on;
     * Cancel just dismisses it. The parameters shadow the fields of the same names, and the method
     * uses the parameters.
     */
    public void showConfirmBoardConfigurationDialog(Context context, Activity activity, Resources resources, SharedPreferences sharedPreferences) {

        configurationAlertDialog  = new AlertDialog.Builder(context).create();

        View view = LayoutInflater.from(context).inflate(R.layout.board_configure_warning_dialog, null);

        ToggleButton switch1 = view.findViewById(R.id.switch1);
        ToggleButton switch2 = view.findViewById(R.id.switch2);
        Button continueBtn = view.findViewById(R.id.continueButton);

        continueBtn.setOnClickListener(this);

        // Shared by both toggles, each change rechecks both: switch1 on and switch2 off hides
        // Continue, and turning switch2 on then shows it.
        CompoundButton.OnCheckedChangeListener buttonListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if( switch1.isChecked() && switch2.isChecked() ){ continueBtn.setVisibility(View.VISIBLE); }
                else { continueBtn.setVisibility(View.GONE);}
            }
        };

        switch1.setOnCheckedChangeListener(buttonListener);
        switch2.setOnCheckedChangeListener(buttonListener);

        BitmapDrawable d = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80));

        configurationAlertDialog.setTitle("Warning");
        configurationAlertDialog.setView(view);
        configurationAlertDialog.setIcon(d);
        // Not cancelable, so the back key and outside touches leave it open; only Cancel or
        // Continue close it.
        configurationAlertDialog.setCancelable(false);
        configurationAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        configurationAlertDialog.show();
    }



    /**
     * Shows the about text from resources followed by a fixed build label, in a dialog that only
     * Close dismisses.
     */
    private void showAboutDialog(){

        AlertDialog aboutDialog = new AlertDialog.Builder(context).create();

        BitmapDrawable d = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80));

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(resources.getString(R.string.about_string)).append("\n\n");
        stringBuilder.append("Build Number: ").append("1.0-B:202408070012.debug");

        aboutDialog.setTitle("About");
        aboutDialog.setMessage(stringBuilder.toString());
        aboutDialog.setIcon(d);
        aboutDialog.setCancelable(false);
        aboutDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        aboutDialog.show();

    }


    /**
     * Shows the user guide PDF, read from a fixed file name in TNTUtils.getPDFDir(). Views come
     * from the first context and the dialog from the second; loading starts before the dialog is
     * shown, and only Close dismisses it.
     */
    public static void showPDF(Context pluginContext, Context prefContext) {

        View pdf = LayoutInflater.from(pluginContext).inflate(R.layout.pdf_view, null);
        View parent = pdf.findViewById(R.id.pdf_container);
        PDFView pdfView = pdf.findViewById(R.id.pdfView);

        File pdfFile = new File(TNTUtils.getPDFDir(), "TNT_Standalone_App_UserGuide_06AUG2024.pdf");
        pdfView.fromFile(pdfFile).load();


        AlertDialog pdfAlertDialog = new AlertDialog.Builder(prefContext).create();


        pdfAlertDialog.setTitle("User Guide");
        pdfAlertDialog.setView(parent);
        pdfAlertDialog.setCancelable(false);
        pdfAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        pdfAlertDialog.show();

    }

    /**
     * Same flow as showPDF, with the setup guide file and title.
     */
    public static void showSetupPDF(Context pluginContext, Context prefContext) {

        View pdf = LayoutInflater.from(pluginContext).inflate(R.layout.pdf_view, null);
        View parent = pdf.findViewById(R.id.pdf_container);
        PDFView pdfView = pdf.findViewById(R.id.pdfView);

        File pdfFile = new File(TNTUtils.getPDFDir(), "TNT_SystemSetupGuide_06AUG2024.pdf");
        pdfView.fromFile(pdfFile).load();


        AlertDialog pdfAlertDialog = new AlertDialog.Builder(prefContext).create();


        pdfAlertDialog.setTitle("Setup Guide");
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
