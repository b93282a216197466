/*
 * Records touches on the aquarium view in the activity's shared fields to detect a fast two-finger
 * downward swipe, which acts like back and opens the exit dialog. It always returns false, so the
 * view still handles the touch itself, including its click.
 */
package com.meldaren.marineaquarium.app;

import android.view.MotionEvent;
import android.view.View;

class TouchHandler implements View.OnTouchListener {

	final MarineAquariumActivity activity;

	TouchHandler(MarineAquariumActivity activity) {
		this.activity = activity;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {

		float x1 = 0, y1 = 0, y2 = 0, x2 = 0;

		// Number of touches
		int pointers = event.getPointerCount();
		// Get locations
		if (pointers == 2) {
			y1 = event.getY(1);
			x1 = event.getX(1);
		}
		y2 = event.getY(0);
		x2 = event.getX(0);

		// getAction is not masked here. A second finger arrives as ACTION_POINTER_DOWN with index
		// bits and matches no case, so the second finger's start is recorded on the first
		// two-pointer move instead.
		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (activity.immersiveHelper != null) {
				activity.immersiveHelper.cancelHide();
			}
			if(pointers == 1){
				activity.touchDownTime = System.currentTimeMillis();
				activity.downX = x2;
				activity.downY = y2;
			}
			break;
		case MotionEvent.ACTION_UP:
				activity.wireFrameEnabled = false;
				// ignoreTouch always returns false, so every lift clears dev mode as well as
				// wire-frame mode.
				activity.devModeEnabled = activity.ignoreTouch(
						activity.downX, activity.downY);

				if (activity.immersiveHelper != null) {
					activity.immersiveHelper.scheduleHide();
				}

			// The swipe is checked only if a second pointer was recorded during moves.
			if(activity.secondDownX != -1 && activity.secondDownY != -1) {
				if (activity.isTwoFingerSwipe(x2,y2)) {
					activity.onBackPressed();
				}
			}
			activity.resetTouchState();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pointers == 2) {
				if(activity.secondDownX == -1 && activity.secondDownY == -1){
					activity.secondDownX = x1;
					activity.secondDownY = y1;
				}
				
				activity.secondY = y1;

				if(!activity.isSwipingDown(x2,y2,x1,y1)){
					activity.resetTouchState();
				}
			}
			break;
		}

		return false;
	}
}
