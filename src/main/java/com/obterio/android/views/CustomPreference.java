package com.obterio.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterio.android.R;

/**
 * Custom preference class for Preferences under Settings
 * 
 */
@SuppressLint("NewApi")
public class CustomPreference extends Preference {
	/**
	 * Text View to display Count for each Preference
	 */
	TextView txtCount;
	/**
	 * Count to display for the Preference
	 */
	int strCount = 0;
	/**
	 * Resource Id of the icon to be displayed for each of the Preference
	 */
	int intIconResource = R.drawable.icon_download;
	/**
	 * Raw value of the icon attribute provided in the set of attributes
	 */
	String strIcon;

	public CustomPreference(Context context) {
		super(context);
	}

	public CustomPreference(Context context, int count, int iconResource) {
		super(context);
		strCount = count;
		intIconResource = iconResource;
	}

	public CustomPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}



	/**
	 * Reads android:icon; a compiled resource reference arrives as "@" plus the decimal resource
	 * id, so stripping "@" leaves the id. Without the attribute the download icon stays; any other
	 * form makes parseInt throw.
	 */
	public void init(Context context, AttributeSet attrs) {
		strIcon = attrs
				.getAttributeValue("http://schemas.android.com/apk/res/android",
						"icon");
		if (strIcon != null) {
			intIconResource = Integer.parseInt(strIcon.replace("@", ""));
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.cyprus_setting_preference, null);

		TextView txt = (TextView) view
				.findViewById(R.id.cyprus_setting_preference_txt_title);
		txt.setText(getTitle());

		TextView txtSummery = (TextView) view
				.findViewById(R.id.cyprus_setting_preference_txt_sub_title);
		txtSummery.setText(getSummary());

		ImageView imgIcon = (ImageView) view
				.findViewById(R.id.cyprus_setting_preference_img_left);
		imgIcon.setImageDrawable(getContext().getResources().getDrawable(
				intIconResource));

		txtCount = (TextView) view
				.findViewById(R.id.cyprus_setting_preference_txt_notification);

		// Only the preference titled with the download string shows the count badge; all others
		// start GONE.
		if (TextUtils.equals(getTitle(), getContext().getResources().getString(
				R.string.settings_download)))
			txtCount.setVisibility(View.VISIBLE);
		else
			txtCount.setVisibility(View.GONE);

		// Runs after the visibility choice and overrides it: a count above zero shows the badge on
		// any preference, zero or less makes it INVISIBLE.
		setCount(strCount);
		return view;
	}

	/**
	 * Sets Count of the data related to a particular Preference
	 * @param count
	 */
	public void setCount(int count) {
		// Does nothing until onCreateView has bound the badge; zero and negative counts hide it
		// but keep its space.
		if (txtCount != null) {
			if (count > 0) {
				txtCount.setText(String.valueOf(count));
				txtCount.setVisibility(View.VISIBLE);
			} else {
				txtCount.setVisibility(View.INVISIBLE);
			}
		}
	}
}
