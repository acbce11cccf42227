/*
 * Opens the settings activity under Robolectric before each test and checks it against the shared
 * preferences read through stored() and, in one test, against a running engine thread from
 * start(). The tests cover the defaults of every list, slider and checkbox, changes reaching the
 * running thread, the slider dialog's steps, saved state, OK and Cancel, the slider summaries, and
 * the about and text rows, which find() locates by type anywhere in the preference tree.
 */
package com.melritro.livewallpaper.alivetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * One test for each job of the settings screen, opened as the picker or channel 7 opens it.
 */
public class SettingsJobsTest extends EngineTestBase {

	private AliveTVSettings settings;

	@Before
	public void openSettings() {
		settings = Robolectric.buildActivity(AliveTVSettings.class).setup().get();
	}

	@Test
	public void settingsListEverySettingAndApplyAtOnce() throws Exception {
		// Pairs of key and expected default value, read two at a time below.
		String[] strings = { "fps", "18", "swipe", "0.4", "cloudAmount", "30", "bubbleAmount", "30", "accSpeed", "0",
				"doubletapSpeed", "500" };
		// A key with nothing stored yet is read from its SliderPreference's current field, one
		// with a stored string from its ListPreference's value, so both kinds compare as text; a
		// key of the other kind fails the cast.
		for (int i = 0; i < strings.length; i += 2)
			assertEquals(strings[i], strings[i + 1], stored().getString(strings[i], null) == null
					? ((SliderPreference) settings.findPreference(strings[i])).current + ""
					: ((ListPreference) settings.findPreference(strings[i])).getValue());
		String[] checks = { "eyesFollowTouch", "burstableBubbles", "swing", "accSensor", "enableActions", "tvOn",
				"batteryChannel", "wifiChannel", "bluetoothChannel", "testChannel" };
		// The default false makes an unstored key fail, so each box must be both shown checked and
		// stored true.
		for (String key : checks)
			assertTrue(key, ((CheckBoxPreference) settings.findPreference(key)).isChecked() && stored().getBoolean(key, false));
		// The default true makes an unstored key fail, so these must be stored false, not just
		// absent.
		for (String key : new String[] { "multiBurst", "smileOnly", "smartTap", "doubletap" })
			assertTrue(key, !((CheckBoxPreference) settings.findPreference(key)).isChecked() && !stored().getBoolean(key, true));

		// The thread runs before the changes below, so they must reach a live thread, not only its
		// start-up reading.
		MainThread thread = start(false).engine.thread;
		((CheckBoxPreference) settings.findPreference("tvOn")).setChecked(false);
		// No looper idle comes first, so the listener must apply the change at once.
		assertTrue(!thread.telly.on);
		((ListPreference) settings.findPreference("swipe")).setValue("0.7");
		assertEquals(0.7f, thread.swipeSmoothness, 0);
		// Written straight to storage, bypassing the preference, so the thread must follow the
		// shared preferences themselves; the string "10" ends up as a short field.
		stored().edit().putString("bubbleAmount", "10").commit();
		assertEquals((short) 10, (short) ReflectionHelpers.getField(thread, "bubbleAmount"));
	}

	@Test
	public void sliderDialogStepsStoresAndCancels() throws Exception {
		SliderPreference slider = (SliderPreference) settings.findPreference("bubbleAmount");
		// onClick is protected in DialogPreference, hence the reflective call.
		ReflectionHelpers.callInstanceMethod(slider, "onClick");
		AlertDialog dialog = (AlertDialog) slider.getDialog();
		TextView amount = dialog.findViewById(R.id.slider_amount);
		SeekBar bar = dialog.findViewById(R.id.slider);
		assertEquals("30", amount.getText().toString());
		assertEquals("5", ((TextView) dialog.findViewById(R.id.slider_min)).getText().toString());
		assertEquals("100", ((TextView) dialog.findViewById(R.id.slider_max)).getText().toString());
		dialog.findViewById(R.id.slider_plus).performClick();
		assertEquals("35", amount.getText().toString());
		// The bar counts steps of 5 above the minimum: (35 - 5) / 5 = 6.
		assertEquals(6, bar.getProgress());

		// the value survives the dialog being recreated
		Parcel parcel = Parcel.obtain();
		slider.onSaveInstanceState().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// Zeroed so that only the restore can put 35 back.
		slider.current = 0;
		ReflectionHelpers.callInstanceMethod(slider, "onRestoreInstanceState",
				ReflectionHelpers.ClassParameter.from(Parcelable.class, MyParcelable.CREATOR.createFromParcel(parcel)));
		assertEquals(35, slider.current);

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the click posted to the main looper before storage is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("35", stored().getString("bubbleAmount", null));
		assertEquals("Current: 35", slider.getSummary().toString());

		ReflectionHelpers.callInstanceMethod(slider, "onClick");
		dialog = (AlertDialog) slider.getDialog();
		dialog.findViewById(R.id.slider_minus).performClick();
		dialog.findViewById(R.id.slider_minus).performClick();
		// Two minus steps from 35 give 25, and (25 - 5) / 5 = 4.
		assertEquals(4, ((SeekBar) dialog.findViewById(R.id.slider)).getProgress());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel drops the stepped 25, leaving both the field and storage at 35.
		assertEquals(35, slider.current);
		assertEquals("35", stored().getString("bubbleAmount", null));
	}

	@Test
	public void sliderSummaryShowsTheStoredValueWithItsUnit() {
		Preference fps = settings.findPreference("fps");
		assertEquals("Current: 18 fps", fps.getSummary().toString());
		stored().edit().putString("fps", "24").commit();
		// The summary reads storage at call time, so a direct write shows without touching the
		// preference.
		assertEquals("Current: 24 fps", fps.getSummary().toString());
		stored().edit().putString("fps", "fast").commit();
		// A non-numeric stored value gives an empty summary instead of throwing.
		assertEquals("", fps.getSummary().toString());
	}

	/**
	 * Depth-first search returning the first match in screen order; a group is tested against the
	 * type before its children are searched, and null means no match anywhere.
	 */
	private <T extends Preference> T find(PreferenceGroup group, Class<T> type) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			if (type.isInstance(preference))
				return type.cast(preference);
			T found = preference instanceof PreferenceGroup ? find((PreferenceGroup) preference, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void aboutRowShowsNameVersionAndLiveLinks() {
		// A null convertView makes the row build a fresh view under the FrameLayout parent.
		View row = find(settings.getPreferenceScreen(), AboutPreference.class).getView(null, new FrameLayout(settings));
		assertEquals("Alive TV\nv. 1.0.0", ((TextView) row.findViewById(R.id.aboutName)).getText().toString());
		row.findViewById(R.id.aboutIcon).performClick();
		// Robolectric records started intents, so the icon click is checked without any browser
		// opening.
		Intent homepage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, homepage.getAction());
		assertEquals("http://pixelforge.example", homepage.getDataString());
		for (int id : new int[] { R.id.aboutLink, R.id.facebookLink }) {
			TextView link = row.findViewById(id);
			assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
			// Each link must be clickable: a LinkMovementMethod and exactly one URLSpan across its
			// whole text.
			assertEquals(1, ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class).length);
		}
	}

	@Test
	public void textRowShowsItsSummary() {
		TextPreference text = find(settings.getPreferenceScreen(), TextPreference.class);
		View row = text.getView(null, new FrameLayout(settings));
		assertEquals(settings.getString(R.string.text_summary),
				((TextView) row.findViewById(R.id.pref_text)).getText().toString());
	}
}
