/*
 * A GLSurfaceView tied to an AquariumEngine; by overriding getHolder it renders into the wallpaper
 * engine's surface instead of a surface of its own.
 */
package com.meldaren.marineaquarium.livewallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

/**
 * Plain GL view of an engine; it draws into the engine's surface holder.
 */
class GlSurface extends GLSurfaceView {

    final AquariumEngine engine;

    GlSurface(AquariumEngine engine, Context context) {
        super(context);
        this.engine = engine;
    }

    @Override
    public SurfaceHolder getHolder() {
        // The GLSurfaceView constructor asks for the holder before engine is set.
        return engine != null ? engine.getSurfaceHolder() : super.getHolder();
    }
}
