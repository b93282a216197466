package com.meldaren.marineaquarium.livewallpaper;

import android.content.Context;
import android.view.SurfaceHolder;

import com.meldaren.marineaquarium.view.AquariumView;

class WallpaperView extends AquariumView {

    final GlEngine engine;
    
    WallpaperView(GlEngine engine, Context context, boolean isWallpaper, boolean mipMapping) {
        super(context, isWallpaper, mipMapping);
        this.engine = engine;
    }
    
    /**
     * A wallpaper has no window of its own, so the GL view draws into the engine's surface holder.
     */
    @Override
    public SurfaceHolder getHolder() {
        // The GLSurfaceView constructor asks for the holder before engine is set.
        return engine != null ? engine.getSurfaceHolder() : super.getHolder();
    }

}
