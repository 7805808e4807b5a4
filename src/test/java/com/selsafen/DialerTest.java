/*
 * Base for the Robolectric tests. Before each test it starts OperatorServer from the stub
 * properties, creates SipEngine as Android would and grants the three permissions that Helper
 * checks. After each test it halts the engine and the server's provider and clears the static
 * SipEngine.registerAgent, which would otherwise outlive the test. await polls the main looper,
 * nextStarted and started look at the activities started, and saveProfile writes the login
 * preferences.
 */
package com.selsafen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.selsafen.sip.SipEngine;

import java.util.function.BooleanSupplier;

import operator.OperatorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the operator stand-in on 127.0.0.1 and the SIP engine as Android creates it. */
@RunWith(RobolectricTestRunner.class)
public abstract class DialerTest {
    OperatorServer server;
    SipEngine engine;
    Application app;
    SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        server = new OperatorServer("stubs/operator.properties");
        // create() runs the service's onCreate.
        engine = Robolectric.buildService(SipEngine.class).create().get();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // These are the permissions Helper.checkAndRequestPermissions asks for, so its check
        // passes without a prompt.
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.RECORD_AUDIO",
                "android.permission.READ_PHONE_STATE");
    }

    @After
    public void stop() {
        engine.halt();
        server.sipProvider.halt();
        // Static, so it would carry over into the next test's engine.
        SipEngine.registerAgent = null;
    }

    /** Runs the main looper until done holds, for 10 s at most. */
    void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Runs tasks posted to the main looper, such as runOnUiThread bodies and broadcasts;
            // the sleep gives the SIP threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test when the condition never held.
        assertTrue(done.getAsBoolean());
    }

    Intent nextStarted() {
        // Removes the intent from the queue.
        return shadowOf(app).getNextStartedActivity();
    }

    boolean started(Class<?> screen) {
        // Only peeks, so the intent stays for nextStarted.
        Intent next = shadowOf(app).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(screen.getName());
    }

    /** Saves alice's profile as a login with the stand-in's opcode does. */
    void saveProfile(String password) {
        prefs.edit().putString("userName_preference", "alice").putString("userName_password", password)
                .putString("user_host", "127.0.0.1").putString("userName_port", "5070")
                .putString("outbound_host", "127.0.0.1:5070").commit();
    }
}
