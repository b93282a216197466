// Stand-in for the Amazon Device Messaging SDK: the manifest receiver that forwards each ADM
// broadcast to the handler service it was built with.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {

    private final Class<? extends ADMMessageHandlerBase> mHandlerClass;

    public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handlerClass) {
        mHandlerClass = handlerClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClass(context, mHandlerClass);
        context.startService(service);
    }
}
