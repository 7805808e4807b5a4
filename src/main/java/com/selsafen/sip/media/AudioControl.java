/*
 * Rings for an incoming call: startRinging sets the ringtone mode and plays a full-volume ring
 * tone on the ring stream; stopRinging stops and frees the tone and sets normal mode again.
 */
package com.selsafen.sip.media;

import android.media.AudioManager;
import android.media.ToneGenerator;

/** Ringing for an incoming call: the ring tone, with the audio mode set for it. */
public class AudioControl {
    public AudioManager audioManager;
    /**
     * Null while not ringing, so stopRinging can run twice or without an earlier startRinging.
     */
    public ToneGenerator ringer = null;

    public AudioControl(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    public void startRinging() {
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        ringer = new ToneGenerator(AudioManager.STREAM_RING, ToneGenerator.MAX_VOLUME);
        ringer.startTone(ToneGenerator.TONE_SUP_RINGTONE);
    }

    public void stopRinging() {
        if (ringer != null) {
            ringer.stopTone();
            ringer.release();
            ringer = null;
        }
        // Runs even when no tone played; CallTest expects normal mode after both accept and
        // reject.
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }
}
