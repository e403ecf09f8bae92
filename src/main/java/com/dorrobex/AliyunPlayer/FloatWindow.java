/*
 * Floating overlay that shows a player view in its own system window above other apps, with a
 * close icon, a centered play/pause button, a thin progress bar and a time label. addView attaches
 * it to the WindowManager with the given bounds, and removeWindow or the close icon detaches it.
 * Dragging moves the window by rewriting the shared layout params. A tap that did not move shows
 * the play button and, outside the button's area, notifies the listener and starts the entrance
 * activity. Tap handling reads the play button, so addPlayOrPaseBtn has to run before the first
 * tap; playState and pauseState mirror playback changes made elsewhere.
 */
package com.dorrobex.AliyunPlayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.player.AliPlayer;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

import java.lang.reflect.Field;

public class FloatWindow extends RelativeLayout {
    /**
     * InView is the finger's offset inside the overlay, InScreen the latest raw position and
     * DownInScreen the press position; both screen positions have the status bar height
     * subtracted.
     */
    private float xInScreen;
    private float yInScreen;
    private float xInView;
    private float yInView;
    private float xDownInScreen;
    private float yDownInScreen;
    /**
     * Set when the overlay is attached and cleared after removal; it is public and also returned
     * by isShow().
     */
    public boolean isShow = false;
    private WindowManager.LayoutParams mParams;
    private WindowManager windowManager;
    private Runnable runnable;
    public static int viewWidth;
    public static int viewHeight;
    private ImageView playOrPauseBtn;
    private SeekBar mSeekBar;
    private TextView mTimeTv;
    /**
     * Static cache shared by all instances; zero means not yet resolved, so a failed lookup is
     * tried again on the next call.
     */
    private static int statusBarHeight;
    /**
     * Fixed id given to the seek bar so the time label can be placed above it.
     */
    private final int seekbar_id = 0x12345678;
    private int closeIconId;
    private int openIconId;
    private OnWindowEventListener mOnWindowEventListener;

    public FloatWindow(final Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 系统提示类型，重要
        mParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        // Not focusable and not touch-modal, so key input stays with the app below and touches
        // outside the overlay reach other windows.
        mParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Top-left gravity makes x and y plain offsets from the top-left corner, which
        // updateViewPosition relies on.
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        setBackgroundColor(Color.TRANSPARENT);
    }
    
    /**
     * Window and target view both get width by height, with the target inset 9dp from the top and
     * right for the close icon's corner. All children are added before the overlay is handed to
     * the WindowManager at the end.
     */
    public void addView(View targetView,int x,int y,int width,int height){
        mParams.x = x;
        mParams.y = y;
        mParams.width = width;
        mParams.height = height;
        // add target view
        int margin = UZUtility.dipToPix(9);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.topMargin = margin;
        lp.rightMargin = margin;
        targetView.setLayoutParams(lp);
        addView(targetView);
        addCloseIcon();
        addProgressBar();
        addTimeLabel();
        isShow = true;
        windowManager.addView(this, mParams);
    }
    
    /**
     * Returns true for every action so the whole overlay drags as one window.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY() - getStatusBarHeight();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                // 手指移动的时候更新悬浮窗位置
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // 如果手指离开屏幕时，xDownInScreen和xInScreen相等，且yDownInScreen和yInScreen相等，则视为触发了单击事件。
                if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
                    autoHide(getPlayOrPauseBtn());
                    // The app is opened only when a listener is set and the tap lands outside the
                    // enlarged play button area; the listener is told before the activity starts.
                    if(mOnWindowEventListener!=null  && !isPlayOrPauseArea((int)event.getX(), (int)event.getY())){
                        mOnWindowEventListener.onWindowClick();
                        Log.i("DEBUG", "open app");
                        getContext().startActivity(new Intent(getContext(), EntranceActivity.class));
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Hit test against the centered play button, widened by 20dp on every side. With a 200px
     * window and a 24px button, left is 88, so without the extra margin x must be between 88 and 112.
     */
    public boolean isPlayOrPauseArea(int x, int y){
        int left = (mParams.width - playOrPauseBtn.getWidth()) / 2;
        int top   = (mParams.height - playOrPauseBtn.getHeight()) / 2;
        return
            x > (left - UZUtility.dipToPix(20)) && x < (left + playOrPauseBtn.getWidth() + UZUtility.dipToPix(20)) &&
            y > (top - UZUtility.dipToPix(20)) && y < (top + playOrPauseBtn.getHeight() + UZUtility.dipToPix(20));
    }



    /**
     * Replaces the params used by later attach, drag and hit-test calls; nothing is laid out again
     * until the next update.
     */
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

   /**
    * Keeps the grabbed point under the finger: window origin is finger position minus offset
    * inside the view. E.g. raw (300, 500), status bar 60 and offset (40, 20) give a window at
    * (260, 420).
    */
   private void updateViewPosition() {
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        windowManager.updateViewLayout(this, mParams);  //刷新显示
    }

    /**
     * 将小悬浮球从屏幕上移除。
     */
    public void removeWindow() {
        // isShow is cleared only after the WindowManager removal returns.
        windowManager.removeView(this);
        isShow = false;
    }

    public boolean isShow() {
        return isShow;
    }
    
    public ImageView getPlayOrPauseBtn(){
    	return playOrPauseBtn;
    }
    
    /**
     * Creates a centered 24dp button and copies the selected state from the module's own play
     * button. Selected shows openIconId and unselected closeIconId. Selecting starts the player
     * and clearing pauses it.
     */
    public void addPlayOrPaseBtn(final AliPlayer player, final ImageView playBtn){
    	playOrPauseBtn = new ImageView(getContext());
    	// Starts the hide timer at once; it hides the button only while it is selected.
    	autoHide(playOrPauseBtn);
    	int w = UZUtility.dipToPix(24);
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, w);
    	lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    	playOrPauseBtn.setLayoutParams(lp);
    	this.addView(playOrPauseBtn);
	    closeIconId = UZResourcesIDFinder.getResDrawableID("aliyun_float_window_close");
	    openIconId = UZResourcesIDFinder.getResDrawableID("aliyun_float_window_play");
	    playOrPauseBtn.setSelected(playBtn.isSelected());
	    if(playOrPauseBtn.isSelected()){
		    playOrPauseBtn.setImageResource(openIconId
		    );
	    }else{
		    playOrPauseBtn.setImageResource(closeIconId
		    );
	    }
    	// Toggles selection and player state, then clicks the module's play button so that
    	// button's state follows, and restarts the hide timer.
    	playOrPauseBtn.setOnClickListener(new OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				if(playOrPauseBtn.isSelected()){
					playOrPauseBtn.setImageResource(closeIconId);
					playOrPauseBtn.setSelected(false);
					if(player!=null){
						player.pause();
					}
		    	}else{
		    		playOrPauseBtn.setImageResource(openIconId);
		    		playOrPauseBtn.setSelected(true);
		    		if(player!=null){
						player.start();
		    		}
		    	}
				playBtn.performClick();
				autoHide(playOrPauseBtn);
			}
		});
    }
    
    /**
     * Mirror external playback changes on the icon and selection without touching the player;
     * addPlayOrPaseBtn must have run first.
     */
    public void pauseState(){
    	playOrPauseBtn.setImageResource(
    		closeIconId
		);
    	playOrPauseBtn.setSelected(false);
    }
    
    public void playState(){
    	playOrPauseBtn.setImageResource(
    		openIconId
		);
    	playOrPauseBtn.setSelected(true);
    }
    
    /**
     * The seek bar runs along the bottom edge, 5dp tall, filling the width minus a 9dp right
     * margin.
     */
    public void addProgressBar(){
    	mSeekBar = new SeekBar(getContext());
    	mSeekBar.setProgressBarColor(Color.GRAY);
    	mSeekBar.setProgressBarColorHigh(Color.RED);
    	mSeekBar.setId(seekbar_id);
    	// The new bar has no width and no slider bitmap yet, so SeekBar.setProgress does nothing
    	// here and the slider starts at 0.
    	mSeekBar.setProgress(0.5f);
    	mSeekBar.setEnable(true);
    	LayoutParams slp = new LayoutParams(
    		LayoutParams.FILL_PARENT, UZUtility.dipToPix(5)
		);
    	slp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	slp.rightMargin = UZUtility.dipToPix(9);
    	mSeekBar.setLayoutParams(slp);
    	// A 1x3dp transparent slider keeps the handle invisible. Because the track is inset by
    	// half the slider width, the bar then spans almost the full width.
    	int w = UZUtility.dipToPix(1);
    	int h = UZUtility.dipToPix(3);
    	Bitmap bmp = createSliderBitmap(w, h);
    	mSeekBar.setRealSliderBitmap(bmp);
    	this.addView( mSeekBar );
    }
    
    public Bitmap createSliderBitmap(int width,int height) {//图片不拉伸的情况下设置slider大小
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		canvas.drawColor(Color.TRANSPARENT);
		return bm;
	}

    /**
     * Right-aligned, 20dp from the right edge, and placed above the seek bar through seekbar_id.
     */
    public void addTimeLabel(){
    	mTimeTv = new TextView(getContext());
    	mTimeTv.setText("00:00 / 00:00");
    	mTimeTv.setTextColor(Color.WHITE);
    	LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	lp.addRule(RelativeLayout.ABOVE, seekbar_id);
    	lp.rightMargin = UZUtility.dipToPix(20);
    	mTimeTv.setLayoutParams(lp);
    	addView(mTimeTv);
    }
    
    /**
     * Joins the values with a bare slash, so 01:05 and 10:00 show as 01:05/10:00, unlike the
     * spaced placeholder.
     */
    public void updateTimeLabel(String current,String total){
    	mTimeTv.setText(current+"/"+total);
    }
    
    /**
     * Ignored until addProgressBar has created the bar; f is the fraction passed to
     * SeekBar.setProgress.
     */
    public void updateProgress(float f){
    	if(mSeekBar!=null){
    		mSeekBar.setProgress(f);
    	}
    }

    /**
     * An 18dp icon in the top-right corner; its click detaches the window first and then tells the
     * listener.
     */
    public void addCloseIcon(){
        ImageView closeImage = new ImageView(getContext());
        int w = UZUtility.dipToPix(18);
        LayoutParams lp = new LayoutParams(w, w);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeImage.setLayoutParams(lp);
        addView(closeImage);
        closeImage.setImageResource(
            UZResourcesIDFinder.getResDrawableID("aliyunvod_close_icon")
        );
        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                   removeWindow();
                if(mOnWindowEventListener != null){
                    mOnWindowEventListener.onWindowClose();
                }
            }
        });
    }

    /**
     * Shows the button and replaces any pending hide with a new one 3 seconds out, so repeated
     * taps keep it visible. When the timer fires, the button hides only if it is selected, so a
     * paused button stays on screen.
     */
    public void autoHide(final ImageView playBtn){
    	playBtn.setVisibility(View.VISIBLE);
    	if(runnable != null){
    		playBtn.removeCallbacks(runnable);
    	}
    	runnable = new Runnable() {
			@Override
			public void run() {
				if(!playBtn.isSelected()){
					return;
				}
				playBtn.setVisibility(View.GONE);
				runnable = null;
			}
		};
    	playBtn.postDelayed(runnable, 3000);
    }
    
    /**
     * Looks up the internal status_bar_height dimen id by reflection and converts it to pixels.
     * Any exception is logged and leaves 0, so touch y values are then not offset.
     */
    private int getStatusBarHeight() {
        if(statusBarHeight == 0){
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * The listener gets onWindowClose after the close icon removes the window, and onWindowClick
     * on a motionless tap outside the play button.
     */
    public void setOnWindowEventListener(OnWindowEventListener listener){
        this.mOnWindowEventListener = listener;
    }

    public interface OnWindowEventListener{
        public void onWindowClose();
        public void onWindowClick();
    }
}
