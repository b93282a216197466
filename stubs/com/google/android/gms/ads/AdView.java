// Stand-in for the Google Mobile Ads SDK: an ad view that stays empty, as there is no ad service.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void destroy() {
        // No ad was loaded, so there is nothing to release.
    }
}
