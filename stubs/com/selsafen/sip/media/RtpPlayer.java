package com.selsafen.sip.media;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the native codec library, which can't be had: decodes G.711 (PCMU 0, PCMA 8) with
 * the JDK's javax.sound and applies no cipher.
 */
public class RtpPlayer {

    /** Loads the cipher's key table; without a cipher there is none. */
    public static void p(Context context, short[] keytable) {
    }

    /** Creates a decoder; the handle is the codec number. */
    public static int y(short codec, short header, byte cipher, byte vad, int payload, int flags, String ip) {
        return codec;
    }

    /** Decodes one packet's payload into samples; the codec number stands in the high 16 bits of codecAndSeq. */
    public static int M(int handle, byte[] encoded, short[] decoded, int codecAndSeq) throws Exception {
        AudioFormat.Encoding encoding = codecAndSeq >> 16 == 0 ? AudioFormat.Encoding.ULAW : AudioFormat.Encoding.ALAW;
        AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(encoded),
                new AudioFormat(encoding, 8000, 8, 1, 1, 8000, false), encoded.length);
        byte[] pcm = AudioSystem.getAudioInputStream(new AudioFormat(8000, 16, 1, true, false), in).readAllBytes();
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(decoded, 0, pcm.length / 2);
        return pcm.length / 2;
    }
}
