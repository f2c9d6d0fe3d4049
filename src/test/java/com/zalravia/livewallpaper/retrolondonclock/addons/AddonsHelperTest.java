package com.zalravia.livewallpaper.retrolondonclock.addons;

import static com.zalravia.livewallpaper.retrolondonclock.addons.AddonScreensTest.ALL_IN_ONE;
import static com.zalravia.livewallpaper.retrolondonclock.addons.AddonScreensTest.NIGHT;
import static com.zalravia.livewallpaper.retrolondonclock.addons.AddonScreensTest.WINTER;
import static com.zalravia.livewallpaper.retrolondonclock.addons.AddonScreensTest.owns;
import static com.zalravia.livewallpaper.retrolondonclock.addons.AddonScreensTest.prefs;
import static com.zalravia.livewallpaper.retrolondonclock.addons.AddonScreensTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddonsHelperTest {

	// Each pack's ownership reads back as last written, whatever value was drawn, and leaves the
	// other packs as they were.
	@Test
	public void ownershipReadsBackAsWrittenPerPack() {
		for (int i = 0; i < 300; i++) {
			boolean[] owned = { i % 2 == 0, i % 3 == 0, i % 5 == 0 };
			for (int pack = NIGHT; pack <= ALL_IN_ONE; pack++) {
				store(pack, owned[pack]);
			}
			for (int pack = NIGHT; pack <= ALL_IN_ONE; pack++) {
				assertEquals(owned[pack], owns(pack));
			}
		}
	}

	// Nothing stored reads as not owned; the first-run seeding writes "not owned" only where nothing
	// is stored, so a bought pack stays bought.
	@Test
	public void initializeSeedsMissingPacksAndKeepsOwnedOnes() {
		assertFalse(owns(NIGHT) || owns(WINTER) || owns(ALL_IN_ONE));
		store(WINTER, true);
		AddonsHelper.initializeAddonsValues(RuntimeEnvironment.getApplication());
		assertTrue(owns(WINTER));
		assertFalse(owns(NIGHT) || owns(ALL_IN_ONE));
		assertTrue(prefs().contains(AddonsHelper.SP_KEY_ADDON_NIGHT_VALUE));
		assertTrue(prefs().contains(AddonsHelper.SP_KEY_ADDON_ALL_IN_ONE_VALUE));
	}
}
