package com.landicorp.android.eptapi.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler on which a listener made with it gets its callbacks.
 */
public class PausableHandler extends Handler {

    public PausableHandler(Looper looper) {
        super(looper);
    }
}
