package com.galsanix.fish.app.preferences;

import static com.galsanix.fish.app.preferences.SettingsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.android.vending.billing.StandInBillingStore;
import com.galsanix.fish.Host;
import com.galsanix.fish.R;
import com.galsanix.fish.purchase.PurchaseDatabase;
import com.galsanix.fish.push.PushServerStandIn;
import com.meldaren.marineaquarium.app.MarineAquariumActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class FishDetailActivityTest {

	private PushServerStandIn pushServer;
	private MarineAquariumActivity aquarium;

	private void start() throws Exception {
		pushServer = new PushServerStandIn();
		aquarium = startApp(pushServer);
	}

	@After
	public void stopPushServer() {
		// The description test never calls start, so pushServer can still be null here.
		if (pushServer != null) pushServer.stop();
	}

	/** Opens the detail as a tap on the fish's image in the fish tab does. */
	private FishDetailActivity detail(String itemId) {
		return Robolectric.buildActivity(FishDetailActivity.class,
				new Intent(aquarium, FishDetailActivity.class).putExtra("FISH_ID", itemId)).setup().get();
	}

	/**
	 * Updates the displayCount column of the row whose productId matches; a count of 0 is shown as
	 * "X".
	 */
	private static void setCount(String itemId, int count) {
		PurchaseDatabase db = new PurchaseDatabase(app());
		ContentValues values = new ContentValues();
		values.put("displayCount", count);
		db.UpdateInfo(values, "productId=?", new String[] { itemId });
		db.close();
	}

	@Test
	public void detailShowsTheFishFromTheAssets_andNoBuyingOutsideStandard() throws Exception {
		Host.newProcess();
		start();
		FishDetailActivity detail = detail("regal_tang");
		View screen = detail.getWindow().getDecorView();

		assertEquals("Standard Fish", text(screen, R.id.fishType));
		assertEquals("Regal Tang", text(screen, R.id.fishName));
		assertEquals(R.drawable.regal_tang,
				shadowOf(((ImageView) detail.findViewById(R.id.itemImage)).getDrawable()).getCreatedFromResId());
		assertEquals("Latin : ", text(screen, R.id.desLatinColumn));
		assertEquals("Paracanthurus hepatus", text(screen, R.id.desLatin));
		assertEquals("Coral reefs of the Indo-Pacific", text(screen, R.id.desLocation));
		assertEquals("30 cm", text(screen, R.id.desLenth));
		assertEquals("Zooplankton and algae", text(screen, R.id.desDiet));
		assertEquals("Random", text(screen, R.id.purchaseCount));
		// Without the standard purchase the buy button is shown but disabled, and the offer wall
		// button is disabled too.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.buyGoogle).getVisibility());
		assertFalse(detail.findViewById(R.id.buyGoogle).isEnabled());
		assertFalse(detail.findViewById(R.id.tapJoy).isEnabled());
	}

	@Test
	public void countShowsXForHiddenAndTheNumberOtherwise() throws Exception {
		Host.newProcess();
		start();
		setCount("blue_damsel", 0);
		setCount("yellow_tang", 4);

		// A count of 0 shows as "X"; any other count shows as its number.
		assertEquals("X", text(detail("blue_damsel").getWindow().getDecorView(), R.id.purchaseCount));
		assertEquals("4", text(detail("yellow_tang").getWindow().getDecorView(), R.id.purchaseCount));
		assertEquals("Default Fish", text(detail("yellow_tang").getWindow().getDecorView(), R.id.fishType));
	}

	@Test
	public void standardOwnerBuysAnUnownedFishInTheStore_thenItsBuyButtonsClose() throws Exception {
		Host.newProcess();
		buyStandard();
		start();
		StandInBillingStore store = bindStore();
		// A fish the standard owner already has cannot be bought; lionfish is not owned, shows an
		// empty count and can be bought.
		assertFalse(detail("regal_tang").findViewById(R.id.buyGoogle).isEnabled());
		FishDetailActivity detail = detail("lionfish");
		View buy = detail.findViewById(R.id.buyGoogle);
		assertEquals("", text(detail.getWindow().getDecorView(), R.id.purchaseCount));
		assertTrue(buy.isEnabled());

		buy.performClick();
		idle();
		assertTrue(buy.isEnabled());
		assertNull(row("lionfish"));

		store.setPaid("lionfish");
		buy.performClick();
		idle();
		assertNotNull(row("lionfish"));
		// After a paid purchase the fish gets a database row, its count shows "X", and both buy
		// buttons are disabled.
		assertEquals("X", text(detail.getWindow().getDecorView(), R.id.purchaseCount));
		assertFalse(buy.isEnabled());
		assertFalse(detail.findViewById(R.id.tapJoy).isEnabled());
	}

	@Test
	public void offerWallBuyOpensTapJoyForTheFish() throws Exception {
		Host.newProcess();
		buyStandard();
		start();
		FishDetailActivity detail = detail("lionfish");

		detail.findViewById(R.id.tapJoy).performClick();

		// The offer wall is started for a result, with the fish id passed on in the intent.
		IntentForResult tapJoy = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(TapJoyActivity.class.getName(), tapJoy.intent.getComponent().getClassName());
		assertEquals("lionfish", tapJoy.intent.getStringExtra("FISH_ID"));
	}

	@Test
	public void descriptionSkipsTextBeforeAnyHeadingAndHeadingsWithoutText() {
		Host.newProcess();
		// Built for a name that is not in the assets, so only the lines fed below fill the
		// description.
		FishPreferences fish = new FishPreferences(app(), "No such fish", "English");
		// The lines as the reader hands them over, one by one.
		int heading = -1;
		for (String line : new String[] { "Reef fish", "Name:", "Latin: Acanthurus achilles" }) {
			// Each call gets the line, the heading index returned by the previous call (starting
			// at −1) and 1. The index it returns is fed into the next call.
			heading = ReflectionHelpers.callInstanceMethod(fish, "makeDescription", ClassParameter.from(String.class, line),
					ClassParameter.from(int.class, heading), ClassParameter.from(int.class, 1));
		}
		// "Reef fish" comes before any heading and "Name:" has no text, so the name stays empty
		// and only the Latin line is kept.
		assertEquals("", fish.getName());
		assertEquals("Acanthurus achilles", fish.getLatin());
	}
}
