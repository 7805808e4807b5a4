/*
 * Runs the dialer engine against the base class's test SIP server: digest registration, the status
 * and balance MainActivity shows, refusal of a wrong password, a contact status stored from an
 * incoming MESSAGE, and the SIP port freed on halt. Results arrive on other threads, so the checks
 * poll with await instead of asserting once.
 */
package com.selsafen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.TextView;

import com.selsafen.ui2.MainActivity;
import com.vmax.dialer.app.R;

import java.net.DatagramSocket;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EngineTest extends DialerTest {

    String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void registersWithDigestAndNotifies() throws Exception {
        saveProfile("secret");
        engine.init();
        // users gains a name only once the digest answer matches the account's password, so
        // passing here proves the 401 challenge was answered correctly.
        await(() -> server.users.containsKey("alice"));
        await(() -> shadowOf(engine).getLastForegroundNotification() != null);
    }

    @Test
    public void mainShowsStatusAndBalance() throws Exception {
        saveProfile("secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> text(main, R.id.status).equals("Registered") && text(main, R.id.balance).equals("USD 12.50"));
    }

    @Test
    public void wrongPasswordIsRefusedThenIdle() throws Exception {
        saveProfile("wrong");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> text(main, R.id.status).equals("Registration refused"));
        Thread.sleep(5000);
        await(() -> text(main, R.id.status).equals("Idle"));
    }

    @Test
    public void incomingMessageStoresSenderStatus() throws Exception {
        saveProfile("secret");
        engine.init();
        await(() -> server.users.containsKey("alice"));
        server.message("alice", "5551234", "online");
        // code stays 0 until a request the server itself sent gets a final response, so 200 here
        // is the engine's answer to this MESSAGE.
        await(() -> server.code == 200);
        try (Cursor c = engine.callLogHelper.getReadableDatabase().rawQuery("SELECT status FROM phonebook WHERE number = ?", new String[] {"5551234"})) {
            c.moveToFirst();
            assertEquals("online", c.getString(0));
        }
    }

    @Test
    public void haltClosesTheSipPort() throws Exception {
        engine.halt();
        // Binding a new socket to the same port throws if halt left it open, which fails the test.
        new DatagramSocket(engine.sipProvider.getPort()).close();
    }
}
