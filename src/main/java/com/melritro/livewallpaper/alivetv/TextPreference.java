/*
 * A preference that only shows text: it uses its own layout, cannot be selected, saves nothing,
 * and puts its summary into that layout's pref_text view.
 */
package com.melritro.livewallpaper.alivetv;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class TextPreference extends Preference
{
	
	public TextPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public TextPreference(Context context, AttributeSet attrs, int defc)
	{
		super(context, attrs, defc);
		init();
	}
	
	/**
	 * Both constructors share this setup, so it applies however the preference is inflated.
	 */
	private void init()
	{
		setLayoutResource(R.layout.textpreference);
		setSelectable(false);
		setPersistent(false);
	}
	
	@Override
	public void onBindView(View view)
	{
		super.onBindView(view);
		TextView tv = (TextView)view.findViewById(R.id.pref_text);
		// If the layout has no pref_text view, the text is skipped instead of failing.
		if(tv != null)
		{
			tv.setText(getSummary());
		}
	}
}
