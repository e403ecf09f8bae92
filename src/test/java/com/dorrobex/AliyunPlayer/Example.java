/*
 * Runs one fixed script against the module and prints each answer under a label: it opens the
 * media at 0, 0, 320 by 180, reads the position after 3 and after 5 seconds, saves a snapshot,
 * then reads the brightness. The -Dmedia system property replaces the default sample path.
 */
package com.dorrobex.AliyunPlayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.time.Duration;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the app engine's part under Robolectric. It shows a page in EntranceActivity,
 * creates AliyunPlayerModule on that page and calls its methods as a page script would, printing
 * each answer. Run with: mvn -q test -Dtest=Example [-Dmedia=FILE.mp4]
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
		UZWebView page = new UZWebView(activity);
		activity.setContentView(page);
		AliyunPlayerModule module = new AliyunPlayerModule(page);
		String media = System.getProperty("media", "src/test/resources/sample.mp4");

		// Events arrive through this context and print under the label event.
		module.jsmethod_addEventListener(call("{}", "event"));
		module.jsmethod_open(call("{url: " + JSONObject.quote(media) + ", rect: {x: 0, y: 0, w: 320, h: 180}}", "open"));
		play(3);
		module.jsmethod_getCurrentPosition(call("{}", "getCurrentPosition after 3 s"));
		play(2);
		module.jsmethod_getCurrentPosition(call("{}", "getCurrentPosition after 5 s"));
		// A .png name in external storage; the extension chooses the snapshot format.
		String path = new File(UZUtility.getExternaStoragePath(), "snapshot.png").getPath();
		module.jsmethod_snapshot(call("{path: " + JSONObject.quote(path) + "}", "snapshot"));
		// File.length gives 0 when the file does not exist, so 0 bytes means no snapshot was
		// written.
		System.out.println("snapshot file: " + path + ", " + new File(path).length() + " bytes");
		module.jsmethod_getBrightness(call("{}", "getBrightness"));
	}

	private static void play(int seconds) {
		System.out.println("(playing " + seconds + " s)");
		// Idling advances the clock that playback follows, so seconds here are playback seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Each answer prints as its label followed by the JSON.
	 */
	private static UZModuleContext call(String params, String name) throws JSONException {
		return new UZModuleContext(params, answer -> System.out.println(name + ": " + answer));
	}
}
