/*
 * Hosts a child fragment inside its own inflated view and puts a confirmation dialog in front of
 * closing the app. initialize must run before the view is created, because onCreateView and the
 * dialog use the context and resources stored there. Each view creation and each onTNTChanged
 * builds a new ChildFragment, passes it this fragment as its callback, and swaps it into
 * mainMenuFragmentContainer. The close button and handleBackPressed lead to the same dialog, whose
 * Yes button finishes the activity and then closes the FTP connection.
 */
package com.galreza.tnt.ui;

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
import android.widget.ImageButton;

import com.galreza.tnt.R;
import com.galreza.tnt.managers.FTPManager;

public class ParentFragment extends Fragment implements View.OnClickListener, IOnTNTChanged {

    final private static String TAG = "ParentFragment";
    private View view;
    private Context context;
    private Resources resources;
    private SharedPreferences sharedPreferences;
    /**
     * Reassigned to a fresh instance on every showChildFragment call; the replace transaction
     * drops the previous child from the container.
     */
    private ChildFragment childFragment = null;

    public void initialize(Context context, Resources resources, SharedPreferences sharedPreferences) {
        this.context = context;
        this.resources = resources;
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * The child gets the host activity, this fragment's stored context, resources and preferences,
     * and this fragment itself, so a TNT change in the child can call back into onTNTChanged.
     */
    private void showChildFragment() {
        childFragment = new ChildFragment();
        childFragment.initialize(getActivity(), context, resources, sharedPreferences, this);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.mainMenuFragmentContainer, childFragment);
        fragmentTransaction.commit();
    }

    /**
     * onDestroy is called directly here, and it only runs the superclass and logs; finishing the
     * activity comes after it.
     */
    private void close() {
        onDestroy();
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onstart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onstop");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onpause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onresume");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "creating view");

        // Clears whatever views the container already holds before the new layout is inflated.
        if (container != null) {
            container.removeAllViews();
        }

        // Inflates with a null root, using the resources passed to initialize rather than the
        // fragment's own.
        view = inflater.inflate(resources.getLayout(R.layout.fragment_parent_view), null);
        ImageButton closeBtn = view.findViewById(R.id.close);
        closeBtn.setOnClickListener(this);

        // The child is added during view creation, so each recreation of this view starts a new
        // child.
        showChildFragment();

        Log.d(TAG, "View Created");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                showCloseDialog();
                break;
        }
    }

    /**
     * A back press forwarded here gets the same confirmation as the close button.
     */
    public void handleBackPressed() {
        showCloseDialog();
    }


    //IOnTNTChanged Methods
    @Override
    public void onConfigMenu() {

    }

    @Override
    public void onTNTChanged() {
        // A change of TNT rebuilds the child fragment from scratch, not just its values.
        showChildFragment();
    }

    //IOnTNTChanged Methods

    private void showCloseDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        BitmapDrawable d = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_40_40));

        // Setting Dialog Title
        alertDialog.setTitle("Close");
        alertDialog.setMessage("Are you sure you want to close the TNT app?");
        alertDialog.setIcon(d);
        // Not cancelable, so only the No or Yes button dismisses it.
        alertDialog.setCancelable(false);

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The activity is finished first, then the FTPManager singleton's connection is
                // closed.
                close();
                FTPManager.getInstance().closeConnection();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }
}
