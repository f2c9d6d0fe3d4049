/*
 * Shows a stored color as a rounded swatch in a preference row and edits it in a dialog with hue,
 * saturation and lightness sliders, plus optional named palettes of preset colors. The dialog
 * works on tmpColor and the shared hsl array: slider moves and swatch clicks update hsl, and
 * updateGUI turns it into tmpColor and recolors the preview and slider gradients. Only a positive
 * close copies tmpColor into mColor and persists it. A lock state of 1 keeps the row clickable but
 * hands the click to an OnSelectionListener instead of opening the dialog. SavedState carries the
 * lock state and any open dialog's working color, palette toggle and selected swatch across
 * recreation.
 */
package com.zalravia.papayagui.preference.colorpicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalravia.papayagui.R;
import com.zalravia.papayagui.color.HSLUtils;
import com.zalravia.papayagui.preference.ILockablePreference;
import com.zalravia.papayagui.preference.OnSelectionListener;
import com.zalravia.papayagui.preference.PreferenceUtils;

/**
 * A preference that displays a color picker dialog.
 * The picker works in HSL mode.
 * It also adds custom palettes which can be set using a string array.
 * 
 */
public class ExtendedColorPickerPreference extends DialogPreference implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener, ILockablePreference {
	/**
	 * Swatches per palette row; the ninth color of a palette starts a new row, and short rows are
	 * padded to this width.
	 */
	private static final int MAX_COLORS_PER_LAYOUT = 8;
	// A color entry of this value ends the current palette and starts the next one
	private static final int PALETTE_SEPARATOR = 0;

	/**
	 * Palette titles, used in order: the first palette takes index 0 and each separator in
	 * mPalettesColors moves to the next name.
	 */
	private CharSequence[] mPalettesNames;
	/**
	 * All palettes in one flat list, split by PALETTE_SEPARATOR entries; for example {A, B, 0, C}
	 * gives a palette {A, B} and a palette {C}.
	 */
	private int[] mPalettesColors;

	/**
	 * Committed color, shown on the preference row and persisted.
	 */
	private int mColor;
	/**
	 * Working color while the dialog is open; it becomes mColor only on a positive close.
	 */
	private int tmpColor;

	private static final int[] HUE_INTERVAL = new int[] { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 };
	/**
	 * Reused by updateGUI on older builds to carry a replaced progress drawable's bounds over to
	 * its successor.
	 */
	private final Rect bounds = new Rect();
	/**
	 * Shared working HSL values: hue at index 0 in slider units, saturation and lightness at 1 and
	 * 2 in the range 0 to 1.
	 */
	private final float[] hsl = new float[3];
	/**
	 * Saturation track from grey to the pure hue; index 1 is rewritten whenever the hue changes.
	 */
	private final int[] saturationGradientColors = new int[] { 0xFF808080, 0xFFFFFFFF };
	/**
	 * Lightness track from black through the hue and saturation color to white; only the middle
	 * entry is rewritten.
	 */
	private final int[] lightnessGradientColors = new int[] { 0xFF000000, 0xFFFFFFFF, 0xFFFFFFFF };

	private SeekBar mSliderHue;
	private SeekBar mSliderSaturation;
	private SeekBar mSliderLightness;
	private View mViewColor;
	private View mViewPredefinedColor;
	private ViewGroup mLayoutPalettes;
	private ViewGroup mLayoutPicker;
	private CheckBox mCBShowPalette;
	private boolean mShowPalettes;

	private int mLockState = 3;
	private OnSelectionListener mListener;

	private float displayDensity;

	public ExtendedColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setDialogLayoutResource(R.layout.extendedcolorpicker_dialog_layout);
		setWidgetLayoutResource(R.layout.colorpicker_widget_layout);

		displayDensity = context.getResources().getDisplayMetrics().density;
		// Palette names and colors may be set from XML; a missing color array leaves
		// mPalettesColors null, which hides the palette section.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageFilterPreference, 0, 0);
		mPalettesNames = ta.getTextArray(R.styleable.ImageFilterPreference_arrayPalettesNames);
		int res_id = ta.getResourceId(R.styleable.ImageFilterPreference_arrayColors, -1);
		ta.recycle();
		if (res_id != -1)
			setPalettesColors(res_id);
	}


	public void setPalettesNames(int id) {
		mPalettesNames = getContext().getResources().getTextArray(id);
	}


	public void setPalettesNames(CharSequence[] ids) {
		mPalettesNames = ids;
	}


	public CharSequence[] getPalettesNames() {
		return mPalettesNames;
	}


	public void setPalettesColors(int res_id) {
		// Each entry is read as a color, and an entry that cannot be read becomes opaque white.
		TypedArray ta = getContext().getResources().obtainTypedArray(res_id);
		mPalettesColors = new int[ta.length()];
		for (int i = 0; i < mPalettesColors.length; i++) {
			mPalettesColors[i] = ta.getColor(i, Color.WHITE);
		}
		ta.recycle();
	}


	public void setPalettesColors(int[] colors) {
		mPalettesColors = colors;
	}


	public int[] getPalettesColors() {
		return mPalettesColors;
	}


	@Override
	public boolean isEnabled() {
		// Lock state 1 forces the row enabled so onClick still receives the tap even if the
		// preference is disabled.
		return mLockState == 1 ? true : super.isEnabled();
	}


	@Override
	protected void onClick() {
		// In lock state 1 the click is reported to the listener instead of opening the dialog
		if (mLockState == 1) {
			if (mListener != null)
				mListener.onSelection(getKey(), null);
		}
		else {
			super.onClick();
		}
	}


	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		final View colorView = view.findViewById(R.id.chosenColor);
		// The swatch is hidden when the row is disabled, so a disabled row shows no color.
		colorView.setVisibility(isEnabled() ? View.VISIBLE : View.INVISIBLE);

		final GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(10);
		drawable.setColor(mColor);
		drawable.setStroke((int) (2 * displayDensity), 0xFFFFFFFF);
		PreferenceUtils.setBackgroundForView(colorView, drawable);

		// In lock state 1 the row stays clickable but its child views are drawn disabled.
		if (mLockState == 1) {
			PreferenceUtils.setEnabledStateOnViews(view, false);
		}
	}


	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		// Each opening starts on the slider view with the working color reset to the committed
		// one.
		mShowPalettes = false;
		tmpColor = mColor;
		HSLUtils.ARGBToHSL(tmpColor, hsl);

		mLayoutPicker = (ViewGroup) view.findViewById(R.id.layout_hsl);
		mLayoutPalettes = (ViewGroup) view.findViewById(R.id.layout_palettes);
		setHSLPickerContent(mShowPalettes);

		mCBShowPalette = (CheckBox) view.findViewById(R.id.checkbox_show_palettes);
		mCBShowPalette.setOnCheckedChangeListener(this);

		mSliderHue = (SeekBar) mLayoutPicker.findViewById(R.id.color_slider_hue);
		mSliderSaturation = (SeekBar) mLayoutPicker.findViewById(R.id.color_slider_saturation);
		mSliderLightness = (SeekBar) mLayoutPicker.findViewById(R.id.color_slider_lightness);
		mViewColor = mLayoutPicker.findViewById(R.id.color);

		final GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(10);
		drawable.setColor(tmpColor);
		drawable.setStroke((int) (2 * displayDensity), 0xFFFFFFFF);
		PreferenceUtils.setBackgroundForView(mViewColor, drawable);

		// Hue goes into progress as is, while saturation and lightness are scaled by 100 and
		// truncated, so 0.555 shows as 55; hsl keeps the exact values.
		mSliderHue.setProgress((int) hsl[0]);
		mSliderSaturation.setProgress((int) (hsl[1] * 100));
		mSliderLightness.setProgress((int) (hsl[2] * 100));

		// The slider gradients are seeded from the starting color so the tracks match before any
		// slider moves.
		saturationGradientColors[1] = HSLUtils.getARGBFromHue(hsl[0]);
		lightnessGradientColors[1] = HSLUtils.getARGBFromHueAndSaturation(hsl[0], hsl[1]);

		mSliderHue.setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, HUE_INTERVAL));
		mSliderSaturation.setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, saturationGradientColors));
		mSliderLightness.setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, lightnessGradientColors));

		mSliderHue.setOnSeekBarChangeListener(this);
		mSliderSaturation.setOnSeekBarChangeListener(this);
		mSliderLightness.setOnSeekBarChangeListener(this);

		// Without both names and colors the palette section stays empty and only the sliders work.
		if (mPalettesNames == null || mPalettesColors == null)
			return;

		// Example with names {P1, P2} and ten colors, a separator, then two more: P1 gets a row of
		// 8 and a row of 2 plus padding of weight 6; the separator then adds title P2 and a row of
		// 2 plus padding of weight 6.
		int paletteName_index = 0;
		int colorCount = 0;
		LinearLayout paletteLayout;

		createPaletteName(mLayoutPalettes, mPalettesNames[paletteName_index], false);
		paletteLayout = createPaletteLayout(mLayoutPalettes, false);

		for (int i = 0; i < mPalettesColors.length; i++) {
			if (mPalettesColors[i] != PALETTE_SEPARATOR) {
				if (colorCount < MAX_COLORS_PER_LAYOUT) {
					// Every swatch but the first in a row gets a left margin, so the gaps sit
					// between swatches only.
					createPaletteColor(paletteLayout, mPalettesColors[i], colorCount != 0);
					colorCount++;
				}
				else {
					// A full row is continued on a new row with a top margin, under the same
					// palette title.
					paletteLayout = createPaletteLayout(mLayoutPalettes, true);
					createPaletteColor(paletteLayout, mPalettesColors[i], false);
					colorCount = 1;
				}
			}
			else {
				// Padding fills the unused slots so the last swatches keep the same width as those
				// in full rows.
				if (colorCount < MAX_COLORS_PER_LAYOUT)
					createPalettePadding(paletteLayout, MAX_COLORS_PER_LAYOUT - colorCount);
				paletteName_index++;
				createPaletteName(mLayoutPalettes, mPalettesNames[paletteName_index], true);
				paletteLayout = createPaletteLayout(mLayoutPalettes, false);
				colorCount = 0;
			}
		}
		if (colorCount < MAX_COLORS_PER_LAYOUT)
			createPalettePadding(paletteLayout, MAX_COLORS_PER_LAYOUT - colorCount);
	}


	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// callChangeListener lets a listener reject the new value; a rejected or cancelled edit
		// keeps mColor unchanged.
		if (positiveResult && callChangeListener(tmpColor)) {
			setColor(tmpColor);
		}
		// The dialog's views are dropped after closing so later calls do not touch views of a
		// dismissed dialog.
		mLayoutPicker = null;
		mLayoutPalettes = null;
		mCBShowPalette = null;
		mSliderHue = null;
		mSliderLightness = null;
		mSliderSaturation = null;
		mViewColor = null;
		mViewPredefinedColor = null;
	}


	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			// Opaque white is used when nothing is persisted or no default is given.
			mColor = getPersistedInt(Color.WHITE);
		}
		else {
			if (defaultValue != null)
				mColor = Color.parseColor((String) defaultValue);
			else
				mColor = Color.WHITE;
			persistInt(mColor);
		}
	}


	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The default is kept as a string here and parsed in onSetInitialValue.
		return a.getString(index);
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.checkbox_show_palettes) {
			setHSLPickerContent(isChecked);
		}
	}


	@Override
	public void onClick(View v) {
		// The swatch's tag holds its color; the sliders are moved in code, so onProgressChanged
		// sees fromUser false and leaves the highlight alone.
		HSLUtils.ARGBToHSL((Integer) v.getTag(), hsl);
		mSliderHue.setProgress((int) hsl[0]);
		mSliderSaturation.setProgress((int) (hsl[1] * 100));
		mSliderLightness.setProgress((int) (hsl[2] * 100));

		// Both gradients are refreshed because hue and saturation may both differ from the
		// previous color.
		updateGUI(true, true);

		// A transparent stroke hides the highlight on the previous swatch before the new one gets
		// the white stroke.
		setSelectedColorViewStroke(2, Color.TRANSPARENT);
		mViewPredefinedColor = v;
		setSelectedColorViewStroke(2, 0xFFFFFFFF);
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags count; the setProgress calls made in code would otherwise clear the
		// swatch highlight they are setting up.
		if (fromUser) {
			int id = seekBar.getId();
			if (id == R.id.color_slider_hue) {
				hsl[0] = progress;
				// A new hue changes both gradients, a new saturation changes only the lightness
				// gradient, and a new lightness changes neither.
				updateGUI(true, true);
			}
			else if (id == R.id.color_slider_saturation) {
				hsl[1] = progress * 0.01f;
				updateGUI(false, true);
			}
			else if (id == R.id.color_slider_lightness) {
				hsl[2] = progress * 0.01f;
				updateGUI(false, false);
			}

			// A dragged color no longer matches a preset, so any highlighted swatch is cleared.
			setSelectedColorViewStroke(2, Color.TRANSPARENT);
			mViewPredefinedColor = null;
		}
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}


	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}


	@Override
	public void setLockState(int lockState) {
		mLockState = lockState;
		// notifyChanged rebinds the row so onBindView applies the new lock state.
		notifyChanged();
	}


	@Override
	public int getLockState() {
		return mLockState;
	}


	@Override
	public void setOnSelectionListener(OnSelectionListener listener) {
		mListener = listener;
	}


	private void setColor(int color) {
		mColor = color;
		// Persisting and then notifying makes the row redraw with the new swatch color.
		persistInt(color);
		notifyChanged();
	}


	private void setHSLPickerContent(boolean showPalettes) {
		mShowPalettes = showPalettes;
		// INVISIBLE rather than GONE keeps both panels in the layout, so switching between them
		// does not resize the dialog.
		mLayoutPicker.setVisibility(showPalettes ? View.INVISIBLE : View.VISIBLE);
		mLayoutPalettes.setVisibility(showPalettes ? View.VISIBLE : View.INVISIBLE);
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void updateGUI(boolean updateSaturation, boolean updateLightness) {
		// tmpColor is always derived from hsl, so a clicked swatch's color passes through the HSL
		// round trip.
		tmpColor = HSLUtils.HSLToARGB(hsl);

		final GradientDrawable drawable = (GradientDrawable) mViewColor.getBackground();
		if (drawable != null)
			drawable.setColor(tmpColor);

		if (updateSaturation) {
			saturationGradientColors[1] = HSLUtils.getARGBFromHue(hsl[0]);
			// setColors on GradientDrawable exists from Jelly Bean on; older builds get a new
			// drawable instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				((GradientDrawable) mSliderSaturation.getProgressDrawable()).setColors(saturationGradientColors);
			else {
				final GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, saturationGradientColors);
				// The old drawable's bounds are copied across so the new track draws at the same
				// size without waiting for a layout pass.
				mSliderSaturation.getProgressDrawable().copyBounds(bounds);
				mSliderSaturation.setProgressDrawable(grad);
				grad.setBounds(bounds);
			}
		}
		if (updateLightness) {
			lightnessGradientColors[1] = HSLUtils.getARGBFromHueAndSaturation(hsl[0], hsl[1]);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				((GradientDrawable) mSliderLightness.getProgressDrawable()).setColors(lightnessGradientColors);
			else {
				final GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, lightnessGradientColors);
				mSliderLightness.getProgressDrawable().copyBounds(bounds);
				mSliderLightness.setProgressDrawable(grad);
				grad.setBounds(bounds);
			}
		}
	}


	private TextView createPaletteName(ViewGroup parent, CharSequence name, boolean addTopMargin) {
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Sizes are given in dp and scaled by density, so 3 becomes 6 pixels at density 2.
		layoutParams.bottomMargin = (int) (3 * displayDensity);
		if (addTopMargin)
			layoutParams.topMargin = (int) (5 * displayDensity);

		final TextView paletteName = new TextView(getContext());
		paletteName.setLayoutParams(layoutParams);
		paletteName.setText(name);
		paletteName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.dialog_font_size));
		parent.addView(paletteName);

		return paletteName;
	}


	private LinearLayout createPaletteLayout(ViewGroup parent, boolean addTopMargin) {
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (addTopMargin)
			layoutParams.topMargin = (int) (3 * displayDensity);

		final LinearLayout paletteLayout = new LinearLayout(getContext());
		paletteLayout.setLayoutParams(layoutParams);
		paletteLayout.setOrientation(LinearLayout.HORIZONTAL);
		parent.addView(paletteLayout);

		return paletteLayout;
	}


	private View createPaletteColor(ViewGroup parent, int color, boolean addLeftMargin) {
		// Zero width with weight 1 gives every swatch an equal share of the row.
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, (int) (30 * displayDensity));
		layoutParams.weight = 1f;
		if (addLeftMargin)
			layoutParams.leftMargin = (int) (5 * displayDensity);

		final View paletteColor = new View(getContext());
		paletteColor.setLayoutParams(layoutParams);
		paletteColor.setTag(color);
		paletteColor.setOnClickListener(this);

		final GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(8);
		drawable.setColor(color);
		// A transparent stroke reserves the border space, so the white highlight added on
		// selection does not shift the swatch.
		drawable.setStroke((int) (2 * displayDensity), Color.TRANSPARENT);
		PreferenceUtils.setBackgroundForView(paletteColor, drawable);

		parent.addView(paletteColor);

		return paletteColor;
	}


	private View createPalettePadding(ViewGroup parent, int weight) {
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, (int) (30 * displayDensity));
		// Padding of weight n with a left margin of n times 5dp takes up the same space as n
		// missing swatches with their margins.
		layoutParams.weight = weight;
		layoutParams.leftMargin = (int) (5 * displayDensity * weight);

		final View paletteEmpty = new View(getContext());
		paletteEmpty.setLayoutParams(layoutParams);
		paletteEmpty.setVisibility(View.INVISIBLE);

		parent.addView(paletteEmpty);

		return paletteEmpty;
	}


	private void setSelectedColorViewStroke(int untranslatedStrokeWidth, int color) {
		// Does nothing when no swatch is selected.
		if (mViewPredefinedColor != null) {
			final GradientDrawable drawable = (GradientDrawable) mViewPredefinedColor.getBackground();
			if (drawable != null)
				drawable.setStroke((int) (untranslatedStrokeWidth * displayDensity), color);
		}
	}


	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();

		final SavedState myState = new SavedState(superState);
		myState.myLockState = mLockState;
		// The working dialog state is saved only while the dialog is showing, since it is rebuilt
		// from mColor on every opening.
		myState.isDialogShowing = getDialog() != null && getDialog().isShowing();
		if (myState.isDialogShowing) {
			myState.color = tmpColor;
			myState.isShowingPalettes = mShowPalettes;
			if (mViewPredefinedColor != null)
				myState.selectedColorTag = (Integer) mViewPredefinedColor.getTag();
			else
				myState.selectedColorTag = 0;
		}

		return myState;
	}


	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		final SavedState myState = (SavedState) state;
		// The superclass restores its own state first; the slider and palette views are then
		// expected to be bound again for the saved color to be applied.
		super.onRestoreInstanceState(myState.getSuperState());
		mLockState = myState.myLockState;

		if (myState.isDialogShowing) {
			tmpColor = myState.color;
			HSLUtils.ARGBToHSL(tmpColor, hsl);

			mSliderHue.setProgress((int) hsl[0]);
			mSliderSaturation.setProgress((int) (hsl[1] * 100));
			mSliderLightness.setProgress((int) (hsl[2] * 100));

			updateGUI(true, true);

			if (myState.selectedColorTag != 0) {
				// The swatch is found again by its color tag; when colors repeat, the first match
				// is the one highlighted.
				mViewPredefinedColor = mLayoutPalettes.findViewWithTag(myState.selectedColorTag);
				setSelectedColorViewStroke(2, 0xFFFFFFFF);
			}
			// Setting the checkbox fires onCheckedChanged, which shows the panel that was visible
			// before.
			mCBShowPalette.setChecked(myState.isShowingPalettes);
		}

		notifyChanged();
	}

	/**
	 * Parcel layout: lock state, a dialog-showing flag, then color, palette flag and swatch tag
	 * only when the flag is set; reading and writing must keep this order.
	 */
	private static class SavedState extends BaseSavedState {
		int myLockState;

		boolean isDialogShowing;
		int color;
		boolean isShowingPalettes;
		int selectedColorTag;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		public SavedState(Parcel source) {
			super(source);

			myLockState = source.readInt();

			// Flags are written as 1 or 0 because Parcel has no plain boolean write.
			isDialogShowing = source.readInt() != 0;
			if (isDialogShowing) {
				color = source.readInt();
				isShowingPalettes = source.readInt() == 1;
				selectedColorTag = source.readInt();
			}
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);

			dest.writeInt(myLockState);

			dest.writeInt(isDialogShowing ? 1 : 0);
			if (isDialogShowing) {
				dest.writeInt(color);
				dest.writeInt(isShowingPalettes ? 1 : 0);
				dest.writeInt(selectedColorTag);
			}
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}


			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
