package org.zoolu.sip.address;

/** Stand-in for MjSIP's SipURL: a sip: address of user, host and port. */
public class SipURL {
    String user, host;
    int port;

    public SipURL(String host, int port) {
        this(null, host, port);
    }

    public SipURL(String user, String host, int port) {
        this.user = user;
        this.host = host;
        this.port = port;
    }

    public String getUserName() {
        return user;
    }

    public String toString() {
        return "sip:" + (user == null ? "" : user + "@") + host + (port > 0 ? ":" + port : "");
    }
}
