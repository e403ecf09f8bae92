/*
 * Receives player snapshot and info events for the module. A snapshot is saved to snapshotPath and
 * its outcome is sent to snapshotListener as a status result; nothing happens when no listener is
 * set. CurrentPosition info events update currentPosition.
 */
package com.dorrobex.AliyunPlayer;

import android.graphics.Bitmap;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

public class ListenerMode extends BaseModule implements IPlayer.OnSnapShotListener, IPlayer.OnInfoListener{
	protected UZModuleContext snapshotListener;
	protected String snapshotPath;
	protected long currentPosition;
	
	public ListenerMode(UZWebView webView) {
		super(webView);
		// The default snapshot path is the external storage path returned by UZUtility.
		snapshotPath =  UZUtility.getExternaStoragePath();
		currentPosition = 0;
	}

	@Override
	public void onSnapShot(Bitmap bitmap, int width, int height) {
		if(snapshotListener != null){
			try {
				saveBitmap(bitmap, snapshotPath);
				callback(snapshotListener, true);
			} catch (Exception e) {
				e.printStackTrace();
				callback(snapshotListener, false);
			}
		}
	}

	@Override
	public void onInfo(InfoBean infoBean) {
		if(infoBean.getCode() ==  InfoCode.CurrentPosition){
			currentPosition = infoBean.getExtraValue();
		}		
	}

}
