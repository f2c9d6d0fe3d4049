/*
 * Shows the store page for the winter add-on pack and lets the user buy it through the in-app
 * billing helper. onCreate builds the page, shows a loading dialog and starts helper setup. On
 * success the setup listener queries the pack's store details, and the query listener then sets
 * either the price or an owned label and closes the dialog. A click on the buy layout starts the
 * purchase flow only once setup has succeeded, and the purchase listener stores ownership in
 * shared preferences. onActivityResult hands the billing result to the helper, and onDestroy
 * releases the helper, the dialog and the preview image.
 */
package com.zalravia.livewallpaper.retrolondonclock.addons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.zalravia.livewallpaper.retrolondonclock.R;
import com.zalravia.papayagui.ViewUtils;
import com.zalravia.papayagui.preference.PreferenceUtils;

import java.util.ArrayList;

public class ActivityAddonWinter extends Activity implements View.OnClickListener
{
	private ImageView mAddonPreview;
	private TextView mViewPrice;
	private TextView mViewError;
	private View mLayoutBuy;
	private AlertDialog mLoadingDialog;
	
	// IAB
	private IabHelper mHelper;
	/**
	 * Set only by the setup listener; onClick reads it, so no purchase can start before setup
	 * succeeds or after setup has failed.
	 */
	private boolean mIsHelperSetupDone;
	private IabHelper.OnIabSetupFinishedListener mIabSetupListener = new IabHelper.OnIabSetupFinishedListener() 
	{
		@Override
		public void onIabSetupFinished(IabResult result)
		{
			// on success, query the price of the pack
			if(result.isSuccess())
			{
				mIsHelperSetupDone = true;
				// onDestroy nulls mHelper, so once the activity is gone the query is skipped.
				if(mHelper != null)
				{
					ArrayList<String> ridsList = new ArrayList<String>();
					ridsList.add("com.zalravia.livewallpaper.retrolondonclock.winter_pack");
					// Passing true asks for item details as well as owned purchases, which the
					// price listener needs for getSkuDetails.
					mHelper.queryInventoryAsync(true, ridsList, mIabInventoryGetPriceListener);
				}
			}
			else
			{
				// On failure the price query never runs, so this branch must show the error,
				// disable buying and close the loading dialog itself.
				mIsHelperSetupDone = false;
				if(mViewError != null)
				{
					mViewError.setText(R.string.addon_iab_error);
					mViewError.setVisibility(View.VISIBLE);
				}
				if(mLayoutBuy != null)
				{
					PreferenceUtils.setEnabledStateOnViews(mLayoutBuy, false);
				}
				if(mLoadingDialog != null)
				{
					mLoadingDialog.dismiss();
				}
				
				// Once the field is null, the dismiss check in onDestroy does nothing.
				mLoadingDialog = null;
			}
		}
	};
	
	private IabHelper.OnIabPurchaseFinishedListener mIabPurchaseListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info)
		{
			// isSuccess is checked first, so getSku is only called on a successful result. A
			// failed or cancelled purchase leaves the page unchanged.
			if(result.isSuccess() && info.getSku().equals("com.zalravia.livewallpaper.retrolondonclock.winter_pack"))
			{
				// purchased - write SP
				AddonsHelper.writeAddonWinterOwnedValue
					(
						getSharedPreferences("RETRO_LONDON_CLOCK_PREFERENCES", 0), 
						true
					);
				
				// update view
				if(mViewPrice != null)
				{
					mViewPrice.setText(R.string.addon_purchased);
				}
				if(mLayoutBuy != null)
				{
					// Disabled so the owned pack can't be bought again.
					PreferenceUtils.setEnabledStateOnViews(mLayoutBuy, false);
				}
				
				// info dialog
				AlertDialog complete = AddonsHelper.createInfoDialog
				(
					ActivityAddonWinter.this,
					R.string.purchase_complete_title,
					R.string.addon_winter_purchase_complete,
					android.R.drawable.ic_dialog_info
				);
				complete.show();
			}
		}
	};
	
	private IabHelper.QueryInventoryFinishedListener mIabInventoryGetPriceListener = new IabHelper.QueryInventoryFinishedListener()
	{
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv)
		{
			// Mode 0 is Context.MODE_PRIVATE.
			SharedPreferences sp = getSharedPreferences
			(
				"RETRO_LONDON_CLOCK_PREFERENCES",
				0
			);
			
			// Stored ownership is checked before the query result, in this order: winter owned,
			// all-in-one owned, successful query, cached price. An owned pack therefore shows its
			// label even when the query failed.
			if(AddonsHelper.hasAddonWinter(sp))
			{
				if(mViewPrice != null)
				{
					mViewPrice.setText(R.string.addon_purchased);
				}
				if(mLayoutBuy != null)
				{
					PreferenceUtils.setEnabledStateOnViews(mLayoutBuy, false);
				}
			}
			else if(AddonsHelper.hasAddonAllInOne(sp))
			{
				// Owning the all-in-one pack also counts as owning this pack, so buying is
				// disabled here too.
				if(mViewPrice != null)
				{
					mViewPrice.setText(R.string.addon_owned_via_premium);
				}
				if(mLayoutBuy != null)
				{
					PreferenceUtils.setEnabledStateOnViews(mLayoutBuy, false);
				}
			}
			else if(result.isSuccess())
			{
				// If the store returns no details for the pack, the price label keeps its layout
				// text.
				if(inv.hasDetails("com.zalravia.livewallpaper.retrolondonclock.winter_pack"))
				{
					String price = inv.getSkuDetails("com.zalravia.livewallpaper.retrolondonclock.winter_pack").getPrice();
					// The price is cached so that a later failed query can still show it. commit
					// writes it synchronously.
					sp.edit().putString("iap_aw_p", price).commit();
					if(mViewPrice != null)
					{
						mViewPrice.setText(price);
					}
				}
			}
			else
			{
				// fall back to the last known price
				if(sp.contains("iap_aw_p"))
				{
					String price = sp.getString("iap_aw_p", "");
					// An empty cached price is skipped so that the label isn't blanked.
					if(mViewPrice != null && !TextUtils.isEmpty(price))
					{
						mViewPrice.setText(price);
					}
				}
			}
			
			// Runs after every branch, so the loading dialog closes whether or not a price was
			// found.
			if(mLoadingDialog != null)
			{
				mLoadingDialog.dismiss();
			}
			
			mLoadingDialog = null;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedStateInstance)
	{
		super.onCreate(savedStateInstance);
		
		// set content view
		setContentView(R.layout.layout_addon_activity);
		
		// set the title
		TextView title = (TextView) findViewById(R.id.addon_title);
		title.setText(R.string.addon_winter_title);
		
		// preview
		mAddonPreview = (ImageView) findViewById(R.id.addon_preview);
		// The decoded bitmap is released in onDestroy through unbindImageViewDrawable.
		mAddonPreview.setImageDrawable
		(
			new BitmapDrawable
			(
				getResources(), 
				BitmapFactory.decodeResource(getResources(), R.drawable.pack_winter)
			)
		);
		mAddonPreview.setContentDescription(getString(R.string.addon_winter_preview_description));
		
		
		// description
		TextView description = (TextView) findViewById(R.id.addon_description);
		description.setText(R.string.addon_winter_description);
		
		// add features
		TextView features = (TextView) findViewById(R.id.addon_features);
		features.setText(R.string.addon_winter_features_title);
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.addon_layout);
		
		// Each feature view gets its own id and the id of the view before it: the features heading
		// for the first, then feature_1, feature_2 and feature_3. The calls must stay in this
		// order.
		TextView feature = AddonsHelper.createTextviewForAddonFeature
				(
					this, 
					R.id.addon_feature_1, 
					R.id.addon_features, 
					R.string.addon_winter_feature_1
				);
		layout.addView(feature);
		
		feature = AddonsHelper.createTextviewForAddonFeature
				(
					this, 
					R.id.addon_feature_2, 
					R.id.addon_feature_1, 
					R.string.addon_winter_feature_2
				);
		layout.addView(feature);
		
		feature = AddonsHelper.createTextviewForAddonFeature
				(
					this, 
					R.id.addon_feature_3, 
					R.id.addon_feature_2, 
					R.string.addon_winter_feature_3
				);
		layout.addView(feature);
		
		feature = AddonsHelper.createTextviewForAddonFeature
				(
					this, 
					R.id.addon_feature_4, 
					R.id.addon_feature_3, 
					R.string.addon_winter_feature_4
				);
		layout.addView(feature);
		
		
		// error
		mViewError = (TextView) findViewById(R.id.addon_iab_error);
		
		
		// price
		mLayoutBuy = findViewById(R.id.layout_buy_addon);
		mViewPrice = (TextView) findViewById(R.id.addon_price);
		
		
		// click
		mLayoutBuy.setOnClickListener(this);
		
		
		// dialog
		mLoadingDialog = AddonsHelper.createLoadingDialog
				(
						this,
						getLayoutInflater().inflate(R.layout.layout_loading_dialog, null),
						R.string.loading_settings
				);
		mLoadingDialog.show();
		
		
		// setup the iab
		  mHelper = new IabHelper(
		      ActivityAddonWinter.this, 
		      "YOUR_BASE64_LICENSE_KEY");
		  // Setup runs asynchronously, and its result arrives in mIabSetupListener.
		  mHelper.startSetup(mIabSetupListener);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Dismissed here so the dialog window doesn't stay attached to a destroyed activity.
		if(mLoadingDialog != null)
		{
			mLoadingDialog.dismiss();
		}
		mLoadingDialog = null;
		  
		if(mHelper != null)
		{
			// dispose releases the helper's connection to the billing service. The null checks in
			// the listeners rely on the field being cleared below.
			mHelper.dispose();
		}
		mHelper = null;
		
		if(mAddonPreview != null)
		{
			ViewUtils.unbindImageViewDrawable(mAddonPreview);
		}
		mAddonPreview = null;
		
		System.gc();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Pass on the activity result to the helper for handling
		if(mHelper != null)
		{
			// The helper matches the request code given to launchPurchaseFlow, and only through
			// this call does mIabPurchaseListener receive the purchase result.
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.layout_buy_addon)
		{
			// Before setup succeeds, clicks are ignored and no message is shown.
			if(mIsHelperSetupDone && mHelper != null)
			{
				// 9274 is the request code that comes back through onActivityResult, "inapp" is
				// the item type, and the developer payload is empty.
				mHelper.launchPurchaseFlow
				(
					this, 
					"com.zalravia.livewallpaper.retrolondonclock.winter_pack", 
					"inapp",
					9274, 
					mIabPurchaseListener, 
					""
				);
			}
		}
	}
}
