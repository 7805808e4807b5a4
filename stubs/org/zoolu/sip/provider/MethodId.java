package org.zoolu.sip.provider;

/** Stand-in for MjSIP's MethodId: names the request method a selective listener takes. */
public class MethodId {
    String method;

    public MethodId(String method) {
        this.method = method;
    }
}
