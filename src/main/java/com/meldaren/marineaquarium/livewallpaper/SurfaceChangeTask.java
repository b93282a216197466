/*
 * Captures the holder, format and size of one surfaceChanged call and replays them on
 * engine.glView when run. glView must be set by then, because run dereferences it directly.
 */
package com.meldaren.marineaquarium.livewallpaper;

import android.view.SurfaceHolder;

/**
 * A surface change that arrived before the GL view existed.
 */
class SurfaceChangeTask implements Runnable {

    final AquariumEngine engine;
    final SurfaceHolder holder;
    final int format, width, height;

    SurfaceChangeTask(AquariumEngine engine, SurfaceHolder holder, int format, int width, int height) {
        this.engine = engine;
        this.holder = holder;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        engine.glView.surfaceChanged(holder, format, width, height);
    }
}
