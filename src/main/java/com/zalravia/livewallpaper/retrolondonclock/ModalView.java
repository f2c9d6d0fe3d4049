package com.zalravia.livewallpaper.retrolondonclock;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Start screen offering the settings or a preview of the live wallpaper.
 */
public class ModalView extends Activity implements View.OnClickListener {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView; the title layout
		// itself is set only after the content exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.layout_modal_view);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_dialog_custom_title);
		((ImageView)findViewById(R.id.app_icon)).setImageResource(R.drawable.ic_launcher);
		((TextView)findViewById(R.id.title)).setText(R.string.lwp_name);
		
		int year = Calendar.getInstance().get(Calendar.YEAR);
		
		((TextView)findViewById(R.id.lwp_copyright)).setText(getString(R.string.lwp_copyright) + year + " Example Studio");
		
		findViewById(R.id.settings).setOnClickListener(this);
		findViewById(R.id.preview).setOnClickListener(this);
		
		// With readAgain false, defaults from the settings XML are written only if they were never
		// applied to this named preference file, so values the user changed are kept.
		PreferenceManager.setDefaultValues(getApplicationContext(), "RETRO_LONDON_CLOCK_PREFERENCES", MODE_PRIVATE, R.xml.settings, false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.settings) {
			Intent i = new Intent(this, Settings.class);
			startActivity(i);
			finish();
			
        } else if (v.getId() == R.id.preview) {
        
        	Intent intent = new Intent();
        	
        	// From Jelly Bean the wallpaper service can be named directly to open its preview;
        	// older versions only offer the generic chooser, so a toast tells the user which
        	// wallpaper to pick.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        		
        		intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
    			// ComponentName takes a package name and a fully qualified class name, and both
    			// are taken from the service class itself.
    			String p = ServiceLWP.class.getPackage().getName();
    	        String c = ServiceLWP.class.getCanonicalName();
    	        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(p, c));

        	} else { 
        	
	        	intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
	        	
	        	
	        	Resources resources = getResources();
	        	String toastMsg = resources.getString(R.string.picker_toast_prefix) + resources.getString(R.string.lwp_name) + resources.getString(R.string.picker_toast_suffix);
	        	
	            Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
        	}
            
        	// Both branches finish after starting the next screen, so Back does not return here.
        	startActivity(intent);
        	finish();
        }
	}

}
