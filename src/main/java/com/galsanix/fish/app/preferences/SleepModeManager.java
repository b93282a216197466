/*
 * Keeps the screen on, dimmed, according to a chosen sleep mode by holding or releasing one wake
 * lock. It also tracks whether the device is charging, so the charging-only mode can follow the
 * battery. Everything goes through one shared instance, and init must supply a context first.
 * Without it there is no wake lock, and onResume registers no receiver. onResume reapplies the
 * stored mode and starts listening for battery broadcasts, and onPause releases the lock and stops
 * listening.
 */
package com.galsanix.fish.app.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

public class SleepModeManager {
	public static final SleepModeManager instance = new SleepModeManager();
	static final int SystemSleep = 0;
	static final int NoSleep = 1;
	static final int ChargingNoSleep = 2;
	
	// state updated by the battery BroadcastReceiver
	private int mCurrentMode = SystemSleep;
	/**
	 * This is the last charging state the battery receiver saw. onResume applies the mode with
	 * this possibly stale value before the receiver refreshes it.
	 */
	private boolean mIsCharging = false;
	
    private android.os.PowerManager.WakeLock mWakeLock;
    
    BroadcastReceiver mBRBattery = null;
    Context mContext ;
	public static SleepModeManager getIntance() {
		return instance;
	}
	public void init(Context context) {
		mContext = context;
		PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getName());
	}
	/**
	 * Only NoSleep, or ChargingNoSleep while charging, holds the lock. Every other value releases
	 * it; for example, ChargingNoSleep while unplugged releases it.
	 */
	public void setSleepMode(int mode) {
		this.mCurrentMode = mode;
		if(mCurrentMode == SystemSleep) {
			keepScreenOn(false);
		} else if(mCurrentMode == NoSleep) {
			keepScreenOn(true);
		} else if(mCurrentMode == ChargingNoSleep &&
				this.mIsCharging) {
			keepScreenOn(true);
		} else {
			keepScreenOn(false);
		}
	}
	
	public void onPause() {
		keepScreenOn(false);
		
		
		// Unregistering can throw if the receiver is no longer registered. The failure is ignored,
		// and the reference is cleared either way.
		try {
			if(mContext != null && mBRBattery != null) {
				mContext.unregisterReceiver(mBRBattery);
			}
		}catch(Exception e) {
			//IGNORE:
		}
		mBRBattery = null;
	}
	public void onResume() {
		setSleepMode(mCurrentMode);
		IntentFilter batteryFilter = new IntentFilter();
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		if(mContext != null) {
		    // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering this receiver delivers
		    // the current battery state right away and corrects mIsCharging.
		    mBRBattery = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
		            final String action = intent.getAction();
		            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
		                final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		                final int plug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		                // A charging status counts as charging, and so does an AC or USB plug even
		                // when the status says otherwise.
		                if (status == BatteryManager.BATTERY_STATUS_CHARGING || 
		                	plug == BatteryManager.BATTERY_PLUGGED_AC || 
		                	plug == BatteryManager.BATTERY_PLUGGED_USB) {
		                	mIsCharging = true;
		                } else {
		                	mIsCharging = false;
		                }
		                // Only the charging-dependent mode needs to be re-evaluated when the
		                // charging state changes.
		                if(mCurrentMode == ChargingNoSleep) {
		                	setSleepMode(mCurrentMode);
		                }
		            }
				}
		    	
		    };
		    mContext.registerReceiver(mBRBattery, batteryFilter);
		} else {
			mBRBattery = null;
		}
	}
	/**
	 * Acquires only when the lock is not held and releases only when it is. The lock is therefore
	 * taken at most once at a time, and one release frees it. Returns whether the lock's state
	 * changed.
	 */
	private boolean keepScreenOn(boolean on) {
		boolean ret = false;
		if(mWakeLock != null) {
			if(on && mWakeLock.isHeld() == false){
				if (mWakeLock != null) {
					mWakeLock.acquire();
					ret = true;
				}
			}
			else if(on == false && mWakeLock.isHeld()){
				if (mWakeLock != null) {
					mWakeLock.release();
					ret = true;
				}
			}
		}
		return ret;
	}
}
