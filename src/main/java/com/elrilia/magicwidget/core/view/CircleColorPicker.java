package com.elrilia.magicwidget.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: the hue goes round the circle (red at the right, clockwise) and the saturation
 * grows from white at the centre to the full colour at the rim. A touch picks the colour under
 * the finger.
 */
public class CircleColorPicker extends View {

	public interface OnColorChangedListener {
		/**
		 * @param isFromUser true when picked by touch, false when set by setSelectColor
		 */
		void onColorChanged(boolean isFromUser, int color);
	}

	private static final int[] HUES = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
			Color.MAGENTA, Color.RED };

	private Paint mHuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mSaturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnColorChangedListener mOnColorChangedListener;
	private int mSelectColor = Color.BLACK;
	private float mColorAlpha = 1;
	private float mRadius;

	public CircleColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMarkPaint.setStyle(Paint.Style.STROKE);
		mMarkPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mOnColorChangedListener = listener;
	}

	/**
	 * Selects the colour as given (black and greys included, though the wheel shows only full
	 * brightness) and, if notify, reports it with isFromUser false.
	 */
	public void setSelectColor(int color, boolean notify) {
		mSelectColor = color;
		invalidate();
		if (notify && mOnColorChangedListener != null) {
			mOnColorChangedListener.onColorChanged(false, color);
		}
	}

	/** Transparency of the drawn wheel, 0..1. */
	public void setColorAlpha(float alpha) {
		mColorAlpha = alpha;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mRadius = Math.min(w, h) / 2f - mMarkPaint.getStrokeWidth() * 3;
		mHuePaint.setShader(new SweepGradient(w / 2f, h / 2f, HUES, null));
		if (mRadius > 0) {
			mSaturationPaint.setShader(new RadialGradient(w / 2f, h / 2f, mRadius, Color.WHITE, 0x00FFFFFF,
					Shader.TileMode.CLAMP));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mRadius <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		int alpha = (int) (255 * mColorAlpha);
		mHuePaint.setAlpha(alpha);
		mSaturationPaint.setAlpha(alpha);
		canvas.drawCircle(cx, cy, mRadius, mHuePaint);
		canvas.drawCircle(cx, cy, mRadius, mSaturationPaint);
		// The mark sits where the selected colour's hue and saturation are on the wheel.
		float[] hsv = new float[3];
		Color.colorToHSV(mSelectColor, hsv);
		double angle = Math.toRadians(hsv[0]);
		float distance = hsv[1] * mRadius;
		mMarkPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(cx + (float) (Math.cos(angle) * distance), cy + (float) (Math.sin(angle) * distance),
				mMarkPaint.getStrokeWidth() * 3, mMarkPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRadius <= 0) {
			return false;
		}
		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		// A touch must start on the wheel; a drag may then leave it and keeps the rim colour.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			if (distance > mRadius) {
				return false;
			}
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
		int color = Color.HSVToColor(new float[] { hue < 0 ? hue + 360 : hue, Math.min(distance / mRadius, 1), 1 });
		if (color != mSelectColor) {
			mSelectColor = color;
			invalidate();
			if (mOnColorChangedListener != null) {
				mOnColorChangedListener.onColorChanged(true, color);
			}
		}
		return true;
	}
}
