package com.meldaren.marineaquarium.ui;

import android.view.View;

/**
 * Installed by ImmersiveHelper.setup. A flags value of exactly SYSTEM_UI_FLAG_HIDE_NAVIGATION
 * does not reschedule.
 */
class SystemUiListener implements View.OnSystemUiVisibilityChangeListener
{
    final ImmersiveHelper owner;
    
    SystemUiListener(ImmersiveHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onSystemUiVisibilityChange(int flags) {
        // Hide the bars again after a delay once they have been shown
        if (flags != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
            owner.scheduleHide();
        }
    }

}
