package com.landicorp.android.eptapi.card;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;

/**
 * Exchanges APDUs with a CPU card; the response reaches a listener of type L.
 */
public abstract class CpuCardDriver<L extends CpuCardDriver.OnExchangeListener> {

    /**
     * Gets the response of exchangeApdu on the main looper. checkResult decides whether a result
     * goes to onSuccess or to onFail.
     */
    public static abstract class OnExchangeListener {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        String mPortName;

        /**
         * The id of the device event that this listener gets.
         */
        public abstract int getEventId();

        public boolean checkResult(int resultCode) {
            return 0 == resultCode;
        }

        public abstract void onSuccess(byte[] respData);

        public abstract void onFail(int errorCode);

        /**
         * The port whose exchange events this listener gets.
         */
        public void setPortName(String portName) {
            mPortName = portName;
        }
    }

    private final int mExchangeCode;
    private final int mStopExchangeCode;
    private final String mPort;
    private L mExchangeListener = null;

    public CpuCardDriver(int exchangeCode, int stopExchangeCode, String port) {
        mExchangeCode = exchangeCode;
        mStopExchangeCode = stopExchangeCode;
        mPort = port;
    }

    /**
     * Sends the APDU; the result code and the response, ending with SW1 SW2, reach the listener.
     */
    public void exchangeApdu(byte[] apdu, final L onExchangeListener) throws RequestException {
        mExchangeListener = onExchangeListener;
        ICardReader.listen(onExchangeListener.getEventId(), onExchangeListener.mPortName,
                onExchangeListener.mHandler, parcel -> {
                    int ret = parcel.readInt();
                    byte[] respData = parcel.createByteArray();
                    if (onExchangeListener.checkResult(ret)) {
                        onExchangeListener.onSuccess(respData);
                    } else {
                        onExchangeListener.onFail(ret);
                    }
                });
        Parcel data = Parcel.obtain();
        data.writeByteArray(apdu);
        ICardReader.call(mExchangeCode, mPort, data).recycle();
    }

    protected void stopListenExchange() {
        if (mExchangeListener != null) {
            ICardReader.stopListen(mExchangeListener.getEventId(), mExchangeListener.mPortName,
                    mStopExchangeCode);
        }
    }
}
