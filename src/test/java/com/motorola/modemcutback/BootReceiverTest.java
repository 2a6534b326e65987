/*
 * Checks end to end that a boot broadcast leads to a running ModemCutbackService, which then sends
 * one request to the Phone when the hotspot turns on.
 */
package com.motorola.modemcutback;

import static com.motorola.modemcutback.ModemCutbackServiceTest.COMMON;
import static com.motorola.modemcutback.ModemCutbackServiceTest.broadcast;
import static com.motorola.modemcutback.ModemCutbackServiceTest.hotspot;
import static com.motorola.modemcutback.ModemCutbackServiceTest.requests;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest
{
    @Test
    public void bootStartsTheServiceThatSendsToThePhone()
    {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Modem Cutback", app.getPackageManager().getApplicationLabel(app.getApplicationInfo()));

        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Robolectric records startService calls instead of running them, so the intent is taken
        // from the record here and the service is built from it by hand in the next step.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ModemCutbackService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(ModemCutbackService.class, started).create().startCommand(0, 1);
        broadcast(hotspot(WifiManager.WIFI_AP_STATE_ENABLED));
        // Exactly one request is expected: hotspot on gives the suffix 0001, as in
        // hotspotIsOnWhenEnabledAlone.
        assertEquals(List.of(COMMON + "0001"), requests());
    }
}
