/*
 * Plays one call's incoming audio. startStream binds a UDP socket on the local port, starts the
 * track and starts a thread that passes each packet's payload and sequence number to
 * GenericAudio's decodeMedia. stopStream closes the socket, which ends that thread's blocking
 * receive with an exception, then stops and frees the track and the recorder.
 */
package com.selsafen.sip.media;

import android.content.Context;

import com.selsafen.sip.codecs.Codecs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;

/** One call's audio: plays the RTP packets that reach the local media port. */
public class CallAudio extends GenericAudio {
    public int localPort;
    public DatagramSocket socket = null;

    public CallAudio(Context context, int localPort, String ipAddress, int ipPort, int payload, Codecs.Map audioCodecMap) {
        super(context, ipAddress, ipPort, payload, audioCodecMap);
        this.localPort = localPort;
    }

    @Override
    public void startStream() {
        try {
            socket = new DatagramSocket(localPort);
        } catch (SocketException e) {
            // If the port cannot be bound, nothing plays and no thread starts; socket stays null,
            // and stopStream allows for that.
            return;
        }
        audioTrack.play();
        new Thread() {
            @Override
            public void run() {
                byte[] packet = new byte[1500];
                DatagramPacket datagram = new DatagramPacket(packet, packet.length);
                try {
                    while (true) {
                        // Blocks until a packet arrives or the socket is closed.
                        socket.receive(datagram);
                        // The payload follows the 12-byte RTP header; bytes 2 and 3 hold the sequence number.
                        decodeMedia(Arrays.copyOfRange(packet, 12, datagram.getLength()), (packet[2] & 0xff) << 8 | packet[3] & 0xff);
                    }
                } catch (IOException e) {
                }
            }
        }.start();
    }

    @Override
    public void stopStream() {
        // socket is null when binding failed in startStream.
        if (socket != null)
            socket.close();
        audioTrack.stop();
        audioTrack.release();
        audioRecord.release();
    }
}
