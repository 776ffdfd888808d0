/*
 * Draws a two-state toggle switch from three bitmaps: an "on" background, an "off" background and
 * a slider knob. The view listens to its own touches. A press inside the background starts
 * tracking, each move updates the finger's x, and releasing flips mNowChecked, calls the
 * registered listener if there is one, and redraws. onDraw paints the background for the current
 * state. While the finger is down, it places the knob centred under the finger; otherwise it rests
 * the knob at the matching end, inset by the px2 dimension. setChecked changes the state from code
 * without calling the listener.
 */
package com.example.policesystem.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.policesystem.R;

public class SlipButton extends View implements View.OnTouchListener {

	/**
	 * The toggle state, read by onDraw to choose the background and the knob's resting side.
	 */
	private boolean mNowChecked = false;
	// 手指按下时的位置
	private float mDownX ;
	// 手指的当前位置
	private float mNowX ;
	// 是否按到
	private boolean mOnSlip = false;
	private Bitmap mOnBg;
	private Bitmap mOffBg;
	private Bitmap mSlipBg;
	private Rect mBtnOn;
	private Rect mBtnOff;
	/**
	 * Set once any listener is registered, so onTouch calls mChgLsn only after
	 * setOnChangedListener.
	 */
	private boolean isChgLsnOn = false;
	private OnChangedListener mChgLsn;

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlipButton(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		// 初始图片，可换成自己图片
		mOnBg = BitmapFactory.decodeResource(getResources(), R.drawable.button_on2);
		mOffBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_off2);
		mSlipBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_slip);
		// 初始滑块摆放位置
		mBtnOn = new Rect(0, 0, mSlipBg.getWidth(), mSlipBg.getHeight());
		// The knob's resting spot for the checked state, flush with the right edge of the off
		// background. mBtnOn is the flush-left spot.
		mBtnOff = new Rect(mOffBg.getWidth() - mSlipBg.getWidth(), 0,
				mOffBg.getWidth(), mSlipBg.getHeight());
		setOnTouchListener(this);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		
		float x = 0;
		//设置背景
		if (!mNowChecked) {
            canvas.drawBitmap(mOffBg, matrix, paint);
        }else{
        	canvas.drawBitmap(mOnBg, matrix, paint);
        }
		
		//手指滑动时
		if (mOnSlip) {
			// Keeps the knob centred under the finger. For example, with a 100 px background, a 40
			// px knob and mNowX 90, x = 90 - 20 = 70, which the clamp below reduces to 60.
			if (mNowX >= mOnBg.getWidth()) {
	            x = mOnBg.getWidth() - mSlipBg.getWidth()/2;
			}
	        else{
	        	x = mNowX - mSlipBg.getWidth()/2;
	        }
		}else{//手指没有滑动
			// At rest the knob sits at its end, shifted inward by the px2 dimension.
			if (mNowChecked) {
	            x = mBtnOff.left-getResources().getDimension(R.dimen.px2);
	        }else{
	            x = mBtnOn.left+getResources().getDimension(R.dimen.px2);
	        }
		}
		
		//对滑块滑动进行异常处理
		if (x < 0) {
            x = 0;
        }
        else if (x > mOnBg.getWidth() - mSlipBg.getWidth()) {
            x = mOnBg.getWidth() - mSlipBg.getWidth();
        }
    	canvas.drawBitmap(mSlipBg, x, getResources().getDimension(R.dimen.px2), paint);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mNowX = event.getX();
			break;
		case MotionEvent.ACTION_DOWN:
			// A press to the right of or below the background is refused; returning false means
			// this gesture sends no further events here.
			if (event.getX() > mOnBg.getWidth()
					|| event.getY() > mOnBg.getHeight()) {
				return false;
			}
			mDownX = event.getX();
			mNowX = mDownX;
			mOnSlip = true;
			break;
		case MotionEvent.ACTION_UP:
			// Release always flips the state, however far or in which direction the finger moved.
			mOnSlip = false;
			boolean LastChoose = mNowChecked;
			// 抬起时切换状态
			if (!mNowChecked) {
				mNowChecked = true;
			} else {
				mNowChecked = false;
			}
			// The listener receives the new state only when one is set and the state actually
			// changed.
			if (isChgLsnOn && LastChoose != mNowChecked) {
                // 点击按钮时调用
                mChgLsn.OnChanged(mNowChecked);
            }
			break;
		default:
			break;
		}
		// 重绘控件
		invalidate();
		// Every event handled past ACTION_DOWN is consumed and followed by a redraw.
		return true;
	}

	/**
	 * Redraws only on an actual change and, unlike a touch, never calls the change listener.
	 */
	public void setChecked(boolean checked) {
		if (mNowChecked != checked) {
			mNowChecked = checked;
			invalidate();
		}
	}

	public void setOnChangedListener(OnChangedListener listener) {
		isChgLsnOn = true;
		mChgLsn = listener;
	}

	public interface OnChangedListener {
		public void OnChanged(boolean CheckSate);
	}
}
