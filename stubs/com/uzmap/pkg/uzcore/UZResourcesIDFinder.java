/*
 * Stand-in for the app engine's resource finder: looks the app's resources up by name.
 */
package com.uzmap.pkg.uzcore;

import android.app.ActivityThread;
import android.content.Context;

public class UZResourcesIDFinder {
	public static int getResDrawableID(String name) {
		Context app = ActivityThread.currentApplication();
		return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
	}
}
