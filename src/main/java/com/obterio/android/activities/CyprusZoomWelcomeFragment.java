/*
 * Runs the welcome screen's intro animation and lets the user pick one of five app languages.
 * onCreateView inflates the layout and reads the settings from the host activity's application. It
 * then chains animations: the logo zooms in, then fades out while the welcome text slides in. Once
 * the fade ends, the language container appears and the five buttons slide in one after another.
 * Each button stores its locale in PREFERRED_LOCALE, sets a numeric language code, calls
 * checkPrefferedLocale on the application and hands control to the host activity.
 */
package com.obterio.android.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterio.android.R;
import com.obterio.android.helper.CircleImageView;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.OsmandSettings;

public class CyprusZoomWelcomeFragment extends Fragment {

	private CircleImageView zoomLogo;
	private TextView zoom_welcome_tozoomtext;
	private TextView zoom_selectlanguage_popup_english_button;
	private TextView zoom_selectlanguage_popup_greek_button;
	private TextView zoom_selectlanguage_popup_russian_button;
	private TextView zoom_selectlanguage_popup_turkish_button;
	private TextView zoom_selectlanguage_popup_chinese_button;
	private RelativeLayout zoom_welcome_lang_container;

	/**
	 * Numeric code of the chosen language, in button order from "1" for English to "5" for
	 * Chinese; it is set to "1" when the view is created and overwritten by whichever button is
	 * tapped.
	 */
	public String language;

	OsmandSettings osmandSettings;
	private String currentlocale;
	private String selectedlocale = "";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.cyprus_welcome_screen, container,
				false);

		// Both casts require the host to be a CyprusZoomInitFragmentPreActivity whose application
		// is an OsmandApplication; any other host throws ClassCastException here.
		osmandSettings = ((OsmandApplication) ((CyprusZoomInitFragmentPreActivity) this
				.getActivity()).getApplication()).getSettings();

		currentlocale = osmandSettings.PREFERRED_LOCALE.get();

		zoom_welcome_tozoomtext = (TextView) view
				.findViewById(R.id.zoom_welcome_tozoomtext);
		zoomLogo = (CircleImageView) view.findViewById(R.id.zoomLogo);

		zoom_welcome_lang_container = (RelativeLayout) view
				.findViewById(R.id.zoom_welcome_lang_container);

		zoom_selectlanguage_popup_english_button = (TextView) view
				.findViewById(R.id.zoom_selectlanguage_popup_english_button);

		zoom_selectlanguage_popup_greek_button = (TextView) view
				.findViewById(R.id.zoom_selectlanguage_popup_greek_button);

		zoom_selectlanguage_popup_russian_button = (TextView) view
				.findViewById(R.id.zoom_selectlanguage_popup_russian_button);

		zoom_selectlanguage_popup_turkish_button = (TextView) view
				.findViewById(R.id.zoom_selectlanguage_popup_turkish_button);

		zoom_selectlanguage_popup_chinese_button = (TextView) view
				.findViewById(R.id.zoom_selectlanguage_popup_chinese_button);

		// First stage of the chain: the logo zooms in from zero, and every later stage starts from
		// this animation's end listener.
		Animation zoomin_to_normal = AnimationUtils.loadAnimation(
				getActivity(), R.anim.zoomin_zero_to_normal);

		zoomin_to_normal.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				// Second stage: the logo fades from opaque to transparent over 1000 ms with an
				// accelerating curve, and the welcome text slides in at the same time rather than
				// after it.
				Animation fadeOut = new AlphaAnimation(1, 0);
				fadeOut.setInterpolator(new AccelerateInterpolator());
				fadeOut.setDuration(1000);

				fadeOut.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {

						// Third stage, after the fade: GONE takes the logo out of the layout so it
						// no longer reserves space, and the container is shown so its buttons can
						// appear inside it.
						zoomLogo.setVisibility(View.GONE);

						Animation fadeIn = new AlphaAnimation(0, 1);
						fadeIn.setInterpolator(new DecelerateInterpolator());
						fadeIn.setDuration(1000);

						zoom_welcome_lang_container.setVisibility(View.VISIBLE);

						// Loaded once and started on each button in turn by the delayed runnables
						// below.
						final Animation slide_in_left = AnimationUtils
								.loadAnimation(getActivity(),
										R.anim.show_in_left);

						// Reveal the language buttons one after another
						new Handler().postDelayed(new Runnable() {
							public void run() {

								// Delays count from the end of the fade and step by 300 ms (200,
								// 500, 800, 1100, 1400), so the last button starts 1200 ms after
								// the first.
								zoom_selectlanguage_popup_english_button
										.setVisibility(View.VISIBLE);

								zoom_selectlanguage_popup_english_button
										.startAnimation(slide_in_left);

							}
						}, 200L);

						new Handler().postDelayed(new Runnable() {
							public void run() {

								zoom_selectlanguage_popup_greek_button
										.setVisibility(View.VISIBLE);

								zoom_selectlanguage_popup_greek_button
										.startAnimation(slide_in_left);

							}
						}, 500L);

						new Handler().postDelayed(new Runnable() {
							public void run() {

								zoom_selectlanguage_popup_russian_button
										.setVisibility(View.VISIBLE);

								zoom_selectlanguage_popup_russian_button
										.startAnimation(slide_in_left);

							}
						}, 800L);

						new Handler().postDelayed(new Runnable() {
							public void run() {

								zoom_selectlanguage_popup_turkish_button
										.setVisibility(View.VISIBLE);

								zoom_selectlanguage_popup_turkish_button
										.startAnimation(slide_in_left);

							}
						}, 1100L);

						new Handler().postDelayed(new Runnable() {
							public void run() {

								zoom_selectlanguage_popup_chinese_button
										.setVisibility(View.VISIBLE);

								zoom_selectlanguage_popup_chinese_button
										.startAnimation(slide_in_left);

							}
						}, 1400L);

					}
				});

				// The fade's listener is attached before it starts, so the third stage always
				// follows it.
				zoomLogo.startAnimation(fadeOut);

				// Made visible before its slide starts so the text is drawn while it moves in.
				zoom_welcome_tozoomtext.setVisibility(View.VISIBLE);

				Animation slide_in_left = AnimationUtils.loadAnimation(
						getActivity(), R.anim.slide_in_left);
				zoom_welcome_tozoomtext.startAnimation(slide_in_left);

			}
		});

		// Starts the whole chain; none of the listeners above run until this zoom ends.
		zoomLogo.startAnimation(zoomin_to_normal);

		zoom_selectlanguage_popup_english_button
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// All five handlers keep the same order: store the locale, set language
						// and selectedlocale, call checkPrefferedLocale, then navigate; tapping
						// Greek, for example, stores "el" and sets language to "2".
						osmandSettings.PREFERRED_LOCALE.set("en");

						language = "1";

						selectedlocale = "en";

						((OsmandApplication) ((CyprusZoomInitFragmentPreActivity) CyprusZoomWelcomeFragment.this
								.getActivity()).getApplication())
								.checkPrefferedLocale();

						selectlanguage();

					}
				});

		zoom_selectlanguage_popup_greek_button
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						osmandSettings.PREFERRED_LOCALE.set("el");

						language = "2";

						selectedlocale = "el";

						((OsmandApplication) ((CyprusZoomInitFragmentPreActivity) CyprusZoomWelcomeFragment.this
								.getActivity()).getApplication())
								.checkPrefferedLocale();

						selectlanguage();

					}
				});

		zoom_selectlanguage_popup_russian_button
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						osmandSettings.PREFERRED_LOCALE.set("ru");

						language = "3";

						selectedlocale = "ru";

						((OsmandApplication) ((CyprusZoomInitFragmentPreActivity) CyprusZoomWelcomeFragment.this
								.getActivity()).getApplication())
								.checkPrefferedLocale();

						selectlanguage();

					}
				});

		zoom_selectlanguage_popup_turkish_button
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						osmandSettings.PREFERRED_LOCALE.set("tr");

						language = "4";

						selectedlocale = "tr";

						((OsmandApplication) ((CyprusZoomInitFragmentPreActivity) CyprusZoomWelcomeFragment.this
								.getActivity()).getApplication())
								.checkPrefferedLocale();

						selectlanguage();

					}
				});

		zoom_selectlanguage_popup_chinese_button
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						osmandSettings.PREFERRED_LOCALE.set("zh");

						language = "5";

						selectedlocale = "zh";

						((OsmandApplication) ((CyprusZoomInitFragmentPreActivity) CyprusZoomWelcomeFragment.this
								.getActivity()).getApplication())
								.checkPrefferedLocale();

						selectlanguage();

					}
				});

		// Stored when the view is created, before any animation finishes, so the preference
		// already holds English if no button is ever tapped; a later tap overwrites it.
		osmandSettings.PREFERRED_LOCALE.set("en");

		language = "1";

		((OsmandApplication) ((CyprusZoomInitFragmentPreActivity) CyprusZoomWelcomeFragment.this
				.getActivity()).getApplication()).checkPrefferedLocale();

		return view;

	}

	/**
	 * Delegates to the host's goToCyprusZoomInitFragmentActivity and relies on the same host cast
	 * as onCreateView; each button calls it only after its locale is stored.
	 */
	private void selectlanguage() {
		((CyprusZoomInitFragmentPreActivity) this.getActivity())
				.goToCyprusZoomInitFragmentActivity();
	}
}
