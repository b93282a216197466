// Stand-in for the native aquarium renderer (libAppJNI): nothing is drawn; each call keeps what it
// is handed so that the app's side of the renderer can be followed.
package com.galsanix.fish;

import android.content.res.AssetManager;

import com.galsanix.fish.app.preferences.AquariumPrefs;

public class AppJNI {
	public static AssetManager assets;
	public static AquariumPrefs prefs;
	public static int prefsUpdates;
	public static boolean surfaceCreated;
	public static int width, height;
	public static long frameTime;
	public static float wallpaperOffset;
	public static float offsetX, offsetY, offsetZ;
	public static float scale, scaleTime;
	public static long sleepTime;
	public static float dimLevel = 1.f, dimDuration;
	public static boolean mipMapping;
	public static Object released;
	public static int releases;

	public static void init(AssetManager assetManager) {
		assets = assetManager;
	}

	public static void updatePrefs(AquariumPrefs aquariumPrefs) {
		prefs = aquariumPrefs;
		prefsUpdates++;
	}

	public static void onSurfaceCreated(Object view) {
		surfaceCreated = true;
	}

	public static void onSurfaceChanged(Object view, int w, int h) {
		width = w;
		height = h;
	}

	public static void update(Object view, long timeMs) {
		frameTime = timeMs;
	}

	public static void onOffsetsChanged(Object view, float xOffset) {
		wallpaperOffset = xOffset;
	}

	public static void onOffsetsChanged2(Object view, float x, float y, float z) {
		offsetX += x;
		offsetY += y;
		offsetZ += z;
	}

	public static void scaleViewTo(Object view, float dscale, float timeSec) {
		scale = dscale;
		scaleTime = timeSec;
	}

	public static int pick(Object view, int x, int y) {
		// No fish is drawn, so none is hit.
		return -1;
	}

	public static void setSleepTime(Object view, long ms) {
		sleepTime = ms;
	}

	public static void setDimLevel(Object view, float level, float durationMs) {
		dimLevel = level;
		dimDuration = durationMs;
	}

	public static void setMipMapping(Object view, boolean enabled) {
		mipMapping = enabled;
	}

	public static void release(Object view) {
		released = view;
		releases++;
	}
}
