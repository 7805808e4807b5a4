package org.zoolu.sip.message;

import javax.sip.header.ViaHeader;
import javax.sip.message.Request;

import org.zoolu.sip.header.Header;
import org.zoolu.sip.header.NameAddressHeader;
import org.zoolu.sip.provider.SipProvider;

/** Stand-in for MjSIP's Message: a SIP request or response, held as JAIN-SIP's. */
public class Message {
    public final javax.sip.message.Message message;

    public Message(javax.sip.message.Message message) {
        this.message = message;
    }

    public boolean isRequest() {
        return message instanceof Request;
    }

    public boolean isInvite() {
        return isRequest() && ((Request) message).getMethod().equals(Request.INVITE);
    }

    public boolean isRegister() {
        return isRequest() && ((Request) message).getMethod().equals(Request.REGISTER);
    }

    public Header getHeader(String name) {
        javax.sip.header.Header header = message.getHeader(name);
        return header == null ? null : new Header(header);
    }

    public void setHeader(Header header) {
        message.setHeader(header.header);
    }

    public NameAddressHeader getFromHeader() {
        return new NameAddressHeader(message.getHeader("From"));
    }

    public NameAddressHeader getToHeader() {
        return new NameAddressHeader(message.getHeader("To"));
    }

    public String getBody() {
        byte[] body = message.getRawContent();
        return body == null ? null : new String(body);
    }

    public void setBody(String content_type, String body) {
        try {
            String[] type = content_type.split("/");
            message.setContent(body, SipProvider.headerFactory.createContentTypeHeader(type[0], type[1]));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The address a request came from: its top Via's received address, else its host. */
    public String getRemoteAddress() {
        // MjSIP's Message reports the source address and port of the received packet, recorded by
        // its provider; this stub reads only the top Via, taking for the port its rport, else its
        // sent-by port.
        ViaHeader via = (ViaHeader) message.getHeader("Via");
        return via.getReceived() != null ? via.getReceived() : via.getHost();
    }

    public int getRemotePort() {
        ViaHeader via = (ViaHeader) message.getHeader("Via");
        return via.getRPort() > 0 ? via.getRPort() : via.getPort();
    }
}
