/*
 * Stand-in for the app engine's page: a plain view group that holds the views that modules insert.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.widget.RelativeLayout;

public class UZWebView extends RelativeLayout {
	public UZWebView(Context context) {
		super(context);
	}
}
