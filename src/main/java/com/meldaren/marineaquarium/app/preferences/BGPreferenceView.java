/*
 * Edits three background specs held in AquariumPrefs, each with a top and a bottom section color
 * and a duration. Inflation looks up the child views and installs click listeners that receive
 * this view and the target view. Attaching fills colors, durations and checkbox states from the
 * current preferences. The second and third specs are toggled by checkboxes, and updateVisibility
 * shows each one's settings panel, plus the first duration row, only while the matching boxes are
 * checked. Colors and durations are also stored in each view's tag.
 */
package com.meldaren.marineaquarium.app.preferences;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsanix.fish.R;

/**
 * The Class BGPreferenceView.
 */
public class BGPreferenceView extends LinearLayout {
	
	/** The bg2 settings view. */
	private View bg2SettingsView;
	
	/** The bg3 settings view. */
	private View bg3SettingsView;
	
	/** The top bg1 view. */
	private TextView topBg1View;
	
	/** The bottom bg1 view. */
	private TextView bottomBg1View;
	
	/** The top bg2 view. */
	private TextView topBg2View;
	
	/** The bottom bg2 view. */
	private TextView bottomBg2View;
	
	/** The top bg3 view. */
	private TextView topBg3View;
	
	/** The bottom bg3 view. */
	private TextView bottomBg3View;
	
	/** The time value1 view. */
	private TextView timeValue1View;
	
	/** The time value2 view. */
	private TextView timeValue2View;
	
	/** The time value3 view. */
	private TextView timeValue3View;
	
	/** The check box2. */
	private CheckBox bg2CheckBox;
	
	/** The check box3. */
	private CheckBox bg3CheckBox;
	
	/**
	 * Instantiates a new bG preference view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public BGPreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Update visibility.
	 */
	final void updateVisibility() {
		// The first duration row appears when either optional background is enabled; for example,
		// having only the third checked still shows it.
		if (bg2CheckBox != null && bg3CheckBox != null) {
			findViewById(R.id.prefs_box_value1).setVisibility(
					bg2CheckBox.isChecked() || bg3CheckBox.isChecked() ? VISIBLE : GONE);
		}
		if (bg2CheckBox != null) {
			bg2SettingsView.setVisibility(bg2CheckBox.isChecked() ? VISIBLE : GONE);
		}
		if (bg3CheckBox != null) {
			bg3SettingsView.setVisibility(bg3CheckBox.isChecked() ? VISIBLE : GONE);
		}
	}
	
	/**
	 * Sets the time value.
	 *
	 * @param view the view
	 * @param progress_value the progress_value
	 */
	private void setTimeValue(View view, float progress_value) {
		((TextView) view).setText(Integer.toString((int)progress_value));
		// The float is truncated, so 12.7 shows as 12 and is tagged as the integer 12.
		view.setTag((int) progress_value);
	}

	/**
	 * Sets the section color.
	 *
	 * @param bgView the bg view
	 * @param color the color
	 */
	private void setSectionColor(View bgView, int color) {
		// The background must be a StateListDrawable whose first two children are
		// GradientDrawables. Both are mutated before recoloring so the change does not spread to
		// other views sharing that drawable state. The color is then kept as the view's tag.
		StateListDrawable stateDrawable = (StateListDrawable) bgView.getBackground();
		Drawable.ConstantState state = stateDrawable.getConstantState();
		Drawable[] childDrawables = ((DrawableContainer.DrawableContainerState) state).getChildren();
		
		GradientDrawable normalDrawable = (GradientDrawable) childDrawables[0].mutate();
		normalDrawable.setColor(color);
						
		GradientDrawable selectedDrawable = (GradientDrawable) childDrawables[1].mutate();
		selectedDrawable.setColor(color);
		
		bgView.setTag(color);
	}
	
	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onAttachedToWindow()
	 */
	@Override
	protected void onAttachedToWindow() {
		// Preferences are read on every attach, so a reattached view shows current values. Spec 0
		// has no checkbox here.
		super.onAttachedToWindow();

		setSectionColor(topBg1View, AquariumPrefs.getIntance().backgrounds.specs[0].sections[0].getColor());
		setSectionColor(bottomBg1View, AquariumPrefs.getIntance().backgrounds.specs[0].sections[1].getColor());
		setTimeValue(timeValue1View, AquariumPrefs.getIntance().backgrounds.specs[0].duration);
		
		// setChecked notifies the checkbox listener when the state changes, so Bg2CheckListener
		// may run here.
		bg2CheckBox.setChecked(
				AquariumPrefs.getIntance().backgrounds.specs[1].getEnabled());		
		setSectionColor(topBg2View, AquariumPrefs.getIntance().backgrounds.specs[1].sections[0].getColor());
		setSectionColor(bottomBg2View, AquariumPrefs.getIntance().backgrounds.specs[1].sections[1].getColor());
		// The second and third duration views get their listeners here and their text at
		// inflation, the reverse of the first. Each new attach replaces the earlier listener.
		timeValue2View.setOnClickListener(new TimeClickListener(this, timeValue2View));
		
		bg3CheckBox.setChecked(
				AquariumPrefs.getIntance().backgrounds.specs[2].getEnabled());	
		setSectionColor(topBg3View, AquariumPrefs.getIntance().backgrounds.specs[2].sections[0].getColor());
		setSectionColor(bottomBg3View, AquariumPrefs.getIntance().backgrounds.specs[2].sections[1].getColor());
		timeValue3View.setOnClickListener(new TimeClickListener(this, timeValue3View));
	}
	
	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Views are resolved once here, and onAttachedToWindow and updateVisibility depend on
		// these fields being set.
		bg2SettingsView = findViewById(R.id.prefs_bg2set);
		bg3SettingsView = findViewById(R.id.prefs_bg3set);
		
		topBg1View = (TextView) findViewById(R.id.property_top_bg1);
		topBg1View.setOnClickListener(new ColorClickListener(this, topBg1View));
		bottomBg1View = (TextView) findViewById(R.id.property_bottom_bg1);
		bottomBg1View.setOnClickListener(new ColorClickListener(this, bottomBg1View));
		timeValue1View = (TextView) findViewById(R.id.prefs_time_value1);
		timeValue1View.setOnClickListener(new TimeClickListener(this, timeValue1View));
		
		topBg2View = (TextView) findViewById(R.id.property_top_bg2);
		topBg2View.setOnClickListener(new ColorClickListener(this, topBg2View));
		bottomBg2View = (TextView) findViewById(R.id.property_bottom_bg2);
		bottomBg2View.setOnClickListener(new ColorClickListener(this, bottomBg2View));
		timeValue2View = (TextView) findViewById(R.id.prefs_time_value2);
		setTimeValue(timeValue2View, AquariumPrefs.getIntance().backgrounds.specs[1].duration);
		
		topBg3View = (TextView) findViewById(R.id.property_top_bg3);
		topBg3View.setOnClickListener(new ColorClickListener(this, topBg3View));
		bottomBg3View = (TextView) findViewById(R.id.property_bottom_bg3);
		bottomBg3View.setOnClickListener(new ColorClickListener(this, bottomBg3View));
		timeValue3View = (TextView) findViewById(R.id.prefs_time_value3);
		setTimeValue(timeValue3View, AquariumPrefs.getIntance().backgrounds.specs[2].duration);
		
		bg2CheckBox = (CheckBox) findViewById(R.id.property_bg2);
		// The space is prepended only once, because this runs once per inflation.
		bg2CheckBox.setText(" " + bg2CheckBox.getText());
		bg2CheckBox.setOnCheckedChangeListener(new Bg2CheckListener(this));
		
		bg3CheckBox = (CheckBox) findViewById(R.id.property_bg3);
		bg3CheckBox.setText(" " + bg3CheckBox.getText());
		bg3CheckBox.setOnCheckedChangeListener(new Bg3CheckListener(this));
		
		// Panel visibility follows the checkboxes' inflated states for now; attaching later sets
		// them from preferences.
		updateVisibility();
	}

}
