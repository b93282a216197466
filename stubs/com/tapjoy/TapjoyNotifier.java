// Stand-in for the Tapjoy offer-wall SDK: the answer to a balance query.
package com.tapjoy;

public interface TapjoyNotifier {

    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
