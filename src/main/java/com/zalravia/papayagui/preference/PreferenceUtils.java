/*
 * Holds lock-state constants and seven product ids, and builds the settings-screen entry that
 * promotes one product. createRecommandedProductPreference picks a random product other than the
 * excluded one and returns a non-persistent InformationPreference with that product's key, texts
 * and icon. checkAndGetProductLink maps those same keys back to store URIs, so the key strings in
 * the two methods must stay identical. The remaining methods are view helpers: one applies an
 * enabled state to a whole view tree, the other sets a background on old and new API levels.
 */
package com.zalravia.papayagui.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;

import com.zalravia.papayagui.R;

import java.util.Random;

public class PreferenceUtils {
	/**
	 * Lock-state values, distinct from each other and from the product ids' zero base.
	 */
	public static final int PREF_FULL_LOCK = 1;
	public static final int PREF_PARTIAL_LOCK = 2;
	public static final int PREF_UNLOCK = 3;
	
	/**
	 * Product ids run from 0 to 6 with no gaps, which is what the nextInt(7) draw and the switch
	 * below rely on.
	 */
	public static final int APP_CHRISTMAS_DAY = 0;
	public static final int APP_WINTER_VILLAGE = 1;
	public static final int APP_PUMPKIN_CANDLES = 2;
	public static final int APP_PUMPKIN_THEATER_PAID = 3;
	public static final int APP_PUMPKIN_THEATER_FREE = 4;
	public static final int APP_CUBE = 5;
	public static final int APP_RETRO_LONDON_CLOCK = 6;
	
	/**
	 * productToExclude is normally the calling app's own id, so it never promotes itself. A value
	 * outside 0-6 excludes nothing.
	 */
	public static Preference createRecommandedProductPreference(Context context, int productToExclude)
	{
		InformationPreference ip = new InformationPreference(context);
		Random rand = new Random();
		// nextInt(7) returns 0 to 6, one value for each product constant.
		int productToPromote = rand.nextInt(7);
		// Redraws until the pick differs from the excluded id. For example, with productToExclude
		// = APP_CUBE (5), every draw of 5 is repeated, so the result is one of 0-4 or 6, each
		// equally likely.
		while(productToPromote == productToExclude)
		{
			productToPromote = rand.nextInt(7);
		}
		
		// Each case sets a key that checkAndGetProductLink recognizes, plus a title, summary, icon
		// and icon description from resources.
		switch(productToPromote)
		{
		case APP_CHRISTMAS_DAY:
			ip.setKey("ra_christmas_day");
			ip.setTitle(R.string.ra_christmas_day_title);
			ip.setSummary(R.string.ra_christmas_day_summary);
			ip.setDrawableId(R.drawable.ic_christmas_day);
			ip.setDrawableContentDescription(R.string.ra_christmas_day_icon_description);
			break;
		case APP_WINTER_VILLAGE:
			ip.setKey("ra_winter_village");
			ip.setTitle(R.string.ra_winter_village_title);
			ip.setSummary(R.string.ra_winter_village_summary);
			ip.setDrawableId(R.drawable.ic_winter_village);
			ip.setDrawableContentDescription(R.string.ra_winter_village_icon_description);
			break;
		case APP_PUMPKIN_CANDLES:
			ip.setKey("ra_pumpkin_candles");
			ip.setTitle(R.string.ra_pumpkin_candles_title);
			ip.setSummary(R.string.ra_pumpkin_candles_summary);
			ip.setDrawableId(R.drawable.ic_pumpkin_candles);
			ip.setDrawableContentDescription(R.string.ra_pumpkin_candles_icon_description);
			break;
		case APP_PUMPKIN_THEATER_PAID:
			ip.setKey("ra_pumpkin_theater");
			ip.setTitle(R.string.ra_pumpkin_theater_title);
			ip.setSummary(R.string.ra_pumpkin_theater_summary);
			ip.setDrawableId(R.drawable.ic_pumpkin_theater);
			ip.setDrawableContentDescription(R.string.ra_pumpkin_theater_icon_description);
			break;
		case APP_PUMPKIN_THEATER_FREE:
			ip.setKey("ra_pumpkin_theater_free");
			ip.setTitle(R.string.ra_pumpkin_theater_free_title);
			ip.setSummary(R.string.ra_pumpkin_theater_free_summary);
			ip.setDrawableId(R.drawable.ic_pumpkin_theater_free);
			ip.setDrawableContentDescription(R.string.ra_pumpkin_theater_free_icon_description);
			break;
		case APP_CUBE:
			ip.setKey("ra_cube");
			ip.setTitle(R.string.ra_cube_title);
			ip.setSummary(R.string.ra_cube_summary);
			ip.setDrawableId(R.drawable.ic_cubehd);
			ip.setDrawableContentDescription(R.string.ra_cube_icon_description);
			break;
		case APP_RETRO_LONDON_CLOCK:
			ip.setKey("ra_retro_london_clock");
			ip.setTitle(R.string.ra_retro_london_clock_title);
			ip.setSummary(R.string.ra_retro_london_clock_summary);
			ip.setDrawableId(R.drawable.ic_retro_london_clock);
			ip.setDrawableContentDescription(R.string.ra_retro_london_clock_icon_description);
			break;
		}
		// The entry only displays information, so nothing is written to shared preferences when it
		// changes.
		ip.setPersistent(false);
		return ip;
	}
	
	/**
	 * Returns the store details URI for a key produced by createRecommandedProductPreference. Both
	 * APP_PUMPKIN_THEATER ids have their own key and URI. A null prefKey throws
	 * NullPointerException, because equals is called on it.
	 */
	public static String checkAndGetProductLink(String prefKey)
	{
		if(prefKey.equals("ra_christmas_day"))
		{
			return "market://details?id=com.zalravia.livewallpaper.christmasday";
		}
		else if(prefKey.equals("ra_winter_village"))
		{
			return "market://details?id=com.zalravia.livewallpaper.wintervillage";
		}
		else if(prefKey.equals("ra_pumpkin_candles"))
		{
			return "market://details?id=com.zalravia.livewallpaper.pumpkincandles";
		}
		else if(prefKey.equals("ra_pumpkin_theater"))
		{
			return "market://details?id=com.zalravia.livewallpaper.halloweenscenes";
		}
		else if(prefKey.equals("ra_pumpkin_theater_free"))
		{
			return "market://details?id=com.zalravia.livewallpaper.halloweenscenesfree";
		}
		else if(prefKey.equals("ra_cube"))
		{
			return "market://details?id=com.zalravia.livewallpaper.cubehd";
		}
		else if(prefKey.equals("ra_retro_london_clock"))
		{
			return "market://details?id=com.zalravia.livewallpaper.retrolondonclock";
		}
		else
		{
			// Any key that is not a product key, such as one from another preference, yields null,
			// so callers can tell product entries apart.
			return null;
		}
	}
	
	/**
	 * Recursively sets the same enabled flag on the view and on every descendant, depth-first, so
	 * that nested children inside groups are covered too.
	 */
	public static void setEnabledStateOnViews(View v, boolean enabled) {
		v.setEnabled(enabled);
		if ( v instanceof ViewGroup ) {
			ViewGroup vg = (ViewGroup)v;
			for ( int i = 0; i < vg.getChildCount(); i++ ) {
				setEnabledStateOnViews(vg.getChildAt(i), enabled );
			}
		}
	}
	
	
	@TargetApi ( Build.VERSION_CODES.JELLY_BEAN )
	@SuppressWarnings ( "deprecation" )
	public static void setBackgroundForView(View v, Drawable drawable)
	{
		// View.setBackground exists from Jelly Bean onward, and older devices need the deprecated
		// setBackgroundDrawable. The annotations keep lint quiet about both branches.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			v.setBackground(drawable);
		}
		else
		{
			v.setBackgroundDrawable(drawable);
		}
	}
	
	
	
}
