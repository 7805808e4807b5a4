package operator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sip.message.Response;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.authentication.DigestAuthentication;
import org.zoolu.sip.header.Header;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.message.MessageFactory;
import org.zoolu.sip.provider.MethodId;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;
import org.zoolu.sip.transaction.TransactionClient;
import org.zoolu.sip.transaction.TransactionClientListener;

/**
 * Stand-in for the operator's SIP server, on 127.0.0.1 at the port of its table
 * (stubs/operator.properties): a registrar with a digest check against the table's accounts, the
 * provisioning reply to an opcode MESSAGE, a balance reply, and a MESSAGE, INVITE or BYE to a
 * registered user, always sent to the address that user's REGISTER came from. Run as a program it
 * takes, one a line: "message USER FROM TEXT", "invite USER FROM", "bye USER".
 */
public class OperatorServer implements SipProviderListener, TransactionClientListener {
    public final Properties table = new Properties();
    public final SipProvider sipProvider;
    public final ConcurrentHashMap<String, SipURL> users = new ConcurrentHashMap<>();
    /** The answer to the last INVITE, and the status code of the last final response. */
    public volatile Message answer;
    public volatile int code;
    static final String[] PROVISIONING = {"si", "out", "btype", "hd", "ft", "ptime"};

    public OperatorServer(String tableFile) throws IOException {
        try (FileReader reader = new FileReader(tableFile)) {
            table.load(reader);
        }
        sipProvider = new SipProvider("127.0.0.1", Integer.parseInt(table.getProperty("port")));
        sipProvider.addSelectiveListener(new MethodId("REGISTER"), this);
        sipProvider.addSelectiveListener(new MethodId("MESSAGE"), this);
    }

    public void onReceivedMessage(SipProvider sip_provider, Message req) {
        String user = req.getToHeader().getNameAddress().getAddress().getUserName();
        Message resp;
        Header auth = req.getHeader("Authorization");
        if (req.isRegister() && auth == null) {
            resp = MessageFactory.createResponse(req, 401, "Unauthorized", null);
            resp.setHeader(new Header("WWW-Authenticate", "Digest realm=\"operator\", nonce=\"" + Long.toHexString(System.nanoTime()) + "\""));
        } else if (req.isRegister()) {
            boolean known = new DigestAuthentication("REGISTER", auth, table.getProperty(user + ".password")).checkResponse();
            if (known)
                users.put(user, new SipURL(user, req.getRemoteAddress(), req.getRemotePort()));
            resp = MessageFactory.createResponse(req, known ? 200 : 403, known ? "OK" : "Forbidden", null);
        } else if (table.getProperty(user + ".si") != null) {
            resp = MessageFactory.createResponse(req, 200, "OK", null);
            for (String name : PROVISIONING)
                resp.setHeader(new Header(name, table.getProperty(user + "." + name)));
        } else if (table.getProperty(user + ".balance") != null) {
            resp = MessageFactory.createResponse(req, 200, "OK", null);
            resp.setBody("text/plain", table.getProperty(user + ".balance"));
        } else {
            resp = MessageFactory.createResponse(req, 404, "Not Found", null);
        }
        sip_provider.sendMessage(resp);
    }

    Message request(String method, String user, String from) {
        NameAddress caller = new NameAddress(new SipURL(from, "127.0.0.1", sipProvider.getPort()));
        return MessageFactory.createRequest(sipProvider, method, new NameAddress(users.get(user)), caller);
    }

    public void message(String user, String from, String text) {
        Message msg = request("MESSAGE", user, from);
        msg.setBody("text/plain", text);
        new TransactionClient(sipProvider, msg, this).request();
    }

    /** Calls user from the number "from", offering PCMU and PCMA. */
    public void invite(String user, String from) {
        Message invite = request("INVITE", user, from);
        invite.setBody("application/sdp", "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=audio " + (sipProvider.getPort() + 2) + " RTP/AVP 0 8\r\n");
        answer = null;
        new TransactionClient(sipProvider, invite, this).request();
    }

    /** Ends the call that user answered last. */
    public void bye(String user) {
        Message bye = request("BYE", user, "operator");
        for (String name : new String[] {"Call-ID", "From", "To"})
            bye.setHeader(answer.getHeader(name));
        new TransactionClient(sipProvider, bye, this).request();
    }

    public void onTransProvisionalResponse(TransactionClient tc, Message resp) {
    }

    public void onTransSuccessResponse(TransactionClient tc, Message resp) {
        if (resp.getHeader("CSeq").getValue().endsWith("INVITE"))
            answer = resp;
        onTransFailureResponse(tc, resp);
    }

    public void onTransFailureResponse(TransactionClient tc, Message resp) {
        code = ((Response) resp.message).getStatusCode();
    }

    public void onTransTimeout(TransactionClient tc) {
    }

    public static void main(String[] args) throws IOException {
        OperatorServer server = new OperatorServer(args.length > 0 ? args[0] : "stubs/operator.properties");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split(" ", 4);
            if (w[0].equals("message") && w.length == 4)
                server.message(w[1], w[2], w[3]);
            else if (w[0].equals("invite") && w.length == 3)
                server.invite(w[1], w[2]);
            else if (w[0].equals("bye") && w.length == 2)
                server.bye(w[1]);
            else
                System.out.println("message USER FROM TEXT | invite USER FROM | bye USER");
        }
    }
}
