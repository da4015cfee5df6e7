package com.landicorp.android.eptapi.card.data;

/**
 * The header of an APDU command and the length of the data it expects back.
 */
public class ApduComm {
    public byte CLA;
    public byte INS;
    public byte P1;
    public byte P2;
    public byte Le;
}
