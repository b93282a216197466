package com.meldaren.marineaquarium.livewallpaper;

import android.opengl.GLSurfaceView;

import com.galsanix.fish.purchase.Consts;
import com.meldaren.marineaquarium.view.AquariumView;

/**
 * Renders through WallpaperView and passes home-screen scroll offsets to it.
 */
class GlEngine extends AquariumEngine {

    final MarineAquariumLiveWallpaper wallpaper;

    GlEngine(MarineAquariumLiveWallpaper wallpaper) {
        super(wallpaper);
        this.wallpaper = wallpaper;
    }

    @Override
    protected GLSurfaceView createGlView() {
        WallpaperView view = new WallpaperView(this, wallpaper, true, false);
        // The version flags in Consts are set again every time this engine builds its GL view.
        Consts.initVersion(wallpaper);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nothing is detached if no surface was ever created.
        synchronized (lock) {
            if (glView != null) {
                ((AquariumView) glView).onDetachedFromWindow();
            }
        }
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
            float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset,
                yPixelOffset);
        synchronized (lock) {
            // Offsets that arrive before the first surface creation are dropped.
            if (glView != null) {
                ((AquariumView) glView).onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            }
        }
    }
}
