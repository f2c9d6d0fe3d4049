/*
 * Tests the image list and font list preferences on a Robolectric screen. For each one it checks
 * the summary row, the rows of the choice dialog, and what a tap stores. The entries and their
 * values "0", "1" and "2" come from ListPreferenceCompatibilityTest.fill. colourOf identifies an
 * icon by one pixel of its bitmap. mark renders a row's check mark so that checked and unchecked
 * rows can be compared as bitmaps.
 */
package com.zalravia.papayagui.preference.listpreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalravia.papayagui.PrefScreen;
import com.zalravia.papayagui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAndFontListPreferenceTest {

	/**
	 * The cast requires the image to hold a BitmapDrawable; any other drawable type throws
	 * ClassCastException. The placeholder icons are single-coloured, so pixel (0,0) is enough to
	 * tell them apart.
	 */
	static int colourOf(View image) {
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getPixel(0, 0);
	}

	/**
	 * The check-mark drawable is drawn into a 48x48 bitmap so that its look can be compared with
	 * Bitmap.sameAs, independent of which drawable instance each row holds.
	 */
	static Bitmap mark(View row) {
		Drawable mark = ((CheckedTextView) row.findViewById(R.id.checkable_view)).getCheckMarkDrawable();
		Bitmap out = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		mark.setBounds(0, 0, 48, 48);
		mark.draw(new Canvas(out));
		return out;
	}

	@Test
	public void imageListShowsEachEntryImageAndTheStoredValueImage() {
		PrefScreen s = new PrefScreen();
		ImageListPreference list = new ImageListPreference(s.activity, null);
		// A default of "1" selects the second entry, so the row must show the second drawable, the
		// blue one.
		ListPreferenceCompatibilityTest.fill(list, "1");
		list.setDrawables(new int[] { R.drawable.ic_youtube, R.drawable.ic_facebook, R.drawable.default_image });
		s.add(list, "image");
		// The placeholder icons are solid red, Facebook blue and grey.
		assertEquals(0xFF3B5998, colourOf(s.row(list).findViewById(R.id.image)));

		s.click(list);
		ListView lv = ((android.app.AlertDialog) PrefScreen.dialog()).getListView();
		// These colours line up index by index with the drawables array passed to setDrawables.
		int[] colours = { 0xFFFF0000, 0xFF3B5998, 0xFF808080 };
		for (int i = 0; i < colours.length; i++) {
			// Passing null as convertView makes the adapter build a fresh row for each index.
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(colours[i], colourOf(row.findViewById(R.id.image)));
			// Each image's content description is its entry text followed by " icon", for example
			// "Winter icon".
			assertEquals(list.getEntries()[i] + " icon", row.findViewById(R.id.image).getContentDescription());
		}
		// The stored entry's row shows the radio mark on, the others off.
		assertFalse(mark(lv.getChildAt(1)).sameAs(mark(lv.getChildAt(0))));
		// Rows 0 and 2 are both unchecked, so their marks render identically. Row 1, the stored
		// entry, must render differently.
		assertTrue(mark(lv.getChildAt(0)).sameAs(mark(lv.getChildAt(2))));
		// Tapping the third row stores "2", and the summary row switches to the grey icon.
		PrefScreen.tap(lv, 2);
		assertEquals("2", s.prefs().getString("image", null));
		assertEquals(0xFF808080, colourOf(s.row(list).findViewById(R.id.image)));
	}

	// With no stored value the rows show no image and the default font, and the screen stays up.
	@Test
	public void listsWithNoStoredValueShowNoImageAndTheDefaultFont() {
		PrefScreen s = new PrefScreen();
		// fill passes null to setDefaultValue, so this list has no stored value and no default.
		ImageListPreference images = ListPreferenceCompatibilityTest.fill(new ImageListPreference(s.activity, null), null);
		images.setDrawables(new int[] { R.drawable.ic_youtube, R.drawable.ic_facebook, R.drawable.default_image });
		s.add(images, "image");
		FontListPreference fonts = ListPreferenceCompatibilityTest.fill(new FontListPreference(s.activity, null), null);
		// Font names line up with the entries. Only the first entry has a font file; null means no
		// font of its own.
		fonts.setFontNames(new CharSequence[] { "fonts/AndroidClock.ttf", null, null });
		s.add(fonts, "font");
		// With nothing stored, the summary row shows no image at all.
		assertNull(((ImageView) s.row(images).findViewById(R.id.image)).getDrawable());
		Typeface clock = Typeface.createFromAsset(s.activity.getAssets(), "fonts/AndroidClock.ttf");
		// assertNotSame compares identity, so the row must not carry the clock typeface instance
		// the test loaded.
		assertNotSame(clock, ((TextView) s.row(fonts).findViewById(R.id.text_view)).getTypeface());
	}

	@Test
	public void fontListDrawsEachEntryAndTheRowInItsFontFromTheFontDirectory() {
		PrefScreen s = new PrefScreen();
		// The fontDirectory attribute is "fonts", so the bare name "AndroidClock.ttf" must resolve
		// to "fonts/AndroidClock.ttf", the path the test loads below.
		FontListPreference list = new FontListPreference(s.activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.fontDirectory, "fonts").build());
		list.setEntries(new CharSequence[] { "Clock", "System" });
		list.setEntryValues(new CharSequence[] { "clock", "system" });
		list.setDefaultValue("clock");
		list.setFontNames(new CharSequence[] { "AndroidClock.ttf", null });
		s.add(list, "font");
		Typeface clock = Typeface.createFromAsset(s.activity.getAssets(), "fonts/AndroidClock.ttf");

		TextView sample = (TextView) s.row(list).findViewById(R.id.text_view);
		// The summary row shows the fixed sample text "your font" rather than an entry label.
		assertEquals("your font", sample.getText().toString());
		// assertSame passes only if the preference's typeface is the same instance that
		// createFromAsset returns for that path.
		assertSame(clock, sample.getTypeface());

		s.click(list);
		ListView lv = ((android.app.AlertDialog) PrefScreen.dialog()).getListView();
		// Each dialog row shows its entry label. The first row uses the clock font, and the
		// second, whose font name is null, must not.
		CheckedTextView first = (CheckedTextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.checkable_view);
		CheckedTextView second = (CheckedTextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.checkable_view);
		assertEquals("Clock", first.getText().toString());
		assertSame(clock, first.getTypeface());
		assertNotSame(clock, second.getTypeface());
		// Picking "System" stores "system", and the summary row drops the clock font.
		PrefScreen.tap(lv, 1);
		assertEquals("system", s.prefs().getString("font", null));
		assertNotSame(clock, ((TextView) s.row(list).findViewById(R.id.text_view)).getTypeface());
	}
}
