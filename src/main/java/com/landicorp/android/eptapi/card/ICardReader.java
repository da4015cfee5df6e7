package com.landicorp.android.eptapi.card;

import android.os.Handler;
import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Package-private, so callers outside this package reach the card reader's native methods only
 * through the drivers.
 */
class ICardReader {
    static {
        // As in IAlgorithm: the library is loaded when this class is first initialized.
        System.loadLibrary("eptand_jni");
    }

    /**
     * Reads the Parcel of a device event.
     */
    interface EventListener {
        void onEvent(Parcel parcel);
    }

    private static final Map<String, EventListener> sListeners = new ConcurrentHashMap<>();

    private static String key(int eventId, String port) {
        return eventId + "@" + port;
    }

    /**
     * Registers listener for the next event with this id at this port. It reads the event on
     * handler, unless the registration has ended by then.
     */
    static void listen(int eventId, String port, final Handler handler, final EventListener listener) {
        final String key = key(eventId, port);
        sListeners.put(key, new EventListener() {
            @Override
            public void onEvent(final Parcel parcel) {
                handler.post(() -> {
                    if (sListeners.remove(key, this)) {
                        listener.onEvent(parcel);
                    }
                    parcel.recycle();
                });
            }
        });
    }

    /**
     * Ends the registration under eventId and port, and tells the device with stopCode. The
     * registration ends whatever the device answers, so nothing is thrown.
     */
    static void stopListen(int eventId, String port, int stopCode) {
        sListeners.remove(key(eventId, port));
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        request(stopCode, port, data, reply);
        data.recycle();
        reply.recycle();
    }

    /**
     * Called by the device when an event comes; the registered listener takes the parcel.
     */
    static void onEvent(int eventId, String port, Parcel parcel) {
        EventListener listener = sListeners.get(key(eventId, port));
        if (listener != null) {
            listener.onEvent(parcel);
        } else {
            parcel.recycle();
        }
    }

    /**
     * Sends a request and gives back the device's answer, to be recycled by the caller.
     *
     * @param data what the call passes; recycled here.
     * @throws RequestException if the device does not take the request.
     */
    static Parcel call(int code, String port, Parcel data) throws RequestException {
        Parcel reply = Parcel.obtain();
        data.setDataPosition(0);
        int ret = request(code, port, data, reply);
        data.recycle();
        if (ret != 0) {
            reply.recycle();
            throw new RequestException("Request " + code + " at " + port + " not taken: " + ret);
        }
        reply.setDataPosition(0);
        return reply;
    }

    /**
     * @return 0 when the device takes the request, non-zero when it does not. The device writes
     *         its answer into reply.
     */
    static native int request(int code, String port, Parcel data, Parcel reply);
}
