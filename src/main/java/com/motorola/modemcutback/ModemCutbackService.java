/*
 * Tracks the AC charger, Wi-Fi hotspot and Wi-Fi connection states from system broadcasts and
 * passes each change to an OemRequestSender. onStartCommand registers the receiver once and
 * creates the sender, onReceive turns each broadcast into a boolean, and the set methods compare
 * it with the cached field and send only when it differs. onDestroy unregisters the receiver and
 * drops the sender, after which changes are only cached.
 */
package com.motorola.modemcutback;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.IBinder;

public class ModemCutbackService extends Service
{
    private static final String TAG = "MotoUtils";
    private static final boolean DEBUG = false;

    private OemRequestSender mSender = null;
    /**
     * Guards the single registration of mIntentReceiver, so repeated start commands do not
     * register it twice and onDestroy unregisters only what was registered.
     */
    private boolean mRegistered = false;
    /**
     * The cached states start false, so a first broadcast reporting off sends nothing, while a
     * first report of on is sent.
     */
    private boolean mCharger = false;
    private boolean mUsb = false;
    private boolean mMifi = false;
    private boolean mWifi = false;

    BroadcastReceiver mIntentReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                String action = intent.getAction();
                if (action != null)
                {
                    if (action.equals(Intent.ACTION_BATTERY_CHANGED))
                    {
                        // Only AC power counts as charging: USB or wireless plugging, or a missing
                        // extra (default -1), gives false.
                        boolean state = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_AC;
                        setChargerState(state);
                    }
                    else if (action.equals(WifiManager.WIFI_AP_STATE_CHANGED_ACTION))
                    {
                        int ap_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_AP_STATE,
                                WifiManager.WIFI_AP_STATE_DISABLED);
                        // A missing extra defaults to disabled, and every state other than enabled
                        // is reported as off.
                        boolean state = ap_state == WifiManager.WIFI_AP_STATE_ENABLED;
                        setMifiState(state);
                    }
                    else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
                    {
                        int wifi_state = intent.getIntExtra(
                                WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                        // Only a disabled radio clears the Wi-Fi state here; enabling it does not
                        // set it, since the on state comes from supplicant events below.
                        if (wifi_state == WifiManager.WIFI_STATE_DISABLED)
                        {
                            setWifiState(false);
                        }
                    }
                    else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
                    {
                        DetailedState state = WifiInfo.getDetailedStateOf(
                                intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
                        // Every step from connecting through disconnecting counts as Wi-Fi in use;
                        // any other detailed state, such as scanning or disconnected, counts as
                        // off.
                        if (state == DetailedState.CONNECTING ||
                                state == DetailedState.AUTHENTICATING ||
                                state == DetailedState.OBTAINING_IPADDR ||
                                state == DetailedState.CONNECTED ||
                                state == DetailedState.DISCONNECTING)
                        {
                            setWifiState(true);
                        }
                        else
                        {
                            setWifiState(false);
                        }
                    }
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (!mRegistered)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            registerReceiver(mIntentReceiver, filter);
            mRegistered = true;
        }
        // Created after registration but before the receiver is used, so broadcasts handled later
        // find a sender.
        if (mSender == null)
            mSender = new OemRequestSender();
        // START_STICKY lets the system restart the service, and onStartCommand then ignores the
        // possibly null intent.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mRegistered)
        {
            unregisterReceiver(mIntentReceiver);
            mRegistered = false;
        }
        // With no sender, the set methods keep updating the cached fields without sending
        // anything.
        mSender = null;
    }

    /**
     * Set the charger state
     */
    private void setChargerState(boolean state)
    {
        // Sends only on a change, e.g. two AC broadcasts in a row with true send once. The field
        // is updated even without a sender, so a change seen then is never sent later.
        if (mSender != null && mCharger != state)
            mSender.sendChargerState(state);
        mCharger = state;
    }

    /**
     * Set the usb state
     */
    private void setUsbState(boolean state)
    {
        if (mSender != null && mUsb != state)
            mSender.sendUsbState(state);
        mUsb = state;
    }

    /**
     * Set the mifi state
     */
    private void setMifiState(boolean state)
    {
        if (mSender != null && mMifi != state)
            mSender.sendMifiState(state);
        mMifi = state;
    }

    /**
     * Set the wifi state
     */
    private void setWifiState(boolean state)
    {
        if (mSender != null && mWifi != state)
            mSender.sendWifiState(state);
        mWifi = state;
    }
}
