/*
 * Incoming-call prompt. onCreate shows it over the lock screen, starts ringing and loads the host
 * preference and the CallLogHelper that onAcceptClick needs later. Accept records the caller in
 * the call log, stops ringing, accepts through the SipEngine's CallAgent and brings MainActivity
 * forward. Reject stops ringing, rejects the call and finishes. Each sets
 * MainActivity.fromIncommingAct, to "2" on accept and "3" on reject.
 */
package com.selsafen.ui2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.PhoneLookup;
import android.view.View;
import android.view.WindowManager;

import com.vmax.dialer.app.R;
import com.selsafen.db.CallLogHelper;
import com.selsafen.sip.CallAgent;
import com.selsafen.sip.SipEngine;

public class IncomingCallActivity extends Activity {
    /**
     * Set to the most recently created instance in onCreate and not cleared anywhere in this
     * class.
     */
    public static IncomingCallActivity incomingCallActivity;
    public CallLogHelper callLogHelper;
    public static String PREF_HOST = "user_host";
    public String host = null;

    // called when we press "Accept"
    public void onAcceptClick(View v) {

        // SipEngine.getInstance returns null before the service's onCreate and after its
        // onDestroy, so the service must be running here. getCallAgent builds the agent from
        // SettingsActivity.outIp if none exists yet.
        SipEngine incomingSipEngine = SipEngine.getInstance();
        CallAgent incomingCallAgent = incomingSipEngine.getCallAgent();
        String phoneNumber = incomingCallAgent.incomming_Call_No;
        String callerName = getContactName(getApplicationContext(),phoneNumber);
        try {
            // checkContact returns -1 when there is no entry, which inserts a new row with count
            // "1". Otherwise the count is incremented, so 3 is stored as "4". A failure here is
            // only printed and the call is still accepted.
            int count = callLogHelper.checkContact(phoneNumber,"2",host);
            if(count == -1){
                callLogHelper.insertContact(phoneNumber,"2","1",callerName,host,"0:0");
            }else{
                count = count+1;
                callLogHelper.updateContact(phoneNumber,"2",count+"",host,"0:0");
            }
        }catch (Exception e){e.printStackTrace();}

        SettingsActivity.getAudioControl().stopRinging();
        SipEngine.getInstance().getCallAgent().acceptIncoming();
        MainActivity.fromIncommingAct="2";
        Intent i = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, it is reused and the activities above it, this
        // one among them, are removed. That is why no finish call follows.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    // called when we press "Reject"
    public void onRejectClick(View v) {
        MainActivity.fromIncommingAct="3";
        SettingsActivity.getAudioControl().stopRinging();
        SipEngine.getInstance().getCallAgent().rejectIncoming();
        SettingsActivity.getAudioControl().stopRinging();
        finish();
    }

    // prevent using of "Back" button
    @Override
    public void onBackPressed() {
    }

    public static String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        // Looks up display names whose number matches the given one; only the first row is read.
        Cursor cursor = cr.query(uri,
                new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor
                    .getColumnIndex(PhoneLookup.DISPLAY_NAME));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // Returns "Unknown" when no contact matched. The null return above happens only when the
        // query yields no cursor.
        if(contactName == null){
            return "Unknown";
        }

        return contactName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        incomingCallActivity = this;
        setContentView(R.layout.activity_incoming_call);
        // show over the lock screen and turn the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // just start ringing
        SettingsActivity.getAudioControl().startRinging();

        SharedPreferences prefs_def = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Empty when no host was saved. The value is written into each call-log row that
        // onAcceptClick creates or updates.
        host = prefs_def.getString(PREF_HOST, "");
        callLogHelper = new CallLogHelper(this);
    }
}
