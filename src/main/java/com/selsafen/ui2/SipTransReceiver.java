package com.selsafen.ui2;

import org.zoolu.sip.message.Message;
import org.zoolu.sip.transaction.TransactionClient;

/** A screen that takes the replies to a MESSAGE it asked the engine to send. */
public interface SipTransReceiver {
    void onTransProvisionalResponse(TransactionClient transaction, Message resp);

    /** opcode is true for the reply to the opcode MESSAGE, false for the balance's. */
    void onTransSuccessResponse(TransactionClient transaction, Message resp, boolean opcode);

    void onTransFailureResponse(TransactionClient transaction, Message resp);

    void onTransTimeout(TransactionClient transaction);
}
