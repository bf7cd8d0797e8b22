package com.drarevan.weatherapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn from a background bitmap per state and a slip bitmap on the left (off) or
 * right (on). A tap toggles it.
 */
public class SwitchBtn extends View {

	/** The shown state. Static because WeatherSearchView reads it as SwitchBtn.isSwitchOn. */
	public static boolean isSwitchOn = false;

	private Bitmap mOnBackground;
	private Bitmap mOffBackground;
	private Bitmap mSlip;
	private OnSwitchListener mListener;

	public SwitchBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setImageResource(int onBackground, int offBackground, int slip) {
		mOnBackground = BitmapFactory.decodeResource(getResources(), onBackground);
		mOffBackground = BitmapFactory.decodeResource(getResources(), offBackground);
		mSlip = BitmapFactory.decodeResource(getResources(), slip);
		requestLayout();
		invalidate();
	}

	/**
	 * Sets the state without telling the listener.
	 */
	public void setSwitchState(boolean on) {
		isSwitchOn = on;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mOnBackground == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(resolveSize(mOnBackground.getWidth(), widthMeasureSpec),
					resolveSize(mOnBackground.getHeight(), heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing to draw before setImageResource.
		if (mOnBackground == null)
			return;
		Bitmap background = isSwitchOn ? mOnBackground : mOffBackground;
		canvas.drawBitmap(background, 0, 0, null);
		int left = isSwitchOn ? background.getWidth() - mSlip.getWidth() : 0;
		int top = (background.getHeight() - mSlip.getHeight()) / 2;
		canvas.drawBitmap(mSlip, left, top, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			performClick();
		return true;
	}

	/**
	 * Toggles the state and tells the listener.
	 */
	@Override
	public boolean performClick() {
		isSwitchOn = !isSwitchOn;
		invalidate();
		if (mListener != null)
			mListener.onSwitched(isSwitchOn);
		return super.performClick();
	}

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}
}
