/*
 * Preference row that can show an image in its widget area. The image's drawable id and
 * accessibility description come either from the InformationPreference XML attributes or from the
 * setters. onBindView applies them each time the row's view is bound, and a drawable id of zero
 * means no image is set.
 */
package com.zalravia.papayagui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zalravia.papayagui.R;

public class InformationPreference extends Preference
{

	/**
	 * Zero means no image. setDrawableId also turns any negative id into zero.
	 */
	private int drawableId;
	private String drawableDescription;
	
	public InformationPreference(Context context)
	{
		super(context);
		// The description stays null until one of the setDrawableContentDescription overloads is
		// called.
		this.drawableId = 0;
		
		setWidgetLayoutResource(R.layout.image_widget_layout);
	}

	public InformationPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Both attributes are optional: a missing drawableId reads as 0 and a missing description
		// as null. The TypedArray is recycled once they have been read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InformationPreference, 0, 0);
		this.drawableId = typedArray.getResourceId(R.styleable.InformationPreference_drawableId, 0);
		this.drawableDescription = typedArray.getString(R.styleable.InformationPreference_drawableDescription);
		typedArray.recycle();
		
		setWidgetLayoutResource(R.layout.image_widget_layout);
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);
		
		ImageView icon = (ImageView) view.findViewById(R.id.image_view);
		// With no drawable id, the ImageView is left as the layout inflated it, and no description
		// is set either.
		if(this.drawableId != 0)
		{
			icon.setImageDrawable(getContext().getResources().getDrawable(this.drawableId));
			icon.setContentDescription(this.drawableDescription);
		}
	}	
	
	public void setDrawableId(int id)
	{
		// For example, setDrawableId(-1) stores 0, so onBindView shows no image.
		if(id < 0)
			this.drawableId = 0;
		else
			this.drawableId = id;
	}
	
	public void setDrawableContentDescription(String description)
	{
		this.drawableDescription = description;
	}
	
	public void setDrawableContentDescription(int descriptionResId)
	{
		// Resolves the string resource at call time and stores the resulting text.
		this.setDrawableContentDescription(getContext().getString(descriptionResId));
	}
}
