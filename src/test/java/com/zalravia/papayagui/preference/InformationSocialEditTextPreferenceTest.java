/*
 * Checks three preferences on one screen: an information row showing the image and description
 * given in its attributes, a social links row whose icons and dialog rows each open a web page,
 * and an edit text preference whose summary formats in the stored text.
 */
package com.zalravia.papayagui.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalravia.papayagui.PrefScreen;
import com.zalravia.papayagui.R;
import com.zalravia.papayagui.preference.edittext.ExtendedEditTextPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics, so decoded bitmaps carry real pixels for getPixel to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InformationSocialEditTextPreferenceTest {

	/**
	 * Pages expected in icon order and in dialog row order.
	 */
	static final String[] LINKS = { "http://www.youtube.com/user/examplestudio",
			"https://plus.google.com/100000000000000000000/about", "https://www.facebook.com/examplestudio" };

	/**
	 * Depth-first search for the first ListView in a view tree, or null if none; finds the social
	 * dialog's list.
	 */
	static ListView listIn(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = listIn(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void informationShowsItsImageSocialLinksOpenTheirPagesAndEditTextSummaryShowsTheText() {
		PrefScreen s = new PrefScreen();
		InformationPreference info = new InformationPreference(s.activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.drawableId, "@drawable/ic_support")
				.addAttribute(R.attr.drawableDescription, "Support icon").build());
		s.add(info, "support");
		ImageView image = (ImageView) s.row(info).findViewById(R.id.image_view);
		// The top-left pixel must match the drawable named in the attributes.
		assertEquals(0xFF546E7A, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
		assertEquals("Support icon", image.getContentDescription());

		SocialLinksPreference social = s.add(new SocialLinksPreference(s.activity, null), "social");
		View row = s.row(social);
		int[] icons = { R.id.youtubeIcon, R.id.googlePlusIcon, R.id.facebookIcon };
		for (int i = 0; i < icons.length; i++) {
			row.findViewById(icons[i]).performClick();
			// Each icon tap must start one view intent, taken off the queue here so the next pass
			// sees only its own.
			Intent opened = shadowOf(s.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(LINKS[i], opened.getDataString());
		}
		String[] names = { "Youtube", "Google Plus", "Facebook" };
		for (int i = 0; i < names.length; i++) {
			// The dialog closes after each pick, so it is opened again every pass.
			s.click(social);
			ListView items = listIn(PrefScreen.dialog().getWindow().getDecorView());
			assertEquals(names[i], ((TextView) items.getAdapter().getView(i, null, items)
					.findViewById(R.id.view_text)).getText().toString());
			PrefScreen.tap(items, i);
			assertEquals(LINKS[i], shadowOf(s.activity).getNextStartedActivity().getDataString());
			assertFalse(PrefScreen.dialog().isShowing());
		}

		ExtendedEditTextPreference name = new ExtendedEditTextPreference(s.activity);
		name.setSummary("Name: %s");
		s.add(name, "name");
		// With nothing stored, the summary's %s formats as an empty string.
		assertEquals("Name: ", name.getSummary().toString());
		s.click(name);
		name.getEditText().setText("Ada");
		// The positive button stores the typed text, and the row's summary then shows it.
		PrefScreen.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Ada", s.prefs().getString("name", null));
		assertEquals("Name: Ada", ((TextView) s.row(name).findViewById(android.R.id.summary)).getText().toString());
	}
}
