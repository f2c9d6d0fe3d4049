/*
 * Shows a rate-app prompt with three buttons and reports the user's choice to the hosting activity
 * as one of three int codes, then closes itself. newInstance stores the icon, title and
 * description resource ids in the fragment arguments. onCreateView fills in the description and
 * wires the buttons, and onResume installs a custom title layout and fills in its icon and title.
 * The host activity must implement OnRateAppListener, because onClick casts getActivity() to it.
 */
package com.zalravia.papayagui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalravia.papayagui.R;

public class RateAppDialog extends DialogFragment implements
		View.OnClickListener
{
	
	/**
	 * Codes passed to onRateAction: button1 sends NEVER_RATE, button2 sends RATE_LATER and button3
	 * sends RATE_NOW.
	 */
	public static int NEVER_RATE = 0;
	public static int RATE_LATER = 1;
	public static int RATE_NOW = 2;
	
	/**
	 * The three arguments are resource ids, not strings or drawables. They go into the arguments
	 * bundle so that they survive when the system re-creates the fragment.
	 */
	public static RateAppDialog newInstance(int appIcon, int title,
			int rateDescription)
	{
		RateAppDialog rad = new RateAppDialog();
		Bundle args = new Bundle();
		args.putInt("appIcon", appIcon);
		args.putInt("title", title);
		args.putInt("rateDescription", rateDescription);
		rad.setArguments(args);
		return rad;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.dialog_holo);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Android requires a window feature to be requested before content is added, so the custom
		// title is requested here. Its layout is only applied later, in onResume.
		getDialog().requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		View content = inflater.inflate(R.layout.layout_dialog_rateapp,
				container, false);
		
		TextView textView = (TextView) content.findViewById(R.id.text_view);
		textView.setText(getArguments().getInt("rateDescription"));
		content.findViewById(R.id.button1).setOnClickListener(this);
		content.findViewById(R.id.button2).setOnClickListener(this);
		content.findViewById(R.id.button3).setOnClickListener(this);
		
		return content;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Dialog dialog = getDialog();
		// The title layout can only be set after the feature request in onCreateView. The app_icon
		// and title views exist only after this call.
		dialog.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.layout_dialog_custom_title);
		ImageView appIcon = (ImageView) dialog.findViewById(R.id.app_icon);
		appIcon.setImageResource(getArguments().getInt("appIcon"));
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(getArguments().getInt("title"));
	}
	
	@Override
	public void onClick(View v)
	{
		// Any click on a view other than the three buttons is reported as RATE_LATER.
		int userAction = RATE_LATER;
		if (v.getId() == R.id.button1)
		{
			userAction = NEVER_RATE;
		}
		else if (v.getId() == R.id.button2)
		{
			userAction = RATE_LATER;
		}
		else if (v.getId() == R.id.button3)
		{
			userAction = RATE_NOW;
		}
		((OnRateAppListener) getActivity()).onRateAction(userAction);
		// Dismissing comes after the listener call, so the callback runs while the fragment is
		// still attached to its activity.
		dismiss();
	}
	
}
