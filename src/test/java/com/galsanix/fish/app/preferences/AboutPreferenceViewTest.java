/*
 * Checks that the about tab (tab5) of the settings screen turns its product and developer text
 * views into links. Each link must use LinkMovementMethod and carry exactly one URLSpan, and
 * clicking that span starts an ACTION_VIEW intent for its site. open and tab come from the
 * SettingsScreen helpers.
 */
package com.galsanix.fish.app.preferences;

import static com.galsanix.fish.app.preferences.SettingsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.galsanix.fish.Host;
import com.galsanix.fish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutPreferenceViewTest {

	@Test
	public void productAndDeveloperLinksOpenTheirSites() {
		Host.newProcess();
		PreferencesActivity settings = open();
		AboutPreferenceView about = tab(settings, "tab5");

		// The sites and links arrays are paired by index: the product_url view must open the first
		// site and engineering_url the second.
		String[] sites = { "http://www.product-site.example/product/MarineAquarium", "http://www.developer-site.example" };
		int[] links = { R.id.product_url, R.id.engineering_url };
		for (int i = 0; i < links.length; i++) {
			TextView link = about.findViewById(links[i]);
			assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
			URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
			assertEquals(1, spans.length);
			// Clicking the span directly starts the view intent, which the settings activity's
			// shadow records.
			spans[0].onClick(link);
			Intent opened = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(sites[i], opened.getDataString());
		}
	}
}
