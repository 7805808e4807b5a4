package org.zoolu.sip.header;

import java.text.ParseException;

import org.zoolu.sip.provider.SipProvider;

/** Stand-in for MjSIP's Header: one SIP header, held as JAIN-SIP's. */
public class Header {
    public final javax.sip.header.Header header;

    public Header(javax.sip.header.Header header) {
        this.header = header;
    }

    public Header(String name, String value) {
        this(create(name, value));
    }

    /**
     * Throws on values JAIN-SIP can't parse, unlike MjSIP's Header, which keeps any text.
     */
    static javax.sip.header.Header create(String name, String value) {
        try {
            return SipProvider.headerFactory.createHeader(name, value);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getValue() {
        String text = header.toString();
        return text.substring(text.indexOf(':') + 1).trim();
    }
}
