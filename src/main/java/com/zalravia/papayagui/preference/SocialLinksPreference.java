/*
 * Preference that links to three social network pages in two ways. The row's widget shows three
 * icons, and clicking one opens its page through an ACTION_VIEW intent. Opening the preference
 * instead shows a dialog whose body is a ListView fed by the inner adapter, and picking an item
 * opens the matching page and closes the dialog. Both paths start the intent through the
 * preference's context, and they map a view id or a list label to the same three addresses.
 */
package com.zalravia.papayagui.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalravia.papayagui.R;

public class SocialLinksPreference extends DialogPreference implements
		View.OnClickListener, AdapterView.OnItemClickListener
{

	/**
	 * The adapter shows these labels in this order. getView and onItemClick both compare items
	 * against these exact strings, so a label cannot be renamed in one place only.
	 */
	private final String[] socialNetworkNames = new String[]
	{ "Youtube", "Google Plus", "Facebook" };

	/**
	 * Captured anew on every onBindView, so they always point at the most recently bound row.
	 */
	private View youtubeIcon;
	private View googlePlusIcon;
	private View facebookIcon;

	/**
	 * Adapter that builds each dialog list row from adapter_sociallinks_layout, with the label
	 * text and a matching icon. It passes 0 as the resource id because getView inflates its own
	 * layout.
	 */
	private class SocialLinksArrayAdapter extends ArrayAdapter<String>
	{

		public SocialLinksArrayAdapter(Context context, String[] objects)
		{
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses the recycled row when the ListView provides one and inflates a new row only
			// when none is given.
			View rootView = convertView;
			String currentItem = getItem(position);

			// Inflate view if null
			if (rootView == null)
			{
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				rootView = inflater.inflate(R.layout.adapter_sociallinks_layout, parent, false);
			}

			// Set label
			TextView textView = (TextView) rootView.findViewById(R.id.view_text);
			textView.setText(currentItem);

			// Set image
			ImageView imageView = (ImageView) rootView.findViewById(R.id.view_icon);
			// The content description is the label followed by " icon", for example "Youtube
			// icon".
			imageView.setContentDescription(currentItem + " icon");
			// Any label other than the first two gets the Facebook icon.
			if (currentItem.equals("Youtube"))
			{
				imageView.setImageResource(R.drawable.ic_youtube);
			}
			else if (currentItem.equals("Google Plus"))
			{
				imageView.setImageResource(R.drawable.ic_googleplus);
			}
			else
			{
				imageView.setImageResource(R.drawable.ic_facebook);
			}

			return rootView;
		}
	}

	/**
	 * Both constructors install the three-icon widget layout, which onBindView expects to find.
	 */
	public SocialLinksPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWidgetLayoutResource(R.layout.sociallinks_widget_layout);
	}

	public SocialLinksPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setWidgetLayoutResource(R.layout.sociallinks_widget_layout);
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);

		// Retrieving references to the views of the widget
		this.youtubeIcon = view.findViewById(R.id.youtubeIcon);
		this.googlePlusIcon = view.findViewById(R.id.googlePlusIcon);
		this.facebookIcon = view.findViewById(R.id.facebookIcon);

		// The preference itself handles the icon clicks, so onClick tells the icons apart by view
		// id.
		this.youtubeIcon.setOnClickListener(this);
		this.googlePlusIcon.setOnClickListener(this);
		this.facebookIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Each of the three widget icon ids selects its own page address.
		String uri = "";
		int viewId = v.getId();

		if (viewId == R.id.youtubeIcon)
		{
			uri = "http://www.youtube.com/user/examplestudio";
		}
		else if (viewId == R.id.googlePlusIcon)
		{
			uri = "https://plus.google.com/100000000000000000000/about";
		}
		else if (viewId == R.id.facebookIcon)
		{
			uri = "https://www.facebook.com/examplestudio";
		}

		// ACTION_VIEW with an http or https URI lets the system pick a browser or an app that can
		// handle the page.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uri));
		this.getContext().startActivity(intent);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		super.onPrepareDialogBuilder(builder);
		// Passing null text removes the positive button, so the dialog offers no confirm action
		// and choosing a list item is the way to act.
		builder.setPositiveButton(null, null);
	}

	@Override
	protected View onCreateDialogView()
	{
		// Replaces the default dialog content with the list. This preference acts as the
		// item-click handler.
		ListView listView = new ListView(this.getContext());
		listView.setAdapter(new SocialLinksArrayAdapter(getContext(), this.socialNetworkNames));
		listView.setOnItemClickListener(this);
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Reads the label from the adapter, so the match below depends on the socialNetworkNames
		// strings.
		String itemClicked = (String) parent.getItemAtPosition(position);
		String uri;
		Dialog dialog = getDialog();

		// Unlike onClick, any item other than the first two falls through to the Facebook address.
		if (itemClicked.equals("Youtube"))
		{
			uri = "http://www.youtube.com/user/examplestudio";
		}
		else if (itemClicked.equals("Google Plus"))
		{
			uri = "https://plus.google.com/100000000000000000000/about";
		}
		else
		{
			uri = "https://www.facebook.com/examplestudio";
		}

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uri));
		this.getContext().startActivity(intent);

		// getDialog() can return null when no dialog is showing, so the dismiss call is guarded.
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

}
