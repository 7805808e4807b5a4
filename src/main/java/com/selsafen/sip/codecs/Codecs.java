package com.selsafen.sip.codecs;

/** The codecs this end takes: G.711 PCMU and PCMA. */
public class Codecs {
    static final Codec[] CODECS = {new Codec(0, 8000), new Codec(8, 8000)};

    /** The codec chosen for a call. */
    public static class Map {
        public Codec codec;

        Map(Codec codec) {
            this.codec = codec;
        }
    }

    /** The codec of an RTP payload number, or null when this end has none for it. */
    public static Map getCodec(int number) {
        for (Codec codec : CODECS)
            if (codec.number() == number)
                return new Map(codec);
        return null;
    }
}
