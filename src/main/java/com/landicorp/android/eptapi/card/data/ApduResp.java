package com.landicorp.android.eptapi.card.data;

/**
 * The status word of an APDU response: SW1 and SW2.
 */
public class ApduResp {
    public byte SWA;
    public byte SWB;
}
