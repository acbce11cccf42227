/*
 * A dialog preference that edits an integer with minus and plus buttons and a SeekBar, and stores
 * it as a string. init reads the Slider XML attributes. onSetInitialValue and the dialog callbacks
 * keep current (the value being edited) and persisted (the last stored value) in step. Shown
 * values are current times scale followed by unit, while the SeekBar works in steps, with progress
 * equal to (current - minValue) / increment. onBindDialogView must run before onDialogClosed,
 * because it assigns amount and mSeekBar.
 */
package com.melritro.livewallpaper.alivetv;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class SliderPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Value being edited in the dialog, before scaling; every displayed figure is current * scale.
	 */
	protected int current;
	protected int increment;
	protected int minValue;
	protected int maxValue;
	/**
	 * Last value loaded or saved; a cancelled dialog resets current to it, and it supplies the
	 * fallback string when the stored value is read.
	 */
	private int persisted;
	private String minName;
	private String maxName;
	/**
	 * Display multiplier, set to 1 when the attribute is absent.
	 */
	protected int scale;
	protected String unit;
	protected TextView amount;
	protected SeekBar mSeekBar;
	
	
	//OVERRIDED METHODS
	@Override
	public CharSequence getSummary() {
		return createSummary();
	}

	public SliderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public SliderPreference(Context context, AttributeSet attrs, int defaults) {
		super(context, attrs, defaults);
		init(attrs);
	}
	
	/**
	 * A numeric attribute that is missing or not an integer leaves its field at 0; only scale gets
	 * 1, and only when absent. Increment must be nonzero, because the dialog divides by it.
	 */
	private void init(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.Slider);

		String maxValue_str = ta.getString(R.styleable.Slider_maxValue);
		try {		
			this.maxValue = Integer.parseInt(maxValue_str);			
		} catch (Exception e) {
			
		}
		
		String minValue_str = ta.getString(R.styleable.Slider_minValue);
		try {		
			this.minValue = Integer.parseInt(minValue_str);
		} catch (Exception e) {
			
		}
		
		String increment_str = ta.getString(R.styleable.Slider_increment);
		try {		
			this.increment = Integer.parseInt(increment_str);
		} catch (Exception e) {
			
		}
		
		String scale_str = ta.getString(R.styleable.Slider_scale);
		try {
			
			if (scale_str==null){
				this.scale = 1;
			} else {
				this.scale = Integer.parseInt(scale_str);
			}
			
		} catch (Exception e) {
			
		}
		
		this.unit = ta.getString(R.styleable.Slider_unit);
		if (unit==null){
			this.unit = "";
		}
		
		this.minName = ta.getString(R.styleable.Slider_minName);
		this.maxName = ta.getString(R.styleable.Slider_maxName);
		
		ta.recycle();
		
		// persisted is still 0 here, so the fallback string is "0"; a stored numeric value becomes
		// both persisted and current.
		String temp = this.getPersistedString("" + persisted);
		try {
			persisted = Integer.parseInt(temp);
			current = persisted;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setDialogLayoutResource(R.layout.slider);
	}
	
	
	/**
	 * Reads the stored string afresh on each call and scales it, e.g. stored "7" with scale 10 and
	 * unit "%" gives "Current: 70%"; an unparseable value yields an empty summary.
	 */
	private String createSummary() {
		String summary="";
		String temp = getPersistedString("" + persisted);
		try {
			int amount = Integer.parseInt(temp) * this.scale;
			summary = "Current: " + amount + this.unit;
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		return summary;
	}


	@Override
	public Parcelable onSaveInstanceState() {
		// The edited but unsaved current travels in MyParcelable, so a recreated dialog resumes
		// from it.
		Parcelable superState = super.onSaveInstanceState();
		final MyParcelable myState = new MyParcelable(superState);
		myState.mData = this.current;
		return myState;
	}
	

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is kept as a string, matching how the value is persisted.
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		
		String temp;
		// When restoring, the default is only a fallback for a missing stored string; otherwise
		// the default itself is used. Either way a non-integer leaves current and persisted
		// unchanged.
		if (restorePersistedValue)
			temp = this.getPersistedString((String)defaultValue);
		else
			temp = (String) defaultValue;
		
		try {
			persisted = Integer.parseInt(temp);
			current = persisted;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only an exact MyParcelable carries this preference's value; anything else goes straight
		// to the superclass.
		if (state == null || !state.getClass().equals(MyParcelable.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}

		MyParcelable myState = (MyParcelable)state;
		this.current = myState.mData;
		super.onRestoreInstanceState(myState.getSuperState());
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		
		// Confirm writes current as a string and commits it. Cancel puts current back to persisted
		// and refreshes the text and SeekBar.
		if (positiveResult) {
			SharedPreferences.Editor editor = getEditor();
			editor.putString(getKey(), "" + current);
			this.setSummary("Current: " + this.current*this.scale + this.unit);
			editor.commit();
			persisted = current;
		} else {
			current = persisted;
			amount.setText(""+current*scale+ this.unit);
			mSeekBar.setProgress((current-minValue)/increment);
		}
		// Detaching the listener stops the closed dialog's SeekBar from changing current.
		mSeekBar.setOnSeekBarChangeListener(null);
		super.onDialogClosed(positiveResult);
	}

	@Override
	protected void onBindDialogView(View view) {
		
		super.onBindDialogView(view);
		amount = (TextView)view.findViewById(R.id.slider_amount);
		amount.setText(""+current*scale+ this.unit);
		
		Button minus = (Button)view.findViewById(R.id.slider_minus);
		minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each button steps by increment and moves the SeekBar to match; the bound check
				// looks only at the value before the step.
				if (current > minValue) {
					current -= increment;
					amount.setText(""+current*scale+unit);
					mSeekBar.setProgress((current - minValue) / increment);
				}
			}
		});
		
		Button plus = (Button)view.findViewById(R.id.slider_plus);
		plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (current < maxValue) {
					current += increment;
					amount.setText(""+current*scale+unit);
					mSeekBar.setProgress((current - minValue) / increment);
				}
			}
		});
		
		TextView lowerLimit = (TextView)view.findViewById(R.id.slider_min);
		if (minName!=null) {
			lowerLimit.setText(minName);
		} else {
			lowerLimit.setText(""+minValue*scale);
		}
		
		TextView upperLimit = (TextView)view.findViewById(R.id.slider_max);
		if (maxName!=null) {
			upperLimit.setText(maxName);
		} else {
			upperLimit.setText(""+maxValue*scale);
		}
		
		mSeekBar = (SeekBar)view.findViewById(R.id.slider);
		mSeekBar.setOnSeekBarChangeListener(this);
		// The SeekBar runs 0..(max-min)/increment; e.g. min 0, max 100 and increment 5 give max
		// 20, and current 35 sets progress 7.
		mSeekBar.setMax((maxValue-minValue)/increment);
		mSeekBar.setProgress((current-minValue)/increment);	
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags map progress back to a value, so the buttons' setProgress calls do not
		// rewrite current. E.g. progress 7 with min 0 and increment 5 gives 35.
		if (fromUser) {
			current = minValue + progress * increment;
			amount.setText(""+current*scale+ this.unit);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
