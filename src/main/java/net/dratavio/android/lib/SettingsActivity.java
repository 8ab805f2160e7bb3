/*
 * Settings screen that loads four on/off preferences and a language from SettingsManager into
 * check boxes and a spinner, and writes each change straight back through setPar. Turning location
 * on also has GpsManager check GPS and start updates, and turning it off stops them. Picking a
 * language stores its code and applies it to the app's Resources through applyLanguage. Two
 * buttons open the about and privacy screens.
 */
package net.dratavio.android.lib;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import java.util.Locale;

import net.dratavio.android.R;
import net.dratavio.common.android.lib.zxing.config.SettingsManager;

public class SettingsActivity extends FragmentActivity {

	private SettingsManager settingsManager;
	/**
	 * These hold the stored values read in onCreate only; the listeners write to SettingsManager
	 * and leave them as they were.
	 */
	private CheckBox vibrCk, locaCk, beepCk, pushCk;
	private boolean vibrazione = true, beep = true, localizzazione = true,
			push = true;
	private String lang;
	private Spinner langSpinner;
	private GpsManager gpsManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		settingsManager = SettingsManager.getInstance();
		// SettingsManager is a shared singleton, so it is initialised here only when nothing else
		// has done so yet.
		if (!settingsManager.initialized) {
			settingsManager.initSettings(this);
		}		
		gpsManager = new GpsManager(this);
		
		// init vars
		vibrazione = settingsManager.getBoolean("prefKeyVibrate",
				true);
		beep = settingsManager.getBoolean("prefKeyBeep", true);
		localizzazione = settingsManager.getBoolean(
				"prefKeyGps", true);
		push = settingsManager.getBoolean("prefKeyPush", true);
		lang = settingsManager.getPar("prefKeyLanguage");
		// A missing or empty stored language falls back to the device language, which
		// getIndexByLang shows as English unless it is Italian.
		if(lang == null || lang.equals("")){
			lang = Locale.getDefault().getLanguage();
		}

		vibrCk = (CheckBox) findViewById(R.id.vibr);
		vibrCk.setChecked(vibrazione);
		// The tag carries the preference key, so the listener takes the key from the view it
		// receives; values are stored as the strings "true" and "false".
		vibrCk.setTag("prefKeyVibrate");
		vibrCk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean checked) {				
				settingsManager.setPar((String) v.getTag(), checked ? "true"
						: "false", SettingsActivity.this);
			}
		});

		locaCk = (CheckBox) findViewById(R.id.loca);
		locaCk.setChecked(localizzazione);
		locaCk.setTag("prefKeyGps");
		locaCk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean checked) {				
				settingsManager.setPar((String) v.getTag(), checked ? "true"
						: "false", SettingsActivity.this);
				// The preference is written first, then location updates follow the box: started
				// after the GPS check when on, stopped when off.
				if(checked){
					gpsManager.checkIfGpsEnabled(true);
					gpsManager.startRequestLocation();
				}
				else{
					gpsManager.stopRequestLocation();
				}					
			}
		});

		beepCk = (CheckBox) findViewById(R.id.beep);
		beepCk.setChecked(beep);
		beepCk.setTag("prefKeyBeep");
		beepCk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean checked) {
				settingsManager.setPar((String) v.getTag(), checked ? "true"
						: "false", SettingsActivity.this);
			}
		});

		pushCk = (CheckBox) findViewById(R.id.push);
		pushCk.setChecked(push);
		pushCk.setTag("prefKeyPush");
		pushCk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean checked) {
				settingsManager.setPar((String) v.getTag(), checked ? "true"
						: "false", SettingsActivity.this);
			}
		});

		langSpinner = (Spinner) findViewById(R.id.langSpinner);				
		langSpinner.setSelection(this.getIndexByLang(lang));
		langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String selected = getLangByIndex(position);
				settingsManager.setPar("prefKeyLanguage", selected, SettingsActivity.this);
				// The new locale goes into the shared Resources at once, so text loaded after this
				// uses the chosen language.
				applyLanguage(getResources(), selected);
				langSpinner.invalidate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				settingsManager.setPar("prefKeyLanguage",
						"en", SettingsActivity.this);
			}
		});

		Button about = (Button) findViewById(R.id.about);
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingsActivity.this,
						AboutActivity.class);
				startActivity(intent);
			}
		});

		Button privacy = (Button) findViewById(R.id.privacy);
		privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingsActivity.this,
						PrivacyActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Matching ignores case, and any code other than it, empty included, gives index 0, English.
	 * These indices must stay in step with getLangByIndex and the order of the spinner's entries.
	 */
	private int getIndexByLang(String lang) {
		if (lang == null || lang.length() == 0 || lang.toLowerCase().equals("en"))
			return 0;
		else if(lang.toLowerCase().equals("it"))
			return 1;
		else
			// add next language
			return 0;
	}

	/**
	 * Unknown indices fall back to en, the reverse of getIndexByLang.
	 */
	private String getLangByIndex(int index) {
		switch (index) {
		case 0:
			return  "en";
		case 1:
			return  "it";
		// add new language
		default:
			return "en";
		}
	}

	/** Also called by the scanner at start, so the stored language holds from the first screen. */
	public static void applyLanguage(Resources res, String selected) {
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// Lower-casing turns a code such as IT into it, the form the stored codes use;
		// updateConfiguration then changes the given Resources in place.
		conf.locale = new Locale(selected.toLowerCase());
		res.updateConfiguration(conf, dm);
	}
}
