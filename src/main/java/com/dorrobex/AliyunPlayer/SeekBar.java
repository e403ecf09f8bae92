/*
 * Custom horizontal seek bar: onDraw paints a track, a highlighted part up to the slider and the
 * slider bitmap at currentX. Touch handling moves currentX and reports progress to an
 * OnProgressChangeListener. Progress is always the highlight width over the track width, which
 * comes down to currentX divided by the view width minus the slider width. Touches are ignored
 * until setEnable(true).
 */
package com.dorrobex.AliyunPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

public class SeekBar extends View{
	private int progressBarColor = Color.GRAY;
	private int progressBarColorHigh = Color.CYAN;
	private Paint mBarPaint;
	private int mBarHeight;
	private Rect mBarRect;
	private Rect mBarHighRect;
	private Bitmap mSliderBmp;
	private int mSliderTop;
	/**
	 * Left edge of the slider in pixels, kept between 0 and the view width minus the slider width
	 * by filterX.
	 */
	private int currentX = 0;
	private int downX = -1;
	private int downY = -1;
	/**
	 * True from a press on the slider until release; move events drag only while it is set.
	 */
	private boolean isClickedSlider = false;
	private boolean enable = false;
	private OnProgressChangeListener mOnProgressChangeListener;

	public SeekBar(Context context) {
		super(context);
		mBarHeight =  UZUtility.dipToPix(3);
		init();
	}
	
	public SeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBarHeight =  UZUtility.dipToPix(3);
		init();
	}
	
	public SeekBar(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		mBarHeight =  UZUtility.dipToPix(3);
		init();
	}
	
	
	public void setProgressBarColor( int color){
		progressBarColor = color;
	}
	
	public void setProgressBarColorHigh( int color){
		progressBarColorHigh = color;
	}
		
	/**
	 * Scales the given bitmap to 22dp square, whereas setRealSliderBitmap keeps the bitmap at its
	 * own size.
	 */
	public void setSliderBitmap(Bitmap bmp){
		this.mSliderBmp = bmp;
		int w =  UZUtility.dipToPix(22);
		mSliderBmp = Bitmap.createScaledBitmap(mSliderBmp, w, w, true);
	}
								
	public void setRealSliderBitmap(Bitmap bmp){
		this.mSliderBmp = bmp;
	}
	
	public void init(){
		mBarRect = new Rect();
		mBarHighRect = new Rect();
	    mBarPaint = new Paint();
	    mBarPaint.setAntiAlias(true);
	    mBarPaint.setStyle(Paint.Style.FILL);
	    mBarPaint.setFilterBitmap(true);
	    
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Log.i("debug", "onDraw ... ");
		// Falls back to the aliyunvod_slider drawable, scaled to 22dp, when no slider was set.
		if(mSliderBmp == null){
			int resId = UZResourcesIDFinder.getResDrawableID("aliyunvod_slider");
			mSliderBmp = BitmapFactory.decodeResource(getResources(), resId);
			int w = UZUtility.dipToPix(22);
			mSliderBmp = Bitmap.createScaledBitmap(mSliderBmp, w, w, true);
		}
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		int offset = (viewHeight - mBarHeight) / 2;//bar在缺省位置或竖直居中位置
		
		
		mBarRect.top = offset; 
		mBarRect.bottom = offset + mBarHeight;
		// The track is inset by half the slider on each side so the slider's center can reach both
		// ends. E.g. width 222 and slider 22 give a track from 11 to 211, 200 wide.
		mBarRect.left =mSliderBmp.getWidth() / 2;
		mBarRect.right =viewWidth - mSliderBmp.getWidth() / 2;
		//画bar
		mBarPaint.setColor(progressBarColor);
		canvas.drawRect(mBarRect, mBarPaint);
		
		
		mBarHighRect.top = offset; 
		mBarHighRect.bottom = offset + mBarHeight;
		mBarHighRect.left =mSliderBmp.getWidth() /2;
		// The highlight ends at the slider center: with currentX 50 it runs from 11 to 61,
		// progress 50/200 = 0.25.
		mBarHighRect.right = currentX +  mSliderBmp.getWidth() / 2;
		//画显示动态进度的bar
		mBarPaint.setColor(progressBarColorHigh);
		Log.i("Debug", "slider width : " + mSliderBmp.getWidth());
		canvas.drawRect(mBarHighRect, mBarPaint);
		
		
		//画slider;
		mSliderTop = (viewHeight - mSliderBmp.getHeight()) / 2;
		// mSliderTop is only computed during drawing, so isClickSlider uses the value from the
		// last draw.
		canvas.drawBitmap(mSliderBmp, currentX, mSliderTop, mBarPaint);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar falls back to default View handling.
		if(!enable){
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int)event.getX();
				downY = (int)event.getY();
				// Only a press inside the slider bitmap starts a drag and fires onDragStart.
				if(isClickSlider(downX, downY)){
					isClickedSlider = true;
					if(mOnProgressChangeListener!=null){
						mOnProgressChangeListener.onDragStart();
					}
				}
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				if(isClickedSlider){
					filterX((int)event.getX());
					invalidate();
					if(mOnProgressChangeListener!=null){
						float p = ((float)mBarHighRect.right - mBarHighRect.left) / mBarRect.width();
						mOnProgressChangeListener.onProgressImmediate(p);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// A tap on the bar outside the slider centers the slider on the tap point and seeks
				// there. Its progress is taken from the raw x, so it can be below 0 or above 1 near the
				// ends.
				if(isClickProgressBar((int)event.getY()) && !isClickedSlider){
					filterX((int)(event.getX() - mSliderBmp.getWidth() / 2f));
					invalidate();
					if(mOnProgressChangeListener!=null){
						float p = (event.getX() - mSliderBmp.getWidth() / 2f) / mBarRect.width();
						mOnProgressChangeListener.onDragEnd(p);
					}
				}else{
					// Any other release, including the end of a drag, clears the drag flag and
					// reports the current progress twice, first as onProgress and then as
					// onDragEnd.
					isClickedSlider = false;
					if(mOnProgressChangeListener!=null){
						float p = ((float)mBarHighRect.right - mBarHighRect.left) / mBarRect.width();
						mOnProgressChangeListener.onProgress(p);
					}
					if(mOnProgressChangeListener!=null){
						float p = ((float)mBarHighRect.right - mBarHighRect.left) / mBarRect.width();
						mOnProgressChangeListener.onDragEnd(p);
					}
				}		
				break;
		}
		return true;
	}


	/**
	 * Clamps to 0 through the view width minus the slider width. With width 222 and slider 22, 250
	 * becomes 200 and -5 becomes 0.
	 */
	public void filterX(int x){//过滤x
		currentX = x;
		if(x >= getWidth()  - mSliderBmp.getWidth()){
			currentX = getWidth() - mSliderBmp.getWidth();
		}
		if(currentX<=0){
			currentX = 0;
		}
	}
	
	/**
	 * Bounds are strict, so a touch exactly on the slider's edge does not count.
	 */
	public boolean isClickSlider(int x,int y){
		if(y > mSliderTop && y < mSliderTop + mSliderBmp.getHeight()){
			if(x  > currentX && x < currentX + mSliderBmp.getWidth()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks only y, against the highlight's vertical band.
	 */
	public boolean isClickProgressBar(int y){
		//增加检测效果，增加5dip的可点击范围
		int offset = UZUtility.dipToPix(5);
		if(y > mBarHighRect.top - offset &&  y < mBarHighRect.bottom + offset){
			return true;
		}
		return false;
	}
		
	public void setOnProgressChangeListener(  OnProgressChangeListener l ){
		mOnProgressChangeListener = l;
	}
	
	/**
	 * Has no effect until the view has a width and a slider bitmap. The track width comes from the
	 * last onDraw, so with a 200px track 0.5 moves the slider to x 100.
	 */
	public void setProgress(float f){
		if(this.getWidth() > 0 && mSliderBmp!=null){
			filterX((int) (f * mBarRect.width()));
			invalidate();
		}
	}
	
	  public void setEnable(boolean enable){
		  this.enable = enable;
	  }
	
	  
	public interface OnProgressChangeListener{
		public void onDragStart();
		public void onProgress(float progress);
		public void onProgressImmediate(float progressImmediate);
		public void onDragEnd(float progress);
	}
		
}
