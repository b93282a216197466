package com.meldaren.marineaquarium.ui;

import android.view.View;

/**
 * Installed by ImmersiveHelper.setup. A flags value of exactly 2 does not reschedule.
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
        if ((flags != 2)) {
            owner.scheduleHide();
        }
    }

}
