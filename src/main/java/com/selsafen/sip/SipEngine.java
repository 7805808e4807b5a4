package com.selsafen.sip;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.vmax.dialer.app.R;
import com.selsafen.db.CallLogHelper;
import com.selsafen.sip.net.SubescribeAgent;
import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.SettingsActivity;
import com.selsafen.utils.Helper;

import java.util.Locale;

import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.provider.MethodId;
import org.zoolu.sip.provider.SipProvider;

/**
 * Background SIP service. The instance the system creates is published through the static field in
 * onCreate and cleared in onDestroy, so getInstance returns null before and after that.
 */
public class SipEngine extends IntentService {

    public static SipEngine instance = null;

    public CallLogHelper callLogHelper;
    public SipProvider sipProvider = null;
    public static RegisterAgent registerAgent;
    public MessageSipListner messageListener = null;
    public SubescribeAgent subescribeAgent = null;
    public CallAgent callAgent = null;
    public Intent statusIntent = null;
    public NotificationManager notificationManager = null;

    public static String AUTO_LOGIN = "user_autologin";


    /**
     * Get the instance
     *
     * @return
     */
    public static SipEngine getInstance() {
        return instance;
    }

    /**
     * Creates the SIP provider on the local address and registers the message listener
     */
    public SipEngine() {

        // The name given to IntentService only labels its worker thread.
        super("SIPSERVICE");
        callLogHelper = new CallLogHelper(this);

        // With no local IPv4 address the provider is bound to loopback, so it can still be
        // created.
        String local_ip = Helper.getLocalIp4Address();

        if (local_ip == null || local_ip.equals(""))
            local_ip = "127.0.0.1";

        try {
            // Forces an English/US default locale for the whole process before the SIP stack is
            // built. A failure is only logged.
            Locale.setDefault(new Locale("en", "us"));
        } catch (Exception e) {
            Log.e("::", e.toString());
        }

        // Each engine binds its SIP provider to a random local port.
        sipProvider = new SipProvider(local_ip, Helper.getRandomPortNumber());

        messageListener = new MessageSipListner(this, sipProvider);
        // Only MESSAGE requests are routed to the message listener.
        sipProvider.addSelectiveListener(new MethodId("MESSAGE"), messageListener);

    }

    public void Notify(int notificationId, String contentText) {
        Intent myIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, 0);
        String msg = "Bismi";

        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setOngoing(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Not available under 4.1
            builder.setUsesChronometer(true);
        }

        builder.setContentIntent(pendingIntent);
        builder.setTicker(msg);
        builder.setContentText(contentText);
        builder.setContentTitle(msg);

        // Both calls use id 12345, so the foreground notification and the posted one are the same
        // entry. notificationManager is set in onCreate, so this must run after it.
        startForeground(12345, builder.getNotification());
        notificationManager.notify(12345, builder.getNotification());
    }

    @TargetApi(26)
    public void notifyWithChannel(String contentText) {
        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        String channelName = this.getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id and name are both the app name, so every call reuses one channel.
            mChannel = new NotificationChannel(channelName, channelName, importance);
        }
        mChannel.setDescription(channelName);
        // The channel has no sound, so the ongoing notification stays silent.
        mChannel.setSound(null, null);
        notificationManager.createNotificationChannel(mChannel);
        Notification.Builder builder = new Notification.Builder(this, channelName)
                .setContentTitle(this.getString(R.string.app_name))
                .setContentText(contentText)
                .setTicker(this.getResources().getText(R.string.app_name))
                .setSmallIcon(R.drawable.ic_launcher)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setUsesChronometer(true);
        // Uses the same id 12345 as Notify, so either path replaces the same foreground
        // notification.
        startForeground(12345, builder.build());

    }

    public void clearNotify() {
        stopForeground(true);
    }

    /**
     * Called when the SIP Service is started
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // statusChange sends a copy of this intent, with its own "status" extra, for each broadcast.
        statusIntent = new Intent(SettingsActivity.MAIN_ACTIVITY_BRECEIVER);

    }

    /**
     * Called when the SIP Service is shutTed down
     */
    @Override
    public void onDestroy() {
        if (registerAgent != null)
            registerAgent.halt();
        registerAgent = null;
        halt();
        instance = null;
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
    }

    /**
     * Keeps the service running after it is started (START_STICKY)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts the service after killing it and passes a null intent.
        return START_STICKY;
    }

    /**
     * Initilize the Service and login with from the shared Preferences
     */
    public void init() {

        // Loads the profile into SettingsActivity statics. outIp must be "host:port": a value
        // without a colon or with a non-numeric port throws below.
        SettingsActivity.getUserProfile(getApplicationContext());
        String proxy = SettingsActivity.outIp;

        // The field is static, so only one RegisterAgent is kept. The old one is halted before it
        // is replaced.
        if (registerAgent != null) {
            registerAgent.halt();
        }

        // The proxy is set before the agents are created so their requests go through it.
        sipProvider.setOutboundProxy(new SipURL(proxy.split(":")[0], Integer.parseInt(proxy.split(":")[1])));

        registerAgent = new RegisterAgent(this, sipProvider);
        registerAgent.register();

        // After init, getCallAgent returns this agent and does not rebuild it.
        callAgent = new CallAgent(this, sipProvider);
    }



    // ************************** Intf methods
    // *********************************

    /**
     * Shutdown Sip service
     */
    public void halt() {
        if (sipProvider != null)
            sipProvider.halt();

        // Errors from removing the notification are ignored, so halt still returns normally after
        // stopping the provider.
        try {
            clearNotify();
        } catch (Exception e) {
        }
    }

    /**
     * Get Interface object for Register SIP operations.
     *
     * @return The Instance for SipRegister UA interface
     */
    public RegisterAgent getRegisterAgent() {
        return registerAgent;
    }

    public SubescribeAgent getSubescribeAgent() {
        return subescribeAgent;
    }

    public MessageSipListner getMessageAgent() {
        return messageListener;
    }

    /**
     * Gets the call agent.
     *
     * @return the call agent
     */

    public CallAgent getCallAgent() {
        // Built lazily when init has not run, using the current outIp under the same host:port
        // rule.
        if (callAgent == null) {
            String proxy = SettingsActivity.outIp;
            new StringBuilder("------").append(proxy).toString();
            sipProvider.setOutboundProxy(new SipURL(proxy.split(":")[0], Integer.parseInt(proxy.split(":")[1])));
            callAgent = new CallAgent(this, sipProvider);
        }
        return callAgent;
    }

    // ********************** Object Status Pooling ***********************/
    // Broadcasts the status; for these error codes the status is reset to 1000 after five seconds
    public void statusChange(final int status) {

        sendBroadcast(new Intent(statusIntent).putExtra("status", status));

        // A separate thread waits five seconds and then sends 1000. 1000 is not in this list, so
        // the reset never repeats. An interrupt skips the reset.
        if (status == 2004
                || status == 2003
                || status == 2002
                || status == 2007) {
            new Thread() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(5000);
                        statusChange(1000);
                    } catch (InterruptedException e) {

                    }
                }
            }.start();

        }
    }

    public void fetchBalance(String toUser){

        // The balance request is addressed using the configured outIp.
        messageListener.sendBalMsg(SettingsActivity.outIp, toUser);

    }

    public void fetchOpcode(String toUser){

        // The outbound proxy stays cleared for later requests until init sets it again.
        sipProvider.setOutboundProxy(null);
        messageListener.sendIMMsg(toUser, "opcode", getApplicationContext());

    }


    public void notifyStatus(String number, String status) {
        callLogHelper.updatePhoneBookContact(number, status);
    }

}
