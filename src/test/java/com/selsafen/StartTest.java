/*
 * Exercises StartActivity's login screen with the test SIP server and the in-memory Firebase tree.
 * It covers an opcode login that stores the server's provisioning and opens MainActivity, the
 * messages for bad input, an unknown opcode or no network, the permission request, the
 * server-change and auto-login paths, the wrapper variant and the build-number check. Most tests
 * wait for the Firebase-derived preferences, then fill the form, click, and read prefs, dialogs,
 * toasts or started intents.
 */
package com.selsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.StartActivity;
import com.selsafen.ui2.StartActivityWrapper;
import com.vmax.dialer.app.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends DialerTest {

    StartActivity startWithFirebase() throws InterruptedException {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Returns only after the activity has written both Firebase-derived preferences, so no
        // test fills the form while those reads are pending.
        await(() -> prefs.contains("fetchip") && prefs.contains(StartActivity.storeupdate));
        return start;
    }

    void fill(StartActivity start, String opcode, String password, String name) {
        ((TextView) start.findViewById(R.id.opTxt)).setText(opcode);
        ((TextView) start.findViewById(R.id.username)).setText("alice");
        ((TextView) start.findViewById(R.id.password)).setText(password);
        ((TextView) start.findViewById(R.id.dispName)).setText(name);
        // The user is always alice, whatever the other fields hold; this click starts the checks
        // and the login.
        start.findViewById(R.id.opButton).performClick();
    }

    @Test
    public void opcodeLoginStoresServerAndOpensMain() throws Exception {
        StartActivity start = startWithFirebase();
        fill(start, "1234", "secret", "Alice");
        await(() -> started(MainActivity.class));
        assertEquals("127.0.0.1", prefs.getString("user_host", null));
        assertEquals("5070", prefs.getString("userName_port", null));
        assertEquals("127.0.0.1:5070", prefs.getString("outbound_host", null));
        // The typed opcode 1234 comes back with the vmx prefix.
        assertEquals("vmx1234", prefs.getString("opcode", null));
        assertEquals("prepaid", prefs.getString("oms_balance_setup", null));
    }

    @Test
    public void badInputAndFailuresAreShown() throws Exception {
        StartActivity start = startWithFirebase();
        fill(start, "1234", "", "Alice");
        assertEquals("Please enter credentials !", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        fill(start, "1234", "secret", "");
        assertEquals("Please enter display Name !", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        fill(start, "9999", "secret", "Alice");
        // Unlike the dialogs, this toast appears later, so it is polled for.
        await(() -> "Invalid opcode!".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(start.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        fill(start, "1234", "secret", "Alice");
        // With no active network the toast is shown during the click itself, so it is read at
        // once.
        assertEquals("Please Check your Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void missingPermissionsAreAskedFor() throws Exception {
        shadowOf(app).denyPermissions("android.permission.RECORD_AUDIO");
        StartActivity start = startWithFirebase();
        fill(start, "1234", "secret", "Alice");
        // With RECORD_AUDIO denied, the click asks for permissions with request code 106, and the
        // opcode is already stored by then.
        assertEquals(106, shadowOf(start).getLastRequestedPermission().requestCode);
        assertEquals("vmx1234", prefs.getString("opcode", null));
    }

    @Test
    public void showPasswordAndServerChangeClickAgain() throws Exception {
        saveProfile("secret");
        prefs.edit().putString("opcode", "vmx1234").putString("display_name", "Alice").commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent().putExtra("change_In_Server", true)).setup().get();
        await(() -> prefs.contains("fetchip"));
        start.showpassword.setChecked(true);
        assertEquals(128, start.passwordInput.getInputType());
        assertNull(start.progressDialog);
        // Advances the main looper by 700 ms, running tasks posted with a delay up to that long
        // before MainActivity is awaited.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        await(() -> started(MainActivity.class));
    }

    @Test
    public void autoLoginOpensMainAtOnce() {
        prefs.edit().putBoolean(StartActivity.AUTO_LOGIN, true).putString("opcode", "vmx1234")
                .putString(StartActivity.storeupdate, "0").commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        // MainActivity is started during setup itself, so nextStarted is read at once with no
        // wait.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wrapperHidesOpcodeAndStoresManifestOp() {
        StartActivityWrapper start = Robolectric.buildActivity(StartActivityWrapper.class).setup().get();
        assertEquals(View.GONE, start.findViewById(R.id.opTxt).getVisibility());
        assertEquals("vmx1234", prefs.getString("opcode", null));
    }

    @Test
    public void firebaseGivesServerAndNewerBuild() throws Exception {
        startWithFirebase();
        assertEquals("127.0.0.1:5070", prefs.getString("fetchip", null));
        assertEquals("0", prefs.getString(StartActivity.storeupdate, null));
        FirebaseDatabase.getInstance().getReference("buildno").setValue("2");
        try {
            // Clearing prefs makes startWithFirebase wait for freshly written values instead of
            // returning on the old ones.
            prefs.edit().clear().commit();
            startWithFirebase();
            assertEquals("1", prefs.getString(StartActivity.storeupdate, null));
        } finally {
            // FirebaseDatabase keeps one static instance for the whole JVM, so the changed buildno
            // would leak into later tests unless reset to 1.
            FirebaseDatabase.getInstance().getReference("buildno").setValue("1");
        }
    }
}
