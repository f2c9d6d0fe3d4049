/*
 * Exercises the add-on screens (the pack list with restore, the pack choice list and one screen
 * per pack) under Robolectric, with TestBilling deciding which SKUs answer as bought or whether
 * setup fails. Packs are addressed by the index NIGHT, WINTER or ALL_IN_ONE into parallel arrays
 * of screen classes, SKUs and string resources. Ownership is read and written only through
 * AddonsHelper on one preferences file, so a test can seed ownership before opening a screen and
 * check what a purchase or restore stored. open builds a screen and then idles the main looper,
 * because billing answers arrive as posted messages.
 */
package com.zalravia.livewallpaper.retrolondonclock.addons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.TestBilling;
import com.zalravia.livewallpaper.retrolondonclock.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddonScreensTest {
	/**
	 * These are the pack indexes; every array below is ordered by them, so a new pack needs an
	 * entry in each.
	 */
	static final int NIGHT = 0, WINTER = 1, ALL_IN_ONE = 2;
	static final Class<?>[] SCREENS = { ActivityAddonNight.class, ActivityAddonWinter.class, ActivityAddonAllInOne.class };
	static final String[] SKUS = { AddonsHelper.SKU_ADDON_NIGHT, AddonsHelper.SKU_ADDON_WINTER, AddonsHelper.SKU_ADDON_ALL_IN_ONE };
	static final int[] TITLES = { R.string.addon_night_title, R.string.addon_winter_title, R.string.addon_all_in_one_title };
	static final int[] DESCRIPTIONS = { R.string.addon_night_description, R.string.addon_winter_description, R.string.addon_all_in_one_description };
	static final int[] LAST_FEATURES = { R.string.addon_night_feature_4, R.string.addon_winter_feature_4, R.string.addon_all_in_one_feature_3 };
	static final int[] COMPLETE = { R.string.addon_night_purchase_complete, R.string.addon_winter_purchase_complete, R.string.addon_all_in_one_purchase_complete };

	/**
	 * Clears TestBilling after each test so that one test's paid SKUs or failed setup are not seen
	 * by the next.
	 */
	@After
	public void resetBilling() {
		TestBilling.reset();
	}

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return ctx().getSharedPreferences("RETRO_LONDON_CLOCK_PREFERENCES", Context.MODE_PRIVATE);
	}

	/**
	 * Any index other than NIGHT or WINTER reads the all-in-one value; store dispatches the same
	 * way.
	 */
	static boolean owns(int pack) {
		SharedPreferences sp = prefs();
		return pack == NIGHT ? AddonsHelper.hasAddonNight(sp)
				: pack == WINTER ? AddonsHelper.hasAddonWinter(sp) : AddonsHelper.hasAddonAllInOne(sp);
	}

	static void store(int pack, boolean owned) {
		SharedPreferences sp = prefs();
		if (pack == NIGHT) AddonsHelper.writeAddonNightOwnedValue(sp, owned);
		else if (pack == WINTER) AddonsHelper.writeAddonWinterOwnedValue(sp, owned);
		else AddonsHelper.writeAddonAllInOneOwnedValue(sp, owned);
	}

	/** Opens a screen from an Intent, then lets the billing answers posted to the main thread arrive. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() runs the screen through create, start and resume; the idle after it delivers the
		// billing answers the screen asked for.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	static Activity openPack(int pack) {
		@SuppressWarnings("unchecked")
		Class<Activity> screen = (Class<Activity>) SCREENS[pack];
		return open(screen, new Intent(ctx(), screen));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Loading dialogs are recognised by holding a progress_bar view; every such dialog ever shown
	 * must now be closed, and the check passes when none was shown.
	 */
	static void assertLoadingClosed() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.progress_bar) != null) assertFalse(d.isShowing());
		}
	}

	static void assertInfoDialog(int title, int message) {
		// Checks only the most recent alert dialog, so it must be called right after the action
		// that shows the expected one.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(ctx().getString(title), shadowOf(d).getTitle().toString());
		assertEquals(ctx().getString(message), shadowOf(d).getMessage().toString());
	}

	static String started(Activity a) {
		// Pops the recorded intent, so each call sees the next start; with none recorded,
		// getNextStartedActivity gives null and the test fails there.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	// The list shows the three packs and restore; a pack opens its screen; restore with nothing
	// bought says so.
	@Test
	public void listShowsPacksOpensEachAndFindsNothingToRestore() {
		ActivityAddonsList list = open(ActivityAddonsList.class, new Intent(ctx(), ActivityAddonsList.class));
		assertLoadingClosed();
		PreferenceFragment f = (PreferenceFragment) list.getFragmentManager().findFragmentByTag("fragmentAddonsList");
		String[] keys = { "addon_night", "addon_winter", "addon_all_in_one" };
		for (int pack = NIGHT; pack <= ALL_IN_ONE; pack++) {
			assertEquals(ctx().getString(TITLES[pack]), f.findPreference(keys[pack]).getTitle().toString());
			// Each click's intent is read at once, so the three starts are checked one by one in
			// pack order.
			f.findPreference(keys[pack]).performClick(f.getPreferenceScreen());
			assertEquals(SCREENS[pack].getName(), started(list));
		}
		// Restore's answer comes back through the main looper, hence the idle before the dialog is
		// checked.
		f.findPreference("restore_purchases").performClick(f.getPreferenceScreen());
		idle();
		assertLoadingClosed();
		assertInfoDialog(R.string.addon_no_purchase_to_restore_title, R.string.addon_no_purchase_to_restore);
		assertFalse(owns(NIGHT) || owns(WINTER) || owns(ALL_IN_ONE));
	}

	// Restore stores as owned each pack the billing holds as bought, and says so.
	@Test
	public void restoreStoresBoughtPacksAsOwned() {
		// Only the winter SKU answers as bought, so restore must store that one pack alone.
		TestBilling.pay(AddonsHelper.SKU_ADDON_WINTER);
		ActivityAddonsList list = open(ActivityAddonsList.class, new Intent(ctx(), ActivityAddonsList.class));
		PreferenceFragment f = (PreferenceFragment) list.getFragmentManager().findFragmentByTag("fragmentAddonsList");
		f.findPreference("restore_purchases").performClick(f.getPreferenceScreen());
		idle();
		assertInfoDialog(R.string.purchase_restored_title, R.string.purchase_restored_addon);
		assertTrue(owns(WINTER));
		assertFalse(owns(NIGHT) || owns(ALL_IN_ONE));
	}

	// The choice screen lists the packs the intent's extra names; a tap opens that pack.
	@Test
	public void choiceShowsRequestedPacksAndOpensTheTappedOne() {
		Intent intent = new Intent(ctx(), ActivityAddonsChoice.class)
				.putExtra(ActivityAddonsChoice.INTENT_EXTRA_NAME, ActivityAddonsChoice.PACKS_TO_SHOW_WIN_ALL);
		ActivityAddonsChoice choice = open(ActivityAddonsChoice.class, intent);
		ListFragment f = (ListFragment) choice.getFragmentManager().findFragmentByTag("addonsChoiceFragment");
		ListView lv = f.getListView();
		assertEquals(2, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("All in One Pack", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(ctx().getString(R.string.addon_all_in_one_summary),
				((TextView) row.findViewById(R.id.summary)).getText().toString());
		assertTrue(((ImageView) row.findViewById(R.id.image)).getDrawable() != null);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertEquals(ActivityAddonWinter.class.getName(), started(choice));
		lv.performItemClick(row, 1, 1);
		assertEquals(ActivityAddonAllInOne.class.getName(), started(choice));
	}

	// Each pack screen shows its pack; buying starts the flow for its own SKU (the other SKUs
	// answer paid, its own does not), which ends unpaid and unlocks nothing.
	@Test
	public void packScreensShowTheirPackAndBuyingEndsUnpaid() {
		for (int pack = NIGHT; pack <= ALL_IN_ONE; pack++) {
			// Every other SKU answers as bought and only this pack's does not, so a flow started
			// for the wrong SKU would unlock something and be caught.
			for (int other = NIGHT; other <= ALL_IN_ONE; other++) {
				if (other != pack) TestBilling.pay(SKUS[other]);
			}
			Activity a = openPack(pack);
			assertLoadingClosed();
			assertEquals(ctx().getString(TITLES[pack]), text(a, R.id.addon_title));
			assertEquals(ctx().getString(DESCRIPTIONS[pack]), text(a, R.id.addon_description));
			// The all-in-one pack's last feature sits in addon_feature_3, and the others' in
			// addon_feature_4.
			assertEquals(ctx().getString(LAST_FEATURES[pack]), text(a, pack == ALL_IN_ONE ? R.id.addon_feature_3 : R.id.addon_feature_4));
			assertTrue(((ImageView) a.findViewById(R.id.addon_preview)).getDrawable() instanceof BitmapDrawable);
			assertEquals(View.GONE, a.findViewById(R.id.addon_iab_error).getVisibility());
			View buy = a.findViewById(R.id.layout_buy_addon);
			assertTrue(buy.isEnabled());
			buy.performClick();
			idle();
			assertFalse(owns(pack));
			assertTrue(buy.isEnabled());
			assertFalse(ctx().getString(R.string.addon_purchased).equals(text(a, R.id.addon_price)));
			// Reset inside the loop because pay adds to what the billing answers; without it, the
			// WINTER pass would find its own SKU already paid by the NIGHT pass.
			TestBilling.reset();
		}
	}

	// A pack stored as owned shows "purchased"; on night and winter, an owned all-in-one pack
	// shows "owned via premium"; buying is disabled in both cases.
	@Test
	public void ownedPacksShowPurchasedOrOwnedViaPremium() {
		for (int pack = NIGHT; pack <= ALL_IN_ONE; pack++) {
			// Stored ownership alone, with nothing paid, drives the purchased label; it is set
			// back to false after each pass so the next screen shows only its own stored value.
			store(pack, true);
			Activity a = openPack(pack);
			assertLoadingClosed();
			assertEquals(ctx().getString(R.string.addon_purchased), text(a, R.id.addon_price));
			assertFalse(a.findViewById(R.id.layout_buy_addon).isEnabled());
			store(pack, false);
		}
		store(ALL_IN_ONE, true);
		// The loop stops at WINTER: the all-in-one pack is what grants "owned via premium", so
		// only the two others can show it.
		for (int pack = NIGHT; pack <= WINTER; pack++) {
			Activity a = openPack(pack);
			assertEquals(ctx().getString(R.string.addon_owned_via_premium), text(a, R.id.addon_price));
			assertFalse(a.findViewById(R.id.layout_buy_addon).isEnabled());
		}
	}

	// A failed billing setup shows the error and disables buying; a tap starts nothing. It
	// closes the loading dialog of the packs and of the list.
	@Test
	public void failedSetupShowsErrorAndDisablesBuying() {
		// Setup fails for the whole test, yet each pack's SKU is paid, so a buy that got through
		// would show as owned.
		TestBilling.failSetup();
		for (int pack = NIGHT; pack <= ALL_IN_ONE; pack++) {
			TestBilling.pay(SKUS[pack]);
			Activity a = openPack(pack);
			assertLoadingClosed();
			assertEquals(View.VISIBLE, a.findViewById(R.id.addon_iab_error).getVisibility());
			assertEquals(ctx().getString(R.string.addon_iab_error), text(a, R.id.addon_iab_error));
			View buy = a.findViewById(R.id.layout_buy_addon);
			assertFalse(buy.isEnabled());
			buy.performClick();
			idle();
			assertFalse(owns(pack));
		}
		// The list screen, opened under the same failed setup, must also close its loading dialog.
		open(ActivityAddonsList.class, new Intent(ctx(), ActivityAddonsList.class));
		assertLoadingClosed();
	}

	// A purchase the billing answers as bought stores the pack as owned and says so, and the
	// screen opened again shows it purchased.
	@Test
	public void paidPurchaseStoresPackAsOwned() {
		for (int pack = NIGHT; pack <= ALL_IN_ONE; pack++) {
			// Billing is not reset within this loop; each pass pays a different SKU, so earlier
			// passes never pre-pay the pack being bought.
			TestBilling.pay(SKUS[pack]);
			Activity a = openPack(pack);
			View buy = a.findViewById(R.id.layout_buy_addon);
			buy.performClick();
			idle();
			assertTrue(owns(pack));
			assertEquals(ctx().getString(R.string.addon_purchased), text(a, R.id.addon_price));
			assertFalse(buy.isEnabled());
			assertInfoDialog(R.string.purchase_complete_title, COMPLETE[pack]);
			// The reopened screen has to read the ownership the purchase stored, so the result
			// outlives the screen that made it.
			assertEquals(ctx().getString(R.string.addon_purchased), text(openPack(pack), R.id.addon_price));
		}
	}
}
