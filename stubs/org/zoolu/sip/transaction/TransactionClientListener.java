package org.zoolu.sip.transaction;

import org.zoolu.sip.message.Message;

/** Stand-in for MjSIP's TransactionClientListener. */
public interface TransactionClientListener {
    void onTransProvisionalResponse(TransactionClient tc, Message resp);

    void onTransSuccessResponse(TransactionClient tc, Message resp);

    void onTransFailureResponse(TransactionClient tc, Message resp);

    void onTransTimeout(TransactionClient tc);
}
