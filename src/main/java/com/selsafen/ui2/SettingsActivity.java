package com.selsafen.ui2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selsafen.sip.SipEngine;
import com.selsafen.sip.media.AudioControl;

/** The keys, the loaded profile and the state that the screens and the SIP engine share. */
public class SettingsActivity {
    // The same key strings as StartActivity's
    public static String PREF_HOST = "user_host";
    public static String OPCODE = "opcode";
    public static String PREF_USERNAME = "userName_preference";
    public static String PREF_PASSWORD = "userName_password";
    public static String PREF_DISP_NAME = "display_name";
    public static String OUTBOUND_HOST = "outbound_host";
    public static String PREF_OMS_BALANCE_SETUP = "oms_balance_setup";
    public static String PREF_FETCH_IP = "fetchip";
    public static String Enable_mic_Vol_Booster = "enable_mic_vol_booster";
    public static String Enable_spk_Vol_Booster = "enable_spk_vol_booster";
    public static String MIC_VOLUME = "mic_volume";
    public static String SPK_VOLUME = "spk_volume";
    public static final String MAIN_ACTIVITY_BRECEIVER = "com.selsafen.MAIN_ACTIVITY_BRECEIVER";
    // Put before the typed opcode; StartActivity cuts these 3 characters off again.
    public static final String PREFIX = "vmx";
    public static boolean LOG = false;

    public static boolean enable_mic_vol_boost, enable_spk_vol_boost;
    public static double volume_boost, spk_volume_boost;
    public static String username, password, host, outIp, fetch_opcode;
    public static int port;
    // The media cipher mode; none when it names neither ccxx, ccstxx nor cdxxxx.
    public static String mparam = "";
    public static Intent service;
    public static FirebaseDatabase database;
    public static DatabaseReference databaseRefFetch, databaseRefDialerUpdate;
    static AudioControl audioControl;

    /** Loads the saved profile: user, password, server host:port and the outbound proxy. */
    public static void getUserProfile(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        username = prefs.getString(PREF_USERNAME, "");
        password = prefs.getString(PREF_PASSWORD, "");
        host = prefs.getString(PREF_HOST, "");
        port = Integer.parseInt(prefs.getString(StartActivity.PREF_PORT, "5060"));
        outIp = prefs.getString(OUTBOUND_HOST, outIp);
    }

    public static AudioControl getAudioControl() {
        if (audioControl == null)
            audioControl = new AudioControl((AudioManager) SipEngine.getInstance().getSystemService(Context.AUDIO_SERVICE));
        return audioControl;
    }
}
