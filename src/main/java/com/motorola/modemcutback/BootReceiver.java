/*
 * Starts ModemCutbackService on any broadcast that reaches this receiver, because onReceive never
 * checks the intent's action.
 */
package com.motorola.modemcutback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts ModemCutbackService when the phone has booted.
 */
public class BootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        context.startService(new Intent(context, ModemCutbackService.class));
    }
}
