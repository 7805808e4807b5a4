package org.zoolu.sip.authentication;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zoolu.sip.header.Header;

/**
 * Stand-in for MjSIP's DigestAuthentication: RFC 2617 digest (MD5, no qop), for a client's answer
 * to a challenge and for a server's check of that answer.
 */
public class DigestAuthentication {
    String method, uri, realm, nonce, username, passwd, response;

    /** Client side: answers the WWW-Authenticate or Proxy-Authenticate challenge. */
    public DigestAuthentication(String method, String uri, Header challenge, String username, String passwd) {
        this(method, challenge, passwd);
        this.uri = uri;
        this.username = username;
    }

    /** Server side: takes username, uri and response from an Authorization header. */
    public DigestAuthentication(String method, Header ah, String passwd) {
        this.method = method;
        this.passwd = passwd;
        String value = ah.getValue();
        realm = param(value, "realm");
        nonce = param(value, "nonce");
        uri = param(value, "uri");
        username = param(value, "username");
        response = param(value, "response");
    }

    static String param(String value, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"?([^\",]*)").matcher(value);
        return m.find() ? m.group(1) : null;
    }

    static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getResponse() {
        return md5(md5(username + ":" + realm + ":" + passwd) + ":" + nonce + ":" + md5(method + ":" + uri));
    }

    public boolean checkResponse() {
        return getResponse().equals(response);
    }

    public Header getAuthorizationHeader() {
        return new Header("Authorization", value());
    }

    public Header getProxyAuthorizationHeader() {
        return new Header("Proxy-Authorization", value());
    }

    /**
     * No opaque parameter is read from the challenge or echoed here, unlike MjSIP, which copies a
     * challenge's opaque into its Authorization header.
     */
    String value() {
        return "Digest username=\"" + username + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\"" + uri
                + "\", response=\"" + getResponse() + "\", algorithm=MD5";
    }
}
