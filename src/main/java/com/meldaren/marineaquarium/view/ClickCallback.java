package com.meldaren.marineaquarium.view;

import com.galsanix.fish.glsurfaceview.MarineAquariumGLSurfaceView;

/**
 * Single-tap callback of AquariumView.
 */
public interface ClickCallback extends MarineAquariumGLSurfaceView.onClickListener {
}
