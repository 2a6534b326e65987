package com.motorola.modemcutback;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;

import java.nio.ByteBuffer;

/**
 * Builds a 10-byte raw OEM RIL request and sends it to the default phone.
 */
public class OemRequestSender
{
    private static final String TAG = "MotoUtils";

    private static final int EVENT_OEM_COMMAND_DONE = 100;

    // State keys, written right after the common header.
    private static final byte CHARGER = 1;
    private static final byte USB = 2;
    private static final byte MIFI = 0;
    private static final byte WIFI = 3;

    private static final byte ON = 1;
    private static final byte OFF = 0;

    private static final byte[] COMMON_DATA =
        new byte[] {0x2, 0x5, 0x0, 0x5, 0x0, 0x0, 0x0, 0x2};

    // Common header (8 bytes) + key byte + value byte
    private static final int CUTBACK_OEM_DATASIZE = 10;

    /**
     * A Handler bound to the constructing thread's Looper. The service creates the sender on its
     * main thread.
     */
    private Handler mMsgHandler = new Handler();


    // Returns null on runtime exception.  We try not to crash the
    // application because default instances cannot be found.
    private Phone getPhone() {
        Phone myPhone = null;

        try {
            // If no default phone is found, the exception is caught, and each send quietly does
            // nothing.
            myPhone = PhoneFactory.getDefaultPhone();
        } catch (RuntimeException e) {
            Log.e(TAG, "Runtime error.");
        }

        return myPhone;
    }

    /**
     * Sends to the OEM Hook Receiver and RIL the charger status.
     *
     * @param charger
     */
    public void sendChargerState(boolean charger) {
        sendState(CHARGER, charger ? ON : OFF);
    }

    /**
     * Sends to the OEM Hook Receiver and RIL the USB state.
     *
     * @param usb
     */
    public void sendUsbState(boolean usb) {
        sendState(USB, usb ? ON : OFF);
    }


    /**
     * Sends to the OEM Hook Receiver and RIL the hotspot status.
     *
     * @param hotspot
     */
    public void sendMifiState(boolean hotspot) {
        sendState(MIFI, hotspot ? ON : OFF);
    }

    /**
     * Sends to the OEM Hook Receiver and RIL the wifi state.
     *
     * @param wifi
     */
    public void sendWifiState(boolean wifi) {
        sendState(WIFI, wifi ? ON : OFF);
    }

    private void sendState(byte what, byte state) {
        Message msg;

        if (mMsgHandler == null) {
            Log.e(TAG, "Message Handler is not allocated.");
            return;
        }

        msg = mMsgHandler.obtainMessage(EVENT_OEM_COMMAND_DONE);
        byte[] request = getRequestBytes(what, state);

        if ( (request != null) && (msg != null) ) {
            Phone p = getPhone();
            if (p != null) {
                // No response is awaited. The reply goes to mMsgHandler, which is a plain Handler
                // with no message handling.
                p.invokeOemRilRequestRaw(request, msg);
            }
        }
    }


    private byte[] getRequestBytes(byte type, byte status) {
            ByteBuffer buffer = ByteBuffer.allocate(CUTBACK_OEM_DATASIZE);
            if (buffer == null) {
                return null;
            }

            buffer.put(COMMON_DATA);
            buffer.put(type);
            buffer.put(status);

            // The backing array is returned. For example, sendChargerState(true) gives COMMON_DATA
            // followed by 1 (CHARGER) and 1 (ON).
            return buffer.array();
    }

}
