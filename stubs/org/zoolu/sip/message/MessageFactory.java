package org.zoolu.sip.message;

import java.util.List;

import javax.sip.address.AddressFactory;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.provider.SipProvider;

/** Stand-in for MjSIP's MessageFactory: builds requests and responses with JAIN-SIP's factories. */
public class MessageFactory {

    /** A request to "to" from "from", with this provider's via address in Via and Contact. */
    public static Message createRequest(SipProvider sip_provider, String method, NameAddress to, NameAddress from) {
        HeaderFactory headers = SipProvider.headerFactory;
        AddressFactory addresses = SipProvider.addressFactory;
        try {
            String target = to.getAddress().toString();
            Request req = SipProvider.messageFactory.createRequest(addresses.createURI(target), method,
                    sip_provider.provider.getNewCallId(), headers.createCSeqHeader(1L, method),
                    headers.createFromHeader(addresses.createAddress(from.getAddress().toString()), Long.toHexString(System.nanoTime())),
                    headers.createToHeader(addresses.createAddress(target), null),
                    List.of(headers.createViaHeader(sip_provider.getViaAddress(), sip_provider.getPort(), "udp", null)),
                    headers.createMaxForwardsHeader(70));
            SipURL contact = new SipURL(from.getAddress().getUserName(), sip_provider.getViaAddress(), sip_provider.getPort());
            req.setHeader(headers.createContactHeader(addresses.createAddress(contact.toString())));
            return new Message(req);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A response to req; the To tag is made from the Call-ID, so every response of a dialog has the same. */
    public static Message createResponse(Message req, int code, String reason, NameAddress contact) {
        try {
            Response resp = SipProvider.messageFactory.createResponse(code, (Request) req.message);
            resp.setReasonPhrase(reason);
            ToHeader to = (ToHeader) resp.getHeader("To");
            if (to.getTag() == null)
                to.setTag(Integer.toHexString(resp.getHeader("Call-ID").hashCode()));
            if (contact != null)
                resp.setHeader(SipProvider.headerFactory.createContactHeader(
                        SipProvider.addressFactory.createAddress(contact.getAddress().toString())));
            return new Message(resp);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
