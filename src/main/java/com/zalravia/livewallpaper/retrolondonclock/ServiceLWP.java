/*
 * Wallpaper service that creates the renderer and writes the settings defaults into the shared
 * preferences file.
 */
package com.zalravia.livewallpaper.retrolondonclock;

import android.content.Context;

import com.zalravia.papaya3D.wallpaper.Wallpaper;

public class ServiceLWP extends Wallpaper{
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		
		Context context = getApplicationContext();

		mRenderer = new RendererLWP(context);
		mPreserveContextOnPause = true;
		
		// With readAgain false, the defaults from R.xml.settings are written only once.
		android.preference.PreferenceManager.setDefaultValues(context, "RETRO_LONDON_CLOCK_PREFERENCES", Context.MODE_PRIVATE, R.xml.settings, false);
	}
}
