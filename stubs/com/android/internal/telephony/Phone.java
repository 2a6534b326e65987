/*
 * Stand-in for the phone's radio (RIL and modem), which no machine here has. It holds only what
 * OemRequestSender calls: each raw OEM request is logged with its bytes and answered on the given
 * Message, as the radio answers, with no response data.
 */
package com.android.internal.telephony;

import android.os.AsyncResult;
import android.os.Message;
import android.util.Log;

public class Phone
{
    private static final String TAG = "Phone";

    public void invokeOemRilRequestRaw(byte[] data, Message response)
    {
        StringBuilder hex = new StringBuilder();
        for (byte b : data)
            hex.append(String.format("%02x", b));
        Log.i(TAG, "invokeOemRilRequestRaw " + hex);
        AsyncResult.forMessage(response, null, null);
        // Answers before it returns, unlike the real radio, whose reply arrives later.
        response.sendToTarget();
    }
}
