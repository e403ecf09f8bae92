/*
 * Stand-in for the player SDK's player interface: the listeners that a player reports to.
 */
package com.aliyun.player;

import android.graphics.Bitmap;

import com.aliyun.player.bean.InfoBean;

public interface IPlayer {
	interface OnPreparedListener {
		void onPrepared();
	}

	interface OnCompletionListener {
		void onCompletion();
	}

	interface OnInfoListener {
		void onInfo(InfoBean infoBean);
	}

	interface OnSnapShotListener {
		void onSnapShot(Bitmap bitmap, int width, int height);
	}
}
