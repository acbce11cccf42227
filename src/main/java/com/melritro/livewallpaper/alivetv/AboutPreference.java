/*
 * Shows an about box inside the settings screen, with the app's display name, its package version
 * name and tappable links. Both constructors call init, which sets the layout and marks the
 * preference as neither selectable nor persistent, so it never stores a value. Each time the view
 * is bound, onBindView fills in whichever of the expected child views the layout actually
 * contains.
 */
package com.melritro.livewallpaper.alivetv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.Preference;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Displays a simple about view. It shows the app's name and package version
 * name, together with links to the developer's pages.
 */
public class AboutPreference extends Preference {
    
	public AboutPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public AboutPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setLayoutResource(R.layout.preference_about);
		setSelectable(false);
		setPersistent(false);
	}

	@Override
	public void onBindView(View v) {
		super.onBindView(v);
		TextView nameAndVersion = (TextView) v.findViewById(R.id.aboutName);
		if (nameAndVersion != null) {
			String versionName = "1.0.0";
			try {
				// If the package manager cannot find this package, the exception is ignored and
				// the "1.0.0" fallback is shown.
				versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}

			nameAndVersion.setText("Alive TV\nv. " + versionName);
		}
		
		// Tapping the icon starts a view intent for the homepage; every bind attaches a new
		// listener.
		ImageView icon = (ImageView) v.findViewById(R.id.aboutIcon);
		if (icon != null) {
			icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://pixelforge.example")));
				}
			});
		}
		
		TextView link = (TextView) v.findViewById(R.id.aboutLink);
		if (link != null) {
			// The movement method makes the anchor inside the HTML text respond to taps; without
			// it the link would only be drawn.
			link.setMovementMethod(LinkMovementMethod.getInstance());
			link.setText(Html.fromHtml("<a href='http://www.pixelforge.example'>Pixelforge homepage</a>"));
		}
		TextView facebook = (TextView) v.findViewById(R.id.facebookLink);
		if (facebook != null) {
			facebook.setMovementMethod(LinkMovementMethod.getInstance());
			facebook.setText(Html.fromHtml("<a href='http://www.facebook.com/pages/Pixelforge/000000000000000'>Pixelforge on Facebook</a>"));
		}
	}
}
