/*
 * Preference panel for three aquarium backgrounds. Once inflated, it loads each background's top
 * and bottom colours and duration from the AquariumPrefs singleton into tappable views, and the
 * listeners write edits back. Each editable view keeps its current value in its tag, which the
 * click handlers read to seed a colour or number picker dialog. The picker's callback then updates
 * the view and the specs entry chosen by the view id. Backgrounds 2 and 3 have checkboxes that
 * toggle their enabled flag and show or hide their settings group, while background 1 is always
 * editable.
 */
package com.galsanix.fish.app.preferences;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galsanix.fish.R;

public class BGPreferenceView extends AdViewLayout {

	/**
	 * Checkboxes for specs[1] and specs[2]. They stay null until onFinishInflate assigns them,
	 * which is why updateEnabled checks them.
	 */
	private CheckBox bg2_enabled;
	private CheckBox bg3_enabled;
	private TextView time2;
	private TextView time3;
	private TextView property_top_bg2;
	private TextView property_bottom_bg2;
	private TextView property_top_bg3;
	private TextView property_bottom_bg3;
	/**
	 * Containers for the background 2 and 3 settings, shown only while the matching checkbox is
	 * checked.
	 */
	private View bg2set;
	private View bg3set;
	
	public BGPreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Syncs the two settings groups with the checkboxes. Checked gives VISIBLE; unchecked gives
	 * GONE, so the group also stops taking layout space.
	 */
	private void updateEnabled() {
		if(null!=bg2_enabled) {
			bg2set.setVisibility(bg2_enabled.isChecked()?View.VISIBLE:View.GONE);
		}
		if(null!=bg3_enabled) {
			bg3set.setVisibility(bg3_enabled.isChecked()?View.VISIBLE:View.GONE);			
		}
	}
	
	
	/**
	 * Paints a colour swatch. Both 0 and Color.BLACK fall back to the border drawable instead of a
	 * flat fill, so a black choice still shows an outline. The tag always keeps the raw colour,
	 * e.g. Color.BLACK, which ColorClickListener.onClick passes to the picker as its start colour.
	 */
	private void setViewColor(View view, int color){
		if ( color != 0 && color != Color.BLACK )
			view.setBackgroundColor(color);
		else {
			view.setBackgroundResource( R.drawable.xml_border );
		}
		view.setTag(color);
	}
	
	/**
	 * Truncates the float duration toward zero, e.g. 12.7 shows "12" and tags 12.
	 * NumberClickListener.onClick unboxes this Integer tag, so it must be set before the view can
	 * be tapped.
	 */
	private void setTimeValue(View view, float value){
		TextView t = (TextView) view;
		t.setText(Integer.toString((int)value));
		view.setTag((int)value);
	}
	
	@Override
	protected void onFinishInflate() {
		// Runs after the layout's children exist, so findViewById works here. Every swatch and
		// time view gets its tag here, giving later taps a value to read.
		bg2set = findViewById(R.id.prefs_bg2set);
		bg3set = findViewById(R.id.prefs_bg3set);
		// BACKGROUND 1
		// Top Color 1
		TextView property_top_bg1 = (TextView) findViewById(R.id.property_top_bg1);
		property_top_bg1.setOnClickListener(new ColorClickListener(property_top_bg1));
		setViewColor(property_top_bg1,
				AquariumPrefs.getIntance().backgrounds.specs[0].sections[0].getColor());

		// Bottom Color 1
		TextView property_bottom_bg1 = (TextView) findViewById(R.id.property_bottom_bg1);
		property_bottom_bg1.setOnClickListener(new ColorClickListener(property_bottom_bg1));
		setViewColor(property_bottom_bg1, 
				AquariumPrefs.getIntance().backgrounds.specs[0].sections[1].getColor());

		// Time 1
		TextView time1 = (TextView) findViewById(R.id.prefs_time_value1);
		setTimeValue(time1, AquariumPrefs.getIntance().backgrounds.specs[0].duration);
		time1.setOnClickListener(new NumberClickListener(time1));


		// BACKGROUND 2
		// Top Color 2
		property_top_bg2 = (TextView) findViewById(R.id.property_top_bg2);
		property_top_bg2.setOnClickListener(new ColorClickListener(property_top_bg2));
		setViewColor(property_top_bg2,
				AquariumPrefs.getIntance().backgrounds.specs[1].sections[0].getColor());

		// Bottom Color 2
		property_bottom_bg2 = (TextView) findViewById(R.id.property_bottom_bg2);
		property_bottom_bg2.setOnClickListener(new ColorClickListener(property_bottom_bg2));
		setViewColor(property_bottom_bg2, 
				AquariumPrefs.getIntance().backgrounds.specs[1].sections[1].getColor());

		// Time 2
		time2 = (TextView) findViewById(R.id.prefs_time_value2);
		setTimeValue(time2, AquariumPrefs.getIntance().backgrounds.specs[1].duration);
		time2.setOnClickListener(new NumberClickListener(time2));

		// BACKGROUND 3
		// Top Color 3
		property_top_bg3 = (TextView) findViewById(R.id.property_top_bg3);
		property_top_bg3.setOnClickListener(new ColorClickListener(property_top_bg3));
		setViewColor(property_top_bg3,
				AquariumPrefs.getIntance().backgrounds.specs[2].sections[0].getColor());

		// Bottom Color 3
		property_bottom_bg3 = (TextView) findViewById(R.id.property_bottom_bg3);
		property_bottom_bg3.setOnClickListener(new ColorClickListener(property_bottom_bg3));
		setViewColor(property_bottom_bg3, 
				AquariumPrefs.getIntance().backgrounds.specs[2].sections[1].getColor());

		// Time 3
		time3 = (TextView) findViewById(R.id.prefs_time_value3);
		setTimeValue(time3, AquariumPrefs.getIntance().backgrounds.specs[2].duration);
		time3.setOnClickListener(new NumberClickListener(time3));
		
		bg2_enabled = (CheckBox) findViewById(R.id.property_bg2);
		// setChecked runs before the listener is attached, so restoring the saved state does not
		// write it back to prefs.
		bg2_enabled.setChecked(AquariumPrefs.getIntance().backgrounds.specs[1].getEnabled());
		// Prefixes a space to the existing label text, leaving a gap between the box and its
		// caption.
		bg2_enabled.setText(" " + bg2_enabled.getText());
		bg2_enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saves the new flag before updateEnabled, so the visibility and the enabled
				// checks in the click listeners agree.
				AquariumPrefs.getIntance().backgrounds.specs[1].setEnabled(isChecked);
				updateEnabled();
			}
		});
		
		bg3_enabled = (CheckBox) findViewById(R.id.property_bg3);
		bg3_enabled.setChecked(AquariumPrefs.getIntance().backgrounds.specs[2].getEnabled());
		
		bg3_enabled.setText(" " + bg3_enabled.getText());
		bg3_enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AquariumPrefs.getIntance().backgrounds.specs[2].setEnabled(isChecked);
				updateEnabled();
			}
		});
		// Applies the initial visibility once both checkboxes hold their saved state.
		updateEnabled();
	}

	/**
	 * Shared by the three duration views. The same object is the click listener and the picker's
	 * result callback, so numberChanged knows which view to update.
	 */
	class NumberClickListener implements View.OnClickListener, NumberPickerDialog.OnNumberChangedListener {

		TextView view ;

		NumberClickListener(View v) {
			view = (TextView) v;
		}

		@Override
		public void numberChanged(int number) {
			setTimeValue(view, number);
			// The view id picks the spec. Background 1's duration is always saved; those of
			// backgrounds 2 and 3 are saved only while enabled.
			switch (view.getId()) {
			case R.id.prefs_time_value1:                  
				AquariumPrefs.getIntance().backgrounds.specs[0].setDuration(number);
				break;

			case R.id.prefs_time_value2:
				if(AquariumPrefs.getIntance().backgrounds.specs[1].enabled)
					AquariumPrefs.getIntance().backgrounds.specs[1].setDuration(number);
				break; 

			case R.id.prefs_time_value3:
				if(AquariumPrefs.getIntance().backgrounds.specs[2].enabled)
					AquariumPrefs.getIntance().backgrounds.specs[2].setDuration(number);
				break; 

			default:
				break;
			}
		}

		@Override
		public void onClick(View v) {
			// Opens the picker with a range of 0 to 90, starting at the Integer tag set by
			// setTimeValue.
			new NumberPickerDialog(getContext(), this, 0, 90, (Integer)v.getTag()).show();	
		}
	}

	/**
	 * Same pattern as NumberClickListener, used for the six colour swatches.
	 */
	class ColorClickListener implements View.OnClickListener, ColorPickerDialog.OnColorChangedListener {

		View view ;

		ColorClickListener(View v) {
			view = v;
		}

		@Override
		public void colorChanged(int color) {
			setViewColor(view, color);
			// sections[0] holds the top colour and sections[1] the bottom, as in onFinishInflate.
			// Writes for specs 1 and 2 are skipped while disabled, though the swatch is recoloured
			// either way.
			switch (view.getId()) {
			case R.id.property_top_bg1:                  
				AquariumPrefs.getIntance().backgrounds.specs[0].sections[0].setColor(color);
				break;

			case R.id.property_bottom_bg1:
				AquariumPrefs.getIntance().backgrounds.specs[0].sections[1].setColor(color);
				break; 

			case R.id.property_top_bg2:
				if(AquariumPrefs.getIntance().backgrounds.specs[1].enabled)
					AquariumPrefs.getIntance().backgrounds.specs[1].sections[0].setColor(color);
				break; 

			case R.id.property_bottom_bg2:
				if(AquariumPrefs.getIntance().backgrounds.specs[1].enabled)
					AquariumPrefs.getIntance().backgrounds.specs[1].sections[1].setColor(color);
				break;

			case R.id.property_top_bg3:                  
				if(AquariumPrefs.getIntance().backgrounds.specs[2].enabled)
					AquariumPrefs.getIntance().backgrounds.specs[2].sections[0].setColor(color);
				break;

			case R.id.property_bottom_bg3:
				if(AquariumPrefs.getIntance().backgrounds.specs[2].enabled)
					AquariumPrefs.getIntance().backgrounds.specs[2].sections[1].setColor(color);
				break; 

			default:
				break;
			}
		}

		@Override
		public void onClick(View v) {
			// Opens the picker at the colour that setViewColor stored in the tag.
			new ColorPickerDialog(getContext(), this, (Integer)v.getTag()).show();	
		}
	}


}
