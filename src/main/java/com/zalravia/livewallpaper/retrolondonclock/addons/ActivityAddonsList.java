/*
 * Hosts a preference screen that lists the add-on packs and has an entry for restoring purchases.
 * The fragment loads the entries from XML, shows a loading dialog and starts billing setup, and
 * the setup listener records the outcome and closes the dialog. Tapping a pack opens its store
 * page. Tapping restore after a successful setup queries owned purchases, writes an ownership flag
 * for each owned pack and shows one of three dialogs: error, restored, or nothing to restore.
 */
package com.zalravia.livewallpaper.retrolondonclock.addons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.zalravia.livewallpaper.retrolondonclock.R;

public class ActivityAddonsList extends Activity
{
	
	@Override
	protected void onCreate(Bundle savedStateInstance)
	{
		super.onCreate(savedStateInstance);
		
		// Added only on first creation, because on recreation the fragment manager restores it.
		if(savedStateInstance == null)
		{
			getFragmentManager().beginTransaction().replace
			(
					android.R.id.content, 
					new FragmentAddonsList(), 
					"fragmentAddonsList"
			).commit();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		System.gc();
	}
	
	
	public static class FragmentAddonsList extends PreferenceFragment 
	implements Preference.OnPreferenceClickListener
	{
		private IabHelper mHelper;
		/**
		 * Read by onPreferenceClick so that restore runs only after a successful setup. A failed
		 * setup shows no message here; later restore taps just do nothing.
		 */
		boolean mIsHelperSetupDone;
		AlertDialog mLoadingDialog;
		
		// setup listener
		private IabHelper.OnIabSetupFinishedListener mIabSetupListener = new IabHelper.OnIabSetupFinishedListener()
		{
				@Override
				public void onIabSetupFinished(IabResult result)
				{
					// The dialog closes on either outcome, because setup starts no further query
					// in this fragment.
					if(result.isSuccess())
					{
						mIsHelperSetupDone = true;
					}
					else
					{
						mIsHelperSetupDone = false;
					}
					
					if(mLoadingDialog != null)
					{
						mLoadingDialog.dismiss();
					}

					mLoadingDialog = null;
				}
		};
		
		// restore listener
		private IabHelper.QueryInventoryFinishedListener mIabInventoryRestoreListener = new IabHelper.QueryInventoryFinishedListener()
		{
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv)
			{
				// The error flag wins over the restore flag. The restore flag is set if any one of
				// the three packs is owned.
				boolean showRestoreMessage = false;
				boolean showErrorMessage = false;
				if(result.isSuccess())
				{
					SharedPreferences sp = getActivity().getSharedPreferences
							(
									"RETRO_LONDON_CLOCK_PREFERENCES",
									0
							);
					// Each pack is checked on its own so several can be restored in one pass. Only
					// a purchase whose state is 0 sets its flag.
					if 
					(
							inv.hasPurchase("com.zalravia.livewallpaper.retrolondonclock.night_pack") && 
									inv.getPurchase("com.zalravia.livewallpaper.retrolondonclock.night_pack").getPurchaseState() == 0
					)
					{
						AddonsHelper.writeAddonNightOwnedValue(sp, true);
						showRestoreMessage = true;
					}
					if 
					(
							inv.hasPurchase("com.zalravia.livewallpaper.retrolondonclock.winter_pack") && 
							inv.getPurchase("com.zalravia.livewallpaper.retrolondonclock.winter_pack").getPurchaseState() == 0
					)
					{
						AddonsHelper.writeAddonWinterOwnedValue(sp, true);
						showRestoreMessage = true;
					}
					if 
					(
							inv.hasPurchase("com.zalravia.livewallpaper.retrolondonclock.all_in_one_pack") && 
							inv.getPurchase("com.zalravia.livewallpaper.retrolondonclock.all_in_one_pack").getPurchaseState() == 0
					)
					{
						AddonsHelper.writeAddonAllInOneOwnedValue(sp, true);
						showRestoreMessage = true;
					}
				}
				else
				{
					showErrorMessage = true;
				}
				
				if(mLoadingDialog != null)
				{
					mLoadingDialog.dismiss();
				}

				mLoadingDialog = null;
				
				AlertDialog dialog = null;
				// Example: if the query succeeds but none of the three packs qualifies, both flags
				// stay false and the nothing-to-restore dialog is shown.
				if(showErrorMessage)
				{
					// info dialog
					dialog = AddonsHelper.createInfoDialog
							(
								getActivity(),
								R.string.string_warning,
								R.string.restore_addon_error,
								android.R.drawable.ic_dialog_alert
							);
				}
				else if(showRestoreMessage)
				{
					// info dialog
					dialog = AddonsHelper.createInfoDialog
							(
								getActivity(),
								R.string.purchase_restored_title,
								R.string.purchase_restored_addon,
								android.R.drawable.ic_dialog_info
							);
				}
				else
				{
					// info dialog
					dialog = AddonsHelper.createInfoDialog
							(
								getActivity(),
								R.string.addon_no_purchase_to_restore_title,
								R.string.addon_no_purchase_to_restore,
								android.R.drawable.ic_dialog_info
							);
				}
				if(dialog != null)
				{
					dialog.show();
				}
			}
		};
		
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// Each of the four keys below must exist in list_addons for these calls to succeed.
			addPreferencesFromResource(R.xml.list_addons);
			
			// set listener
			findPreference("addon_night").setOnPreferenceClickListener(this);
			findPreference("addon_winter").setOnPreferenceClickListener(this);
			findPreference("addon_all_in_one").setOnPreferenceClickListener(this);
			findPreference("restore_purchases").setOnPreferenceClickListener(this);
			
			// loading dialog
			mLoadingDialog = AddonsHelper.createLoadingDialog
					(
					getActivity(),
					getActivity().getLayoutInflater().inflate(R.layout.layout_loading_dialog, null),
					R.string.loading_settings
					);
			mLoadingDialog.show();
			
			// IAB helper
			mHelper = new IabHelper
					(
						getActivity(), 
						"YOUR_BASE64_LICENSE_KEY"
					);
			mHelper.startSetup(mIabSetupListener);
		}
		
		@Override
		public void onDestroy()
		{
			super.onDestroy();
			
			if(mLoadingDialog != null)
			{
				mLoadingDialog.dismiss();
			}
			mLoadingDialog = null;
			
			if(mHelper != null)
			{
				// dispose releases the helper's connection to the billing service before the
				// reference is cleared.
				mHelper.dispose();
			}
			mHelper = null;
		}
		
		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			// Starts as true; only an unknown key sets it to false.
			boolean handled = true;
			String prefKey = preference.getKey();
			if(prefKey.equals("addon_night"))
			{
				Intent intent = new Intent(getActivity(), ActivityAddonNight.class);
				startActivity(intent);
			}
			else if(prefKey.equals("addon_winter"))
			{
				Intent intent = new Intent(getActivity(), ActivityAddonWinter.class);
				startActivity(intent);
			}
			else if(prefKey.equals("addon_all_in_one"))
			{
				Intent intent = new Intent(getActivity(), ActivityAddonAllInOne.class);
				startActivity(intent);
			}
			else if(prefKey.equals("restore_purchases"))
			{
				// restore
				if(mIsHelperSetupDone && mHelper != null)
				{
					// loading dialog
					mLoadingDialog = AddonsHelper.createLoadingDialog
							( 
							getActivity(),
							getActivity().getLayoutInflater().inflate(R.layout.layout_loading_dialog, null),
							R.string.restoring_purchase
							);
					mLoadingDialog.show();
					
					// false skips item details, because restore only needs the owned purchases.
					mHelper.queryInventoryAsync(false, mIabInventoryRestoreListener);
				}
			}
			else
			{
				handled = false;
			}
			
			return handled;
		}
	}

}
