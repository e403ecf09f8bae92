/*
 * Full-screen activity showing the module's shared static surface view; on destroy it empties that
 * view's parent so the view can be attached elsewhere again.
 */
package com.dorrobex.AliyunPlayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

public class FullScreenActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AliyunPlayerModule.mSurfaceView);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((ViewGroup) AliyunPlayerModule.mSurfaceView.getParent()).removeAllViews();
	}

}
