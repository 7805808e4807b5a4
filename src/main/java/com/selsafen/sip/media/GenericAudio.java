/*
 * Base class for a call's audio stream. The constructor picks a cipher mode from
 * SettingsActivity.mparam, fills keytable through RtpPlayer.p and gets a handle from RtpPlayer.y.
 * It then opens a mono 16-bit AudioRecord and AudioTrack at the codec's sample rate and stores the
 * remote media address in static fields. Subclasses supply startStream and stopStream. decodeMedia
 * passes each received payload, with that handle, to RtpPlayer.M and plays the returned samples on
 * audioTrack.
 */
package com.selsafen.sip.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.selsafen.sip.codecs.Codec;
import com.selsafen.sip.codecs.Codecs;
import com.selsafen.ui2.SettingsActivity;

import java.net.InetAddress;
import java.net.UnknownHostException;

public abstract class GenericAudio {


    // Declare here the key table for data encryption
    public short keytable[] = new short[48];

    /**
     * For RTP packects
     */
    public static InetAddress mediaInetAddress;
    /**
     * Remote Port
     */
    public static int mediaPort = 0;
    /**
     * Set to this object as the constructor's last field step before audioControl is created.
     */
    public GenericAudio genericAudio = null;
    // Indicate which encryption used for media data (aacd)
    public int RTP_CIPHER_ENABLE = 3;


    /**
     * Value returned by RtpPlayer.y in the constructor and passed to every RtpPlayer.M call, so it
     * stays 0 until construction reaches that point.
     */
    public int handle = 0;
    public static boolean isMute = true;
    public AudioManager audioManager = null;
    public AudioControl audioControl;
    public AudioRecord audioRecord = null;
    public AudioTrack audioTrack = null;
    public Codec codec=null;
    public String mediaIPStr="";
    public byte VAD_ENABLE = 0;

    public abstract void startStream();

    public abstract void stopStream();


    public GenericAudio(Context context, String ipAddress, int ipPort, int payload, Codecs.Map audioCodecMap) {

        this.codec = audioCodecMap.codec;
        // init
        RtpPlayer.p(context, keytable);
        // Gives mode 3 when mparam contains either of the first two markers, 4 when it contains
        // the third, and 0 otherwise. The result goes to RtpPlayer.y as a byte.
        if (SettingsActivity.mparam.contains("ccxx") || SettingsActivity.mparam.contains("ccstxx")) {
            RTP_CIPHER_ENABLE = 3;
        } else if (SettingsActivity.mparam.contains("cdxxxx")) {
            RTP_CIPHER_ENABLE = 4;
        } else {
            RTP_CIPHER_ENABLE = 0;
        }
        // create decoding and encoding part
        this.handle = RtpPlayer.y((short) audioCodecMap.codec.number(), (short) 12, (byte) RTP_CIPHER_ENABLE, VAD_ENABLE, payload, 0, ipAddress);

        //create a AudioRecord to get local voice
        int audioRecMinBufSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, audioCodecMap.codec.samp_rate(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, audioRecMinBufSize);

        //create an AudioTrack to play remote voice
        int audioPlayMinBufSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        this.audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, audioCodecMap.codec.samp_rate(), AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, audioPlayMinBufSize, AudioTrack.MODE_STREAM);

        try {
            // If the address cannot be resolved, mediaInetAddress is cleared and mediaIPStr stays
            // empty, so no previous call's host is kept; mediaPort is still updated.
            mediaInetAddress = InetAddress.getByName(ipAddress);
            this.mediaIPStr=ipAddress;
        } catch (UnknownHostException e) { mediaInetAddress = null; }
        mediaPort = ipPort;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        genericAudio = this;

        audioControl = new AudioControl(audioManager);
    }

    // Decode packets
    public synchronized void decodeMedia(byte[] mediaEncoded, int send_seqn) {
        // Because the method is synchronized, two decodeMedia calls never overlap on one object.
        // Any exception drops only the current packet and the method returns quietly.
        try {
            short[] sound_data_decoded = new short[4048];
            // The codec number fills the upper 16 bits and the sequence number the lower ones, so
            // codec number 8 and seqn 5 give 0x80005. The two stay apart only while send_seqn is
            // between 0 and 65535.
            int nSampleCount = RtpPlayer.M(this.handle, mediaEncoded, sound_data_decoded, codec.number() << 16 | send_seqn);
            // Only a positive sample count is written, so a zero or negative result plays nothing
            // for this packet.
            if (nSampleCount > 0) {
                audioTrack.write(sound_data_decoded, 0, nSampleCount);
            }
        } catch (Exception e) {
        }
    }

}
