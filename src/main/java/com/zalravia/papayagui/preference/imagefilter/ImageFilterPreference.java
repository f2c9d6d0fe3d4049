/*
 * Edits an image colour filter made of brightness, contrast, saturation and a blend colour inside
 * a dialog with three tabs: sliders, an HSL or palette colour picker, and a preview image with the
 * filter applied. Persisted values are read into the m-prefixed fields, copied into the
 * tmp-prefixed working fields each time the dialog view is bound, changed only by user slider
 * moves and palette clicks, and copied back and persisted only when the dialog closes positively.
 * The filter type decides which controls are built, so it must be set before the dialog opens. A
 * lock state of 1 turns a click into a listener call instead of opening the dialog. Working
 * values, the open tab and the palette selection are carried across instance-state saves through
 * the nested SavedState parcel.
 */
package com.zalravia.papayagui.preference.imagefilter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalravia.papaya3D.graphics.MatrixColor5x5Factory;
import com.zalravia.papaya3D.graphics.MatrixColorMutable;
import com.zalravia.papayagui.R;
import com.zalravia.papayagui.ViewUtils;
import com.zalravia.papayagui.color.HSLUtils;
import com.zalravia.papayagui.preference.ILockablePreference;
import com.zalravia.papayagui.preference.OnSelectionListener;
import com.zalravia.papayagui.preference.PreferenceUtils;

/**
 * 
 * Image Filter UI Customizable Preference:<br>
 * This preference provides three tabs to edit the filter values:<br>
 * - Color Balance, Saturation<br>
 * - Blend Color (HSL)<br>
 * - Preview <br><br>
 * 
 * <p>
 * <b>Color Balance, Saturation</b> tab : allows the user to set brightness, contrast level and saturation level (optional)<br>
 * <b>Blend Color (HSL)</b> tab : allows the user to choose a color<br>
 * <b>Preview</b> tab : displays the filter applied to an arbitrary bitmap<br>
 * </p>
 * 
 * <p><b>Advanced Features</b><ul>
 * <li>Filter Type</li>
 * <li>Result drawable for preview tab</li>
 * <li>Palettes Names. Palettes names are defined in string array with attribute "arrayPalettesNames"</li>
 * <li>Colors for Palettes. Colors are defined in integer array with attribute "arrayColors"</li>
 * </ul></p>
 * 
 */
public class ImageFilterPreference extends DialogPreference implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener, ILockablePreference {
	/**
	 * Lockable Interface implementation Fields
	 */
	private int mLockState = 3;

	/**
	 * Events Fields
	 */
	private OnSelectionListener mListener;

	/**
	 * Number of colour cells per palette row; a longer palette wraps onto extra rows.
	 */
	private static final int MAX_COLORS_PER_LAYOUT = 8;
	private static final int SELECTED_TAB_TEXT_COLOR = Color.WHITE;
	private static final int UNSELECTED_TAB_TEXT_COLOR = 0xFF808080;
	private static final int UNSELECTED_TAB_BACKGROUND_COLOR = Color.TRANSPARENT;
	/**
	 * A colour entry equal to this value ends the current palette and starts the next named one,
	 * so a fully transparent colour can never appear as a palette cell.
	 */
	private static final int PALETTE_SEPARATOR = Color.TRANSPARENT;

	private static final int TAB_CBS = 0;
	private static final int TAB_COLOR_PICKER = 1;
	private static final int TAB_PREVIEW = 2;
	/**
	 * Hue gradient stops for the hue slider track, starting and ending on red so the whole hue
	 * circle is spread across the track.
	 */
	private static final int[] HUE_INTERVAL = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED };

	private int mFilterType;
	private boolean mIsSaturationAllowed;
	private boolean mIsBlendColorAllowed;
	private int mDrawableId;
	private int[] mPredefinedColors;
	private CharSequence[] mPalettesNames;

	/**
	 * Background of the selected tab label; replaced from the theme's pressed-highlight colour
	 * when the dialog is bound, if the theme supplies it.
	 */
	private int selectedTabBackgroundColor = 0xFF33B5E5;

	/**
	 * Committed values, held as stored value plus 1, so a stored 0 (no change) is 1.0 here and
	 * maps to slider progress 50.
	 */
	private float mBrightness;
	private float mContrast;
	private float mSaturation;
	private int mBlendColor;

	/**
	 * Working values edited while the dialog is open; they replace the committed values only on a
	 * positive close.
	 */
	private float tmpBrightness;
	private float tmpContrast;
	private float tmpSaturation;
	public int tmpBlendColor;

	/**
	 * Reset to -1 at bind time so the first setCurrentTab call always applies its visibility and
	 * colours.
	 */
	private int currentTabIndex;

	private ViewGroup contentTabSliders;
	private ViewGroup contentTabHSL;
	private ViewGroup contentTabResult;

	private TextView labelTabSliders;
	private TextView labelTabHSL;
	private TextView labelTabResult;

	private SeekBar seekbarBrightness;
	private SeekBar seekbarContrast;
	private SeekBar seekbarSaturation;

	private ViewGroup colorPicker;
	private ViewGroup colorPalettes;
	private View resultColor;
	private View selectedColor;
	private SeekBar sliderHue;
	private SeekBar sliderSaturation;
	private SeekBar sliderLightness;

	private boolean showPalettes;

	private ImageView ivPreview;

	/**
	 * Working HSL triple for the blend colour: hue as used directly for the hue slider progress,
	 * saturation and lightness in 0..1 scaled by 100 for their sliders.
	 */
	private final float[] hsl = new float[3];
	/**
	 * Scratch rectangle reused to carry bounds from an old slider track drawable to its
	 * replacement.
	 */
	private final Rect bounds = new Rect();
	/**
	 * Saturation track runs from grey to the pure colour of the current hue; index 1 is rewritten
	 * whenever the hue changes.
	 */
	private final int[] saturationGradientColors = { UNSELECTED_TAB_TEXT_COLOR, Color.WHITE };
	/**
	 * Lightness track runs from black through the colour of the current hue and saturation to
	 * white; index 1 is rewritten on hue or saturation changes.
	 */
	private final int[] lightnessGradientColors = { Color.BLACK, Color.WHITE, Color.WHITE };
	private final MatrixColorMutable matrix = MatrixColor5x5Factory.ParameterizableColorMutable();
	/**
	 * Receives the 5x5 matrix as 20+5 floats; ColorMatrixColorFilter reads the first 20 as a 4x5
	 * matrix.
	 */
	private final float[] matrixValues = new float[5 * 5];

	public ImageFilterPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageFilterPreference, 0, 0);
		mPalettesNames = a.getTextArray(R.styleable.ImageFilterPreference_arrayPalettesNames);
		// -1 marks the attribute as absent, so no colours are loaded and no palettes are built
		// unless colours are set later.
		int colorsId = a.getResourceId(R.styleable.ImageFilterPreference_arrayColors, -1);
		a.recycle();

		if (colorsId != -1) {
			setColors(colorsId);
		}

		// The dialog view comes from this layout, and every findViewById call in onBindDialogView
		// depends on its ids.
		setDialogLayoutResource(R.layout.imagefilter_layout);
	}

	/**
	 * Set Filter Type by giving the related matrix type of {@link MatrixColor5x5Factory}. Types 1 to 3 are available:<br>
	 * type 1 allows the saturation slider, type 3 allows the blend color tab.
	 * 
	 * @param filterType
	 *            The filter type. If filterType is not between 1 and 3, it will be 1.
	 */
	public void setFilterType(int filterType) {
		// Out-of-range types fall back to 1, e.g. 0 or 7 both give type 1 with the saturation
		// slider allowed.
		if (filterType < 1 || filterType > 3) {
			filterType = 1;
		}

		mFilterType = filterType;
		matrix.setMutableMatrixType(mFilterType, MatrixColor5x5Factory.cBlanc);

		// Only type 1 shows the saturation slider and only type 3 shows the blend colour tab; type
		// 2 gets neither.
		mIsSaturationAllowed = filterType == 1;
		mIsBlendColorAllowed = filterType == 3;
	}

	/**
	 * 
	 * @return targeted MatrixType
	 */
	public int getFilterType() {
		return mFilterType;
	}

	/**
	 * Set the drawable ID used to preview the filter applied.
	 * 
	 * @param resID
	 *            the drawable ID
	 */
	public void setDrawableUsedForResult(int resID) {
		// Zero or negative IDs select the bundled default preview image.
		mDrawableId = resID <= 0 ? R.drawable.default_image : resID;
	}

	/**
	 * Set the palette names for each defined palette.
	 * 
	 * @param resID
	 *            the Resource ID where palette names are defined
	 */
	public void setPalettesNames(int resID) {
		mPalettesNames = getContext().getResources().getTextArray(resID);
	}

	/**
	 * Set the palette names for each defined palette.
	 */
	public void setPalettesNames(CharSequence[] palettesNames) {
		mPalettesNames = palettesNames;
	}

	/**
	 * Get palette names for each defined palette.
	 */
	public CharSequence[] getPalettesNames() {
		return mPalettesNames;
	}

	/**
	 * Set predefined colors from a color Array defined in an Integer Array XML Resource
	 * 
	 * @param resID
	 *            the Resource ID where the color integer array is defined
	 */
	public void setColors(int resID) {
		// Loaded as a TypedArray so each entry may be a colour literal or a colour resource
		// reference.
		TypedArray ta = getContext().getResources().obtainTypedArray(resID);
		mPredefinedColors = new int[ta.length()];

		for (int i = 0; i < mPredefinedColors.length; i++) {
			// Entries that are not colors fall back to opaque white.
			mPredefinedColors[i] = ta.getColor(i, Color.WHITE);
		}

		ta.recycle();
	}

	/**
	 * Set the predefined colors
	 */
	public void setColors(int[] colors) {
		mPredefinedColors = colors;
	}

	/**
	 * Get predefined colors
	 */
	public int[] getColors() {
		return mPredefinedColors;
	}

	/**
	 * Lockable Interface implementation. When locked, a click notifies the
	 * {@link OnSelectionListener} with a null value instead of opening the dialog.
	 */
	@Override
	protected void onClick() {
		// State 1 means locked: the dialog is not opened and the listener receives the key with a
		// null value.
		if (mLockState == 1) {
			if (mListener != null) {
				mListener.onSelection(getKey(), null);
			}
		} else {
			super.onClick();
		}
	}

	/**
	 * When locked the row's child views are disabled so it looks inactive, while isEnabled still
	 * reports true so clicks reach onClick.
	 */
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		if (mLockState == 1) {
			PreferenceUtils.setEnabledStateOnViews(view, false);
		}
	}

	/**
	 * Lockable Interface implementation
	 * 
	 * @see #setLockState(int)
	 */
	@Override
	public boolean isEnabled() {
		// Forced true while locked so the preference stays clickable and can notify the listener.
		return mLockState != 1 ? super.isEnabled() : true;
	}

	/**
	 * Lockable Interface implementation
	 */
	@Override
	public void setLockState(final int lockState) {
		mLockState = lockState;
		// Rebinds the row so onBindView applies or removes the locked look.
		notifyChanged();
	}

	/**
	 * Lockable Interface implementation
	 */
	@Override
	public int getLockState() {
		return mLockState;
	}

	/**
	 * Lockable Interface implementation
	 */
	@Override
	public void setOnSelectionListener(OnSelectionListener listener) {
		mListener = listener;
	}

	/**
	 * Builds the dialog each time it opens: copies committed values into the working fields, wires
	 * tabs and sliders, and builds the picker and palettes only for blend-colour filters.
	 */
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		// The tab index is cleared before the tab labels exist, and setCurrentTab is then called
		// after all three labels and panes are found, since it touches every one of them.
		currentTabIndex = -1;
		showPalettes = false;
		tmpBrightness = mBrightness;
		tmpContrast = mContrast;
		tmpSaturation = mSaturation;
		tmpBlendColor = mBlendColor;
		HSLUtils.ARGBToHSL(tmpBlendColor, hsl);

		// Reads the theme's pressed-highlight colour; the old value stays if the attribute cannot
		// be resolved.
		TypedArray a = getContext().obtainStyledAttributes(new int[] { android.R.attr.colorPressedHighlight });
		if (a.length() == 1) {
			selectedTabBackgroundColor = a.getColor(0, selectedTabBackgroundColor);
		}
		a.recycle();

		// Labels
		ViewGroup layout = (ViewGroup) view.findViewById(R.id.layout_labels);

		labelTabSliders = (TextView) layout.findViewById(R.id.label_CBS);
		labelTabSliders.setOnClickListener(this);

		labelTabHSL = (TextView) layout.findViewById(R.id.label_blend_color);
		labelTabHSL.setOnClickListener(this);

		labelTabResult = (TextView) layout.findViewById(R.id.label_preview);
		labelTabResult.setOnClickListener(this);

		// Content
		layout = (ViewGroup) view.findViewById(R.id.layout_panes_content);

		contentTabSliders = (ViewGroup) layout.findViewById(R.id.layout_cbs);

		contentTabHSL = (ViewGroup) layout.findViewById(R.id.layout_color_picker);

		contentTabResult = (ViewGroup) layout.findViewById(R.id.layout_preview);

		setCurrentTab(TAB_CBS);

		// CBS Sliders
		seekbarBrightness = (SeekBar) contentTabSliders.findViewById(R.id.cbs_slider_brightness);
		// Progress is value times 50, e.g. a committed value of 1.0 gives progress 50 and 2.0
		// gives 100; setProgress here does not touch the working values because onProgressChanged
		// ignores non-user changes.
		seekbarBrightness.setProgress((int) (tmpBrightness * 50f));
		seekbarBrightness.setOnSeekBarChangeListener(this);

		seekbarContrast = (SeekBar) contentTabSliders.findViewById(R.id.cbs_slider_contrast);
		seekbarContrast.setProgress((int) (tmpContrast * 50f));
		seekbarContrast.setOnSeekBarChangeListener(this);

		// Without saturation the slider and label are made INVISIBLE rather than GONE, so the
		// layout keeps its size; seekbarSaturation stays null in that case.
		if (mIsSaturationAllowed) {
			seekbarSaturation = (SeekBar) contentTabSliders.findViewById(R.id.cbs_slider_saturation);
			seekbarSaturation.setProgress((int) (tmpSaturation * 50f));
			seekbarSaturation.setOnSeekBarChangeListener(this);
		} else {
			contentTabSliders.findViewById(R.id.cbs_slider_saturation).setVisibility(View.INVISIBLE);
			contentTabSliders.findViewById(R.id.cbs_label_saturation).setVisibility(View.INVISIBLE);
		}

		// HSL Sliders
		if (mIsBlendColorAllowed) {
			((CheckBox) contentTabHSL.findViewById(R.id.checkbox_show_palettes)).setOnCheckedChangeListener(this);

			layout = (ViewGroup) contentTabHSL.findViewById(R.id.layout_picker_content);
			colorPicker = (ViewGroup) layout.findViewById(R.id.layout_hsl);
			colorPalettes = (ViewGroup) layout.findViewById(R.id.layout_palettes);

			setHSLPickerContent(false);

			sliderHue = (SeekBar) colorPicker.findViewById(R.id.color_slider_hue);
			// Each slider gets its gradient track, which updateColorPickerGUI later recolours.
			sliderHue.setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, HUE_INTERVAL));
			sliderHue.setProgress((int) hsl[0]);
			sliderHue.setOnSeekBarChangeListener(this);

			// Seeds the saturation track from the current hue before the slider is shown.
			saturationGradientColors[1] = HSLUtils.getARGBFromHue(hsl[0]);
			sliderSaturation = (SeekBar) colorPicker.findViewById(R.id.color_slider_saturation);
			sliderSaturation.setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, saturationGradientColors));
			sliderSaturation.setProgress((int) (hsl[1] * 100f));
			sliderSaturation.setOnSeekBarChangeListener(this);

			// Seeds the lightness track from the current hue and saturation.
			lightnessGradientColors[1] = HSLUtils.getARGBFromHueAndSaturation(hsl[0], hsl[1]);
			sliderLightness = (SeekBar) colorPicker.findViewById(R.id.color_slider_lightness);
			sliderLightness.setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, lightnessGradientColors));
			sliderLightness.setProgress((int) (hsl[2] * 100f));
			sliderLightness.setOnSeekBarChangeListener(this);

			resultColor = colorPicker.findViewById(R.id.color);

			// Swatch of the working blend colour with rounded corners and a 2dp white outline;
			// updateColorPickerGUI recolours this same drawable.
			GradientDrawable drawable = new GradientDrawable();
			drawable.setCornerRadius(10f);
			drawable.setColor(tmpBlendColor);
			drawable.setStroke((int) (2f * getContext().getResources().getDisplayMetrics().density), Color.WHITE);

			PreferenceUtils.setBackgroundForView(resultColor, drawable);

			// Palettes are built only when both names and colours exist; names need one entry more
			// than the number of separator colours, since each separator reads the next name.
			if (mPalettesNames != null && mPredefinedColors != null) {
				final float multiplier = getContext().getResources().getDisplayMetrics().density;
				LinearLayout tmpLayout = null;

				// Create the first Palette's view
				int paletteNameIndex = 0;
				// The first palette name and row are created before the loop, so colours before
				// any separator land in palette 0.
				createViewForPaletteName(multiplier, colorPalettes, mPalettesNames[paletteNameIndex], false);
				tmpLayout = createLayoutForPalette(multiplier, colorPalettes, false);

				// Create each Colors' view for the palette
				int index4Palette = 0;
				// index4Palette counts cells in the current row, e.g. ten colours with no
				// separator give a row of eight, then a new row holding two plus padding worth
				// six.
				for (int index = 0; index < mPredefinedColors.length; index++) {
					if (mPredefinedColors[index] != PALETTE_SEPARATOR) {
						// Every cell but the first in a row gets a 5dp left margin.
						if (index4Palette < MAX_COLORS_PER_LAYOUT) {
							createColorViewForPalette(multiplier, tmpLayout, mPredefinedColors[index], index4Palette != 0);
							index4Palette++;
						} else {
							// Row is full: a new row with a top margin starts under the same
							// palette name and takes this colour as its first cell.
							tmpLayout = createLayoutForPalette(multiplier, colorPalettes, true);
							createColorViewForPalette(multiplier, tmpLayout, mPredefinedColors[index], false);
							index4Palette = 1;
						}
					} else {
						// Fills the unfinished row with padding so its cells keep the width of
						// full rows; a separator right after a full row adds none.
						if (index4Palette < MAX_COLORS_PER_LAYOUT) {
							createPaddingViewForPalette(multiplier, tmpLayout, MAX_COLORS_PER_LAYOUT - index4Palette);
						}
						paletteNameIndex++;
						// A separator opens the next palette with a top-margined name and a fresh
						// row.
						createViewForPaletteName(multiplier, colorPalettes, mPalettesNames[paletteNameIndex], true);
						tmpLayout = createLayoutForPalette(multiplier, colorPalettes, false);
						index4Palette = 0;
					}
				}

				// The last row is padded the same way once the colours run out.
				if (index4Palette < MAX_COLORS_PER_LAYOUT) {
					createPaddingViewForPalette(multiplier, tmpLayout, MAX_COLORS_PER_LAYOUT - index4Palette);
				}
			}
		} else {
			// Non-blend filters hide the picker tab label and its separator entirely, and keep its
			// pane INVISIBLE.
			labelTabHSL.setVisibility(View.GONE);

			layout = (ViewGroup) view.findViewById(R.id.layout_labels);
			layout.findViewById(R.id.separator_2).setVisibility(View.GONE);

			contentTabHSL.setVisibility(View.INVISIBLE);
		}

		ivPreview = (ImageView) contentTabResult.findViewById(R.id.preview_image);
		// The preview bitmap is decoded from mDrawableId on each bind and released again in
		// onDialogClosed.
		ivPreview.setImageDrawable(new BitmapDrawable(getContext().getResources(), BitmapFactory.decodeResource(getContext().getResources(), mDrawableId)));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// Only a positive close commits the working values; a cancel drops them, and the next bind
		// starts again from the committed ones.
		if (positiveResult) {
			mBlendColor = tmpBlendColor;
			mBrightness = tmpBrightness;
			mContrast = tmpContrast;
			mSaturation = tmpSaturation;

			// Stored as "brightness;contrast;saturation;blendColor" with the first three minus 1
			// and the colour as a decimal int, e.g. 1.2, 1.0, 1.0 and white give
			// "0.20000005;0.0;0.0;-1".
			persistString(mBrightness - 1 + ";" + (mContrast - 1) + ";" + (mSaturation - 1) + ";" + mBlendColor);
		}

		// View references are cleared on every close so the closed dialog's views can be
		// collected; they are rebuilt by the next onBindDialogView.
		labelTabSliders = null;
		labelTabHSL = null;
		labelTabResult = null;

		contentTabSliders = null;
		contentTabHSL = null;
		contentTabResult = null;

		seekbarBrightness = null;
		seekbarContrast = null;
		seekbarSaturation = null;

		colorPicker = null;
		colorPalettes = null;
		sliderHue = null;
		sliderSaturation = null;
		sliderLightness = null;

		resultColor = null;
		selectedColor = null;
		// Detaches the preview drawable before dropping the ImageView reference.
		ViewUtils.unbindImageViewDrawable(ivPreview);
		ivPreview = null;

		// Force to call the garbage collector to free Heap
		System.gc();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default uses the same four-field text as the persisted value, but its colour
		// field goes through Color.parseColor.
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (restorePersistedValue) {
			// With nothing stored, "0;0;0;-1" gives 1.0 for the three factors and -1, which is
			// opaque white, for the colour.
			String[] restoredValues = getPersistedString("0;0;0;-1").split(";");

			// Adding 1 undoes the minus 1 applied when persisting.
			mBrightness = Float.parseFloat(restoredValues[0]) + 1f;
			mContrast = Float.parseFloat(restoredValues[1]) + 1f;
			mSaturation = Float.parseFloat(restoredValues[2]) + 1f;
			mBlendColor = Integer.parseInt(restoredValues[3]);
		} else {
			// The default text must hold four ';'-separated fields.
			String[] defaultValues = ((String) defaultValue).split(";");

			mBrightness = Float.parseFloat(defaultValues[0]) + 1f;
			mContrast = Float.parseFloat(defaultValues[1]) + 1f;
			mSaturation = Float.parseFloat(defaultValues[2]) + 1f;
			// Unlike the persisted form, the default colour is parsed as colour text such as
			// "#FF0000" or a colour name.
			mBlendColor = Color.parseColor(defaultValues[3]);

			// Writes the default in the persisted format, so the colour becomes its decimal int.
			persistString(mBrightness - 1 + ";" + (mContrast - 1) + ";" + (mSaturation - 1) + ";" + mBlendColor);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();

		// Tab labels switch tabs; any other click comes from a palette cell whose tag holds its
		// colour.
		if (id == R.id.label_CBS) {
			setCurrentTab(TAB_CBS);
		} else if (id == R.id.label_blend_color) {
			setCurrentTab(TAB_COLOR_PICKER);
		} else if (id == R.id.label_preview) {
			setCurrentTab(TAB_PREVIEW);
		} else if (mIsBlendColorAllowed) {
			// The palette colour is converted to HSL and pushed into the three sliders so the
			// picker shows the same colour.
			int color = (Integer) v.getTag();
			HSLUtils.ARGBToHSL(color, hsl);

			// setProgress here does not change the working values, because onProgressChanged
			// ignores non-user changes; updateColorPickerGUI sets the blend colour instead.
			sliderHue.setProgress((int) hsl[0]);
			sliderSaturation.setProgress((int) (hsl[1] * 100f));
			sliderLightness.setProgress((int) (hsl[2] * 100f));

			// Both tracks are redrawn because a palette colour can change hue and saturation at
			// once.
			updateColorPickerGUI(true, true);

			// The old selection loses its visible stroke; the stroke width is kept so the cell
			// size stays the same.
			setSelectedColorViewStroke((int) (2f * getContext().getResources().getDisplayMetrics().density), Color.TRANSPARENT);

			// The 2dp white outline marks the clicked cell as the new selection.
			selectedColor = v;

			setSelectedColorViewStroke((int) (2f * getContext().getResources().getDisplayMetrics().density), Color.WHITE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.checkbox_show_palettes) {
			// Shows the palette grid when checked and the HSL sliders otherwise.
			setHSLPickerContent(isChecked);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags change values, so programmatic setProgress calls during bind and restore
		// leave the working fields as they are.
		if (fromUser) {
			int id = seekBar.getId();

			if (id == R.id.cbs_slider_brightness) {
				// progress / 50, e.g. progress 75 gives 1.5, which the preview and storage turn
				// into 0.5 by subtracting 1.
				tmpBrightness = (progress / 100f) * 2f;
			} else if (id == R.id.cbs_slider_contrast) {
				tmpContrast = (progress / 100f) * 2f;
			} else if (mIsSaturationAllowed && id == R.id.cbs_slider_saturation) {
				tmpSaturation = (progress / 100f) * 2f;
			} else if (mIsBlendColorAllowed) {
				// Any HSL slider drag clears the palette selection, since the colour no longer
				// matches a cell.
				setSelectedColorViewStroke((int) (2f * getContext().getResources().getDisplayMetrics().density), Color.TRANSPARENT);
				selectedColor = null;

				if (id == R.id.color_slider_hue) {
					// A hue change alters both track gradients; a saturation change alters only
					// the lightness track; a lightness change alters neither.
					hsl[0] = progress;
					updateColorPickerGUI(true, true);
				} else if (id == R.id.color_slider_saturation) {
					// Progress 0..100 becomes saturation 0..1, e.g. 40 gives 0.4.
					hsl[1] = progress * 0.01f;
					updateColorPickerGUI(false, true);
				} else if (id == R.id.color_slider_lightness) {
					hsl[2] = progress * 0.01f;
					updateColorPickerGUI(false, false);
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Nothing to do here
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Nothing to do here
	}

	/**
	 * Set the current selected tab
	 * 
	 * @param tabIndex
	 *            index of the tab to show
	 */
	private void setCurrentTab(int tabIndex) {
		// Check if a change has occurred
		if (currentTabIndex != tabIndex) {
			// Each of the three tabs shows its pane and highlights its label only when it is the
			// current one.
			currentTabIndex = tabIndex;

			boolean selected = currentTabIndex == TAB_CBS;
			// Panes are switched between VISIBLE and INVISIBLE rather than GONE, so the dialog
			// keeps the size of the largest pane.
			contentTabSliders.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
			labelTabSliders.setBackgroundColor(selected ? selectedTabBackgroundColor : UNSELECTED_TAB_BACKGROUND_COLOR);
			labelTabSliders.setTextColor(selected ? SELECTED_TAB_TEXT_COLOR : UNSELECTED_TAB_TEXT_COLOR);

			selected = currentTabIndex == TAB_COLOR_PICKER;
			contentTabHSL.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
			labelTabHSL.setBackgroundColor(selected ? selectedTabBackgroundColor : UNSELECTED_TAB_BACKGROUND_COLOR);
			labelTabHSL.setTextColor(selected ? SELECTED_TAB_TEXT_COLOR : UNSELECTED_TAB_TEXT_COLOR);

			selected = currentTabIndex == TAB_PREVIEW;
			contentTabResult.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
			labelTabResult.setBackgroundColor(selected ? selectedTabBackgroundColor : UNSELECTED_TAB_BACKGROUND_COLOR);
			labelTabResult.setTextColor(selected ? SELECTED_TAB_TEXT_COLOR : UNSELECTED_TAB_TEXT_COLOR);

			// The filter is rebuilt each time the preview tab is entered, so it shows the working
			// values at that moment.
			if (selected) {
				// Working values are shifted by -1, the same offset used for storage, so progress
				// 50 gives 0.
				matrix.setAllParameters(0, tmpContrast - 1f, tmpBrightness - 1f, tmpSaturation - 1f, tmpBlendColor);
				matrix.toFloatArrayAndroid(matrixValues);

				// The filter is applied to the preview drawable only when one is set.
				if (ivPreview.getDrawable() != null) {
					ivPreview.getDrawable().setColorFilter(new ColorMatrixColorFilter(matrixValues));
				}
			}
		}
	}

	/**
	 * Sets whether layout showing HSL sliders to pick a color or layout showing predefined colors in palettes has to be set
	 * 
	 * @param showPalettes
	 *            True to display predefined colors in palettes. False to set the HSL Sliders layout
	 */
	private void setHSLPickerContent(boolean showPalettes) {
		// Remembered so onSaveInstanceState can restore which view the picker tab shows.
		this.showPalettes = showPalettes;

		colorPicker.setVisibility(showPalettes ? View.INVISIBLE : View.VISIBLE);
		colorPalettes.setVisibility(showPalettes ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Updates the GUI of the HSL Picker Layout by updating the result color preview and redrawing the saturation and the lightness sliders.<br>
	 * Refreshes the color preview each time a new color is set (always true)<br>
	 * Redrawing saturation slider is done only when hue value has changed. Redrawing lightness slider is done only when hue or saturation value has changed.
	 * 
	 * @param updateSaturationSlider
	 *            Set whether the Saturation slider gradient has to be redrawn or not
	 * @param updateLightnessSlider
	 *            Set whether the Lightness slider gradient has to be redrawn or not
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void updateColorPickerGUI(boolean updateSaturationSlider, boolean updateLightnessSlider) {
		// Recomputes the working blend colour from the HSL triple; every slider move and palette
		// click goes through here.
		tmpBlendColor = HSLUtils.HSLToARGB(hsl);

		// Recolours the swatch drawable set in onBindDialogView; it is skipped if the swatch has
		// no background.
		GradientDrawable drawable = (GradientDrawable) resultColor.getBackground();
		if (drawable != null) {
			drawable.setColor(tmpBlendColor);
		}

		// The track arrays are shared fields, so only index 1 changes and both ends stay fixed.
		if (updateSaturationSlider) {
			saturationGradientColors[1] = HSLUtils.getARGBFromHue(hsl[0]);
			// From Jelly Bean the existing gradient is recoloured in place.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				((GradientDrawable) sliderSaturation.getProgressDrawable()).setColors(saturationGradientColors);
			} else {
				// Before Jelly Bean a new gradient replaces the track and takes the old track's
				// bounds, so it draws at the right size without waiting for a new layout pass.
				drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, saturationGradientColors);
				sliderSaturation.getProgressDrawable().copyBounds(bounds);
				sliderSaturation.setProgressDrawable(drawable);
				drawable.setBounds(bounds);
			}
		}

		if (updateLightnessSlider) {
			lightnessGradientColors[1] = HSLUtils.getARGBFromHueAndSaturation(hsl[0], hsl[1]);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				((GradientDrawable) sliderLightness.getProgressDrawable()).setColors(lightnessGradientColors);
			} else {
				drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, lightnessGradientColors);
				sliderLightness.getProgressDrawable().copyBounds(bounds);
				sliderLightness.setProgressDrawable(drawable);
				drawable.setBounds(bounds);
			}
		}
	}

	/**
	 * Adds a palette title using the dialog font size, 3dp under it and 5dp above it for every
	 * palette but the first.
	 */
	private TextView createViewForPaletteName(float displayDensity, ViewGroup parentView, CharSequence paletteName, boolean addTopMargin) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = (int) (3f * displayDensity);
		if (addTopMargin) {
			layoutParams.topMargin = (int) (5f * displayDensity);
		}

		TextView tv = new TextView(getContext());
		tv.setLayoutParams(layoutParams);
		tv.setText(paletteName);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.dialog_font_size));
		parentView.addView(tv);
		return tv;
	}

	/**
	 * Adds a horizontal row spanning the parent width; rows that continue a palette get a 3dp top
	 * margin.
	 */
	private LinearLayout createLayoutForPalette(float displayDensity, ViewGroup parentView, boolean addTopMargin) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (addTopMargin) {
			layoutParams.topMargin = (int) (3f * displayDensity);
		}

		LinearLayout tmpLayout = new LinearLayout(getContext());
		tmpLayout.setLayoutParams(layoutParams);
		tmpLayout.setOrientation(LinearLayout.HORIZONTAL);
		parentView.addView(tmpLayout);
		return tmpLayout;
	}

	private View createColorViewForPalette(float displayDensity, ViewGroup parentView, int color, boolean addLeftMargin) {
		// Zero width with weight 1 splits the row evenly among cells; each cell is 30dp high.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, (int) (30f * displayDensity));
		layoutParams.weight = 1f;
		if (addLeftMargin) {
			layoutParams.leftMargin = (int) (5f * displayDensity);
		}

		View v = new View(getContext());
		v.setLayoutParams(layoutParams);
		// The colour is stored in the tag for onClick and for findViewWithTag during restore.
		v.setTag(color);
		v.setOnClickListener(this);

		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(8f);
		drawable.setColor(color);
		// A transparent 2dp outline keeps the cell size equal to a selected cell's, whose outline
		// is white.
		drawable.setStroke((int) (2f * displayDensity), Color.TRANSPARENT);

		PreferenceUtils.setBackgroundForView(v, drawable);

		parentView.addView(v);
		return v;
	}

	/**
	 * Adds an invisible view filling the remaining slots of an incomplete palette row.
	 */
	private View createPaddingViewForPalette(float displayDensity, ViewGroup parentView, int weight) {
		// Weight equals the number of missing cells, so the padding takes their share of the row.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, (int) (30f * displayDensity));
		layoutParams.weight = weight;
		// Margin covers the 5dp gaps of the missing cells, e.g. five cells leave weight 3 and a
		// 15dp margin, matching a full row's seven 5dp gaps in total.
		layoutParams.leftMargin = (int) (5f * displayDensity * weight);

		View v = new View(getContext());
		v.setLayoutParams(layoutParams);
		v.setVisibility(View.INVISIBLE);
		parentView.addView(v);
		return v;
	}

	/**
	 * Restrokes the selected palette cell; does nothing when no cell is selected.
	 */
	private void setSelectedColorViewStroke(int width, int color) {
		if (selectedColor != null) {
			GradientDrawable drawable = (GradientDrawable) selectedColor.getBackground();

			if (drawable != null) {
				drawable.setStroke(width, color);
			}
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		final SavedState myState = new SavedState(superState);

		myState.myLockState = mLockState;

		// Working values are saved only while the dialog is showing, and SavedState reads and
		// writes them under the same flag.
		myState.isDialogShowing = getDialog() != null && getDialog().isShowing();
		if (myState.isDialogShowing) {
			myState.selectedTabIndex = currentTabIndex;
			myState.isShowingPalettes = showPalettes;

			myState.brightness = tmpBrightness;
			myState.contrast = tmpContrast;
			myState.saturation = tmpSaturation;
			myState.blendColor = tmpBlendColor;

			// The selection is saved as its colour; 0 means none, which cannot clash with a cell
			// because transparent entries are separators.
			if (selectedColor != null) {
				myState.selectedColorTag = (Integer) selectedColor.getTag();
			} else {
				myState.selectedColorTag = 0;
			}
		}

		return myState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Restore assumes the state came from onSaveInstanceState above.
		final SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());

		// The lock state is restored whether or not the dialog was open.
		mLockState = myState.myLockState;

		// This block uses the dialog's view fields directly, so those views must already be bound
		// when it runs; the saved working values then replace the ones copied at bind time.
		if (myState.isDialogShowing) {
			tmpBrightness = myState.brightness;
			tmpContrast = myState.contrast;
			tmpSaturation = myState.saturation;
			tmpBlendColor = myState.blendColor;
			HSLUtils.ARGBToHSL(tmpBlendColor, hsl);

			// Update GUI
			setCurrentTab(myState.selectedTabIndex);
			// Same value-to-progress mapping as at bind time; non-user progress changes do not
			// touch the working values.
			seekbarBrightness.setProgress((int) (tmpBrightness * 50f));
			seekbarContrast.setProgress((int) (tmpContrast * 50f));
			if (mIsSaturationAllowed) {
				seekbarSaturation.setProgress((int) (tmpSaturation * 50f));
			}

			if (mIsBlendColorAllowed) {
				sliderHue.setProgress((int) hsl[0]);
				sliderSaturation.setProgress((int) (hsl[1] * 100f));
				sliderLightness.setProgress((int) (hsl[2] * 100f));

				// Recomputes the blend colour from the restored HSL and repaints the swatch and
				// tracks.
				updateColorPickerGUI(true, true);

				// Tags are boxed Integers, so findViewWithTag matches the cell whose colour equals
				// the saved one.
				if (myState.selectedColorTag != 0) {
					selectedColor = colorPalettes.findViewWithTag(myState.selectedColorTag);
					setSelectedColorViewStroke((int) (2f * getContext().getResources().getDisplayMetrics().density), Color.WHITE);
				}

				((CheckBox) contentTabHSL.findViewById(R.id.checkbox_show_palettes)).setChecked(myState.isShowingPalettes);
			}
		}

		// Rebinds the row so the restored lock state shows.
		notifyChanged();
	}

	/**
	 * Parcel layout: lock state, a dialog-showing flag as 0 or 1, and only when that flag is set
	 * the tab, palette flag, three factors, blend colour and selected colour tag.
	 */
	private static class SavedState extends Preference.BaseSavedState {

		int myLockState;

		boolean isDialogShowing;
		int selectedTabIndex;
		boolean isShowingPalettes;

		float brightness;
		float contrast;
		float saturation;
		int blendColor;
		int selectedColorTag;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * Reads fields in exactly the order writeToParcel writes them; any change to one must be
		 * made to the other.
		 */
		public SavedState(Parcel source) {
			super(source);
			myLockState = source.readInt();

			// Dialog-only fields are read only when the flag is set, matching the conditional
			// write.
			isDialogShowing = source.readInt() != 0;
			if (isDialogShowing) {
				selectedTabIndex = source.readInt();
				isShowingPalettes = source.readInt() == 1;

				brightness = source.readFloat();
				contrast = source.readFloat();
				saturation = source.readFloat();
				blendColor = source.readInt();

				selectedColorTag = source.readInt();
			}
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The superclass state is written first and read first by super(source).
			super.writeToParcel(dest, flags);
			dest.writeInt(myLockState);

			dest.writeInt(isDialogShowing ? 1 : 0);
			if (isDialogShowing) {
				dest.writeInt(selectedTabIndex);
				dest.writeInt(isShowingPalettes ? 1 : 0);

				dest.writeFloat(brightness);
				dest.writeFloat(contrast);
				dest.writeFloat(saturation);
				dest.writeInt(blendColor);

				dest.writeInt(selectedColorTag);
			}
		}

		/**
		 * Parcelable creator the platform uses to rebuild SavedState from a Parcel.
		 */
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
	}


}
