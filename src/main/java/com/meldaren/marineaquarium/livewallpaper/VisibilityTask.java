/*
 * Replays a saved visibility change on engine.glView when run: true resumes rendering and false
 * pauses it. glView must exist by then.
 */
package com.meldaren.marineaquarium.livewallpaper;

/**
 * A visibility change that arrived before the GL view existed.
 */
class VisibilityTask implements Runnable {

    final AquariumEngine engine;
    final boolean visible;

    VisibilityTask(AquariumEngine engine, boolean visible) {
        this.engine = engine;
        this.visible = visible;
    }

    @Override
    public void run() {
        if (visible) {
            engine.glView.onResume();
        } else {
            engine.glView.onPause();
        }
    }
}
