package com.meldaren.marineaquarium.ui;

/**
 * Posted by scheduleHide. One instance per helper lets removeCallbacks cancel it.
 */
class HideUiRunnable implements Runnable {

    final ImmersiveHelper owner;

    HideUiRunnable(ImmersiveHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.hideSystemUi();
    }
}
