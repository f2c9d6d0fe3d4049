package com.zalravia.papayagui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test screen: an activity showing a preference fragment whose screen holds the preferences under
 * test, with the taps a user would make on its rows and dialogs.
 */
public class PrefScreen {

	public static class Fragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
		}
	}

	public final Activity activity;
	public final Fragment fragment = new Fragment();

	public PrefScreen() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		idle();
	}

	public <T extends Preference> T add(T pref, String key) {
		pref.setKey(key);
		fragment.getPreferenceScreen().addPreference(pref);
		idle();
		return pref;
	}

	public SharedPreferences prefs() {
		return fragment.getPreferenceManager().getSharedPreferences();
	}

	public ListView list() {
		return (ListView) fragment.getView().findViewById(android.R.id.list);
	}

	private int position(Preference pref) {
		ListView lv = list();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) == pref) {
				return i;
			}
		}
		throw new AssertionError(pref.getKey() + " is not on the screen");
	}

	/** The row the list shows for the preference, bound as the list binds it. */
	public View row(Preference pref) {
		ListView lv = list();
		return lv.getAdapter().getView(position(pref), null, lv);
	}

	/** Taps the preference's row. */
	public void click(Preference pref) {
		tap(list(), position(pref));
	}

	/** Opens a list preference's dialog, reads which rows are enabled, then taps one row. */
	public boolean[] pick(Preference pref, int row) {
		click(pref);
		ListView lv = ((AlertDialog) dialog()).getListView();
		boolean[] enabled = new boolean[lv.getAdapter().getCount()];
		for (int i = 0; i < enabled.length; i++) {
			enabled[i] = lv.getAdapter().getView(i, null, lv).isEnabled();
		}
		tap(lv, row);
		return enabled;
	}

	public static void tap(ListView lv, int i) {
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
		idle();
	}

	/** Moves the open dialog's slider with the arrow keys, as a user can, and returns it. */
	public static SeekBar slide(int id, int keyCode, int presses) {
		SeekBar slider = (SeekBar) dialog().findViewById(id);
		for (int i = 0; i < presses; i++) {
			slider.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		}
		return slider;
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Presses one of the open dialog's buttons. */
	public static void press(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
