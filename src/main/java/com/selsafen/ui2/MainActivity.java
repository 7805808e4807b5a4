/*
 * Main screen. onCreate stores itself in mainActivity, registers for the engine's status
 * broadcasts, starts the engine and asks for the balance. Status numbers become text through
 * statusName. The number of an accepted call comes from CallAgent and shows when fromIncommingAct
 * is "2", checked at creation and on each new intent. Balance replies arrive through the
 * SipTransReceiver success callback and are moved to the UI thread.
 */
package com.selsafen.ui2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.vmax.dialer.app.R;
import com.selsafen.sip.RegisterAgent;
import com.selsafen.sip.SipEngine;

import org.zoolu.sip.message.Message;
import org.zoolu.sip.transaction.TransactionClient;

/** Main screen: registers the saved profile, shows the engine's status, the balance and an accepted call. */
public class MainActivity extends Activity implements SipTransReceiver {
    // "2" after IncomingCallActivity accepted a call, "3" after it rejected one.
    public static String fromIncommingAct = "";
    /**
     * The receiver that MessageSipListner.sendBalMsg hands balance replies to.
     */
    public static MainActivity mainActivity;
    public TextView statusText, balanceText, callText;

    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a status extra gives 1000, shown as "Idle".
            statusText.setText(statusName(intent.getIntExtra("status", 1000)));
        }
    };

    public static String statusName(int status) {
        switch (status) {
            case 1000: return "Idle";
            case RegisterAgent.REGISTERED: return "Registered";
            case RegisterAgent.REFUSED: return "Registration refused";
            case RegisterAgent.NO_ANSWER: return "No answer from server";
            // Codes not listed show as numbers, e.g. 2004 gives "Status 2004".
            default: return "Status " + status;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set before the engine calls below, so balance replies have a screen to reach.
        mainActivity = this;
        statusText = findViewById(R.id.status);
        balanceText = findViewById(R.id.balance);
        callText = findViewById(R.id.callNo);
        // Registered before the engine starts, so status broadcasts sent while it registers reach
        // statusText.
        registerReceiver(statusReceiver, new IntentFilter(SettingsActivity.MAIN_ACTIVITY_BRECEIVER));
        SipEngine.getInstance().init();
        SipEngine.getInstance().fetchBalance(SettingsActivity.username);
        showCall();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later accept reaches an existing screen through a new intent, as CallTest does with
        // newIntent.
        showCall();
    }

    void showCall() {
        // The constant comes first, so a null field cannot throw.
        if ("2".equals(fromIncommingAct))
            callText.setText(SipEngine.getInstance().getCallAgent().incomming_Call_No);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; a receiver left registered would leak the
        // screen.
        unregisterReceiver(statusReceiver);
        super.onDestroy();
    }

    @Override
    public void onTransProvisionalResponse(TransactionClient transaction, Message resp) {
    }

    @Override
    public void onTransSuccessResponse(TransactionClient transaction, final Message resp, boolean opcode) {
        // Views may only be touched on the UI thread; the body is shown whatever the opcode flag
        // says.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                balanceText.setText(resp.getBody());
            }
        });
    }

    @Override
    public void onTransFailureResponse(TransactionClient transaction, Message resp) {
    }

    @Override
    public void onTransTimeout(TransactionClient transaction) {
    }
}
