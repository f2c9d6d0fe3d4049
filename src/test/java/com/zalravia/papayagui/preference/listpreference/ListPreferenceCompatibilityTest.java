package com.zalravia.papayagui.preference.listpreference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalravia.papayagui.PrefScreen;
import com.zalravia.papayagui.checkbox.CheckBoxPreferenceCompatibility;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListPreferenceCompatibilityTest {

	private final List<String> selections = new ArrayList<>();

	static <T extends ListPreferenceCompatibility> T fill(T list, String value) {
		list.setEntries(new CharSequence[] { "Default", "Winter", "Night" });
		list.setEntryValues(new CharSequence[] { "0", "1", "2" });
		list.setDefaultValue(value);
		return list;
	}

	@Test
	public void checkBoxAndListStoreTheirValueAndFollowTheirLockState() {
		PrefScreen s = new PrefScreen();
		CheckBoxPreferenceCompatibility box = s.add(new CheckBoxPreferenceCompatibility(s.activity, null), "box");
		box.setOnSelectionListener((key, value) -> selections.add(key + "=" + value));
		s.click(box);
		assertTrue(s.prefs().getBoolean("box", false));
		// Locked: the row looks disabled, and a tap reaches the listener without a change.
		box.setLockState(1);
		assertFalse(s.row(box).findViewById(android.R.id.title).isEnabled());
		s.click(box);
		assertTrue(s.prefs().getBoolean("box", false));
		assertEquals("[box=null]", selections.toString());

		ListPreferenceCompatibility list = s.add(fill(new ListPreferenceCompatibility(s.activity), "0"), "list");
		list.setOnSelectionListener((key, value) -> selections.add(key + "=" + value));
		list.setEntriesState(new boolean[] { true, true, false });
		// Unlocked (3): a row switched off shows disabled and cannot be chosen; another row is stored.
		assertArrayEquals(new boolean[] { true, true, false }, s.pick(list, 2));
		assertEquals("0", s.prefs().getString("list", null));
		s.pick(list, 1);
		assertEquals("1", s.prefs().getString("list", null));
		// Locked (1): the row looks disabled, only the stored entry is enabled, a tap elsewhere is
		// reported.
		list.setLockState(1);
		assertFalse(s.row(list).findViewById(android.R.id.title).isEnabled());
		assertArrayEquals(new boolean[] { false, true, false }, s.pick(list, 0));
		assertEquals("1", s.prefs().getString("list", null));
		assertEquals("[box=null, list=null]", selections.toString());
		// Partly locked (2): a free entry is stored, a locked entry goes to the listener with its value.
		list.setLockState(2);
		list.setPartialLockEntries(new boolean[] { true, false, true });
		assertTrue(s.row(list).findViewById(android.R.id.title).isEnabled());
		assertArrayEquals(new boolean[] { true, false, false }, s.pick(list, 0));
		assertEquals("0", s.prefs().getString("list", null));
		s.pick(list, 1);
		assertEquals("0", s.prefs().getString("list", null));
		assertEquals("[box=null, list=null, list=1]", selections.toString());
	}

	// A list with no stored value and no default stores the entry picked.
	@Test
	public void listWithoutValueStoresThePick() {
		PrefScreen s = new PrefScreen();
		ListPreferenceCompatibility list = s.add(fill(new ListPreferenceCompatibility(s.activity), null), "list");
		s.pick(list, 2);
		assertEquals("2", s.prefs().getString("list", null));
	}
}
