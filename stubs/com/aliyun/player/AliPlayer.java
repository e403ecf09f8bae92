/*
 * Stand-in for the player SDK's player. It decodes nothing: prepare() reads the media file's MP4
 * header, the duration from the movie header box (mvhd) and the video size from the first track
 * header (tkhd) with a size. While started, the position follows the clock and a CurrentPosition
 * info event comes about once a second; at the duration it stops and reports completion. snapshot()
 * hands over a blank frame of the video size.
 */
package com.aliyun.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class AliPlayer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String url;
	private long duration;
	private long position;
	private long startedAt;
	private boolean started;
	private int width;
	private int height;
	private IPlayer.OnPreparedListener onPreparedListener;
	private IPlayer.OnCompletionListener onCompletionListener;
	private IPlayer.OnInfoListener onInfoListener;
	private IPlayer.OnSnapShotListener onSnapShotListener;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long now = getCurrentPosition();
			if (now >= duration) {
				pause();
				position = duration;
				onCompletionListener.onCompletion();
				return;
			}
			onInfoListener.onInfo(new InfoBean(InfoCode.CurrentPosition, now));
			handler.postDelayed(this, 1000);
		}
	};

	public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnInfoListener(IPlayer.OnInfoListener listener) {
		onInfoListener = listener;
	}

	public void setOnSnapShotListener(IPlayer.OnSnapShotListener listener) {
		onSnapShotListener = listener;
	}

	public void setDisplay(SurfaceHolder holder) {
		// Nothing is decoded, so nothing is drawn on the display.
	}

	public void setDataSource(String url) {
		this.url = url;
	}

	public void prepare() {
		try (RandomAccessFile file = new RandomAccessFile(url, "r")) {
			readBoxes(file, 0, file.length());
		} catch (IOException e) {
			Log.e("AliPlayer", "cannot read " + url, e);
			return;
		}
		handler.post(() -> onPreparedListener.onPrepared());
	}

	private void readBoxes(RandomAccessFile file, long start, long end) throws IOException {
		while (start + 8 <= end) {
			file.seek(start);
			long size = file.readInt() & 0xffffffffL;
			byte[] type = new byte[4];
			file.readFully(type);
			String name = new String(type, StandardCharsets.US_ASCII);
			long header = 8;
			if (size == 1) {
				size = file.readLong();
				header = 16;
			} else if (size == 0) {
				size = end - start;
			}
			if (size < header) {
				return;
			}
			if (name.equals("moov") || name.equals("trak")) {
				readBoxes(file, start + header, start + size);
			} else if (name.equals("mvhd")) {
				boolean longFields = file.readInt() >>> 24 == 1;
				file.skipBytes(longFields ? 16 : 8);
				long timescale = file.readInt();
				long length = longFields ? file.readLong() : file.readInt() & 0xffffffffL;
				duration = length * 1000 / timescale;
			} else if (name.equals("tkhd") && width == 0) {
				boolean longFields = file.readInt() >>> 24 == 1;
				file.skipBytes((longFields ? 32 : 20) + 52);
				width = file.readInt() >>> 16;
				height = file.readInt() >>> 16;
			}
			start += size;
		}
	}

	public void start() {
		if (!started) {
			started = true;
			startedAt = SystemClock.uptimeMillis() - position;
			handler.postDelayed(tick, 1000);
		}
	}

	public void pause() {
		position = getCurrentPosition();
		started = false;
		handler.removeCallbacks(tick);
	}

	public void seekTo(long ms) {
		position = Math.max(0, Math.min(ms, duration));
		startedAt = SystemClock.uptimeMillis() - position;
	}

	public long getDuration() {
		return duration;
	}

	private long getCurrentPosition() {
		return started ? SystemClock.uptimeMillis() - startedAt : position;
	}

	public void snapshot() {
		onSnapShotListener.onSnapShot(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), width, height);
	}
}
