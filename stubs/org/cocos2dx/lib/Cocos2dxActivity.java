// Stand-in for the Cocos2d-x engine's host activity (org.cocos2dx.lib), which cannot be had here.
// It holds only what MainActivity uses: the package name and the static screen size.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	public static int screenWidth;
	public static int screenHeight;

	private static String sPackageName;

	protected void setPackageName(String packageName) {
		sPackageName = packageName;
	}
}
