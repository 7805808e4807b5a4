package org.zoolu.sip.provider;

import org.zoolu.sip.message.Message;

/** Stand-in for MjSIP's SipProviderListener. */
public interface SipProviderListener {
    void onReceivedMessage(SipProvider sip_provider, Message message);
}
