/*
 * Binds a list of TNTMetaData entries to list rows, showing each entry's callsign and address, a
 * stale indicator colour and a hand-jam icon. The row whose address equals the "tnt_ip_address"
 * preference gets a navy background. Tapping a row writes that entry's address and callsign into
 * shared preferences and then calls the IOnTNTChanged callback. Tapping its trash button opens the
 * delete dialog from TNTsDialogUtil. The list is kept by reference, not copied, so changes made to
 * it elsewhere show up on the next redraw.
 */
package com.galreza.tnt.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galreza.tnt.R;
import com.galreza.tnt.objects.TNTMetaData;
import com.galreza.tnt.ui.IOnTNTChanged;
import com.galreza.tnt.ui.dialogs.TNTsDialogUtil;

import java.util.ArrayList;

public class TNTAdapter extends BaseAdapter {
    private static final String TAG = TNTAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private Resources resources;
    private Context context;
    private SharedPreferences sharedPreferences;
    private IOnTNTChanged callback;
    /**
     * Backing list; getCount, getItem and getView all index it directly by row position.
     */
    private ArrayList<TNTMetaData> tnts;

    public TNTAdapter(LayoutInflater inflater,
                      Context context,
                      Resources resources,
                      SharedPreferences sharedPreferences,
                      IOnTNTChanged callback,
                      ArrayList<TNTMetaData> tnts) {
        this.inflater = inflater;
        this.resources = resources;
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.callback = callback;
        this.tnts = tnts;
    }

    @Override
    public int getCount() {
        return tnts.size();
    }

    @Override
    public Object getItem(int position) {
        return tnts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows can only be told apart by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // A null convertView means no recycled row is available; attachToRoot is false because
            // the list view adds the row itself.
            convertView = inflater.inflate(R.layout.list_item_tnt, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.imageButton = convertView.findViewById(R.id.trashBtn);

            // The holder is stored as the tag so a recycled row can reuse it instead of looking up
            // the button again.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the trash button is cached in the holder; these views are looked up again on every
        // bind.
        TextView tntCallsignTV = convertView.findViewById(R.id.tntCallsignTV);
        TextView tntAddressTV = convertView.findViewById(R.id.tntAddressTV);
        View staleIndicator = convertView.findViewById(R.id.staleIndicator);
        LinearLayout container = convertView.findViewById(R.id.feedContainer);
        ImageView handjamView = convertView.findViewById(R.id.handjam);

        viewHolder.imageButton.setImageResource(R.drawable.trash_can_red_48_48);

        final TNTMetaData tnt = tnts.get(position);

        tntCallsignTV.setText("TNT Callsign: " + tnt.getCallsign());
        String address = tnt.getIpAddress();
        tntAddressTV.setText("TNT Address: " + address);

        String prefTntUrl = sharedPreferences.getString("tnt_ip_address", "");

        Log.d(TAG, "URL: " + prefTntUrl);

        // Both branches set a colour because a recycled row keeps the background from whatever
        // entry it showed before.
        if (address.equals(prefTntUrl)) {
            container.setBackgroundColor(Color.parseColor("#000080"));
        } else {
            container.setBackgroundColor(Color.TRANSPARENT);
        }

        // Listeners are replaced on every bind so each one captures this position's entry rather
        // than the one the recycled row last held.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so the callback that follows already reads the
                // new address and name.
                sharedPreferences.edit().putString("tnt_ip_address", tnt.getIpAddress())
                        .putString("tnt_name", tnt.getCallsign()).commit();

                callback.onTNTChanged();
            }
        });

        viewHolder.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TNTsDialogUtil.showDeleteTNT(context, resources, tnt);
            }
        });

        if (tnt.isStale()) {
            // Stale entries get dark grey and live ones green.
            staleIndicator.setBackgroundColor(resources.getColor(R.color.background_dark_grey));
        } else {
            staleIndicator.setBackgroundColor(resources.getColor(R.color.green));
        }

        if (tnt.isHandJam()) {
            handjamView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so rows stay aligned whether or not the icon
            // shows.
            handjamView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageButton imageButton;
    }
}
