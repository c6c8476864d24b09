/*
 * Reacts to one custom broadcast action by starting UnLockScreenService with the SCREEN_ON action;
 * any other action is ignored.
 */
package com.elrorio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrorio.pattern.UnLockScreenService;

public class KeypadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(
                "com.hpv.main.receiver.CUSTOM_INTENT")) {
            // The service receives SCREEN_ON as the action of its start intent.
            Intent unlockIntent = new Intent(context, UnLockScreenService.class);
            unlockIntent.setAction("SCREEN_ON");
            context.startService(unlockIntent);

        }
    }
}
