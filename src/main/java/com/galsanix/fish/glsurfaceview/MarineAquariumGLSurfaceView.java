/*
 * Hosts the aquarium's OpenGL ES 1 view and forwards renderer callbacks, touch gestures and
 * preference changes to AppJNI, taking most of these native calls under one static lock so the GL
 * thread and UI thread do not enter the native side at once. Touch events feed a GestureDetector
 * and a ScaleGestureDetector. Drags and pinches become offset calls right away, while a fling
 * starts a Scroller that onDrawFrame advances each frame and turns into further offset calls. A
 * static looping MediaPlayer plays a bubble sound whose volume follows the preferences, and
 * detaching or releaseGL_JNI releases the native side at most once.
 */
package com.galsanix.fish.glsurfaceview;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.Scroller;

import com.galsanix.fish.AppJNI;
import com.galsanix.fish.app.preferences.AquariumPrefs;
import com.galsanix.fish.app.preferences.IObserver;
import com.galsanix.fish.livewallpaper.GLWallpaperService;
import com.galsanix.fish.purchase.Consts;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MarineAquariumGLSurfaceView extends GLSurfaceView implements GLWallpaperService.Renderer, IObserver {
    
	private int mWidth;
	private int mHeight;
	private Context mContext; 
	private float mScaleFactor = 1.f;
	private Scroller mScroller;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private onClickListener mClickListener;
	private float mLastTouchDownX;
	private float mLastTouchDownY;
	private boolean mIsLiveWallpaper = false;
	/**
	 * Set by releaseNative, so that detaching after releaseGL_JNI does not release again.
	 */
	private boolean mReleased = false;
	/**
	 * Static, so every instance shares one player, and each method that uses it synchronizes on
	 * it.
	 */
	private static MediaPlayer mMediaPlayer = new MediaPlayer();

	/**
	 * Static and reentrant: one lock serves all instances, and a thread already holding it, such
	 * as onDrawFrame, can call onOffsetsChanged, which locks it again.
	 */
	protected static final ReentrantLock mRenderLock = new ReentrantLock();
	
	public MarineAquariumGLSurfaceView(Context context) {
		this(context, false);
	}
	
    public MarineAquariumGLSurfaceView(Context context, boolean isLiveWallpaper) {
        super(context);
        mContext = context;
        mIsLiveWallpaper = isLiveWallpaper;
        
        AppJNI.init(context.getAssets());
        // Registers this view as an observer so that preference changes reach Update.
        AquariumPrefs.getIntance().Attach(this);
        AquariumPrefs.getIntance().init(context);
        
		// Fling animation "like iOS"
		mScroller = new Scroller(context);

        // GLSurfaceView needs the client version and the config chooser set before setRenderer,
        // which starts the GL thread.
        setEGLContextClientVersion(1);
        
	    // The default config has 5/6/5 color bits, no alpha, a 16-bit depth buffer and an 8-bit
	    // stencil buffer; the one matched device below Ice Cream Sandwich gets 8 bits per color
	    // channel instead.
	    int r = 5, g = 6, b = 5, a = 0, d = 16, s = 8;
	    if(Build.BRAND.equals("samsung")
	    	&& Build.MODEL.equals("SHW-M250K")
	    	&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	    	r = g = b = 8;
	    }

	    this.setEGLConfigChooser(r, g, b, a, d, s);

        setRenderer(this);
        
    	mGestureDetector = new GestureDetector(context, new GestureListener());
    	mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    
    }    
    
    public void playSound() 
    {
    	synchronized (mMediaPlayer) {
	    	// Does nothing while the player is already playing, so repeated resumes don't restart
	    	// the loop; otherwise reset clears any earlier or stopped source before it is loaded
	    	// again.
	    	if(!mMediaPlayer.isPlaying()){
	    		AssetFileDescriptor afd = null;
	    		try {
	    			afd = mContext.getAssets().openFd("fishss22.wav");
	    			mMediaPlayer.reset();
					mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	    			mMediaPlayer.setLooping(true);
					mMediaPlayer.prepare();
		            mMediaPlayer.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    		
	    		// Runs whether or not playback started; afd stays null only if openFd itself
	    		// threw.
	    		if (afd != null)
					try {
						afd.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	    	}
    	}

    }
    
    public void stopSound() 
    {
    	synchronized (mMediaPlayer) {
	    	if(mMediaPlayer.isPlaying())
	    		mMediaPlayer.stop();
    	}
    }
    
    // range 0.f to 1.f
    public void setVolumeSound(float vol) {
    	synchronized (mMediaPlayer) {
    		// The same volume is used for the left and right channels.
    		mMediaPlayer.setVolume(vol, vol);
    	}
    }
    
	//////////////////////////////////////////////////////////////
	// Implements GLWallpaperService.Renderer interfaces
	//////////////////////////////////////////////////////////////

	public void onDrawFrame(GL10 gl) 
	{
		// for iOS flick like effect
		// protection of UI thread
		
		mRenderLock.lock();		
	    try {
			// Returns true while a fling started in onFling is still moving, and each frame
			// applies only the distance covered since the last frame.
			if (mScroller.computeScrollOffset()) {
				float x = mScroller.getCurrX();
				float y = mScroller.getCurrY();
				
				// Old minus new, matching the sign of onScroll's distances. For example, with
				// width 1000, last x 500 and current x 540, dx is -40 and is passed on as -0.04.
				float dx = mLastTouchDownX - x;
				float dy = mLastTouchDownY - y;
				
				mLastTouchDownX = x;
				mLastTouchDownY = y;		
				
				// The lock is already held here, and the reentrant lock lets onOffsetsChanged take
				// it again.
				onOffsetsChanged(dx / mWidth, dy / mHeight, 0.f);
			}
			
	    	AppJNI.update(this, SystemClock.uptimeMillis());
	    } finally {
	    	mRenderLock.unlock();
	    }
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	    // Stored outside the lock; onScroll and onDrawFrame divide by these to express movement as
	    // a fraction of the view.
	    mWidth = width;
	    mHeight = height;
	    
	    // protection of UI thread
		
		mRenderLock.lock();		
	    try {
	    	AppJNI.onSurfaceChanged(this, width, height);
	    } finally {
		   	mRenderLock.unlock();
	    }
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		// protection of UI thread
		
		mRenderLock.lock();		
	    try {
	    	// Preferences are pushed to the native side before surface creation is reported.
	    	AppJNI.updatePrefs(AquariumPrefs.getIntance());
	    	AppJNI.onSurfaceCreated(this);
	    } finally {
		   	mRenderLock.unlock();
	    }
	    	
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Both detectors see every event, and returning true keeps this view receiving the rest of
	    // the gesture.
	    mGestureDetector.onTouchEvent(event);
	    mScaleDetector.onTouchEvent(event);
		return true;
	}
	
	public void onOffsetsChanged(float xOffset, float yOffset, float zOffset) {
		
		// protection of UI thread
		
		mRenderLock.lock();		
		
		// Fractions are multiplied by 10 and y is negated. For example, xOffset -0.04 gives ax =
		// -0.4, and a pinch dscale of 0.2 gives az = 2.0.
		float ax = 10.f * xOffset;
		float ay = -10.f * yOffset;
		float az = 10.f * zOffset;
	    
	    try {
	    	AppJNI.onOffsetsChanged2(this, ax, ay, az);
	    } finally {
		   	mRenderLock.unlock();
	    }
	}

	//
	// Only for livewallpaper
	//	
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) 
    {
    	mRenderLock.lock();		
	    try {
	    	// Only the horizontal wallpaper offset is forwarded; the other arguments are ignored.
	    	AppJNI.onOffsetsChanged(this, xOffset);
	    } finally {
		   	mRenderLock.unlock();
	    }
    }

	@Override
	public void Update() {
		if (AquariumPrefs.getIntance().isBubbleOn()) {
			// The preference volume of 0 to 100 maps to 0 to 1, so 50 becomes 0.5. A disabled
			// bubble sets the volume to 0 rather than stopping the player.
			setVolumeSound(AquariumPrefs.getIntance().getBubbleVolume() / 100.f);
		} else {
			setVolumeSound(0.f);			
		}
		
		setSleepTime (AquariumPrefs.getIntance().getPerformanceSleepTime());		
	}

    @Override
    public void onPause() {
        super.onPause();
        // As a live wallpaper, the sound keeps playing across pause and resume.
        if(!mIsLiveWallpaper)
        	stopSound();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        Consts.checkExpired(mContext);
        
        if(!mIsLiveWallpaper)
        	playSound();
    }    
    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops observing first, so later preference changes no longer reach Update once the
        // native side is released.
        AquariumPrefs.getIntance().Detach(this);    
        releaseNative();
    }    
		
    //////////////////////////////////////////////////////////////
	// Gesture detection
	//////////////////////////////////////////////////////////////
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	    @Override
	    public boolean onScale(ScaleGestureDetector detector) {
	        // Don't let the object get too small or too large.
	        float scaleFactor = Math.max(0.1f, Math.min(mScaleFactor * detector.getScaleFactor(), 5.0f));

	        float dscale = scaleFactor - mScaleFactor;
	        mScaleFactor = scaleFactor;
	        onOffsetsChanged(0.0f, 0.0f, dscale);
	        return true;
	    }
   }	 
	

	public class GestureListener implements GestureDetector.OnGestureListener {
							
		@Override
		public boolean onDown(MotionEvent e) {
			
			mRenderLock.lock();		
		    try {
				// Touching down stops a running fling, so onDrawFrame stops applying it.
				mScroller.abortAnimation();
		    } finally {
			   	mRenderLock.unlock();
		    }
			
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) 
		{
			// protection of UI thread
			
			mRenderLock.lock();		
		    try {
				// The fling starts from where the gesture began, and onDrawFrame measures each
				// step from these fields.
				mLastTouchDownX = e1.getX();
				mLastTouchDownY = e1.getY();
	 
				// The bounds from 0 to Integer.MAX_VALUE only keep positions non-negative.
				// Velocities are truncated to int.
				mScroller.fling((int)mLastTouchDownX, (int)mLastTouchDownY, (int)velocityX, (int)velocityY,
							0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
		    } finally {
			   	mRenderLock.unlock();
		    }
			
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) 
		{
			// Uses the same fraction-of-view conversion as onDrawFrame.
			onOffsetsChanged(distanceX / mWidth, distanceY / mHeight, 0.f);
		    return true;
		}

		@Override
		public void onShowPress(MotionEvent e) 
		{
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) 
		{
			if(mClickListener!= null){
				mClickListener.onClick();
			}
			// Returning false reports the tap as not consumed.
			return false;
		}
	}
	
	public void setOnClickListener(onClickListener listener){
		mClickListener = listener;
	}

	public interface onClickListener{
		public void onClick();
	}
	
	public void scaleViewTo(float dscale,float timeSec){
		AppJNI.scaleViewTo(this, dscale , timeSec);
	}

	public int pick(int x, int y) {
		return AppJNI.pick(this, x, y);
	}

    public void setSleepTime (long ms) {
    	mRenderLock.lock();
    	try {
    		// The lock keeps the sleep-time change from running in the middle of a frame.
    		AppJNI.setSleepTime(this, ms);
    	} finally {
    		mRenderLock.unlock();
    	}
    }

    /**
     * Stops the shared sound and releases the native side; a later detach finds mReleased set and
     * skips the second release.
     */
    public void releaseGL_JNI(){
    	stopSound();
    	releaseNative();
    }

    /**
     * Releases the native side once, and not while a frame is drawn.
     */
    private void releaseNative() {
    	mRenderLock.lock();
    	try {
    		if (!mReleased)
    			AppJNI.release(this);
    		mReleased = true;
    	} finally {
    		mRenderLock.unlock();
    	}
    }
}
