/*
 * Handles incoming calls. It listens for INVITE and BYE requests only. On an INVITE it keeps the
 * request, answers 180 Ringing, records the caller's user name and opens IncomingCallActivity;
 * that screen then calls acceptIncoming or rejectIncoming, and both answer the kept invite, so one
 * of them needs an earlier INVITE. On a BYE it answers 200, stops and drops the audio that
 * acceptIncoming started, and opens AfterCall.
 */
package com.selsafen.sip;

import android.content.Intent;

import com.selsafen.sip.codecs.Codecs;
import com.selsafen.sip.media.CallAudio;
import com.selsafen.sip.media.GenericAudio;
import com.selsafen.ui2.AfterCall;
import com.selsafen.ui2.IncomingCallActivity;
import com.selsafen.ui2.SettingsActivity;
import com.selsafen.utils.Helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.message.MessageFactory;
import org.zoolu.sip.provider.MethodId;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;

/**
 * Incoming calls: an INVITE opens IncomingCallActivity, whose Accept and Reject answer it; a BYE
 * stops the call's audio and opens AfterCall.
 */
public class CallAgent implements SipProviderListener {
    /**
     * The caller's user name from the last INVITE's From header; MainActivity shows it once a call
     * is accepted.
     */
    public String incomming_Call_No;
    public SipEngine sipEngine;
    public SipProvider sipProvider;
    /**
     * The last INVITE received; a second INVITE before the user answers replaces it, and the
     * answer then goes to the newer one.
     */
    public Message invite = null;
    public GenericAudio audio = null;

    public CallAgent(SipEngine sipEngine, SipProvider sipProvider) {
        this.sipEngine = sipEngine;
        this.sipProvider = sipProvider;
        // These selective listeners mean onReceivedMessage only sees INVITE and BYE, so its else
        // branch is the BYE case.
        sipProvider.addSelectiveListener(new MethodId("INVITE"), this);
        sipProvider.addSelectiveListener(new MethodId("BYE"), this);
    }

    @Override
    public void onReceivedMessage(SipProvider sipProvider, Message msg) {
        if (msg.isInvite()) {
            invite = msg;
            // 180 goes out before the screen opens, so the caller gets ringing while the user
            // decides.
            sipProvider.sendMessage(MessageFactory.createResponse(msg, 180, "Ringing", null));
            incomming_Call_No = msg.getFromHeader().getNameAddress().getAddress().getUserName();
            open(IncomingCallActivity.class);
        } else {
            // A BYE gets 200 even when no audio is running; audio is null until acceptIncoming
            // runs.
            sipProvider.sendMessage(MessageFactory.createResponse(msg, 200, "OK", null));
            if (audio != null)
                audio.stopStream();
            audio = null;
            open(AfterCall.class);
        }
    }

    void open(Class<?> screen) {
        // SipEngine is started as an Android service, and starting an activity from a non-activity
        // context needs FLAG_ACTIVITY_NEW_TASK.
        sipEngine.startActivity(new Intent(sipEngine, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Answers 200 with this end's address, a local RTP port and the first offered codec it has, and starts the audio. */
    public void acceptIncoming() {
        String offer = invite.getBody();
        Matcher address = Pattern.compile("c=IN IP4 (\\S+)").matcher(offer);
        Matcher media = Pattern.compile("m=audio (\\d+) RTP/AVP ([\\d ]+)").matcher(offer);
        // The offer must carry both a c= line and an m=audio line, because group() is read from
        // each matcher after find().
        address.find();
        media.find();
        Codecs.Map codecMap = null;
        // Walks the offered payload numbers in order and keeps the first one this end knows; for
        // "RTP/AVP 18 8 0", 18 gives null, 8 gives PCMA, and 0 is skipped because a codec is
        // already set.
        for (String payload : media.group(2).trim().split(" "))
            if (codecMap == null)
                codecMap = Codecs.getCodec(Integer.parseInt(payload));
        int number = codecMap.codec.number();
        // The local RTP port, from 10000 to 59999; CallAudio binds it and the SDP answer below
        // names it.
        int rtpPort = Helper.getRandomPortNumber();
        audio = new CallAudio(sipEngine, rtpPort, address.group(1), Integer.parseInt(media.group(1)), number, codecMap);
        audio.startStream();

        String local = sipProvider.getViaAddress();
        Message ok = MessageFactory.createResponse(invite, 200, "OK",
                new NameAddress(new SipURL(SettingsActivity.username, local, sipProvider.getPort())));
        // The answer lists only the chosen payload, so the caller sends that codec to the port
        // CallAudio listens on.
        ok.setBody("application/sdp", "v=0\r\no=- 0 0 IN IP4 " + local + "\r\ns=-\r\nc=IN IP4 " + local + "\r\nt=0 0\r\n"
                + "m=audio " + rtpPort + " RTP/AVP " + number + "\r\n");
        sipProvider.sendMessage(ok);
    }

    public void rejectIncoming() {
        // Answers the kept invite with 486; no audio is started.
        sipProvider.sendMessage(MessageFactory.createResponse(invite, 486, "Busy Here", null));
    }
}
