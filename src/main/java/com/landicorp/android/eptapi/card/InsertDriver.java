package com.landicorp.android.eptapi.card;

import com.landicorp.android.eptapi.exception.RequestException;

/**
 * A driver of the card in an insert slot.
 */
public interface InsertDriver {

    /**
     * @return true if a card is inserted.
     */
    boolean exists() throws RequestException;

    /**
     * Stops the driver's work with the card.
     */
    void halt() throws RequestException;

    String getDriverName();

    /**
     * @return the port of the slot.
     */
    String getDeviceName();
}
