/*
 * Handles SIP MESSAGE requests both ways. An incoming MESSAGE gets 200 and its sender's user name
 * and body go to SipEngine.notifyStatus. sendIMMsg and sendBalMsg both go through send, which
 * builds the MESSAGE and starts a TransactionClient whose callbacks forward to a SipTransReceiver
 * screen. The boolean captured with that screen tells its success callback which request the reply
 * answers.
 */
package com.selsafen.sip;

import android.content.Context;
import android.preference.PreferenceManager;

import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.SettingsActivity;
import com.selsafen.ui2.SipTransReceiver;
import com.selsafen.ui2.StartActivity;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.message.MessageFactory;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;
import org.zoolu.sip.transaction.TransactionClient;
import org.zoolu.sip.transaction.TransactionClientListener;

/**
 * The engine's MESSAGE side: answers an incoming MESSAGE and hands its sender and text to
 * SipEngine.notifyStatus; sends the opcode and balance MESSAGEs and hands their replies to the
 * screen that asked.
 */
public class MessageSipListner implements SipProviderListener {
    public SipEngine sipEngine;
    public SipProvider sipProvider;

    public MessageSipListner(SipEngine sipEngine, SipProvider sipProvider) {
        this.sipEngine = sipEngine;
        this.sipProvider = sipProvider;
    }

    @Override
    public void onReceivedMessage(SipProvider sipProvider, Message msg) {
        sipProvider.sendMessage(MessageFactory.createResponse(msg, 200, "OK", null));
        sipEngine.notifyStatus(msg.getFromHeader().getNameAddress().getAddress().getUserName(), msg.getBody());
    }

    /** Sends text to toUser at the provisioning server that Firebase's fetchip names. */
    public void sendIMMsg(String toUser, String text, Context context) {
        // The host:port stored by Helper.connectFireDataBase; it is empty until that task has
        // stored a value, and send needs the host:port form.
        String fetchIp = PreferenceManager.getDefaultSharedPreferences(context).getString(SettingsActivity.PREF_FETCH_IP, "");
        // Opcode replies go to the current StartActivity instance with opcode set to true.
        send(fetchIp, toUser, text, StartActivity.thisStartActivity, true);
    }

    public void sendBalMsg(String hostPort, String toUser) {
        // The text is always "balance"; replies go to MainActivity with opcode false, and
        // MainActivity writes the reply body into its balance field.
        send(hostPort, toUser, "balance", MainActivity.mainActivity, false);
    }

    void send(String hostPort, String toUser, String text, final SipTransReceiver receiver, final boolean opcode) {
        String[] host = hostPort.split(":");
        NameAddress to = new NameAddress(new SipURL(toUser, host[0], Integer.parseInt(host[1])));
        // The From user is StartActivity.user at this end's via address and port.
        NameAddress from = new NameAddress(new SipURL(StartActivity.user, sipProvider.getViaAddress(), sipProvider.getPort()));
        Message msg = MessageFactory.createRequest(sipProvider, "MESSAGE", to, from);
        msg.setBody("text/plain", text);
        // receiver and opcode are final so the anonymous listener can capture them; request() only
        // starts the transaction, and the callbacks run later.
        new TransactionClient(sipProvider, msg, new TransactionClientListener() {
            public void onTransProvisionalResponse(TransactionClient tc, Message resp) {
                receiver.onTransProvisionalResponse(tc, resp);
            }

            public void onTransSuccessResponse(TransactionClient tc, Message resp) {
                receiver.onTransSuccessResponse(tc, resp, opcode);
            }

            public void onTransFailureResponse(TransactionClient tc, Message resp) {
                receiver.onTransFailureResponse(tc, resp);
            }

            public void onTransTimeout(TransactionClient tc) {
                receiver.onTransTimeout(tc);
            }
        }).request();
    }
}
