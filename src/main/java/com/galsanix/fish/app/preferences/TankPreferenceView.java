/*
 * Builds the tank settings screen after inflation and binds each control to the shared
 * AquariumPrefs instance. The controls are checkboxes for crystal, the 24-hour clock, clock
 * cycling and bubbles, a spinner for the default clock mode, and sliders for cycle delay and
 * bubble volume. Each control is loaded from the preferences and writes back on change. The four
 * checkboxes share one handler, onCheckedChanged, which picks the preference by view id and then
 * calls updateEnabled to show each sub-panel only while its checkbox is checked.
 */
package com.galsanix.fish.app.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsanix.fish.R;
import com.google.android.gms.ads.AdView;

public class TankPreferenceView extends AdViewLayout implements CompoundButton.OnCheckedChangeListener {

	private CheckBox crystal;
	private Spinner defaultClock;
	private CheckBox hour24;
	private CheckBox cycleClock;
	private SeekBar cycleDelay;
	private CheckBox bubbles;
	private SeekBar bubbleVolume;
	private View crystalset;
	private View cycleset;
	private View bubbleset;
    private TextView mBubbleVolumeText;
    private AdView mAdView = null;
	
	public TankPreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The null checks cover calls made while onFinishInflate is still assigning the checkboxes.
	 * The crystal listener can run this before cycleClock and bubbles exist.
	 */
	private void updateEnabled() {
		if(crystal!=null) {
			crystalset.setVisibility(crystal.isChecked()?View.VISIBLE:View.GONE);
		}
		if(cycleClock!=null) {
			cycleset.setVisibility(cycleClock.isChecked()?View.VISIBLE:View.GONE);
		}
		if(bubbles!=null) {
			bubbleset.setVisibility(bubbles.isChecked()?View.VISIBLE:View.GONE);
		}
	}

	@Override
	protected void onFinishInflate() {
		crystalset = findViewById(R.id.prefs_crystalset);
		cycleset = findViewById(R.id.prefs_cycleset);
		bubbleset = findViewById(R.id.prefs_bubbleset);
		crystal = (CheckBox)findViewById(R.id.preference_crystal);
		// Unlike the other checkboxes, this listener is attached before setChecked. A stored value
		// of true therefore fires onCheckedChanged immediately. That call writes the same value
		// back and calls updateEnabled while cycleClock and bubbles are still null.
		crystal.setOnCheckedChangeListener(this);
		crystal.setChecked(AquariumPrefs.getIntance().tank.getCrystal());
		crystal.setText(" " + crystal.getText());
		defaultClock = (Spinner)findViewById(R.id.preference_default_clock);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.clock_mode, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		defaultClock.setAdapter(adapter);
		defaultClock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Spinner positions are offset by one from clockMode ordinals: position 0 stores
				// values()[1] and position 1 stores values()[2]. The enum's first constant is
				// never offered.
				AquariumPrefs.getIntance().clock.display.setClockMode(AquariumPrefs.clockMode.values()[position+1]);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		// This is the inverse mapping, ordinal minus one; for example, ordinal 2 selects position
		// 1.
		defaultClock.setSelection(AquariumPrefs.getIntance().clock.display.getClockMode().ordinal()-1);
		hour24 = (CheckBox)findViewById(R.id.preference_24hour);
		hour24.setChecked(AquariumPrefs.getIntance().clock.display.getHours24());
		hour24.setOnCheckedChangeListener(this);
		hour24.setText(" " + hour24.getText());
		cycleClock = (CheckBox)findViewById(R.id.preference_cycleclocks);
		cycleClock.setChecked(AquariumPrefs.getIntance().clock.display.getCycleClocks());
		cycleClock.setOnCheckedChangeListener(this);
		cycleClock.setText(" " + cycleClock.getText());
		cycleDelay = (SeekBar)findViewById(R.id.preference_cycledelay);
		// The slider holds the delay divided by 10 and writes back progress times 10. For example,
		// a stored 55 shows at 5, and moving the bar back to 5 stores 50.
		cycleDelay.setProgress(AquariumPrefs.getIntance().clock.display.getCycleDelay() / 10);
		cycleDelay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				AquariumPrefs.getIntance().clock.display.setCycleDelay(progress*10);
				TextView tv = (TextView)findViewById(R.id.prefs_tank_cycle_delay);
				tv.setText(getContext().getString(R.string.tank_delay) + " ("
						+ (progress * 10) + ")");
			}
		});
		{
			// The initial label shows the stored delay itself, such as 55. Later updates show
			// progress times 10, so after the slider moves the label shows only multiples of 10.
			TextView tv = (TextView)findViewById(R.id.prefs_tank_cycle_delay);
			tv.setText(getContext().getString(R.string.tank_delay) + " ("
					+ AquariumPrefs.getIntance().clock.display.getCycleDelay() + ")");
		}
		
		bubbles = (CheckBox)findViewById(R.id.preference_bubble);
		bubbles.setChecked(AquariumPrefs.getIntance().bubbles.getOnOff());
		bubbles.setOnCheckedChangeListener(this);
		bubbles.setText(" " + bubbles.getText());
		bubbleVolume = (SeekBar)findViewById(R.id.preference_bubble_volume);
		// Volume is stored unscaled: the progress equals the level, and it is narrowed to short
		// when written.
		bubbleVolume.setProgress(AquariumPrefs.getIntance().bubbles.getLevel());
		bubbleVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// mBubbleVolumeText is assigned below, but this listener only fires on later changes,
				// after inflation has finished.
				AquariumPrefs.getIntance().bubbles.setLevel((short)progress);
                mBubbleVolumeText.setText(getContext().getString(R.string.tank_bubble_volume) 
                		+ "(" + bubbleVolume.getProgress() + ")");
			}
		});

        mBubbleVolumeText =  (TextView)findViewById(R.id.bubble_txt);
        mBubbleVolumeText.setText(getContext().getString(R.string.tank_bubble_volume) 
        		+ "(" + bubbleVolume.getProgress() + ")");
		updateEnabled();
	}

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if(mAdView!=null) {
            mAdView.destroy();
        }
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ids not listed write nothing, but the visibility refresh below still runs. The 24-hour
		// checkbox has no sub-panel, so its refresh changes nothing.
		switch(buttonView.getId()) {
			case R.id.preference_crystal:
				AquariumPrefs.getIntance().tank.setCrystal(isChecked);
				break;
			case R.id.preference_24hour:
				AquariumPrefs.getIntance().clock.display.setHours24(isChecked);
				break;
			case R.id.preference_cycleclocks:
				AquariumPrefs.getIntance().clock.display.setCycleClocks(isChecked);
				break;
			case R.id.preference_bubble:
				AquariumPrefs.getIntance().bubbles.setOnOff(isChecked);
				break;

		} 
		updateEnabled();
	}
}
