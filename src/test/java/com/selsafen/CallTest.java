package com.selsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.widget.TextView;

import com.selsafen.sip.media.CallAudio;
import com.selsafen.ui2.AfterCall;
import com.selsafen.ui2.IncomingCallActivity;
import com.selsafen.ui2.MainActivity;
import com.vmax.dialer.app.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CallTest extends DialerTest {
    /**
     * Null until the first ring; JUnit makes a new instance for each test, so each test registers
     * again.
     */
    ActivityController<MainActivity> main;
    AudioManager audio;

    /** Registers through MainActivity, then takes a call from number up to its IncomingCallActivity. */
    IncomingCallActivity ring(String number) throws Exception {
        if (main == null) {
            saveProfile("secret");
            main = Robolectric.buildActivity(MainActivity.class).setup();
            await(() -> server.users.containsKey("alice"));
            audio = app.getSystemService(AudioManager.class);
        }
        server.invite("alice", number);
        await(() -> started(IncomingCallActivity.class));
        // nextStarted removes the intent, so later started() checks see the next screen opened.
        return Robolectric.buildActivity(IncomingCallActivity.class, nextStarted()).setup().get();
    }

    int accept(IncomingCallActivity incoming) throws Exception {
        // Ringing must be on before the click and off after it.
        assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());
        incoming.onAcceptClick(null);
        await(() -> server.answer != null);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        // The answer must name payload 0, PCMU, and no other payload.
        Matcher port = Pattern.compile("m=audio (\\d+) RTP/AVP 0").matcher(server.answer.getBody());
        assertTrue(port.find());
        return Integer.parseInt(port.group(1));
    }

    int calls(String number) {
        return engine.callLogHelper.checkContact(number, "2", "127.0.0.1");
    }

    @Test
    public void acceptedCallsAreAnsweredCountedAndShown() throws Exception {
        accept(ring("5550001"));
        // Each accept raises the stored count: 1 after the first call, 2 after the second.
        assertEquals(1, calls("5550001"));
        // Hands the intent that the accept started to MainActivity as a new intent, so showCall
        // shows the number.
        main.newIntent(nextStarted());
        assertEquals("5550001", ((TextView) main.get().findViewById(R.id.callNo)).getText().toString());
        accept(ring("5550001"));
        assertEquals(2, calls("5550001"));
    }

    @Test
    public void rejectedCallGetsBusyAndCloses() throws Exception {
        IncomingCallActivity incoming = ring("5550002");
        incoming.onRejectClick(null);
        // 486 is what rejectIncoming sends.
        await(() -> server.code == 486);
        assertTrue(incoming.isFinishing());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void rtpPacketsArePlayedDecoded() throws Exception {
        int port = accept(ring("5550003"));
        List<Short> played = new CopyOnWriteArrayList<>();
        ((CallAudio) engine.getCallAgent().audio).audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 1600, AudioTrack.MODE_STREAM) {
            @Override
            public int write(short[] data, int offset, int size) {
                for (int i = 0; i < size; i++)
                    played.add(data[offset + i]);
                return size;
            }
        };
        // 12 header bytes: 0x80 for RTP version 2, bytes 2 and 3 giving sequence number 1; then
        // three μ-law payload bytes, 0x00, 0x80 and 0xFF.
        byte[] rtp = {(byte) 0x80, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0x00, (byte) 0x80, (byte) 0xFF};
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(rtp, rtp.length, InetAddress.getByName("127.0.0.1"), port));
        }
        // One sample per payload byte.
        await(() -> played.size() == 3);
        // G.711 μ-law decoding of 0x00, 0x80 and 0xFF gives -32124, 32124 and 0.
        assertEquals(List.of((short) -32124, (short) 32124, (short) 0), played);
    }

    @Test
    public void byeStopsAudioAndOpensAfterCall() throws Exception {
        accept(ring("5550004"));
        CallAudio call = (CallAudio) engine.getCallAgent().audio;
        // Drops the intent the accept started, so started() below peeks at the one the BYE starts.
        nextStarted();
        server.bye("alice");
        await(() -> started(AfterCall.class));
        // stopStream closed the socket when the BYE arrived.
        assertTrue(call.socket.isClosed());
    }
}
