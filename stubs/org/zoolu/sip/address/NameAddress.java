package org.zoolu.sip.address;

/** Stand-in for MjSIP's NameAddress: the address of a From, To or Contact header. */
public class NameAddress {
    SipURL url;

    public NameAddress(SipURL url) {
        this.url = url;
    }

    public SipURL getAddress() {
        return url;
    }
}
