/*
 * Drives the module the way a page would. Before each test an EntranceActivity is started, a
 * UZWebView is put in it, an event listener is registered, and the sample is opened at x 10, y 20,
 * 320 by 180. Time moves by idling the main looper; the player's position follows that clock and
 * its one-second ticks run in it, so positions come out in whole seconds. Each call's answer goes
 * to answers and each event type to events, and the helpers read the latest entry. Views are found
 * by child index, so they depend on the order in which open adds them.
 */
package com.dorrobex.AliyunPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Each feature through the module, created on a page and opened on the 10-second sample as Example does it. */
@RunWith(RobolectricTestRunner.class)
public class AliyunPlayerModuleTest {
	private final List<String> events = new ArrayList<>();
	private final List<JSONObject> answers = new ArrayList<>();
	private Activity activity;
	private AliyunPlayerModule module;
	private RelativeLayout playerView;
	private ImageView playBtn;

	@Before
	public void open() throws Exception {
		activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
		UZWebView page = new UZWebView(activity);
		activity.setContentView(page);
		module = new AliyunPlayerModule(page);
		// Records only each event answer's eventType, so the tests compare plain lists such as
		// [prepared, completion].
		module.jsmethod_addEventListener(new UZModuleContext("{}", answer -> events.add(answer.optString("eventType"))));
		module.jsmethod_open(call("{url: 'src/test/resources/sample.mp4', rect: {x: 10, y: 20, w: 320, h: 180}}"));
		playerView = (RelativeLayout) page.getChildAt(0);
		// Child 0 is the surface and child 2 the seek bar.
		playBtn = (ImageView) playerView.getChildAt(1);
	}

	private UZModuleContext call(String params) throws JSONException {
		return new UZModuleContext(params, answers::add);
	}

	/**
	 * idleFor advances the clock and runs every task due in that span, so play(3) runs three
	 * position ticks.
	 */
	private static void play(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private long currentPosition() throws JSONException {
		module.jsmethod_getCurrentPosition(call("{}"));
		return answers.get(answers.size() - 1).getLong("currentPosition");
	}

	private String lastAnswer() {
		return answers.get(answers.size() - 1).toString();
	}

	/**
	 * Down and up at one point with no move; the seek bar treats this as a tap, as SeekBarTest
	 * shows.
	 */
	private static void tap(View view, int x, int y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	private static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void openPutsThePlayerAtTheRectAndPlaysOncePrepared() throws Exception {
		// The answer is there before any idling, while prepared has not yet been reported.
		assertEquals("{\"status\":true}", lastAnswer());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
		assertArrayEquals(new int[] {10, 20, 320, 180}, new int[] {lp.leftMargin, lp.topMargin, lp.width, lp.height});
		assertSame(playerView, AliyunPlayerModule.mSurfaceView.getParent());
		assertFalse(playBtn.isSelected());
		play(3);
		assertEquals(Arrays.asList("prepared"), events);
		assertTrue(playBtn.isSelected());
		// Playback starts at prepared, which runs at the start of the first idle, so three idle
		// seconds give 3000 ms.
		assertEquals(3000, currentPosition());
	}

	/**
	 * Paused at 1 s, the two idle seconds add nothing; after resuming, one more second gives 2000
	 * ms.
	 */
	@Test
	public void pageButtonPausesAndResumes() throws Exception {
		play(1);
		playBtn.performClick();
		assertFalse(playBtn.isSelected());
		play(2);
		assertEquals(1000, currentPosition());
		playBtn.performClick();
		assertTrue(playBtn.isSelected());
		play(1);
		assertEquals(2000, currentPosition());
	}

	private SeekBar drawnPageBar() {
		// Idling with zero time runs the pending layout, so the bar has a size before draw makes a
		// bitmap of it; Bitmap.createBitmap throws on a width or height of 0.
		play(0);
		SeekBar bar = (SeekBar) playerView.getChildAt(2);
		draw(bar);
		return bar;
	}

	private static void draw(View view) {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void tapOnThePageBarSeeksToItsFraction() throws Exception {
		SeekBar bar = drawnPageBar();
		int slider = UZUtility.dipToPix(22);
		// The track runs between the slider's centres, from slider/2 to width - slider/2, so this
		// x is its middle: a seek to 5000 of 10000 ms, then one more second gives 6000.
		tap(bar, slider / 2 + (bar.getWidth() - slider) / 2, bar.getHeight() / 2);
		play(1);
		// Layout frames move the clock by some milliseconds.
		assertEquals(6000, currentPosition(), 100);
	}

	@Test
	public void positionUpdatesDoNotMoveThePageBarDuringADrag() throws Exception {
		SeekBar bar = drawnPageBar();
		int onSlider = UZUtility.dipToPix(22) / 2;
		// The press lands on the slider at progress 0 and is held for two seconds of position
		// updates before release at the same spot.
		touch(bar, MotionEvent.ACTION_DOWN, onSlider, bar.getHeight() / 2);
		play(2);
		draw(bar);
		touch(bar, MotionEvent.ACTION_UP, onSlider, bar.getHeight() / 2);
		play(1);
		// The release seeks to 0, so one second later the position is about 1000 ms.
		assertEquals(1000, currentPosition(), 100);
	}

	@Test
	public void completionComesAtTheEndAndPausesTheButton() {
		// At 10 s the tick finds the position at the duration and reports completion instead of a
		// position.
		play(10);
		assertEquals(Arrays.asList("prepared", "completion"), events);
		assertFalse(playBtn.isSelected());
	}

	@Test
	public void snapshotWritesPngOrJpegByPathAndFailsOnAnEmptyPath() throws Exception {
		play(0);
		File png = new File(UZUtility.getExternaStoragePath(), "shots/a.png");
		File jpg = new File(UZUtility.getExternaStoragePath(), "shots/a.jpg");
		module.jsmethod_snapshot(call("{path: " + JSONObject.quote(png.getPath()) + "}"));
		assertEquals("{\"status\":true}", lastAnswer());
		module.jsmethod_snapshot(call("{path: " + JSONObject.quote(jpg.getPath()) + "}"));
		assertEquals("{\"status\":true}", lastAnswer());
		module.jsmethod_snapshot(call("{path: ''}"));
		assertEquals("{\"status\":false}", lastAnswer());
		// The first bytes follow the PNG and JPEG signatures, so the test expects the path's
		// extension to pick the format.
		assertEquals((byte) 0x89, Files.readAllBytes(png.toPath())[0]);
		assertEquals((byte) 0xFF, Files.readAllBytes(jpg.toPath())[0]);
	}

	@Test
	public void brightnessIsTheWindowBrightnessTimes255() throws Exception {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = 0.5f;
		activity.getWindow().setAttributes(lp);
		module.jsmethod_getBrightness(call("{}"));
		// 0.5 times 255 is 127.5, compared with no tolerance.
		assertEquals(127.5, answers.get(answers.size() - 1).getDouble("brightness"), 0);
	}

	@Test
	public void fullScreenShowsTheSurfaceAndGivesItBackToThePageWhenClosed() throws Exception {
		play(1);
		module.jsmethod_fullScreen(call("{}"));
		assertEquals("{\"status\":true}", lastAnswer());
		// The intent that jsmethod_fullScreen started is used to build the activity, so it sees
		// what a real start would pass.
		ActivityController<FullScreenActivity> screen = Robolectric.buildActivity(FullScreenActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		assertSame(screen.get().findViewById(android.R.id.content), AliyunPlayerModule.mSurfaceView.getParent());
		screen.pause().stop().destroy();
		// The surface's return is posted to the main looper, so this idle both runs it and plays
		// one more second: 1 + 1 gives 2000 ms, as full screen does not pause.
		play(1);
		assertSame(playerView, AliyunPlayerModule.mSurfaceView.getParent());
		assertEquals(2000, currentPosition());
	}

	@Test
	public void floatWindowHoldsTheSurfaceAndFollowsPlaying() throws Exception {
		play(0);
		module.jsmethod_openFloatWindow(call("{rect: {x: 100, y: 100, w: 160, h: 90}}"));
		assertEquals("{\"status\":true}", lastAnswer());
		FloatWindow window = (FloatWindow) AliyunPlayerModule.mSurfaceView.getParent();
		assertTrue(window.isShow());
		play(3);
		// Child 3 of the window is its time label: formatTime of 3000 and 10000 ms joined by a
		// slash.
		assertEquals("00:03/00:10", ((TextView) window.getChildAt(3)).getText().toString());

		ImageView windowBtn = window.getPlayOrPauseBtn();
		// The window button and the page button stay in step in both directions: a click on one
		// pauses or resumes both.
		windowBtn.performClick();
		assertFalse(windowBtn.isSelected());
		assertFalse(playBtn.isSelected());
		playBtn.performClick();
		assertTrue(windowBtn.isSelected());
		play(1);
		assertEquals(4000, currentPosition(), 100);

		touch(window, MotionEvent.ACTION_DOWN, 10, 10);
		touch(window, MotionEvent.ACTION_MOVE, 60, 40);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
		assertEquals(50, params.x);
		assertNotEquals(100, params.y);

		// After these two taps the test expects one floatWindowClick event and EntranceActivity
		// started again.
		tap(window, 80, 45);
		tap(window, 5, 5);
		assertEquals(EntranceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Child 1 closes the window, which puts the surface back in the page and sends
		// floatWindowClose.
		window.getChildAt(1).performClick();
		assertFalse(window.isShow());
		assertEquals(Arrays.asList("prepared", "floatWindowClick", "floatWindowClose"), events);
		assertSame(playerView, AliyunPlayerModule.mSurfaceView.getParent());
	}
}
