package org.zoolu.sip.provider;

import java.util.HashMap;
import java.util.Properties;

import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.SipException;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.header.HeaderFactory;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.transaction.TransactionClient;

/**
 * Stand-in for MjSIP's SipProvider: hands the SIP work on to JAIN-SIP RI. It listens on UDP at the
 * given port on all local addresses and writes via_addr in Via and Contact; responses are sent
 * statelessly, to the address the request came from.
 */
public class SipProvider implements SipListener {
    public static MessageFactory messageFactory;
    public static HeaderFactory headerFactory;
    public static AddressFactory addressFactory;
    static int stacks = 0;

    static {
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        try {
            messageFactory = factory.createMessageFactory();
            headerFactory = factory.createHeaderFactory();
            addressFactory = factory.createAddressFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public final javax.sip.SipProvider provider;
    SipStack stack;
    String via_addr;
    int port;
    SipURL outbound_proxy = null;
    HashMap<String, SipProviderListener> listeners = new HashMap<>();

    public SipProvider(String via_addr, int port) {
        this.via_addr = via_addr;
        this.port = port;
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "zoolu" + stacks++);
        properties.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "off");
        try {
            stack = SipFactory.getInstance().createSipStack(properties);
            provider = stack.createSipProvider(stack.createListeningPoint("0.0.0.0", port, "udp"));
            provider.addSipListener(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getViaAddress() {
        return via_addr;
    }

    public int getPort() {
        return port;
    }

    public SipURL getOutboundProxy() {
        return outbound_proxy;
    }

    /**
     * The proxy is only stored and sendMessage sends requests to their request URI, whereas
     * MjSIP's provider sends outgoing requests through its outbound proxy when one is set.
     */
    public void setOutboundProxy(SipURL url) {
        outbound_proxy = url;
    }

    public void addSelectiveListener(MethodId id, SipProviderListener listener) {
        listeners.put(id.method, listener);
    }

    public void sendMessage(Message msg) {
        try {
            if (msg.isRequest())
                provider.sendRequest((Request) msg.message);
            else
                provider.sendResponse((Response) msg.message);
        } catch (SipException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the stack and closes its port. */
    public void halt() {
        stack.stop();
    }

    public void processRequest(RequestEvent event) {
        SipProviderListener listener = listeners.get(event.getRequest().getMethod());
        if (listener != null)
            listener.onReceivedMessage(this, new Message(event.getRequest()));
    }

    public void processResponse(ResponseEvent event) {
        if (event.getClientTransaction() != null)
            ((TransactionClient) event.getClientTransaction().getApplicationData()).onReceivedMessage(this, new Message(event.getResponse()));
    }

    public void processTimeout(TimeoutEvent event) {
        if (!event.isServerTransaction())
            ((TransactionClient) event.getClientTransaction().getApplicationData()).onTimeout();
    }

    public void processIOException(IOExceptionEvent event) {
    }

    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    public void processDialogTerminated(DialogTerminatedEvent event) {
    }
}
