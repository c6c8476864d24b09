/*
 * Runs a background service that, if the service_enabled flag in the settings file is true at
 * creation, listens for screen on and off broadcasts and forwards them as SCREEN_ON or SCREEN_OFF
 * actions to UnLockScreenService. A repeating elapsed-time alarm targets this service every
 * minute, and START_STICKY asks the system to recreate it after it is killed. onDestroy
 * unregisters the receiver and cancels the alarm. MainMenuActivity writes the flag before starting
 * or stopping the service, so that order decides whether the receiver is registered.
 */
package com.elrorio.main.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;

import com.elrorio.pattern.UnLockScreenService;

public class MainService extends Service {


    BroadcastReceiver unlockReceiver;
    public static String settingsPrefsName = "elrorio.preferences";
    public static String prefsName = "MY_PREFS";
    private SharedPreferences settingsPrefs;
    private SharedPreferences prefs;
    int prefsMode = Context.MODE_PRIVATE;
    public boolean serviceEnabled;
    AlarmManager alarmManager ;
    private PendingIntent alarmIntent;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settingsPrefs = getSharedPreferences(settingsPrefsName, prefsMode);
        prefs = getSharedPreferences(prefsName, prefsMode);
        // The flag is read only once here. A later change to service_enabled neither registers nor
        // removes the receiver while this instance lives.
        serviceEnabled = settingsPrefs.getBoolean("service_enabled", false);
        if (serviceEnabled) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.setPriority(800);


            unlockReceiver = new ReceiverUnLockScreen(this);
            registerReceiver(unlockReceiver, filter);
        }
        //Add alarm manager
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent = new Intent(getApplicationContext(),MainService.class);
        // With request code 0 and flags 0, the same PendingIntent is matched again, which lets
        // cancel in onDestroy remove this alarm.
        alarmIntent = PendingIntent.getService(this, 0, serviceIntent, 0);
        // The alarm first fires at the current elapsed time and then every 60,000 ms, and each
        // firing delivers onStartCommand. ELAPSED_REALTIME does not wake the device, so a firing
        // that falls due during sleep waits until the device wakes.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime(),60000,alarmIntent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the intent.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // No receiver is registered when the flag was false in onCreate; the alarm is cancelled
        // either way.
        try {
            if (unlockReceiver != null) {
                unregisterReceiver(unlockReceiver);
            }
            if(alarmManager != null) {
                alarmManager.cancel(alarmIntent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inner receiver that turns screen broadcasts into commands for UnLockScreenService. It reads
     * settingsPrefsName from the enclosing service.
     */
    public class ReceiverUnLockScreen extends BroadcastReceiver {

        private MainService service;
        public String prefsName = "MY_PREFS";
        private SharedPreferences incomingPrefs;
        private SharedPreferences bootPrefs;
        int prefsMode = Context.MODE_PRIVATE;
        private ReceiverUnLockScreen(MainService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

           incomingPrefs = context.getSharedPreferences(settingsPrefsName, prefsMode);
           // While incomming_state is true, both screen events are dropped. MainMenuActivity
           // resets the flag to false.
           boolean incomingState = incomingPrefs.getBoolean("incomming_state", false);

                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    if(!incomingState) {
                        long incomingTime = incomingPrefs.getLong("incomming_recent",0);
                        long currentTime = System.currentTimeMillis();
                        long diff = currentTime - incomingTime;
                        // An event is forwarded only if at least 2,000 ms have passed since
                        // incomming_recent. With incomming_recent at 10,000 and the clock at
                        // 11,500, the diff is 1,500 and the event is dropped, while at 12,000 it
                        // is forwarded. A clock behind the stored time also forwards the event,
                        // and a missing key reads as 0, which always passes.
                        if(diff >= 2000 || currentTime<incomingTime) {
                            sendScreenOn(context);
                        }
                    }
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    if(!incomingState) {
                        long incomingTime = incomingPrefs.getLong("incomming_recent",0);
                        long currentTime = System.currentTimeMillis();
                        long diff = currentTime - incomingTime;
                        if(diff >= 2000 || currentTime<incomingTime){
                            sendScreenOff(context);
                        }
                    }
                }
                else if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
                {
                    // After boot, the service is started and a SCREEN_ON is sent only when the
                    // lock is enabled.
                    bootPrefs = context.getSharedPreferences(settingsPrefsName, prefsMode);
                    boolean isLockScreenEnabled = bootPrefs.getBoolean("service_enabled", false);
                  if(isLockScreenEnabled)
                 {
                      Intent serviceIntent = new Intent(context,MainService.class);
                      serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                      context.startService(serviceIntent);
                      sendScreenOn(context);
                  }

                }
                else if(intent.getAction().equals("com.securesolution.app.lockscreen.receiver.CUSTOM_INTENT")) {

                    // This custom action is forwarded the same way as a screen-on event.
                    sendScreenOn(context);
                }

        }
        /**
         * The action strings SCREEN_OFF and SCREEN_ON are what UnLockScreenService receives, so
         * renaming them here changes what it is sent.
         */
        private void sendScreenOff(Context context)
        {
            Intent intent = new Intent(context, UnLockScreenService.class);
            intent.setAction("SCREEN_OFF");
            context.startService(intent);
        }
        private void sendScreenOn(Context context) {
            Intent intent = new Intent(context, UnLockScreenService.class);
            intent.setAction("SCREEN_ON");
            context.startService(intent);

        }

    }


}
