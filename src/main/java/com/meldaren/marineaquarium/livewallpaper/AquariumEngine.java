package com.meldaren.marineaquarium.livewallpaper;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Forwards surface and visibility events to a GLSurfaceView created on the first surface creation.
 * glView and pendingCalls are only touched under lock.
 */
public abstract class AquariumEngine extends WallpaperService.Engine {

    final AquariumWallpaperService service;

    protected Object lock = new Object();
    protected GLSurfaceView glView = null;
    // Calls received before the GL view exists, replayed once it is created
    private List pendingCalls = new ArrayList();
    
    public AquariumEngine(AquariumWallpaperService service) {
        // Engine is an inner class of WallpaperService, so it must be bound to the service
        // instance.
        service.super();
        this.service = service;
    }

    protected GLSurfaceView createGlView() {
        return new GlSurface(this, service);
    }
    
    @Override
    public void onSurfaceChanged(
            final SurfaceHolder holder, final int format, 
            final int width, final int height) {
    	synchronized (lock) {
    		if(glView != null) {
    			glView.surfaceChanged(holder, format, width, height);	
    		} else {
    			pendingCalls.add(new SurfaceChangeTask(this, holder, format, width, height));
    		}
    	}
    }
    
    @Override
    public void onSurfaceCreated(final SurfaceHolder holder) {
    	synchronized (lock) {
    		if(glView == null) {
    			// Queued calls run in arrival order once glView is set, then the queue is emptied.
    			glView = createGlView();
    			Iterator iter = pendingCalls.iterator();
    			while(iter.hasNext()) {
    				Runnable call = (Runnable)iter.next();
    				call.run();
    			}
    			pendingCalls.clear();
    		}
    		// The view is kept across surface destroy and create; later creations reuse it.
    		glView.surfaceCreated(holder);
    	}
    }
    
    @Override
    public void onSurfaceDestroyed(final SurfaceHolder holder) {
    	synchronized (lock) {
    		// A destroy arriving before the view exists is dropped, not queued.
    		if(glView != null) {
    			glView.surfaceDestroyed(holder);
    		}
    	}
    }
    
    @Override
    public void onVisibilityChanged(final boolean visible) {
    	super.onVisibilityChanged(visible);
    	synchronized (lock) {
    		if (glView != null) {
    			if(visible) {
    				glView.onResume();
    			} else {
    				glView.onPause();
    			}
    		} else {
    			pendingCalls.add(new VisibilityTask(this, visible));
    		}
    	}
    }

}
