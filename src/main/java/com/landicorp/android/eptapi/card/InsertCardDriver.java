package com.landicorp.android.eptapi.card;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.landicorp.android.eptapi.card.data.ApduComm;
import com.landicorp.android.eptapi.card.data.ApduResp;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.IntegerBuffer;
import com.landicorp.android.eptapi.utils.PausableHandler;

/**
 * Power, presence and raw APDUs of the card in an insert slot. Each call is a request to the
 * card reader at the driver's port.
 */
public class InsertCardDriver {
    // Request codes of the calls whose codes the constructor is not given.
    static final int REQUEST_EXISTS = 770;
    static final int REQUEST_POWERUP_SYNC = 771;
    static final int REQUEST_HALT = 772;
    static final int REQUEST_INCOMING_APDU = 778;
    static final int REQUEST_OUTGOING_APDU = 779;

    /**
     * Gets the result of powerup(OnPowerupListener) on the handler it was made with, or on the
     * main looper when made with none.
     */
    public static abstract class OnPowerupListener {
        private final Handler mHandler;

        public OnPowerupListener() {
            mHandler = new Handler(Looper.getMainLooper());
        }

        public OnPowerupListener(PausableHandler handler) {
            mHandler = handler;
        }

        /**
         * Reads the device's power-up event.
         */
        protected abstract void onPowerup(Parcel parcel);

        /**
         * The id of the device event that this listener gets.
         */
        public abstract int getEventId();
    }

    private final String mPort;
    private final int mPowerupCode;
    private final int mStopPowerupCode;
    private final int mPowerdownCode;
    private int mVoltage = InsertCpuCardDriver.VOL_DEFAULT;
    private int mMode = InsertCpuCardDriver.MODE_DEFAULT;
    private OnPowerupListener mPowerupListener = null;

    public InsertCardDriver(String port, int powerupCode, int stopPowerupCode, int powerdownCode) {
        mPort = port;
        mPowerupCode = powerupCode;
        mStopPowerupCode = stopPowerupCode;
        mPowerdownCode = powerdownCode;
    }

    public void setPowerupVoltage(int vol) {
        mVoltage = vol;
    }

    public void setPowerupMode(int mode) {
        mMode = mode;
    }

    public void powerup(final OnPowerupListener onPowerupListener) throws RequestException {
        mPowerupListener = onPowerupListener;
        ICardReader.listen(onPowerupListener.getEventId(), mPort, onPowerupListener.mHandler,
                onPowerupListener::onPowerup);
        ICardReader.call(mPowerupCode, mPort, powerupData()).recycle();
    }

    /**
     * @return the result; on 0 the card type and the ATR are filled in.
     */
    public int powerup(BytesBuffer atr, IntegerBuffer type) throws RequestException {
        Parcel reply = ICardReader.call(REQUEST_POWERUP_SYNC, mPort, powerupData());
        int ret = reply.readInt();
        if (ret == 0) {
            type.setData(reply.readInt());
            atr.setData(reply.createByteArray());
        }
        reply.recycle();
        return ret;
    }

    private Parcel powerupData() {
        Parcel data = Parcel.obtain();
        data.writeInt(mVoltage);
        data.writeInt(mMode);
        return data;
    }

    public int powerdown() throws RequestException {
        return result(mPowerdownCode);
    }

    public int incomingApdu(ApduComm apduComm, byte[] data, ApduResp apduResp) throws RequestException {
        return apdu(REQUEST_INCOMING_APDU, apduComm, data, apduResp, null);
    }

    public int outgoingApdu(ApduComm apduComm, ApduResp apduResp, BytesBuffer resp) throws RequestException {
        return apdu(REQUEST_OUTGOING_APDU, apduComm, null, apduResp, resp);
    }

    /**
     * Sends the header, Le and data; on a result of 0 the status word goes into apduResp and the
     * response data into resp.
     */
    private int apdu(int code, ApduComm apduComm, byte[] data, ApduResp apduResp, BytesBuffer resp)
            throws RequestException {
        Parcel request = Parcel.obtain();
        request.writeByteArray(new byte[] {apduComm.CLA, apduComm.INS, apduComm.P1, apduComm.P2, apduComm.Le});
        request.writeByteArray(data);
        Parcel reply = ICardReader.call(code, mPort, request);
        int ret = reply.readInt();
        if (ret == 0) {
            byte[] respData = reply.createByteArray();
            apduResp.SWA = reply.readByte();
            apduResp.SWB = reply.readByte();
            if (resp != null) {
                resp.setData(respData);
            }
        }
        reply.recycle();
        return ret;
    }

    public boolean exists() throws RequestException {
        return result(REQUEST_EXISTS) != 0;
    }

    /**
     * Powers the card down at the device.
     */
    public void halt() throws RequestException {
        result(REQUEST_HALT);
    }

    private int result(int code) throws RequestException {
        Parcel reply = ICardReader.call(code, mPort, Parcel.obtain());
        int ret = reply.readInt();
        reply.recycle();
        return ret;
    }

    public void stopListenPowerup() {
        if (mPowerupListener != null) {
            ICardReader.stopListen(mPowerupListener.getEventId(), mPort, mStopPowerupCode);
        }
    }

    public String getDeviceName() {
        return mPort;
    }
}
