/*
 * Stand-in for the app engine's utilities.
 */
package com.uzmap.pkg.uzkit;

import android.content.res.Resources;
import android.os.Environment;

public class UZUtility {
	public static int dipToPix(int dip) {
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static String getExternaStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
