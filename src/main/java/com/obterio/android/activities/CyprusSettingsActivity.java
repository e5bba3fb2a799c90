package com.obterio.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.obterio.android.R;
import com.obterio.android.helper.FragmentTags;

import java.util.Arrays;

import net.norlalix.plus.OsmandApplication;

/**
 * Settings screen (rows are views/CustomPreference, from xml/cyprus_settings): the app language
 * and the map files download.
 */
public class CyprusSettingsActivity extends PreferenceActivity {

	private static final String TAG = "CyprusSettingsActivity";

	private static final String[] LANGUAGE_CODES = { "en", "el", "ru", "tr", "zh" };
	private static final String[] LANGUAGE_NAMES = { "English", "Ελληνικά", "Русский", "Türkçe", "中文" };

	private OsmandApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mApplication = (OsmandApplication) getApplication();
		mApplication.applyTheme(this);
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		addPreferencesFromResource(R.xml.cyprus_settings);

		Preference languagePreference = findPreference(getString(R.string.pref_settings_language));
		languagePreference.setSummary(LANGUAGE_NAMES[currentLanguage()]);
		languagePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showLanguageDialog();
				return true;
			}
		});

		findPreference(getString(R.string.pref_settings_download)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent mIntent = new Intent(CyprusSettingsActivity.this, CyprusFragmentContainerActivity.class);
				mIntent.putExtra(getString(R.string.intent_frag_screen), FragmentTags.DOWNLOADFILES.toString());
				startActivity(mIntent);
				return true;
			}
		});
	}

	private int currentLanguage() {
		int index = Arrays.asList(LANGUAGE_CODES).indexOf(mApplication.getSettings().PREFERRED_LOCALE.get());
		return index < 0 ? 0 : index;
	}

	private void showLanguageDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.settings_language)
				.setSingleChoiceItems(LANGUAGE_NAMES, currentLanguage(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mApplication.getSettings().PREFERRED_LOCALE.set(LANGUAGE_CODES[which]);
						mApplication.checkPrefferedLocale();
						// rebuild the rows in the new language
						recreate();
					}
				}).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
