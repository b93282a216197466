/*
 * Runs the aquarium GL view as a full-screen daydream. onCreate builds the view and sets up the
 * system UI hider on it. The view becomes the content only when dreaming starts. onDestroy frees
 * the view's native GL resources and removes the hider's callbacks before the service itself is
 * torn down.
 */
package com.galsanix.fish.daydream;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.dreams.DreamService;

import com.galsanix.fish.glsurfaceview.MarineAquariumGLSurfaceView;
import com.galsanix.fish.system.SystemUiHider;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class MarineAquariumDayDream extends DreamService {
	private MarineAquariumGLSurfaceView mMarineAquariumGLSurfaceView;
	private SystemUiHider mSystemUiHider;

	public void onCreate() {
		super.onCreate();
		
		mMarineAquariumGLSurfaceView = new MarineAquariumGLSurfaceView(this, true);

		mSystemUiHider = new SystemUiHider(mMarineAquariumGLSurfaceView);
		mSystemUiHider.setup(this);
		
		setFullscreen(true);
	}

	public void onDreamingStarted() {
		setContentView(mMarineAquariumGLSurfaceView);
		super.onDreamingStarted();
	}

	@Override
	public void onDestroy() {
		mMarineAquariumGLSurfaceView.releaseGL_JNI();
		mMarineAquariumGLSurfaceView = null;
		
		mSystemUiHider.removeCallbacks();

		super.onDestroy();
	}
}
