/*
 * Stand-in for the phone process's PhoneFactory: it hands out the one stand-in Phone, the radio
 * that no machine here has.
 */
package com.android.internal.telephony;

public class PhoneFactory
{
    private static final Phone sPhone = new Phone();

    public static Phone getDefaultPhone()
    {
        // Never throws, unlike the real factory when called before its phones are made.
        return sPhone;
    }
}
