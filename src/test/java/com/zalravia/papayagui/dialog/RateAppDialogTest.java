/*
 * Opens the rate dialog once per button on a host activity that records the rate actions it
 * receives, and checks the title and text shown, that each button closes the dialog, and the order
 * of the actions.
 */
package com.zalravia.papayagui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.zalravia.papayagui.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateAppDialogTest {

	public static class Host extends Activity implements OnRateAppListener {
		/**
		 * Actions in the order the host received them.
		 */
		final List<Integer> actions = new ArrayList<>();

		@Override
		public void onRateAction(int rateAction) {
			actions.add(rateAction);
		}
	}

	@Test
	public void eachButtonCallsTheHostWithNeverLaterOrNowThenCloses() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		int[] buttons = { R.id.button1, R.id.button2, R.id.button3 };
		for (int button : buttons) {
			// A new dialog each pass, since the previous one was closed by its button.
			RateAppDialog rate = RateAppDialog.newInstance(R.drawable.ic_retro_london_clock,
					R.string.ra_retro_london_clock_title, R.string.ra_retro_london_clock_summary);
			rate.show(host.getFragmentManager(), "rate");
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = rate.getDialog();
			// The title comes from the title string resource; the summary is compared with its
			// resource directly.
			assertEquals("Retro London Clock", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
			assertEquals(host.getString(R.string.ra_retro_london_clock_summary),
					((TextView) dialog.findViewById(R.id.text_view)).getText().toString());
			dialog.findViewById(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}
		// button1, button2 and button3 map to never, later and now, in that order.
		assertEquals(List.of(RateAppDialog.NEVER_RATE, RateAppDialog.RATE_LATER, RateAppDialog.RATE_NOW), host.actions);
	}
}
