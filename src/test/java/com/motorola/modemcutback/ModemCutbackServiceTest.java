/*
 * Drives ModemCutbackService with system broadcasts and reads the Phone's log to see which raw
 * requests it sends. Each test gets a newly created and started service, sends intents through the
 * helpers below, which also deliver them, and then compares the hex requests in order. The tests
 * show each request as COMMON plus two bytes: the first names the condition (01 charger, 00
 * hotspot, 03 wifi) and the second is 01 for on and 00 for off. They also show that a broadcast
 * which leaves a condition unchanged sends nothing.
 */
package com.motorola.modemcutback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ModemCutbackServiceTest
{
    static final String COMMON = "0205000500000002";

    /**
     * Kept so that a test can destroy the service it was given.
     */
    private ServiceController<ModemCutbackService> mService;

    @Before
    public void startService()
    {
        mService = Robolectric.buildService(ModemCutbackService.class).create().startCommand(0, 1);
    }

    /** Sends a broadcast on the application and runs the main looper until it is handled. */
    static void broadcast(Intent intent)
    {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery on the main looper, and idling the looper runs the
        // receivers, so the requests are logged before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The requests that the stand-in phone has received, as hex. */
    static List<String> requests()
    {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Phone"))
            sent.add(item.msg.substring(item.msg.lastIndexOf(' ') + 1));
        return sent;
    }

    static Intent battery(int plugged)
    {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    static Intent hotspot(int state)
    {
        return new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_AP_STATE, state);
    }

    private static Intent supplicant(SupplicantState state)
    {
        // The cast selects the Parcelable overload of putExtra, since SupplicantState is
        // Parcelable.
        return new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) state);
    }

    private static Intent wifi(int state)
    {
        return new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state);
    }

    @Test
    public void chargerIsOnForAcPowerAlone()
    {
        broadcast(battery(BatteryManager.BATTERY_PLUGGED_AC));
        // USB power does not count as charging, so this sets the charger flag back to off and
        // sends 0100.
        broadcast(battery(BatteryManager.BATTERY_PLUGGED_USB));
        assertEquals(List.of(COMMON + "0101", COMMON + "0100"), requests());
    }

    @Test
    public void hotspotIsOnWhenEnabledAlone()
    {
        broadcast(hotspot(WifiManager.WIFI_AP_STATE_ENABLED));
        // Enabling is not yet enabled, so the flag goes back to off and 0000 is sent.
        broadcast(hotspot(WifiManager.WIFI_AP_STATE_ENABLING));
        assertEquals(List.of(COMMON + "0001", COMMON + "0000"), requests());
    }

    @Test
    public void wifiFollowsSupplicantAndIsClearedWhenDisabled()
    {
        broadcast(supplicant(SupplicantState.COMPLETED));
        broadcast(supplicant(SupplicantState.DISCONNECTED));
        broadcast(supplicant(SupplicantState.ASSOCIATING));
        broadcast(wifi(WifiManager.WIFI_STATE_ENABLED));
        // Five broadcasts give four requests because one of the two just before this changes
        // nothing, and this one must clear the wifi flag, which gives the last 0300.
        broadcast(wifi(WifiManager.WIFI_STATE_DISABLED));
        assertEquals(List.of(COMMON + "0301", COMMON + "0300", COMMON + "0301", COMMON + "0300"),
                requests());
    }

    @Test
    public void onlyChangesAreSent()
    {
        // Unplugged matches the off state the service starts in, and a hotspot intent with no
        // state extra must change nothing, so neither broadcast sends a request.
        broadcast(battery(0));
        broadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION));
        broadcast(battery(BatteryManager.BATTERY_PLUGGED_AC));
        // A repeat of the same plug state sends nothing.
        broadcast(battery(BatteryManager.BATTERY_PLUGGED_AC));
        assertEquals(List.of(COMMON + "0101"), requests());
    }

    @Test
    public void nothingIsSentAfterDestroy()
    {
        mService.destroy();
        // After destroy, no broadcast may lead to a request.
        broadcast(battery(BatteryManager.BATTERY_PLUGGED_AC));
        broadcast(hotspot(WifiManager.WIFI_AP_STATE_ENABLED));
        assertEquals(List.of(), requests());
    }
}
