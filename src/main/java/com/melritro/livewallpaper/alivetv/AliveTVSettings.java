package com.melritro.livewallpaper.alivetv;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. It writes to the "AliveTVSettings" preferences, the ones MyEngine listens to.
 */
public class AliveTVSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The name must be set before the screen is inflated, so defaults go to the same file.
		getPreferenceManager().setSharedPreferencesName("AliveTVSettings");
		addPreferencesFromResource(R.xml.settings);
	}
}
