/*
 * Builds the general settings screen once its layout has been inflated. Each control is looked up,
 * set from the shared AquariumPrefs instance, and then given a listener that writes user changes
 * straight back to that instance. Scaled and inverted values are converted the same way in both
 * directions, so a slider's position and the stored number stay consistent. Helper methods refresh
 * the labels beside the sliders. The fields stay null until onFinishInflate runs, which is why
 * updateEnabled checks autoPan before using it.
 */
package com.galsanix.fish.app.preferences;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsanix.fish.R;

public class SettingsPreferenceView extends AdViewLayout {

	private CheckBox autoPan;
	private SeekBar speed;
	/**
	 * Container of the auto-pan options; it is visible only while autoPan is checked.
	 */
	private View pancontents;
	private TextView mSpeedText;
	private SeekBar perform;
	private TextView performText;
	
	public SettingsPreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Shows or hides the auto-pan options to match the checkbox. The null check makes this a no-op
	 * if it runs before onFinishInflate has assigned autoPan.
	 */
	private void updateEnabled() {
		if(autoPan!=null) {
			pancontents.setVisibility(autoPan.isChecked()?View.VISIBLE:View.GONE);
		}
	}

	@Override
	protected void onFinishInflate() {

        // AutoPan settings
        // ///////////////////////////////////////////////////////////////////
		pancontents = findViewById(R.id.prefs_panset);

        // wallpaper setting
        // ///////////////////////////////////////////////////////////////////
        LinearLayout wallPaperLayout = (LinearLayout) findViewById(R.id.setting_sub_wallpaper);
        wallPaperLayout.setVisibility(View.VISIBLE);

        LinearLayout wallPaperUnderVisibility = (LinearLayout) findViewById(R.id.setting_sub_wallpaper_underline);
        wallPaperUnderVisibility.setVisibility(View.VISIBLE);

        Button setWallpaperButton = (Button) findViewById(R.id.prefs_bg_set);
        // Opens the system live-wallpaper chooser, started through this view's context.
        setWallpaperButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                getContext().startActivity(intent);
            }

        });

        // Auto-pan speed and on/off
        {
	        speed = (SeekBar)findViewById(R.id.prefs_speed);
	        // The seek bar holds the stored speed divided by 10, so a stored speed of 55 shows as
	        // 5, and moving the bar back to 5 stores 50. The progress is set before the listener
	        // exists, so this line writes nothing back.
	        speed.setProgress(AquariumPrefs.getIntance().panning.getSpeed() / 10);
	        speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					AquariumPrefs.getIntance().panning.setSpeed(progress * 10);
					updateProgressValue();
				}
			});
            // updateProgressValue reads both speed and mSpeedText, so it can only run from this
            // point on. It shows the raw progress, which means the label reads the speed divided
            // by 10.
            mSpeedText =  (TextView)findViewById(R.id.speed_txt);
            updateProgressValue();
	        autoPan = (CheckBox)findViewById(R.id.prefs_autopan);
	        autoPan.setText(" " + autoPan.getText());
	        // Checked before the listener is attached, so neither the preference nor the panel
	        // visibility changes here; the final updateEnabled call brings the panel in line
	        // instead.
	        autoPan.setChecked(AquariumPrefs.getIntance().panning.getAutomode());
	        autoPan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					AquariumPrefs.getIntance().panning.setAutomode(isChecked);
					updateEnabled();
				}
			});
        }

    	// performance (seek bar is inverted relative to the stored value)
    	perform = (SeekBar)findViewById(R.id.SeekBarPerform);
    	// A stored performance p maps to progress 100 - p; for example, 30 becomes 70. The
    	// listener maps back with the same subtraction, so the round trip is exact.
    	perform.setProgress(100 - AquariumPrefs.getIntance().performance.getPerformance());
    	perform.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
    		@Override
    		public void onStopTrackingTouch(SeekBar seekBar) {}
    		@Override
    		public void onStartTrackingTouch(SeekBar seekBar) {}
    		@Override
    		public void onProgressChanged(SeekBar seekBar, int progress,
    				boolean fromUser) {
    			AquariumPrefs.getIntance().performance.setPerformance(100 - progress);
    			updatePerformProgressValue();
    		}
    	});
    	// updatePerformProgressValue reads both perform and performText, so it is first called
    	// only after both are assigned.
    	performText =  (TextView)findViewById(R.id.txt_Perform_setting);
    	updatePerformProgressValue();

        // WireFrame
    	{
    		RadioGroup group = (RadioGroup)findViewById(R.id.prefs_setting_wire_frame);

    		int wireFrame = AquariumPrefs.getIntance().wireframe.getWireFrame();
    		// Only these three values are mapped; any other stored value leaves no button checked.
    		// The check happens before the listener is set, so nothing is written back.
    		switch(wireFrame) {
    		case AquariumPrefs.WireFramePrefs.Wireframe_off:
    			group.check(R.id.prefs_setting_wire_frame_off);
    			break;
    		case AquariumPrefs.WireFramePrefs.Wireframe_fish:
    			group.check(R.id.prefs_setting_wire_frame_fish);
    			break;
    		case AquariumPrefs.WireFramePrefs.Wireframe_all:
    			group.check(R.id.prefs_setting_wire_frame_all);
    			break;
    		}
    		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

    			@Override
    			public void onCheckedChanged(RadioGroup group, int checkedId) {
    				switch(checkedId) {
    				case R.id.prefs_setting_wire_frame_off:
    					AquariumPrefs.getIntance().wireframe.setWireFrame(AquariumPrefs.WireFramePrefs.Wireframe_off);
    					break;
    				case R.id.prefs_setting_wire_frame_fish:
    					AquariumPrefs.getIntance().wireframe.setWireFrame(AquariumPrefs.WireFramePrefs.Wireframe_fish);
    					break;
    				case R.id.prefs_setting_wire_frame_all:
    					AquariumPrefs.getIntance().wireframe.setWireFrame(AquariumPrefs.WireFramePrefs.Wireframe_all);
    					break;
    				}
    			}
    		});
    		RadioButton wireFrameOff = (RadioButton)findViewById(R.id.prefs_setting_wire_frame_off);
    		wireFrameOff.setText(" " + wireFrameOff.getText());
    		RadioButton wireFrameFish = (RadioButton)findViewById(R.id.prefs_setting_wire_frame_fish);
    		wireFrameFish.setText(" " + wireFrameFish.getText());
    		RadioButton wireFrameAll = (RadioButton)findViewById(R.id.prefs_setting_wire_frame_all);
    		wireFrameAll.setText(" " + wireFrameAll.getText());
    	}

        // Sleep mode
	    {
    		RadioGroup group = (RadioGroup)findViewById(R.id.prefs_setting_sleep_menu);

    		// As with the wireframe group, only the three SleepModeManager modes select a button.
    		// The group is checked before its listener is set, so nothing is stored back here.
    		int sleepMode = AquariumPrefs.getIntance().getSleepMode();
    		switch(sleepMode) {
    		case SleepModeManager.SystemSleep:
    			group.check(R.id.prefs_setting_sleep_sys);
    			break;
    		case SleepModeManager.NoSleep:
    			group.check(R.id.prefs_setting_sleep);
    			break;
    		case SleepModeManager.ChargingNoSleep:
    			group.check(R.id.prefs_setting_charge_sleep);
    			break;
    		}
    		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

    			@Override
    			public void onCheckedChanged(RadioGroup group, int checkedId) {
    				// Stores one of the SleepModeManager mode constants for the chosen button; an
    				// id not listed stores nothing.
    				switch(checkedId) {
    				case R.id.prefs_setting_sleep_sys:
    					AquariumPrefs.getIntance().setSleepMode(SleepModeManager.SystemSleep);
    					break;
    				case R.id.prefs_setting_sleep:
    					AquariumPrefs.getIntance().setSleepMode(SleepModeManager.NoSleep);
    					break;
    				case R.id.prefs_setting_charge_sleep:
    					AquariumPrefs.getIntance().setSleepMode(SleepModeManager.ChargingNoSleep);
    					break;
    				}
    			}
    		});
    		RadioButton sleepSys = (RadioButton)findViewById(R.id.prefs_setting_sleep_sys);
    		sleepSys.setText(" " + sleepSys.getText());
    		RadioButton sleep = (RadioButton)findViewById(R.id.prefs_setting_sleep);
    		sleep.setText(" " + sleep.getText());
    		RadioButton chargeSleep = (RadioButton)findViewById(R.id.prefs_setting_charge_sleep);
    		chargeSleep.setText(" " + chargeSleep.getText());
    	}


        // Needed once every control is set, because autoPan was checked before its listener
        // existed, so the panel has not yet been shown or hidden.
        updateEnabled();
	}
	
	/**
	 * The label is the localized speed title followed by the progress in parentheses; for example,
	 * a stored speed of 50 shows as "(5)".
	 */
	private void updateProgressValue() {
		mSpeedText.setText(getContext().getString(R.string.setting_autopan_speed) 
				+ "(" + speed.getProgress() + ")");
	}


	/**
	 * Describes the bar position, which is the inverse of the stored performance. Progress 0
	 * (stored 100) shows the minimum text and progress 100 (stored 0) shows the maximum text. Any
	 * other position shows the sub text with a percentage; for example, a stored value of 30 shows
	 * "70%".
	 */
	private void updatePerformProgressValue() {
		if(perform.getProgress() == 0) {
			performText.setText(getContext().getString(R.string.setting_performance_setting_min));
		} else if (perform.getProgress() == 100){
			performText.setText(getContext().getString(R.string.setting_performance_setting_max));
		} else {
			performText.setText(getContext().getString(R.string.setting_performance_setting_sub) + " " + perform.getProgress() + "%");
		}
	}
}
