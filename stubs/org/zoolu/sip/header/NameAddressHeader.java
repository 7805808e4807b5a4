package org.zoolu.sip.header;

import javax.sip.address.SipURI;
import javax.sip.header.HeaderAddress;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;

/** Stand-in for MjSIP's NameAddressHeader: a From or To header. */
public class NameAddressHeader extends Header {

    public NameAddressHeader(javax.sip.header.Header header) {
        super(header);
    }

    /**
     * Drops the display name, which MjSIP's NameAddress keeps.
     */
    public NameAddress getNameAddress() {
        SipURI uri = (SipURI) ((HeaderAddress) header).getAddress().getURI();
        return new NameAddress(new SipURL(uri.getUser(), uri.getHost(), uri.getPort()));
    }
}
