/*
 * Stand-in for the app engine's module base class: a module is created with its page and inserts its
 * views into that page.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
	private final UZWebView webView;

	public UZModule(UZWebView webView) {
		this.webView = webView;
	}

	public Context context() {
		return webView.getContext();
	}

	public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
		webView.addView(view, params);
	}
}
