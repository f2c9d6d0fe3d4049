/*
 * An ImageView used as a pressable icon. It shows a smaller copy of its bitmap while a touch is
 * held and puts the full-size image back when the touch ends, is cancelled, or first moves outside
 * the view. onSizeChanged pins the layout params to the current size, records the set drawable in
 * originalDrawable and builds the scaled copy. onTouchEvent then switches between these two
 * drawables. The press effect only works if a BitmapDrawable was set and the view reached a
 * non-zero size before the touch; otherwise scaledDrawable is null and nothing is swapped.
 */
package com.zalravia.papayagui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 이미지 버튼(Icon)
 *
 */
public class ImageButtonView extends ImageView {
	/**
	 * Each bitmap dimension is multiplied by this, so a 100x60 bitmap becomes 80x48.
	 */
	private float scalingFactor = 0.8f;
	private Drawable originalDrawable;
	private Drawable scaledDrawable;
	/**
	 * Set when a move first leaves the bounds so later moves do not swap again; cleared on the
	 * next ACTION_DOWN.
	 */
	private boolean isTouchOutOfBounds = false;

	public ImageButtonView(Context context) {
		super(context);
	}

	public ImageButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 크기 변경 시 레이아웃 크기를 고정하고 축소 이미지를 생성
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Nothing is updated while the view has no area.
		if (w == 0 || h == 0) {
			return;
		}

		// 바운드 길이 설정
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Fixing the layout size to the current one keeps the view from shrinking when the smaller
		// drawable is swapped in under wrap_content.
		lp.width = w;
		lp.height = h;
		setLayoutParams(lp);

		// scaledDrawable이 정의된 후에 변경된 경우, scaledDrawable을 다시 생성합니다.
		Drawable currentDrawable = getDrawable();
		// Rebuilds only when a different drawable was set; the scaled copy shown while pressed is
		// not one.
		if (currentDrawable == null || originalDrawable == currentDrawable || scaledDrawable == currentDrawable) {
			return;
		}

		// The cast requires the drawable to be a BitmapDrawable.
		final Bitmap bitmap = ((BitmapDrawable) currentDrawable).getBitmap();
		if (bitmap == null) {
			return;
		}

		originalDrawable = currentDrawable;

		// 새로운 drawable을 생성한 후, 이를 scaling 처리 합니다.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scalingFactor),
				(int) (bitmap.getHeight() * scalingFactor), true);

		scaledDrawable = new BitmapDrawable(getContext().getResources(), scaledBitmap);
	}

	/**
	 * 버튼 터치 처리
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The super call keeps the normal click handling; its result is ignored and true is
		// returned for the handled actions so the rest of the gesture keeps arriving, while other
		// actions return false.
		super.onTouchEvent(event);
		Drawable drawableToUse = null;

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			drawableToUse = scaledDrawable;
			isTouchOutOfBounds = false;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			drawableToUse = originalDrawable;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isTouchOutOfBounds) {
				// Coordinates are relative to the view, so inside means 0..width and 0..height.
				if (event.getX() < 0 || event.getX() > this.getWidth() || event.getY() < 0 || event.getY() > this.getHeight()) {
					drawableToUse = originalDrawable;
					isTouchOutOfBounds = true;
				}
			}
			break;
		default:
			return false;
		}

		// The drawable is only replaced when it differs, which avoids a redraw on repeated events.
		if ((drawableToUse != null) && (getDrawable() != drawableToUse)) {
			setImageDrawable(drawableToUse);
			invalidate();
		}

		return true;
	}
}
