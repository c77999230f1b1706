/*
 * Lists address strings, each row holding the text and a remove button that deletes that entry at
 * once. addTCPAddresses adopts the caller's list without copying it. It must run before the list
 * is drawn or a single address is added, because the field stays null until then. Every change
 * calls notifyDataSetChanged directly, so these methods belong on the UI thread.
 */
package com.galreza.tnt.adapters;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galreza.tnt.R;

import java.util.ArrayList;

public class TCPAddressAdapter extends BaseAdapter {

    private static final String TAG = "TCPAddressAdapter";

    private LayoutInflater inflater;
    private Resources resources;
    private SharedPreferences sharedPreferences;

    private ArrayList<String> ipAddresses;

    public TCPAddressAdapter(LayoutInflater inflater, SharedPreferences sharedPreferences, Resources resources) {

        this.inflater = inflater;
        this.resources = resources;
        this.sharedPreferences = sharedPreferences;
    }

    public ArrayList<String> getTCPAddresses() {
        return this.ipAddresses;
    }

    /**
     * Replaces the whole list with the caller's own object, so later adds and removals made
     * through this adapter also show in the caller's list.
     */
    public void addTCPAddresses(ArrayList<String> ipAddresses) {
        this.ipAddresses = ipAddresses;
        notifyDataSetChanged();
    }

    public void addTCPAddress(String ipAddress) {
        ipAddresses.add(ipAddress);
        notifyDataSetChanged();
    }

    public void deleteAllTCPAddresses() {
        this.ipAddresses.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ipAddresses.size();
    }

    @Override
    public Object getItem(int position) {
        return ipAddresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.tcp_address_list_item, parent, false);
        }

        String ipAddress = ipAddresses.get(position);
        TextView ipAddressTextView = convertView.findViewById(R.id.tcp_ipAddress_list_entry);
        Button removeIpAddressBtn = convertView.findViewById(R.id.remove_tcp_btn);

        // A null entry leaves the text that the recycled row already had.
        if(ipAddress != null) {
            ipAddressTextView.setText(ipAddress);
        }

        removeIpAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound, and the redraw rebinds every
                // row, so later positions shift down. For example, removing index 1 from [a, b, c]
                // leaves [a, c], and c's row is rebound with position 1.
                ipAddresses.remove(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }
}
