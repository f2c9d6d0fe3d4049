/*
 * Checks the recommended-product preference and the enabled-state helper: a product preference
 * never recommends the excluded app, carries a store link, shows its title and icon and is not
 * stored, and setEnabledStateOnViews reaches every nested child.
 */
package com.zalravia.papayagui.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravia.papayagui.PrefScreen;
import com.zalravia.papayagui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {

	@Test
	public void recommendedProductShowsAnotherAppWithItsLinkAndEnabledStateReachesEveryChild() {
		PrefScreen s = new PrefScreen();
		// Thirty draws, since the product chosen varies between calls; none may be the excluded
		// app.
		for (int i = 0; i < 30; i++) {
			Preference other = PreferenceUtils.createRecommandedProductPreference(s.activity,
					PreferenceUtils.APP_RETRO_LONDON_CLOCK);
			assertNotEquals("ra_retro_london_clock", other.getKey());
			assertTrue(PreferenceUtils.checkAndGetProductLink(other.getKey()).startsWith("market://details?id="));
		}
		// -1 excludes no app; draws repeat until the cube comes up.
		Preference cube = PreferenceUtils.createRecommandedProductPreference(s.activity, -1);
		while (!"ra_cube".equals(cube.getKey())) {
			cube = PreferenceUtils.createRecommandedProductPreference(s.activity, -1);
		}
		// Added directly rather than through PrefScreen.add, which would replace the product's
		// key, so idle is called here instead.
		s.fragment.getPreferenceScreen().addPreference(cube);
		PrefScreen.idle();
		View row = s.row(cube);
		assertEquals("A 3D cube", ((TextView) row.findViewById(android.R.id.title)).getText().toString());
		assertEquals("3D cube icon", ((ImageView) row.findViewById(R.id.image_view)).getContentDescription());
		assertNotNull(((ImageView) row.findViewById(R.id.image_view)).getDrawable());
		// Showing the row stores nothing under the product's key.
		assertFalse(s.prefs().contains("ra_cube"));
		assertEquals("market://details?id=com.zalravia.livewallpaper.cubehd",
				PreferenceUtils.checkAndGetProductLink(cube.getKey()));

		LinearLayout outer = new LinearLayout(s.activity);
		LinearLayout inner = new LinearLayout(s.activity);
		TextView leaf = new TextView(s.activity);
		inner.addView(leaf);
		outer.addView(inner);
		// Both the nested layout and its text view follow the outer layout, in either direction.
		PreferenceUtils.setEnabledStateOnViews(outer, false);
		assertFalse(outer.isEnabled() || inner.isEnabled() || leaf.isEnabled());
		PreferenceUtils.setEnabledStateOnViews(outer, true);
		assertTrue(outer.isEnabled() && inner.isEnabled() && leaf.isEnabled());
	}
}
