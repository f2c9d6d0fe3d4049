/*
 * Shows a color setting as a rounded swatch and opens a dialog with three sliders that edit the
 * color as hue, saturation and lightness, plus a row of preset color buttons. The hsl array is the
 * working state shared by slider callbacks, preset clicks and state restore; updateGUI turns it
 * into temporaryColor and recolors the preview and slider gradients. currentColor is the committed
 * value, persisted as an int, and changes only when the dialog closes with a positive result.
 * While the dialog is open, onSaveInstanceState stores the in-progress hsl values so a recreated
 * dialog resumes the same pick.
 */
package com.zalravia.papayagui.preference.colorpicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zalravia.papayagui.R;
import com.zalravia.papayagui.color.HSLUtils;

/**
 * A preference type that allows a user to choose a color
 */
public class BasicColorPickerPreference
        extends DialogPreference
        implements
        SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {

    /**
     * Seven opaque gradient stops for the hue slider; the first and last are equal, so the two
     * ends of the slider show the same color.
     */
    private static final int[] HUE_INTERVAL =
            {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    /**
     * Reused by updateGUI to carry the old progress drawable's bounds over to its replacement
     * without allocating a new Rect on each change.
     */
    private final Rect bounds  = new Rect();
    /**
     * Holds hue in index 0 as the hue slider's raw progress (0, 60, …, 300 for the presets), then
     * saturation and lightness in indexes 1 and 2 as fractions, where a slider progress of 45
     * becomes 0.45.
     */
    private final float[] hsl  = new float[3];

    private View  chosenColor;
    private View  previewedColor;
    /**
     * The committed color, which is the one persisted and shown in the swatch.
     */
    private int   currentColor;
    /**
     * The color being edited in the dialog; it is reset to currentColor on cancel and copied into
     * it on a confirmed change.
     */
    private int   temporaryColor;
    private SeekBar sliderHue;
    private SeekBar sliderSaturation;
    private SeekBar sliderLightness;

    /**
     * Index 1 is rewritten with the color for the current hue, so the saturation track runs from
     * the fixed first stop to that color.
     */
    private final int[] saturationGradientColors = {0xFF808080, 0xFFFFFFFF};
    /**
     * Index 1 is rewritten with the color for the current hue and saturation, so the lightness
     * track passes through it between the two fixed ends.
     */
    private final int[] lightnessGradientColors  = {0xFF000000, 0xFFFFFFFF, 0xFFFFFFFF};
    @SuppressWarnings("deprecation")
    public BasicColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.basiccolorpicker_dialog_layout);
        setWidgetLayoutResource(R.layout.colorpicker_widget_layout);
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setBackgroundForView(View v, Drawable d) {
        // View.setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Show the current color as a rounded, outlined swatch
        chosenColor = view.findViewById(R.id.chosenColor);
        // INVISIBLE keeps the swatch's layout space, so a disabled row keeps its width.
        chosenColor.setVisibility(isEnabled() ? View.VISIBLE : View.INVISIBLE);
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(10.0f);
        d.setColor(currentColor);		
        // The stroke is 2 dp converted to pixels and truncated: a density of 1.5 gives 3 px and a
        // density of 3.0 gives 6 px.
        d.setStroke((int)(2.0f*getContext().getResources().getDisplayMetrics().density), 0xFFFFFFFF);
        setBackgroundForView(chosenColor, d);
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        sliderHue        = (SeekBar)view.findViewById(R.id.sliderHue);
        sliderSaturation = (SeekBar)view.findViewById(R.id.sliderSaturation);
        sliderLightness  = (SeekBar)view.findViewById(R.id.sliderLightness);
        previewedColor   = view.findViewById(R.id.previewedColor);
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(10.0f);
        d.setColor(temporaryColor);		
        d.setStroke((int)(2.0f*getContext().getResources().getDisplayMetrics().density), 0xFFFFFFFF);
        setBackgroundForView(previewedColor, d);

        // Fills hsl from the current temporaryColor so the sliders and gradients open on it.
        HSLUtils.ARGBToHSL(temporaryColor, hsl);
        sliderHue.setProgress((int)hsl[0]);
        sliderSaturation.setProgress((int)(hsl[1]*100F));
        sliderLightness.setProgress((int)(hsl[2]*100F));
        
        // The gradient arrays must be filled before the drawables are built from them below.
        saturationGradientColors[1] = HSLUtils.getARGBFromHue(hsl[0]);
        lightnessGradientColors[1]  = HSLUtils.getARGBFromHueAndSaturation(hsl[0], hsl[1]);
        sliderHue.setProgressDrawable(
                new GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        HUE_INTERVAL));
        sliderSaturation.setProgressDrawable(
                new GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        saturationGradientColors));
        sliderLightness.setProgressDrawable(
                new GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        lightnessGradientColors));
        // Listeners are attached after the initial setProgress calls. Those calls report fromUser
        // as false anyway, so onProgressChanged ignores them.
        sliderHue.setOnSeekBarChangeListener(this);
        sliderSaturation.setOnSeekBarChangeListener(this);
        sliderLightness.setOnSeekBarChangeListener(this);
        
        // Each child of this layout acts as a preset button handled by onClick.
        LinearLayout ll = (LinearLayout)view.findViewById(R.id.standardColors);
        int count = ll.getChildCount();
        for(int i=0; i<count; i++)
            ll.getChildAt(i).setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onDialogClosed(boolean positiveResult) {
        // Cancelling throws away the edit so the next opening starts from the committed color.
        if(!positiveResult) temporaryColor = currentColor;
        else {
            if(currentColor != temporaryColor) {
                currentColor = temporaryColor;
                // The change listener can veto persisting, but currentColor and the swatch still
                // take the new color.
                if(callChangeListener(currentColor))
                    persistInt(currentColor);
                GradientDrawable d = (GradientDrawable)chosenColor.getBackground();
                if(d != null) d.setColor(currentColor);
            }
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if(restoreValue) {
            // Falls back to white when nothing has been persisted yet.
            currentColor = getPersistedInt(Color.WHITE);
        } else {
            if(defaultValue != null) {
                // The XML default is a color string such as "#RRGGBB" and is parsed here. A null
                // default gives white.
                currentColor = Color.parseColor((String)defaultValue);		
            } else currentColor = Color.WHITE;
            if (shouldPersist()) persistInt(currentColor);
        }
        // Keeps the dialog's starting color in step with the committed one.
        temporaryColor = currentColor;
    }
    
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Returns the raw string; onSetInitialValue parses it.
        return a.getString(index);
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void updateGUI(boolean updateSaturation, boolean updateLightness) {
        // Every change goes through here, so the preview always matches hsl.
        temporaryColor = HSLUtils.HSLToARGB(hsl);
        GradientDrawable d = (GradientDrawable)previewedColor.getBackground();
        if(d != null) d.setColor(temporaryColor);
        GradientDrawable grad = null;
        
        if(updateSaturation) {
            saturationGradientColors[1] = HSLUtils.getARGBFromHue(hsl[0]);
            // GradientDrawable.setColors needs API 16; earlier versions get a new drawable
            // instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                ((GradientDrawable)sliderSaturation.getProgressDrawable()).setColors(saturationGradientColors);
            else {
                grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, saturationGradientColors);
                // A new drawable has empty bounds, so the old bounds are copied onto it, or the
                // track would not draw until the next layout.
                sliderSaturation.getProgressDrawable().copyBounds(bounds);
                sliderSaturation.setProgressDrawable(grad);
                grad.setBounds(bounds);
            }
        }
        if(updateLightness) {
            lightnessGradientColors[1]  = HSLUtils.getARGBFromHueAndSaturation(hsl[0], hsl[1]);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                ((GradientDrawable)sliderLightness.getProgressDrawable()).setColors(lightnessGradientColors);
            else {
                grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, lightnessGradientColors);
                sliderLightness.getProgressDrawable().copyBounds(bounds);
                sliderLightness.setProgressDrawable(grad);
                grad.setBounds(bounds);
            }
        }
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        boolean updateSaturation = false, updateLightness = false;
        if(fromUser) {
            if(seekBar == sliderHue) {
                // A hue change alters the color at the end of both the saturation and lightness
                // tracks. A saturation change affects only the lightness track, and a lightness
                // change only the preview.
                updateSaturation = updateLightness = true;
                hsl[0] = progress;
            } else if(seekBar == sliderSaturation) {
                updateLightness = true;
                hsl[1] = progress*0.01F;
            } else hsl[2] = progress*0.01F;
            updateGUI(updateSaturation, updateLightness);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {		
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every preset is fully saturated at mid lightness. White and black override all three
        // values, and an unrecognised id keeps the old hue.
        hsl[1] = 1.0F;
        hsl[2] = 0.5F;
        if(id == R.id.red) {
            hsl[0] = 0F;
        } else if(id == R.id.yellow) {
            hsl[0] = 60F;
        } else if(id == R.id.green) {
            hsl[0] = 120F;
        } else if(id == R.id.cyan) {
            hsl[0] = 180F;
        } else if(id == R.id.blue) {
            hsl[0] = 240F;
        } else if(id == R.id.magenta) {
            hsl[0] = 300F;
        } else if(id == R.id.white) {
            hsl[0] = 0F; hsl[1] = 0F; hsl[2] = 1.0F;
        } else if(id == R.id.black) {
            hsl[0] = 0F; hsl[1] = 0F; hsl[2] = 0F;
        }
        // Programmatic setProgress calls report fromUser as false and are ignored by
        // onProgressChanged, so updateGUI is called directly below.
        sliderHue.setProgress((int)hsl[0]);
        sliderSaturation.setProgress((int)(hsl[1]*100F));
        sliderLightness.setProgress((int)(hsl[2]*100F));
        updateGUI(true, true);
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // Extra state is saved only while the dialog is visible; otherwise the base state is
        // enough.
        if ((getDialog() == null) || !getDialog().isShowing())
            return superState;

        final SavedState myState = new SavedState(superState);
        myState.hue        = hsl[0];
        myState.saturation = hsl[1];
        myState.lightness  = hsl[2];
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an object of exactly this class carries the hsl values; anything else goes to the
        // superclass unchanged.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState)state;
        super.onRestoreInstanceState(myState.getSuperState());
        hsl[0] = myState.hue; hsl[1] = myState.saturation; hsl[2] = myState.lightness;
        sliderHue.setProgress((int)hsl[0]);
        sliderSaturation.setProgress((int)(hsl[1]*100F));
        sliderLightness.setProgress((int)(hsl[2]*100F));
        updateGUI(true, true);
    }

    /**
     * Parcels the base preference state followed by the three hsl floats.
     */
    private static class SavedState extends Preference.BaseSavedState {
        float hue, saturation, lightness;
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
					@Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);
            // The floats are read in the same order writeToParcel writes them (hue, saturation,
            // lightness), and the two must stay in step.
            hue        = source.readFloat();
            saturation = source.readFloat();
            lightness  = source.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(hue);
            dest.writeFloat(saturation);
            dest.writeFloat(lightness);
        }
    }

}
