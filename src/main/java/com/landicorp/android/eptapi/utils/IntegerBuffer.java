package com.landicorp.android.eptapi.utils;

/**
 * Holds the number that a synchronous call gives back, such as a card type.
 */
public class IntegerBuffer {
    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
