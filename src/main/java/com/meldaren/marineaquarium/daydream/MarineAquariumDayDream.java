package com.meldaren.marineaquarium.daydream;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.dreams.DreamService;

import com.meldaren.marineaquarium.controller.AquariumController;
import com.meldaren.marineaquarium.common.AppConfig;
import com.meldaren.marineaquarium.ui.ImmersiveHelper;
import com.meldaren.marineaquarium.view.AquariumView;

/**
 * Screensaver showing the aquarium. The view and helper live from window attach to detach, the
 * controller from onCreate to onDestroy.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class MarineAquariumDayDream extends DreamService
{
    private AquariumView          aquariumView;
    private ImmersiveHelper       immersiveHelper;
    private AquariumController    controller;
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.aquariumView = new AquariumView(this, false, true);
        this.immersiveHelper = new ImmersiveHelper(aquariumView);
        this.immersiveHelper.setup(this);
        this.setFullscreen(true);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate precedes onAttachedToWindow, so the controller exists before the view is built.
        // This replaces any controller already held in AppConfig; onDestroy disposes this one.
        AppConfig.aquariumController = controller = new AquariumController(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        controller.dispose();
    }
    
    @Override
    public void onDetachedFromWindow() {
        this.immersiveHelper = null;
        this.aquariumView = null;
        super.onDetachedFromWindow();
    }
    
    @Override
    public void onDreamingStarted() {
        // Relies on onAttachedToWindow having created the view.
        this.setContentView(this.aquariumView);
        this.aquariumView.onResume();
        super.onDreamingStarted();
    }
    
    @Override
    public void onDreamingStopped() {
        // The pending hide is cancelled before the view is released.
        this.immersiveHelper.cancelHide();
        this.aquariumView.onPause();
        this.aquariumView.releaseGL_JNI();
        super.onDreamingStopped();
    }
}
