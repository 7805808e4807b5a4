/*
 * Utilities: the local IPv4 address, a random RTP port, a runtime permission check and a Firebase
 * read. connectFireDataBase reads two references held in SettingsActivity once each and writes
 * what they hold into the default preferences: the fetch address that MessageSipListner.sendIMMsg
 * reads, and the StartActivity.storeupdate flag. Both references must be set before the task runs.
 * The reads answer asynchronously, so the preferences change some time after doInBackground has
 * returned.
 */
package com.selsafen.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.selsafen.ui2.SettingsActivity;
import com.selsafen.ui2.StartActivity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class Helper {

    /** The IPv4 address of the first interface that is up and not loopback, or null. */
    public static String getLocalIp4Address() {
        try {
            // Interfaces are checked in the order the system lists them; interfaces with only IPv6
            // addresses are skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
                if (networkInterface.isUp() && !networkInterface.isLoopback())
                    for (InetAddress address : Collections.list(networkInterface.getInetAddresses()))
                        if (address instanceof Inet4Address)
                            return address.getHostAddress();
        } catch (SocketException e) {
        }
        // Null when no interface qualifies or listing them throws SocketException.
        return null;
    }

    public static int getRandomPortNumber() {
        // nextInt(50000) gives 0 to 49999, so ports run from 10000 to 59999.
        return 10000 + new Random().nextInt(50000);
    }

    /** True when contacts, audio and phone state are granted; else asks for the missing ones (request 106). */
    public static boolean checkAndRequestPermissions(Context context, Activity activity) {
        ArrayList<String> missing = new ArrayList<>();
        // The same three permissions that DialerTest grants.
        for (String permission : new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE})
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        if (missing.isEmpty())
            return true;
        // The result goes to the activity's onRequestPermissionsResult with code 106; false means
        // the permissions are not granted yet.
        activity.requestPermissions(missing.toArray(new String[0]), 106);
        return false;
    }

    /**
     * Reads Firebase's "fetchip", the provisioning server's host:port, and "buildno", the newest
     * build: "1" under StartActivity.storeupdate when it is above this build's versionCode, else "0".
     */
    public static class connectFireDataBase extends AsyncTask<Void, Void, Void> {
        Context context;

        public connectFireDataBase(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A single-value listener reads the node once and gets no later updates.
            SettingsActivity.databaseRefFetch.addListenerForSingleValueEvent(new ValueEventListener() {
                public void onDataChange(DataSnapshot snapshot) {
                    // A missing node leaves any earlier fetch address in place.
                    if (snapshot.getValue() != null)
                        prefs.edit().putString(SettingsActivity.PREF_FETCH_IP, snapshot.getValue().toString()).apply();
                }

                public void onCancelled(DatabaseError error) {
                }
            });
            SettingsActivity.databaseRefDialerUpdate.addListenerForSingleValueEvent(new ValueEventListener() {
                public void onDataChange(DataSnapshot snapshot) {
                    try {
                        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        // Example: " 42 " against versionCode 41 gives 42 > 41, so "1"; 41 gives
                        // "0". A null or non-numeric value throws, and the flag keeps its old
                        // value.
                        boolean newer = Integer.parseInt(snapshot.getValue().toString().trim()) > versionCode;
                        prefs.edit().putString(StartActivity.storeupdate, newer ? "1" : "0").apply();
                    } catch (Exception e) {
                    }
                }

                public void onCancelled(DatabaseError error) {
                }
            });
            // Returns at once; both listeners fire later on Firebase's callback.
            return null;
        }
    }
}
