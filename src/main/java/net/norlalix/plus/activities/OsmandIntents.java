package net.norlalix.plus.activities;

import android.app.Activity;

import com.obterio.android.activities.CyprusForgotPasswordActivity;
import com.obterio.android.activities.CyprusOffersCategoriesActivity;
import com.obterio.android.activities.CyprusSearchActivity;
import com.obterio.android.activities.CyprusSettingsActivity;
import com.obterio.android.activities.EmergencyAmbulanceServicesActivity;
import com.obterio.android.activities.EmergencyAmbulanceServicesReadyActivity;
import com.obterio.android.activities.EmergencyServicesActivity;
import com.obterio.android.activities.EmergencyServicesReadyActivity;

/**
 * The screens opened by class from shared code.
 */
public class OsmandIntents {

	public static Class<? extends Activity> getForgotPasswordActivity() {
		return CyprusForgotPasswordActivity.class;
	}

	public static Class<? extends Activity> getMarketplaceActivity() {
		return CyprusOffersCategoriesActivity.class;
	}

	public static Class<? extends Activity> getSearchActivity() {
		return CyprusSearchActivity.class;
	}

	public static Class<? extends Activity> getSettingsActivity() {
		return CyprusSettingsActivity.class;
	}

	public static Class<? extends Activity> getEmergencyActivity() {
		return EmergencyServicesActivity.class;
	}

	public static Class<? extends Activity> getAmbulanceActivity() {
		return EmergencyAmbulanceServicesActivity.class;
	}

	public static Class<? extends Activity> getEmergencyReadyActivity() {
		return EmergencyServicesReadyActivity.class;
	}

	public static Class<? extends Activity> getEmergencyAmbulanceReadyActivity() {
		return EmergencyAmbulanceServicesReadyActivity.class;
	}
}
