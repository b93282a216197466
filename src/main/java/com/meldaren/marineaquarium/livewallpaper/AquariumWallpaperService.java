package com.meldaren.marineaquarium.livewallpaper;

import android.service.wallpaper.WallpaperService;

/**
 * Common base type for these wallpaper services; AquariumEngine takes it and passes it to its GL
 * view.
 */
public abstract class AquariumWallpaperService extends WallpaperService {
}
