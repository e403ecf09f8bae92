/*
 * Tests the seek bar's touch reports on their own in a plain Activity. The bar is laid out slider
 * + 200 px wide and one slider tall, so the track between the slider's centres is 200 px long. A
 * listener writes each report as a line of text, and each test compares the whole sequence.
 */
package com.dorrobex.AliyunPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeekBarTest {
	private final List<String> reports = new ArrayList<>();
	private SeekBar bar;
	private int slider;
	private int barLength;

	@Before
	public void layOut() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		bar = new SeekBar(activity);
		bar.setEnable(true);
		// The same 22 dp the module uses for its bar's height.
		slider = UZUtility.dipToPix(22);
		barLength = 200;
		activity.setContentView(bar, new ViewGroup.LayoutParams(barLength + slider, slider));
		// Runs the pending layout so the bar has a size before it is drawn; it is drawn once
		// before any touch, as in the module tests.
		shadowOf(Looper.getMainLooper()).idle();
		draw();
		bar.setOnProgressChangeListener(new SeekBar.OnProgressChangeListener() {
			public void onDragStart() {
				reports.add("start");
			}

			public void onProgress(float progress) {
				reports.add("progress " + progress);
			}

			public void onProgressImmediate(float progressImmediate) {
				reports.add("immediate");
			}

			public void onDragEnd(float progress) {
				reports.add("end " + progress);
			}
		});
	}

	private void draw() {
		bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private void touch(int action, int x) {
		long now = SystemClock.uptimeMillis();
		// Every touch is at the bar's vertical middle, so only x varies.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, slider / 2, 0));
	}

	@Test
	public void dragFromTheSliderReportsEachStepAndItsFraction() {
		touch(MotionEvent.ACTION_DOWN, slider / 2);
		touch(MotionEvent.ACTION_MOVE, barLength / 2);
		draw();
		touch(MotionEvent.ACTION_UP, barLength / 2);
		assertEquals(Arrays.asList("start", "immediate", "progress 0.5", "end 0.5"), reports);
	}

	@Test
	public void tapOnTheBarReportsTheTapFraction() {
		// 150 px past the first slider centre on a 200 px track is 150 / 200 = 0.75; a tap reports
		// only the end, with no start or progress.
		touch(MotionEvent.ACTION_DOWN, slider / 2 + 150);
		touch(MotionEvent.ACTION_UP, slider / 2 + 150);
		assertEquals(Arrays.asList("end 0.75"), reports);
	}

	@Test
	public void disabledBarReportsNothing() {
		// With the bar disabled, neither a press on the slider nor a drag gives any report.
		bar.setEnable(false);
		touch(MotionEvent.ACTION_DOWN, slider / 2);
		touch(MotionEvent.ACTION_MOVE, barLength / 2);
		touch(MotionEvent.ACTION_UP, barLength / 2);
		assertEquals(Arrays.asList(), reports);
	}
}
