package com.selsafen.sip.codecs;

/** An audio codec with its RTP payload number and sample rate. */
public class Codec {
    int number;
    int samp_rate;

    public Codec(int number, int samp_rate) {
        this.number = number;
        this.samp_rate = samp_rate;
    }

    public int number() {
        return number;
    }

    public int samp_rate() {
        return samp_rate;
    }
}
