/*
 * Stand-in for the app engine's main activity, the one that shows the app's pages: a plain Activity.
 */
package com.uzmap.pkg;

import android.app.Activity;

public class EntranceActivity extends Activity {
}
