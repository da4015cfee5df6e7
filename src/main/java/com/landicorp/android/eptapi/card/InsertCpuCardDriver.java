package com.landicorp.android.eptapi.card;

import android.os.Parcel;

import com.landicorp.android.eptapi.card.data.ApduComm;
import com.landicorp.android.eptapi.card.data.ApduResp;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.IntegerBuffer;
import com.landicorp.android.eptapi.utils.PausableHandler;

/**
 * Insert IC.<br>
 * <br>
 * SAM1-4 can use the same driver, but can not operate simultaneously.<br>
 * <br>
 * APDU command is always related to corresponding card. It can not use
 * APDUs of different cards to send single command. If you want to use different APDUs,
 * you must first power down and power up again.
 */
public class InsertCpuCardDriver extends CpuCardDriver<InsertCpuCardDriver.OnExchangeListener>
        implements InsertDriver {

    /**
     * Error values that also appear in OnExchangeListener use the same numbers in both.
     */
    public static abstract class OnPowerupListener extends InsertCardDriver.OnPowerupListener {
        public static final int ERROR_NOPOWER = 227;
        public static final int ERROR_ATRERR = 162;
        public static final int ERROR_ATRERR_S = 178;
        public static final int ERROR_NOCARD = 251;
        public static final int ERROR_FAILED = 143;
        public static final int ERROR_ERRTYPE = 194;
        public static final int ERROR_TIMEOUT = 138;

        public OnPowerupListener() {
            super();
        }

        public OnPowerupListener(PausableHandler handler) {
            super(handler);
        }

        /**
         * The result code is read first. The card type and then the ATR are read only when it is
         * 0, so this order must match how the parcel was written. Final, so subclasses handle only
         * the decoded callbacks.
         */
        @Override
        protected final void onPowerup(Parcel parcel) {
            int ret = parcel.readInt();
            if (ret == 0) {
                onPowerup(parcel.readInt(), parcel.createByteArray());
            } else {
                onFail(ret);
            }
        }

        /**
         * The method invoked when the card is powered up successfully.
         * Once the method processes are done, the listener will be destroyed.<br>
         *
         * @param cardType
         *            Card type.
         * @param atr
         *            Return value.
         */
        abstract public void onPowerup(int cardType, byte[] atr);

        /**
         * The method invoked when the card is powered up unsuccessfully.<br>
         *
         * @param errorCode
         *            Error code, includes {@link #ERROR_NOCARD}, {@link #ERROR_ATRERR}, {@link #ERROR_ERRTYPE},
         *            {@link #ERROR_TIMEOUT}, etc.
         */
        abstract public void onFail(int errorCode);

        @Override
        public final int getEventId() {
            return 1027;
        }
    }

    public static abstract class OnExchangeListener extends CpuCardDriver.OnExchangeListener {
        public static final int ERROR_DATAERR = 226;
        public static final int ERROR_NOPOWER = 227;
        public static final int ERROR_NOCARD = 251;
        public static final int ERROR_FORRESP = 230;
        public static final int ERROR_SWDIFF = 231;
        public static final int ERROR_FAILED = 143;
        public static final int ERROR_ERRTYPE = 194;
        public static final int ERROR_TIMEOUT = 138;

        @Override
        public final int getEventId() {
            return 1026;
        }

        @Override
        public boolean checkResult(int resultCode) {
            // Both zero and ERROR_SWDIFF count as an accepted result. Any other code does not.
            return 0 == resultCode || ERROR_SWDIFF == resultCode;
        }

        @Override
        abstract public void onSuccess(byte[] respData);

        @Override
        abstract public void onFail(int errorCode);

    }


    private String mPort = null;
    private InsertCardDriver mCardDriver = null;

    public InsertCpuCardDriver() {
        // With no port given, the driver uses "USERCARD".
        this("USERCARD");
    }

    public InsertCpuCardDriver(String port) {
        super(775, 777, port);
        mPort = port;

        // A second driver on the same port handles power, presence and raw APDU calls.
        // exchangeApdu goes through the superclass instead.
        mCardDriver = new InsertCardDriver(port, 773, 776,
                774);
    }


    /**
     * voltage param
     */
    public static final int VOL_3 = 0x01;
    public static final int VOL_5 = 0x02;
    public static final int VOL_18 = 0x03;

    /**
     * set mode
     */
    public static final int MODE_EMV = 0x01;
    public static final int MODE_BPS_576 = 0x02;
    public static final int MODE_BPS_384 = 0x03;
    public static final int MODE_BPS_192 = 0x04;
    public static final int MODE_SHB = 0x05;
    public static final int MODE_ISO = 0x06;
    public static final int MODE_TCR = 0x07;
    /**
     * Default voltage and mode
     */
    public static final int VOL_DEFAULT = VOL_5;
    public static final int MODE_DEFAULT = MODE_EMV;


    /**
     * The value is passed through unchanged. VOL_DEFAULT and MODE_DEFAULT name VOL_5 and MODE_EMV.
     */
    public void setPowerupVoltage(int vol) {
        mCardDriver.setPowerupVoltage(vol);
    }

    public void setPowerupMode(int mode) {
        mCardDriver.setPowerupMode(mode);
    }

    /**
     * Power up asynchronously; the result is delivered to the listener.<br>
     *
     * @param onPowerupListener Listener receiving the power-up result.
     */
    public void powerup(final OnPowerupListener onPowerupListener) throws RequestException {
        mCardDriver.powerup(onPowerupListener);
    }


    /**
     * Power up synchronously.<br>
     *
     * @return Return zero means power up successfully, otherwise return fails.
     */
    public int powerup(BytesBuffer atr, IntegerBuffer type) throws RequestException {
        return mCardDriver.powerup(atr, type);
    }


    /**
     * Power down, this interface just use the current card driver for the original agreement.
     */
    public boolean powerdown() throws RequestException {
        // True only for a result of 0. Use powerDown to get the raw code.
        return 0 == mCardDriver.powerdown();
    }


    public int powerDown() throws RequestException {
        return mCardDriver.powerdown();
    }


    @Override
    public void exchangeApdu(byte[] apdu, final OnExchangeListener onExchangeListener) throws RequestException {
        // The port is set on the listener before the request is sent. A null listener throws
        // NullPointerException here.
        onExchangeListener.setPortName(mPort);
        super.exchangeApdu(apdu, onExchangeListener);
    }


    /**
     * Incoming APDU.
     *
     * @return
     */
    public int incomingApdu(ApduComm apduComm, byte[] data, ApduResp apduResp) throws RequestException {
        return mCardDriver.incomingApdu(apduComm, data, apduResp);
    }


    /**
     * Outgoing APDU.
     *
     * @return
     */
    public int outgoingApdu(ApduComm apduComm, ApduResp apduResp,
                            BytesBuffer resp) throws RequestException {
        return mCardDriver.outgoingApdu(apduComm, apduResp, resp);
    }


    /**
     * Invoke this method to check whether the card is inserted. If inserted, the method will return true, otherwise return false.
     *
     * @return
     */
    @Override
    public boolean exists() throws RequestException {
        return mCardDriver.exists();
    }


    @Override
    public void halt() throws RequestException {
        // Exchange listening stops before the card driver is halted.
        stopListenExchange();
        mCardDriver.halt();
    }


    @Override
    public String getDriverName() {
        return "INSERT_CPU";
    }


    protected void stopListenPowerup() {
        mCardDriver.stopListenPowerup();
    }


    @Override
    public String getDeviceName() {
        return mCardDriver.getDeviceName();
    }
}
