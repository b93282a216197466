// Stand-in for the Amazon In-App Purchasing SDK: the entry point for store requests.
// There is no store here: nothing is ever answered. Each request is only recorded in
// 'requests' ("userId", "purchaseUpdates:<offset>", "purchase:<sku>") so a test can see it.
package com.amazon.inapp.purchasing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class PurchasingManager {

    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private static final AtomicInteger sNextRequestId = new AtomicInteger(1);

    private PurchasingManager() {
    }

    public static String initiateGetUserIdRequest() {
        return record("userId");
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        return record("purchaseUpdates:" + offset);
    }

    public static String initiatePurchaseRequest(String sku) {
        return record("purchase:" + sku);
    }

    /**
     * No registered observer is needed here; the SDK sends each answer to the observer given to
     * registerObserver.
     */
    private static String record(String request) {
        requests.add(request);
        return String.valueOf(sNextRequestId.getAndIncrement());
    }
}
