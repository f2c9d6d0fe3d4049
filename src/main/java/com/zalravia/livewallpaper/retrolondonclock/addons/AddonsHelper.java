/*
 * Tracks ownership of three purchasable add-on packs in SharedPreferences, and builds the dialogs
 * and feature-row text views used on the add-on screens. Ownership is not stored as a boolean.
 * Each write stores a fresh random integer from a band for that pack, and each check tests whether
 * the stored value falls inside the pack's owned band. initializeAddonsValues seeds a not-owned
 * value for any pack whose key is absent, so the checks find a stored number rather than a
 * fallback.
 */
package com.zalravia.livewallpaper.retrolondonclock.addons;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalravia.livewallpaper.retrolondonclock.R;

import java.util.Random;

public class AddonsHelper {
    /**
     * Each pack pairs a SKU with one preference key for its ownership value and one for its price.
     */
    public final static String SKU_ADDON_NIGHT = "com.zalravia.livewallpaper.retrolondonclock.night_pack";
    public final static String SP_KEY_ADDON_NIGHT_VALUE = "ogl_render_mode";
    public final static String SP_KEY_ADDON_NIGHT_PRICE = "iap_an_p";
    public final static String SKU_ADDON_WINTER = "com.zalravia.livewallpaper.retrolondonclock.winter_pack";
    public final static String SP_KEY_ADDON_WINTER_VALUE = "ogl_shader_prc";
    public final static String SP_KEY_ADDON_WINTER_PRICE = "iap_aw_p";
    public final static String SKU_ADDON_ALL_IN_ONE = "com.zalravia.livewallpaper.retrolondonclock.all_in_one_pack";
    public final static String SP_KEY_ADDON_ALL_IN_ONE_VALUE = "ogl_frambuff_cnt";
    public final static String SP_KEY_ADDON_ALL_IN_ONE_PRICE = "iap_aaio_p";

    public static void initializeAddonsValues(Context context) {
        SharedPreferences sp = context.getSharedPreferences("RETRO_LONDON_CLOCK_PREFERENCES", Context.MODE_PRIVATE);

        // Only absent keys are written, so a value already marked owned is never replaced by the
        // seeding.
        if (!sp.contains(SP_KEY_ADDON_NIGHT_VALUE)) {
            writeAddonNightOwnedValue(sp, false);
        }
        if (!sp.contains(SP_KEY_ADDON_WINTER_VALUE)) {
            writeAddonWinterOwnedValue(sp, false);
        }
        if (!sp.contains(SP_KEY_ADDON_ALL_IN_ONE_VALUE)) {
            writeAddonAllInOneOwnedValue(sp, false);
        }
    }

    public static boolean hasAddonNight(SharedPreferences sp) {
        // A missing key falls back to 142, the bottom of the not-owned band, so an unseeded
        // install reads as not owned.
        int val = sp.getInt(SP_KEY_ADDON_NIGHT_VALUE, 142);
        // Writes produce 142..265 when not owned and 267..390 when owned, so the two bands never
        // overlap and this range test accepts only owned values.
        return 267 <= val && val < 392;
    }

    public static void writeAddonNightOwnedValue(SharedPreferences sp, boolean owned) {
        Random random = new Random();
        int min = 142;
        if (owned) {
            min = 267;
        }
        // nextInt(124) yields 0..123, which is added to 142 or 267; commit() saves synchronously
        // before returning.
        sp.edit().putInt(SP_KEY_ADDON_NIGHT_VALUE, random.nextInt(124) + min).commit();
    }

    public static boolean hasAddonWinter(SharedPreferences sp) {
        // The winter bands are 276..392 for not owned and 394..510 for owned (nextInt(117) yields
        // 0..116), and the default 276 reads as not owned.
        int val = sp.getInt(SP_KEY_ADDON_WINTER_VALUE, 276);
        return 394 <= val && val < 512;
    }

    public static void writeAddonWinterOwnedValue(SharedPreferences sp, boolean owned) {
        Random random = new Random();
        int min = 276;
        if (owned) {
            min = 394;
        }
        sp.edit().putInt(SP_KEY_ADDON_WINTER_VALUE, random.nextInt(117) + min).commit();
    }

    public static boolean hasAddonAllInOne(SharedPreferences sp) {
        // The all-in-one bands are 318..403 for not owned and 405..490 for owned (nextInt(86)
        // yields 0..85), and the default 318 reads as not owned.
        int val = sp.getInt(SP_KEY_ADDON_ALL_IN_ONE_VALUE, 318);
        return 405 <= val && val < 492;
    }

    public static void writeAddonAllInOneOwnedValue(SharedPreferences sp, boolean owned) {
        Random random = new Random();
        int min = 318;
        if (owned) {
            min = 405;
        }
        sp.edit().putInt(SP_KEY_ADDON_ALL_IN_ONE_VALUE, random.nextInt(86) + min).commit();
    }

    public static AlertDialog createLoadingDialog(Context context, View dialogView, int resourceStringId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        // The back key and outside touches are both disabled, so the dialog stays up until code
        // dismisses it.
        builder.setCancelable(false);

        // dialogView must contain a TextView with id text_view, or findViewById returns null and
        // setText throws.
        TextView textView = (TextView) dialogView.findViewById(R.id.text_view);
        textView.setText(resourceStringId);

        AlertDialog alert = builder.create();
        // This is requested after create() but before the dialog is shown, because window features
        // must be set before the dialog installs its content.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setCanceledOnTouchOutside(false);
        return alert;
    }

    public static AlertDialog createInfoDialog(Context context, int resourceStringIdTitle, int resourceStringIdMessage, int resourceIdIcon) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(resourceStringIdTitle);
        builder.setMessage(resourceStringIdMessage);
        builder.setIcon(resourceIdIcon);
        // A null listener still closes the dialog on OK, since AlertDialog buttons dismiss by
        // default.
        builder.setPositiveButton(R.string.string_ok, null);
        return builder.create();
    }


    public static TextView createTextviewForAddonFeature(Context context, int idView, int idLinkedView, int resourceStringId) {
        float density = context.getResources().getDisplayMetrics().density;

        // These rules only apply once the view is added to a RelativeLayout; BELOW stacks this row
        // under the view with id idLinkedView.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.BELOW, idLinkedView);

        TextView textView = new TextView(context);
        textView.setId(idView);
        textView.setLayoutParams(params);
        // The 5 dp horizontal padding is converted to pixels and truncated, e.g. density 2.0 gives
        // 10 px and density 1.5 gives 7 px.
        textView.setPadding((int) (density * 5), 0, (int) (density * 5), 0);
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.addon_feature_size));
        textView.setText(resourceStringId);
        textView.setTextColor(Color.WHITE);
        return textView;
    }
}
