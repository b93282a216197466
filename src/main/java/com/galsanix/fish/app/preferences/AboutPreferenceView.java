/*
 * Turns two text fields of the about view into clickable links once the layout has been inflated.
 */
package com.galsanix.fish.app.preferences;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galsanix.fish.R;

public class AboutPreferenceView extends AdViewLayout {

    public AboutPreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Runs in onFinishInflate because the child views can only be found after inflation.
        TextView productURL = (TextView)findViewById(R.id.product_url);
        String url = "<a href = \"http://www.product-site.example/product/MarineAquarium\">http://www.product-site.example/product/MarineAquarium";
        // Html.fromHtml turns the anchor markup into a link span, and LinkMovementMethod makes
        // that span respond to taps.
        productURL.setText(Html.fromHtml(url));
        productURL.setMovementMethod(LinkMovementMethod.getInstance());

        TextView devURL = (TextView)findViewById(R.id.engineering_url);
        url = "<a href = \"http://www.developer-site.example\">www.developer-site.example";
        devURL.setText(Html.fromHtml(url));
        devURL.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
