package org.zoolu.sip.transaction;

import javax.sip.ClientTransaction;
import javax.sip.SipException;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.header.Header;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;

/**
 * Stand-in for MjSIP's TransactionClient: sends a request in a JAIN-SIP client transaction, through
 * the provider's outbound proxy when it has one, and passes its responses or its timeout on.
 */
public class TransactionClient implements SipProviderListener {
    SipProvider sip_provider;
    Message request;
    TransactionClientListener listener;

    public TransactionClient(SipProvider sip_provider, Message req, TransactionClientListener listener) {
        this.sip_provider = sip_provider;
        this.request = req;
        this.listener = listener;
    }

    public void request() {
        SipURL proxy = sip_provider.getOutboundProxy();
        if (proxy != null)
            request.setHeader(new Header("Route", "<" + proxy + ";lr>"));
        try {
            ClientTransaction ct = sip_provider.provider.getNewClientTransaction((Request) request.message);
            ct.setApplicationData(this);
            ct.sendRequest();
        } catch (SipException e) {
            listener.onTransTimeout(this);
        }
    }

    /**
     * Passes each response on by its status code alone, with no transaction state, so a response
     * after a final one still reaches the listener, unlike MjSIP, which ignores it.
     */
    public void onReceivedMessage(SipProvider sip_provider, Message resp) {
        int code = ((Response) resp.message).getStatusCode();
        if (code < 200)
            listener.onTransProvisionalResponse(this, resp);
        else if (code < 300)
            listener.onTransSuccessResponse(this, resp);
        else
            listener.onTransFailureResponse(this, resp);
    }

    public void onTimeout() {
        listener.onTransTimeout(this);
    }
}
