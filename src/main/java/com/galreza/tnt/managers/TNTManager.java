/*
 * Holds the TNT list that screens display. CoT reports are parsed off the UI thread and then
 * merged by uid on the UI thread; hand-entered boards are added and deleted directly and written
 * back to the preferences as JSON. staleRunnable repeats every second on the main looper and marks
 * CoT boards stale once their time passes. Any change triggers onFeedDataSetChanged. init starts
 * the stale loop and onDestroy stops it, and init must run before anything that reads the
 * preferences or posts to the activity.
 */
package com.galreza.tnt.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galreza.tnt.objects.TNTMetaData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Keeps the TNTs on the network: those that report through CoT, which turn stale once their
 * event's stale time passes, and those entered by hand, which are stored in the preferences and
 * never turn stale. The list is only changed on the UI thread, and every change is told to the
 * registered IOnFeedDataSetChanged listeners.
 */
public class TNTManager {
    private static final String TAG = TNTManager.class.getSimpleName();

    /**
     * Holds a JSON array of {uid, callsign, ipAddress} objects, one for each hand-jammed TNT.
     */
    private static final String STORED_TNTS_KEY = "tnt_hand_jammed_tnts";
    private static final long STALE_CHECK_INTERVAL = 1000;

    private static TNTManager instance;

    public static TNTManager getInstance() {
        if (instance == null) {
            instance = new TNTManager();
        }

        return instance;
    }

    private Activity activity;
    private Context context;
    private Resources resources;
    private SharedPreferences sharedPreferences;

    private final ArrayList<TNTMetaData> currentTNTs = new ArrayList<>();
    private final ArrayList<IOnFeedDataSetChanged> feedListeners = new ArrayList<>();
    /**
     * Bound to the main looper, so stale checks run on the same thread as the list changes that
     * parseTNTCoTMessage posts.
     */
    private final Handler staleHandler = new Handler(Looper.getMainLooper());

    public void init(Activity activity,
                     Context context,
                     Resources resources,
                     SharedPreferences sharedPreferences) {
        this.activity = activity;
        this.context = context;
        this.resources = resources;
        this.sharedPreferences = sharedPreferences;

        // Removing before posting keeps a repeated init from running two stale loops side by side.
        staleHandler.removeCallbacks(staleRunnable);
        staleHandler.postDelayed(staleRunnable, STALE_CHECK_INTERVAL);
    }

    public void onDestroy() {
        staleHandler.removeCallbacks(staleRunnable);
    }

    /**
     * Each board is marked stale only once, so listeners are told only when some board actually
     * turns stale. The runnable posts itself again until onDestroy removes it.
     */
    private final Runnable staleRunnable = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            boolean changed = false;
            for (TNTMetaData tnt : currentTNTs) {
                // Hand-jammed boards carry a stale time of 0, so without the handJam test they
                // would turn stale on the first check.
                if (!tnt.isHandJam() && !tnt.isStale() && now > tnt.getStaleTime()) {
                    tnt.setStale(true);
                    changed = true;
                }
            }
            if (changed) {
                notifyFeedDataSetChanged();
            }

            staleHandler.postDelayed(staleRunnable, STALE_CHECK_INTERVAL);
        }
    };

    /**
     * Returns the live list, not a copy, so callers see every later change.
     */
    public ArrayList<TNTMetaData> getCurrentTNTs() {
        return currentTNTs;
    }

    public void registerFeedDataSetChangedListener(IOnFeedDataSetChanged listener) {
        feedListeners.add(listener);
    }

    public void unregisterFeedDataSetChangedListener(IOnFeedDataSetChanged listener) {
        feedListeners.remove(listener);
    }

    private void notifyFeedDataSetChanged() {
        // Iterates over a copy so that a listener can unregister from inside its own callback.
        for (IOnFeedDataSetChanged listener : new ArrayList<>(feedListeners)) {
            listener.onFeedDataSetChanged();
        }
    }

    /**
     * Loads the hand-jammed TNTs kept in the preferences.
     */
    public void getAllStoredSensors() {
        try {
            // With nothing stored, the default "[]" loads no boards. A uid already in the list is
            // skipped, so loading twice adds nothing. An entry missing a field throws, which ends
            // the loop for all the entries after it.
            JSONArray stored = new JSONArray(sharedPreferences.getString(STORED_TNTS_KEY, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject tnt = stored.getJSONObject(i);
                if (findTNT(tnt.getString("uid")) == null) {
                    currentTNTs.add(new TNTMetaData(tnt.getString("uid"), tnt.getString("callsign"),
                            tnt.getString("ipAddress"), 0, true));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error reading stored TNTs: " + e);
        }
        notifyFeedDataSetChanged();
    }

    /**
     * Reads a CoT event: its uid holds "-tnt", detail/contact@callsign is the callsign, the host
     * part of contact@endpoint ("ip:port:proto") is the board's address and event@stale is when
     * it turns stale. A message that lacks any of them, or is no XML, is dropped.
     */
    public void parseTNTCoTMessage(String message) {
        // The XML is parsed on the caller's thread; only the list change is posted to the UI
        // thread.
        final TNTMetaData report = parseCoT(message);
        if (report == null) {
            Log.d(TAG, "Dropping CoT message: " + message);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TNTMetaData known = findTNT(report.getTntUID());
                if (known == null) {
                    currentTNTs.add(report);
                } else {
                    // A later report from a known uid refreshes that entry and makes it live
                    // again, rather than adding a second row.
                    known.update(report);
                }
                notifyFeedDataSetChanged();
            }
        });
    }

    static TNTMetaData parseCoT(String message) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(message.trim().getBytes(StandardCharsets.UTF_8)));
            Element event = document.getDocumentElement();
            // Takes the first contact element anywhere in the document.
            Element contact = (Element) document.getElementsByTagName("contact").item(0);
            String uid = event.getAttribute("uid");
            if (!event.getTagName().equals("event") || !uid.contains("-tnt") || contact == null) {
                return null;
            }
            String callsign = contact.getAttribute("callsign");
            String ipAddress = contact.getAttribute("endpoint").split(":")[0];
            if (callsign.isEmpty() || ipAddress.isEmpty()) {
                return null;
            }
            // The stale attribute must be an ISO-8601 instant. Anything else throws and the
            // message is dropped.
            long staleTime = Instant.parse(event.getAttribute("stale")).toEpochMilli();
            return new TNTMetaData(uid, callsign, ipAddress, staleTime, false);
        } catch (Exception e) {
            Log.d(TAG, "Malformed CoT message: " + e);
            return null;
        }
    }

    public void addHandJamTNT(String callsign, String ipAddress) {
        // The random suffix keeps hand-jammed uids distinct from each other and from CoT uids,
        // which must contain "-tnt".
        TNTMetaData tnt = new TNTMetaData("handjam-" + UUID.randomUUID(), callsign, ipAddress, 0, true);
        currentTNTs.add(tnt);
        storeHandJammedTNTs();
        notifyFeedDataSetChanged();
    }

    public void deleteTNTByUID(String uid) {
        TNTMetaData tnt = findTNT(uid);
        if (tnt == null) {
            return;
        }
        currentTNTs.remove(tnt);
        // Only hand-jammed boards are kept in the preferences. A removed CoT board is not stored,
        // and its next report adds it back.
        if (tnt.isHandJam()) {
            storeHandJammedTNTs();
        }
        notifyFeedDataSetChanged();
    }

    private TNTMetaData findTNT(String uid) {
        for (TNTMetaData tnt : currentTNTs) {
            if (tnt.getTntUID().equals(uid)) {
                return tnt;
            }
        }
        return null;
    }

    /**
     * Rewrites the whole stored array from the current list, and commit writes it before this
     * method returns.
     */
    private void storeHandJammedTNTs() {
        JSONArray stored = new JSONArray();
        try {
            for (TNTMetaData tnt : currentTNTs) {
                if (tnt.isHandJam()) {
                    stored.put(new JSONObject().put("uid", tnt.getTntUID())
                            .put("callsign", tnt.getCallsign())
                            .put("ipAddress", tnt.getIpAddress()));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error storing TNTs: " + e);
        }
        sharedPreferences.edit().putString(STORED_TNTS_KEY, stored.toString()).commit();
    }
}
