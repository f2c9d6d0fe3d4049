/*
 * Presents the purchase screen for the night pack and runs the in-app billing flow behind it.
 * onCreate fills the shared add-on layout with four feature lines, shows a loading dialog and
 * starts the billing helper. The setup callback queries the store for the pack's details, and the
 * inventory callback shows a purchased label, an owned-through-all-in-one label, the live price
 * (caching it) or the cached price. A tap on the buy row starts a purchase once setup has
 * succeeded, and the purchase callback stores ownership in preferences and disables the row.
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
import com.android.vending.billing.SkuDetails;
import com.zalravia.livewallpaper.retrolondonclock.R;
import com.zalravia.papayagui.ViewUtils;
import com.zalravia.papayagui.preference.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityAddonNight extends Activity implements View.OnClickListener {

    private ImageView mAddonPreview;
    private View mLayoutBuy;
    private TextView mViewPrice;
    private TextView mViewError;
    /**
     * Set only by the setup callback; onClick ignores taps while it is false, so a tap before
     * setup ends or after it fails starts nothing.
     */
    private boolean mIsHelperSetupDone;
    private IabHelper mHelper;
    /**
     * Shown in onCreate and dismissed by the step that ends loading (setup failure, inventory
     * result or onDestroy); nulling it afterwards stops a second dismiss.
     */
    private AlertDialog mLoadingDialog;

    /**
     * On success it queries details for the night pack SKU only; on failure no query runs, so this
     * branch must show the error, disable the buy row and close the loading dialog.
     */
    private IabHelper.OnIabSetupFinishedListener mIabSetupListener = new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(IabResult iapResult) {
            if (iapResult.isSuccess()) {
                mIsHelperSetupDone = true;
                if (mHelper != null) {
                    List<String> mAdditionalSkuList = new ArrayList<String>();
                    mAdditionalSkuList.add("com.zalravia.livewallpaper.retrolondonclock.night_pack");
                    // The true flag asks for SKU details as well as purchases, which is where the
                    // inventory callback reads the price.
                    mHelper.queryInventoryAsync(true, mAdditionalSkuList,
                            mIabInventoryGetPriceListener);
                }
            } else {
                mIsHelperSetupDone = false;
                if (mViewError != null) {
                    mViewError.setText(R.string.addon_iab_error);
                    mViewError.setVisibility(View.VISIBLE);
                }
                if (mLayoutBuy != null) {
                    PreferenceUtils.setEnabledStateOnViews(mLayoutBuy, false);
                }
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                mLoadingDialog = null;
            }
        }
    };

    /**
     * Ownership is read from preferences before the query result is looked at, so an owned pack
     * shows as owned even when the query failed.
     */
    private IabHelper.QueryInventoryFinishedListener mIabInventoryGetPriceListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            final SharedPreferences sp = getSharedPreferences("RETRO_LONDON_CLOCK_PREFERENCES",
                    MODE_PRIVATE);
            // Checked first, so a user holding both packs sees the plain purchased label rather
            // than the all-in-one one.
            if (AddonsHelper.hasAddonNight(sp)) {
                if (mViewPrice != null) {
                    mViewPrice.setText(R.string.addon_purchased);
                }
                if (mLayoutBuy != null) {
                    PreferenceUtils.setEnabledStateOnViews(mLayoutBuy, false);
                }
            } else if(AddonsHelper.hasAddonAllInOne(sp)) {
                if (mViewPrice != null) {
                    mViewPrice.setText(R.string.addon_owned_via_premium);
                }
                if (mLayoutBuy != null) {
                    PreferenceUtils.setEnabledStateOnViews(mLayoutBuy, false);
                }
            } else {
                if (result.isSuccess()) {
                    // A successful query without details for the SKU leaves the price view showing
                    // the layout's own text.
                    if (inv.hasDetails("com.zalravia.livewallpaper.retrolondonclock.night_pack")) {
                        final SkuDetails skuDetails = inv.getSkuDetails("com.zalravia.livewallpaper.retrolondonclock.night_pack");
                        final String price = skuDetails.getPrice();
                        // Caches the formatted price under iap_an_p so a later failed query can
                        // still show it; commit writes it before returning.
                        sp.edit()
                                .putString("iap_an_p", price)
                                .commit();
                        if (mViewPrice != null) {
                            mViewPrice.setText(price);
                        }
                    }
                } else {
                    // Fall back to the last price cached from a successful query
                    if (sp.contains("iap_an_p")) {
                        final String price = sp.getString("iap_an_p", "");
                        // A cached empty string is skipped, leaving the layout's text in place.
                        if (mViewPrice != null && !TextUtils.isEmpty(price)) {
                            mViewPrice.setText(price);
                        }
                    }
                }
            }
            // Reached on every path through this callback, so it always ends the loading phase
            // begun in onCreate.
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
        }
    };

    /**
     * Acts only on a successful result for the night pack SKU; failed or cancelled purchases leave
     * the screen as it was.
     */
    private IabHelper.OnIabPurchaseFinishedListener mIabPurchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            if (result.isSuccess()) {
                if (info.getSku().equals("com.zalravia.livewallpaper.retrolondonclock.night_pack")) {
                    final SharedPreferences sp = getSharedPreferences("RETRO_LONDON_CLOCK_PREFERENCES",
                            MODE_PRIVATE);
                    // Stores ownership in the preferences file read through hasAddonNight, so the
                    // inventory callback shows it as purchased on the next opening.
                    AddonsHelper.writeAddonNightOwnedValue(sp, true);
                    if (mViewPrice != null) {
                        mViewPrice.setText(R.string.addon_purchased);
                    }
                    if (mLayoutBuy != null) {
                        PreferenceUtils.setEnabledStateOnViews(mLayoutBuy, false);
                    }
                    AddonsHelper.createInfoDialog(ActivityAddonNight.this,
                            R.string.purchase_complete_title, R.string.addon_night_purchase_complete,
                            android.R.drawable.ic_dialog_info).show();
                }
            }
        }
    };

    /**
     * The views and the loading dialog must exist before startSetup, since the billing callbacks
     * write to those fields and dismiss that dialog.
     */
    @Override
    protected void onCreate(Bundle savedStateInstance) {
        super.onCreate(savedStateInstance);
        setContentView(R.layout.layout_addon_activity);
        ((TextView) findViewById(R.id.addon_title)).setText(R.string.addon_night_title);
        mAddonPreview = (ImageView) findViewById(R.id.addon_preview);
        mAddonPreview.setImageDrawable(new BitmapDrawable(getResources(),
                BitmapFactory.decodeResource(getResources(), R.drawable.pack_night)));
        mAddonPreview.setContentDescription(getString(R.string.addon_night_preview_description));
        ((TextView) findViewById(R.id.addon_description)).setText(R.string.addon_night_description);
        ((TextView) findViewById(R.id.addon_features))
                .setText(R.string.addon_night_features_title);
        final RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.addon_layout);
        // Each call gets the new line's id and then the id of the line before it (features title,
        // then features 1 to 3), so the four calls chain in this order.
        rootLayout.addView(AddonsHelper.createTextviewForAddonFeature(this, R.id.addon_feature_1,
                R.id.addon_features, R.string.addon_night_feature_1));
        rootLayout.addView(AddonsHelper.createTextviewForAddonFeature(this, R.id.addon_feature_2,
                R.id.addon_feature_1, R.string.addon_night_feature_2));
        rootLayout.addView(AddonsHelper.createTextviewForAddonFeature(this, R.id.addon_feature_3,
                R.id.addon_feature_2, R.string.addon_night_feature_3));
        rootLayout.addView(AddonsHelper.createTextviewForAddonFeature(this, R.id.addon_feature_4,
                R.id.addon_feature_3, R.string.addon_night_feature_4));
        mViewError = (TextView) findViewById(R.id.addon_iab_error);
        mLayoutBuy = findViewById(R.id.layout_buy_addon);
        mViewPrice = (TextView) findViewById(R.id.addon_price);
        mLayoutBuy.setOnClickListener(this);
        mLoadingDialog = AddonsHelper.createLoadingDialog(this, getLayoutInflater().inflate(
                R.layout.layout_loading_dialog, null), R.string.loading_settings);
        mLoadingDialog.show();
        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mHelper.startSetup(mIabSetupListener);
    }

    /**
     * Dismisses the dialog, disposes the billing helper and unbinds the preview bitmap, nulling
     * the fields so a late callback skips dismissing and querying.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
        if (mAddonPreview != null) {
            ViewUtils.unbindImageViewDrawable(mAddonPreview);
        }
        mAddonPreview = null;
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper != null) {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_buy_addon && mIsHelperSetupDone) {
            if (mHelper != null) {
                // 3691 is the request code passed with this purchase flow, and the empty string is
                // the extra data sent with it.
                mHelper.launchPurchaseFlow(this, "com.zalravia.livewallpaper.retrolondonclock.night_pack",
                        IabHelper.ITEM_TYPE_INAPP, 3691, mIabPurchaseListener,
                        "");
            }
        }
    }
}
