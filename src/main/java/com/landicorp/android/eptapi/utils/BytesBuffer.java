package com.landicorp.android.eptapi.utils;

/**
 * Holds the bytes that a synchronous call gives back, such as an ATR or response data.
 */
public class BytesBuffer {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
