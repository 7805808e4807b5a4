/*
 * Registers the saved user. register asks for 3600 s and halt for 0 s; both build a REGISTER whose
 * To and From are the user URL from SettingsActivity, and the replies come back to this object.
 * When a failure carries a WWW-Authenticate or Proxy-Authenticate challenge and the request held
 * no credentials, it resends once with a digest answer and the same expires. Outcomes go to
 * SipEngine.statusChange only while registering, because expires is 0 when unregistering.
 */
package com.selsafen.sip;

import android.os.Build;

import com.selsafen.ui2.SettingsActivity;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.authentication.DigestAuthentication;
import org.zoolu.sip.header.Header;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.message.MessageFactory;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.transaction.TransactionClient;
import org.zoolu.sip.transaction.TransactionClientListener;

/**
 * Registers the saved user with the saved server, through the engine's outbound proxy, answers a
 * digest challenge once and reports the outcome with SipEngine.statusChange.
 */
public class RegisterAgent implements TransactionClientListener {
    /**
     * Status codes for SipEngine.statusChange; MainActivity.statusName turns them into text.
     */
    public static final int REGISTERED = 2001, REFUSED = 2002, NO_ANSWER = 2003;

    public SipEngine sipEngine;
    public SipProvider sipProvider;
    /**
     * Expires of the last request sent; the callbacks use it to tell registration from
     * unregistration.
     */
    public int expires;
    /**
     * True when the last request carried credentials, so a second challenge counts as a refusal
     * and does not cause another retry.
     */
    public boolean challenged;
    /**
     * Rebuilt from the current settings on each send; the digest uses its string form as the
     * request URI.
     */
    public SipURL user;

    public RegisterAgent(SipEngine sipEngine, SipProvider sipProvider) {
        this.sipEngine = sipEngine;
        this.sipProvider = sipProvider;
    }

    public void register() {
        register(3600, null);
    }

    /** Unregisters. */
    public void halt() {
        register(0, null);
    }

    void register(int expires, Header authorization) {
        this.expires = expires;
        // A null header resets challenged, so each fresh register or halt gets one retry.
        challenged = authorization != null;
        user = new SipURL(SettingsActivity.username, SettingsActivity.host, SettingsActivity.port);
        Message req = MessageFactory.createRequest(sipProvider, "REGISTER", new NameAddress(user), new NameAddress(user));
        // An Expires of 0 asks the server to drop the binding.
        req.setHeader(new Header("Expires", String.valueOf(expires)));
        if (authorization != null)
            req.setHeader(authorization);
        new TransactionClient(sipProvider, req, this).request();
    }

    @Override
    public void onTransProvisionalResponse(TransactionClient tc, Message resp) {
    }

    @Override
    public void onTransSuccessResponse(TransactionClient tc, Message resp) {
        // A successful unregister reports nothing.
        if (expires == 0)
            return;
        sipEngine.statusChange(REGISTERED);
        // From Android O on, notifications need a channel, so notifyWithChannel is used; older
        // versions use Notify with id 12345.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            sipEngine.notifyWithChannel("Registered");
        else
            sipEngine.Notify(12345, "Registered");
    }

    @Override
    public void onTransFailureResponse(TransactionClient tc, Message resp) {
        Header challenge = resp.getHeader("WWW-Authenticate");
        Header proxyChallenge = resp.getHeader("Proxy-Authenticate");
        // Example: a first 401 with WWW-Authenticate finds challenged false and resends; if the
        // resent request gets 401 again, challenged is true and the result is REFUSED.
        if (!challenged && (challenge != null || proxyChallenge != null)) {
            DigestAuthentication digest = new DigestAuthentication("REGISTER", user.toString(),
                    challenge != null ? challenge : proxyChallenge, SettingsActivity.username, SettingsActivity.password);
            // The header kind matches the challenge: Authorization answers WWW-Authenticate and
            // Proxy-Authorization answers Proxy-Authenticate. The same expires keeps a challenged
            // unregister an unregister.
            register(expires, challenge != null ? digest.getAuthorizationHeader() : digest.getProxyAuthorizationHeader());
        } else if (expires > 0) {
            sipEngine.statusChange(REFUSED);
        }
    }

    @Override
    public void onTransTimeout(TransactionClient tc) {
        // A timeout while unregistering is ignored.
        if (expires > 0)
            sipEngine.statusChange(NO_ANSWER);
    }
}
