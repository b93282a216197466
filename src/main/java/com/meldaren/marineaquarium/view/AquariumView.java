/*
 * Adds three calls to the base GL view that pass settings to native code through AppJNI. Each call
 * holds mRenderLock, so it waits for any frame drawn under the same lock rather than changing
 * state mid-frame. Host.duringAFrame exercises this.
 */
package com.meldaren.marineaquarium.view;

import android.content.Context;

import com.galsanix.fish.AppJNI;
import com.galsanix.fish.app.preferences.AquariumPrefs;
import com.galsanix.fish.glsurfaceview.MarineAquariumGLSurfaceView;

/**
 * The aquarium GL view of the app screen, the live wallpaper and the daydream.
 */
public class AquariumView extends MarineAquariumGLSurfaceView {

	public AquariumView(Context context) {
		super(context);
	}

	public AquariumView(Context context, boolean isWallpaper, boolean mipMapping) {
		super(context, isWallpaper);
		mRenderLock.lock();
		// The try/finally releases the lock even if the native call throws; setDimLevel and
		// refresh follow the same pattern.
		try {
			AppJNI.setMipMapping(this, mipMapping);
		} finally {
			mRenderLock.unlock();
		}
	}

	/**
	 * Fades the scene to level (1 is full brightness) over durationMs.
	 */
	public void setDimLevel(float level, float durationMs) {
		mRenderLock.lock();
		try {
			AppJNI.setDimLevel(this, level, durationMs);
		} finally {
			mRenderLock.unlock();
		}
	}

	/**
	 * Hands the current prefs to the renderer, as onSurfaceCreated does.
	 */
	public void refresh() {
		mRenderLock.lock();
		try {
			AppJNI.updatePrefs(AquariumPrefs.getIntance());
		} finally {
			mRenderLock.unlock();
		}
	}
}
