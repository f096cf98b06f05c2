// Stand-in for the Cocos2d-x engine's GL surface (org.cocos2dx.lib), which cannot be had here.
// A plain view the slimes_main layout inflates; it has no renderer, so pause and resume do nothing.
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
