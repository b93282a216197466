// Stand-in for the Tapjoy offer-wall SDK: the device id the offer wall knows this device by.
package com.tapjoy;

import android.os.Build;

public final class TapjoyConnectCore {

    private TapjoyConnectCore() {
    }

    public static String getDeviceID() {
        String serial = Build.SERIAL;
        return serial != null ? serial : "unknown";
    }
}
