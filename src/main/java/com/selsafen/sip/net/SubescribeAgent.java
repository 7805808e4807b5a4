package com.selsafen.sip.net;

/** Presence subscriptions; SipEngine keeps a reference but nothing subscribes yet. */
public class SubescribeAgent {
}
