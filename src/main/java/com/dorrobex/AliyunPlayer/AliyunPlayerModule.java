/*
 * Embeds a video player in a page. open builds a layout at the given rect with a surface, a
 * centred play/pause button and a bottom seek bar, points the player at the url, and starts
 * playback once the player reports it is prepared. The single surface view moves between three
 * parents: the page layout, a full-screen activity and a float window. Each move first removes it
 * from its current parent. Player callbacks update the button's selected state and the seek bar,
 * and are passed on as events to the context given to addEventListener. open must run before any
 * method that uses the player or the views.
 */
package com.dorrobex.AliyunPlayer;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module that the engine creates with the page: a page script opens a player view at a rect,
 * and can take its surface to a full screen or a float window and back.
 */
public class AliyunPlayerModule extends ListenerMode implements IPlayer.OnPreparedListener,
		IPlayer.OnCompletionListener, SeekBar.OnProgressChangeListener, FloatWindow.OnWindowEventListener,
		View.OnClickListener, View.OnAttachStateChangeListener {
	/**
	 * Public and static, so other classes such as FullScreenActivity can reach the surface without
	 * the module; each open replaces it for every module instance.
	 */
	public static SurfaceView mSurfaceView;
	private AliPlayer player;
	private RelativeLayout playerView;
	private ImageView playBtn;
	private SeekBar mSeekBar;
	private FloatWindow floatWindow;
	/**
	 * Context from the latest addEventListener call; every event goes to it, and events raised
	 * before any such call are dropped.
	 */
	private UZModuleContext eventListener;
	/**
	 * True between the seek bar's drag start and drag end; position updates leave the bar alone
	 * meanwhile so it does not jump under the finger.
	 */
	private boolean isDragging;

	public AliyunPlayerModule(UZWebView webView) {
		super(webView);
	}

	/**
	 * The rect values are used as raw pixels: {x:10, y:20, w:320, h:180} gives margins 10 and 20
	 * and a 320 by 180 layout. The call answers at once; playback starts later, in onPrepared.
	 */
	public void jsmethod_open(UZModuleContext moduleContext) {
		player = AliPlayerFactory.createAliPlayer(context());
		// Snapshot results are handled by inherited ListenerMode code, which jsmethod_snapshot
		// relies on.
		player.setOnSnapShotListener(this);
		player.setOnInfoListener(this);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		JSONObject rect = moduleContext.optJSONObject("rect");
		PositionRecorder recorder = new PositionRecorder();
		recorder.x = rect.optInt("x");
		recorder.y = rect.optInt("y");
		recorder.w = rect.optInt("w");
		recorder.h = rect.optInt("h");

		playerView = new RelativeLayout(context());
		mSurfaceView = new SurfaceView(context());
		// The surface is added first, at index 0, so the button and seek bar added after it draw
		// on top; the tests find the button at child 1 and the bar at child 2.
		putSurfaceInPage();
		playBtn = new ImageView(context());
		playBtn.setOnClickListener(this);
		// floatWindow is still null here, which floatWindowShows allows for.
		showPlaying(false);
		int w = UZUtility.dipToPix(24);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, w);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		playerView.addView(playBtn, lp);
		mSeekBar = new SeekBar(context());
		mSeekBar.setEnable(true);
		mSeekBar.setOnProgressChangeListener(this);
		RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, UZUtility.dipToPix(22));
		slp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		playerView.addView(mSeekBar, slp);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(recorder.w, recorder.h);
		rlp.leftMargin = recorder.x;
		rlp.topMargin = recorder.y;
		insertViewToCurWindow(playerView, rlp);

		player.setDisplay(mSurfaceView.getHolder());
		player.setDataSource(moduleContext.optString("url"));
		player.prepare();
		callback(moduleContext, true);
	}

	public void jsmethod_addEventListener(UZModuleContext moduleContext) {
		eventListener = moduleContext;
	}

	public void jsmethod_getCurrentPosition(UZModuleContext moduleContext) throws JSONException {
		moduleContext.success(new JSONObject().put("currentPosition", currentPosition), false);
	}

	public void jsmethod_snapshot(UZModuleContext moduleContext) {
		snapshotListener = moduleContext;
		snapshotPath = moduleContext.optString("path");
		player.snapshot();
	}

	public void jsmethod_getBrightness(UZModuleContext moduleContext) throws JSONException {
		moduleContext.success(new JSONObject().put("brightness", getScreenBrightness()), false);
	}

	public void jsmethod_fullScreen(UZModuleContext moduleContext) {
		// A view can have only one parent, so the surface leaves the page before the activity
		// takes it.
		playerView.removeView(mSurfaceView);
		// FullScreenActivity's onDestroy detaches the surface; it comes back to the page then.
		mSurfaceView.addOnAttachStateChangeListener(this);
		context().startActivity(new Intent(context(), FullScreenActivity.class));
		callback(moduleContext, true);
	}

	public void jsmethod_openFloatWindow(UZModuleContext moduleContext) {
		JSONObject rect = moduleContext.optJSONObject("rect");
		// Each call makes a new window and drops the reference to any earlier one; the rect places
		// the window, not the page view.
		floatWindow = new FloatWindow(context());
		floatWindow.setOnWindowEventListener(this);
		playerView.removeView(mSurfaceView);
		floatWindow.addView(mSurfaceView, rect.optInt("x"), rect.optInt("y"), rect.optInt("w"), rect.optInt("h"));
		floatWindow.addPlayOrPaseBtn(player, playBtn);
		callback(moduleContext, true);
	}

	/**
	 * Used at open and whenever the surface returns from full screen or the float window; index 0
	 * keeps it under the controls.
	 */
	private void putSurfaceInPage() {
		playerView.addView(mSurfaceView, 0, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	private void sendEvent(String eventType) {
		if (eventListener != null) {
			callback(eventListener, eventType);
		}
	}

	private boolean floatWindowShows() {
		return floatWindow != null && floatWindow.isShow();
	}

	/**
	 * The selected state is the only record of whether playback runs: onClick reads it to choose
	 * pause or start. A showing float window is set to match.
	 */
	private void showPlaying(boolean playing) {
		playBtn.setSelected(playing);
		playBtn.setImageResource(UZResourcesIDFinder.getResDrawableID(
				playing ? "aliyun_float_window_play" : "aliyun_float_window_close"));
		if (floatWindowShows()) {
			if (playing) {
				floatWindow.playState();
			} else {
				floatWindow.pauseState();
			}
		}
	}

	/**
	 * Whole minutes, then seconds within the minute: 3000 ms gives 00:03 and 125000 ms gives
	 * 02:05; minutes do not wrap at the hour, so 3700000 ms gives 61:40.
	 */
	private static String formatTime(long ms) {
		return String.format("%02d:%02d", ms / 60000, ms / 1000 % 60);
	}

	@Override
	public void onClick(View v) {
		if (playBtn.isSelected()) {
			player.pause();
		} else {
			player.start();
		}
		// isSelected is read before it changes, so this flips it: a click while playing pauses and
		// shows paused.
		showPlaying(!playBtn.isSelected());
	}

	@Override
	public void onPrepared() {
		player.start();
		showPlaying(true);
		sendEvent("prepared");
	}

	@Override
	public void onCompletion() {
		showPlaying(false);
		sendEvent("completion");
	}

	@Override
	public void onInfo(InfoBean infoBean) {
		// The inherited handler runs first; currentPosition, a ListenerMode field, is read only
		// after it.
		super.onInfo(infoBean);
		if (infoBean.getCode() == InfoCode.CurrentPosition) {
			// Fraction of the duration, e.g. 3000 of 10000 ms gives 0.3. The division is in float,
			// so a zero duration yields Infinity or NaN rather than an exception.
			float progress = (float) currentPosition / player.getDuration();
			if (!isDragging) {
				mSeekBar.setProgress(progress);
			}
			if (floatWindowShows()) {
				floatWindow.updateProgress(progress);
				floatWindow.updateTimeLabel(formatTime(currentPosition), formatTime(player.getDuration()));
			}
		}
	}

	@Override
	public void onDragStart() {
		isDragging = true;
	}

	@Override
	public void onProgress(float progress) {
	}

	@Override
	public void onProgressImmediate(float progressImmediate) {
	}

	@Override
	public void onDragEnd(float progress) {
		isDragging = false;
		// Seeking happens only on release: a release at 0.6 of a 10000 ms medium seeks to 6000 ms.
		player.seekTo((long) (progress * player.getDuration()));
	}

	@Override
	public void onWindowClose() {
		floatWindow.removeView(mSurfaceView);
		putSurfaceInPage();
		sendEvent("floatWindowClose");
	}

	@Override
	public void onWindowClick() {
		sendEvent("floatWindowClick");
	}

	@Override
	public void onViewAttachedToWindow(View v) {
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		// One-shot: removing the listener stops later detaches, such as a move into a float
		// window, from pulling the surface back to the page.
		mSurfaceView.removeOnAttachStateChangeListener(this);
		// The surface still has its old parent here; it is free once the detach is over.
		new Handler(Looper.getMainLooper()).post(this::putSurfaceInPage);
	}
}
