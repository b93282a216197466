/*
 * An abstract wallpaper service whose GLEngine subclasses supply their GL view through
 * onCreateGLSurfaceView. The base AquariumEngine asks for that view through createGlView, and
 * GLEngine keeps the returned view in mGLSurfaceView so that subclasses can reach it later.
 */
package com.galsanix.fish.livewallpaper;

import android.opengl.GLSurfaceView;

import com.meldaren.marineaquarium.livewallpaper.AquariumEngine;
import com.meldaren.marineaquarium.livewallpaper.AquariumWallpaperService;

/**
 * Wallpaper service whose engines render through a GL view made by onCreateGLSurfaceView.
 */
public abstract class GLWallpaperService extends AquariumWallpaperService {

	public interface Renderer extends GLSurfaceView.Renderer {
	}

	public abstract class GLEngine extends AquariumEngine {

		/**
		 * The engine's GL view, null until the first surface is created. Guarded by lock.
		 */
		protected GLSurfaceView mGLSurfaceView;

		public GLEngine() {
			// Each engine is bound to the enclosing service instance that created it.
			super(GLWallpaperService.this);
		}

		abstract GLSurfaceView onCreateGLSurfaceView();

		@Override
		protected GLSurfaceView createGlView() {
			mGLSurfaceView = onCreateGLSurfaceView();
			return mGLSurfaceView;
		}
	}
}
