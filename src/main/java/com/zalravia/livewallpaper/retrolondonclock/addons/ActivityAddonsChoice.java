/*
 * Lists the add-on packs chosen by the caller and opens the store page of the pack the user taps.
 * The caller passes a string array of pack names under INTENT_EXTRA_NAME, such as
 * PACKS_TO_SHOW_WIN_ALL. The fragment gives that array to the adapter, which draws each row's
 * name, summary and icon by comparing the name with the three pack name constants. A tap maps the
 * same names to the night, winter or all-in-one activity.
 */
package com.zalravia.livewallpaper.retrolondonclock.addons;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalravia.livewallpaper.retrolondonclock.R;

public class ActivityAddonsChoice extends Activity
{
	/**
	 * Key under which the launching intent must carry the array of pack names.
	 */
	public static final String INTENT_EXTRA_NAME = "com.zalravia.livewallpaper.retrolondonclock.packsToShow";
	
	/**
	 * These display names also act as identifiers: getView and onListItemClick match them with
	 * equals, so renaming one changes both the row content and the activity it opens.
	 */
	private static final String INTENT_EXTRA_NIGHT_PACK_NAME = "Night Pack";
	private static final String INTENT_EXTRA_WINTER_PACK_NAME = "Winter Pack";
	private static final String INTENT_EXTRA_ALL_IN_ONE_PACK_NAME = "All in One Pack";
	
	// packs to show, passed as intent extra
	public static final String[] PACKS_TO_SHOW_NIG_ALL = { INTENT_EXTRA_NIGHT_PACK_NAME, INTENT_EXTRA_ALL_IN_ONE_PACK_NAME };
	/**
	 * For example, passing this array shows two rows, winter then all-in-one, in that order.
	 */
	public static final String[] PACKS_TO_SHOW_WIN_ALL = { INTENT_EXTRA_WINTER_PACK_NAME, INTENT_EXTRA_ALL_IN_ONE_PACK_NAME };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The fragment is added only on first creation; on recreation the fragment manager
		// restores it, and replacing it would discard the restored instance.
		if (savedInstanceState == null) 
		{
			getFragmentManager().beginTransaction().replace
					(
						android.R.id.content, 
						new AddonsChoiceFragment(), 
						"addonsChoiceFragment"
					).commit();
		}
	}
	
	
	// **********  CUSTOM ADAPTER CLASS **********
	private static class ListFragmentAdapter extends ArrayAdapter<String>
	{
		public ListFragmentAdapter(Context context, String[] objects)
		{
			// Resource 0 is passed because getView inflates its own row layout.
			super(context, 0, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View rootView = convertView;
			String packName = getItem(position);
			
			// Recycled rows are reused, and title, summary and icon are all set on every call so a
			// row never keeps the values of another pack.
			if(rootView == null)
			{
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
						(
								Context.LAYOUT_INFLATER_SERVICE
						);
				rootView = inflater.inflate
						(
								R.layout.listfragment_adpater_layout, 
								parent, 
								false
						);
			}
			
			TextView tv = (TextView) rootView.findViewById(R.id.title);
			tv.setText	(
							packName
						);
			
			TextView tv1 = (TextView) rootView.findViewById(R.id.summary);
			tv1.setText	(
							getSummaryForPack(packName)
						);
			ImageView iv = (ImageView) rootView.findViewById(R.id.image);
			iv.setImageResource(getIconForPack(packName));
			
			return rootView;
		}
		
		// **************************** PACK NAME ************************

		private int getSummaryForPack(String packName)
		{
			// Names that match no constant fall back to the generic summary.
			int summaryId = R.string.addon_generic_summary;
			if(packName.equals(INTENT_EXTRA_NIGHT_PACK_NAME))
			{
				summaryId = R.string.addon_night_summary;
			}
			else if(packName.equals(INTENT_EXTRA_WINTER_PACK_NAME))
			{
				summaryId = R.string.addon_winter_summary;
			}
			else if(packName.equals(INTENT_EXTRA_ALL_IN_ONE_PACK_NAME))
			{
				summaryId = R.string.addon_all_in_one_summary;
			}
			
			return summaryId;
		}
		
		private int getIconForPack(String packName)
		{
			// Unlike the summary, an unmatched name has no fallback and yields 0.
			int iconId = 0;
			if(packName.equals(INTENT_EXTRA_NIGHT_PACK_NAME))
			{
				iconId = R.drawable.ic_pack_night;
			}
			else if(packName.equals(INTENT_EXTRA_WINTER_PACK_NAME))
			{
				iconId = R.drawable.ic_pack_winter;
			}
			else if(packName.equals(INTENT_EXTRA_ALL_IN_ONE_PACK_NAME))
			{
				iconId = R.drawable.ic_pack_all_in_one;
			}
			
			return iconId;
		}
	}
	
	// **********  CUSTOM FRAGMENT CLASS **********
	public static class AddonsChoiceFragment extends ListFragment
	{
		/**
		 * A public no-argument constructor lets the framework recreate the fragment.
		 */
		public AddonsChoiceFragment()
		{
			// empty constructor
		}
		
		@Override
		public View onCreateView
		(
				LayoutInflater inflater, 
				ViewGroup container, 
				Bundle savedInstanceState
		)
		{
			// inflate the layout file [listfragment_custom_layout]
			return inflater.inflate
					(
							R.layout.listfragment_custom_layout, 
							container, 
							false
					);
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			
			// The launching intent must carry the array under INTENT_EXTRA_NAME, since the extras
			// are read without checks. Rows follow the order of that array.
			ListFragmentAdapter adapter = new ListFragmentAdapter
					(
							getActivity(), 
							getActivity().getIntent().getExtras().getStringArray(INTENT_EXTRA_NAME)
					);
			
			setListAdapter(adapter);
		}
		
		@Override
		public void onListItemClick(ListView l, View v, int position, long id)
		{
			// The item is the pack name string that the adapter was given.
			String packName = (String) getListView().getItemAtPosition(position);
			
			Intent intent = null;
			if(packName.equals(INTENT_EXTRA_NIGHT_PACK_NAME))
			{
				intent = new Intent(getActivity(), ActivityAddonNight.class);
			}
			else if(packName.equals(INTENT_EXTRA_WINTER_PACK_NAME))
			{
				intent = new Intent(getActivity(), ActivityAddonWinter.class);
			}
			else if(packName.equals(INTENT_EXTRA_ALL_IN_ONE_PACK_NAME))
			{
				intent = new Intent(getActivity(), ActivityAddonAllInOne.class);
			}
			
			// A name that matches no pack starts no activity.
			if(intent != null)
			{
				startActivity(intent);
			}
		}
		
		
	}
	
	
}
