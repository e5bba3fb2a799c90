/*
 * Decides which screen to open at launch. onCreate reads the first-run flag and stored user id
 * from a private preferences file and stores a device UUID, device name and version code in static
 * fields of the application class. It starts a push-registration service when Google Play services
 * are usable, then calls initialChecks. initialChecks sends a first run to a welcome screen and a
 * device with no connection to the dashboard. With a connection, a stored user id goes to the
 * dashboard; with none, the time since the last logout picks the dashboard or the init flow. The
 * language dialog and the username helpers toggle views or set the locale preference.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.obterio.android.GCMRegistrationIntentService;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.GeneralPostDataParser;
import com.obterio.android.parser.ReturnsFlagWithUserNames;
import com.obterio.android.parser.ReturnsID;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import net.norlalix.plus.ClientContext;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.OsmandSettings;

public class CyprusMapSplashScreenActivity extends Activity {

    private static final String TAG = CyprusMapSplashScreenActivity.class.getSimpleName();

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Dialog id passed to showDialog by downloadIndexList.
     */
    public static final int DIALOG_PROGRESS_LIST = 2;

    private static final String METHOD_DOWNLOAD_FILES = "downloadFiles";
    private static final String METHOD_NEXT = "next";
    private static final String METHID_CHECK_UNIQUE_ID = "CheckUniqueID";

    Activity mActivity;
    Intent mIntent;
    AllMethods mAllMethods;
    GeneralPostDataParser mGeneralPostDataParser;

    /**
     * Static, so other classes can read it; "0" is the value initialChecks treats as no logged-in
     * user.
     */
    public static String mUserId = "0";

    SharedPreferences mInitialSharedPreferences;
    SharedPreferences.Editor mEditor;

    public static String mChosenLanguageString = "";
    public String language;
    OsmandApplication mOsmandApplication;
    OsmandSettings osmandSettings;

    String CurrentMethod;

    String tempUser = "tempUser";
    String tempPass = "tempPass";
    String tempId = "tempId";

    String mUsername = "";
    String mPassword = "";

    public boolean isProfileSaved = false;

    ReturnsFlagWithUserNames mReturnsFlag;
    ReturnsID mReturnsID;

    ListView mUserNameListView;
    Button mUserNameCheckAvailabilityButton;
    TextView mUserNameStatusTextView;
    TextView mUserNameSuggestionsTitleTextView;
    Button mUserNameNextButton;
    EditText mUserNameEditText;

    View mRegisterUserNameView;

    ProgressDialog mUserNameProgressDialog;

    String uniqueId = "";

    String[] mSuggestedUserNamesString = new String[]{};

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.cyprusmap_splash_screen);

        // The application supplies this id; it is only printed here and is separate from the UUID
        // built below.
        uniqueId = ((OsmandApplication) getApplication())
                .getUniqueID();
        System.out.println("UNIQUE ID:" + uniqueId);

        osmandSettings = ((OsmandApplication) getApplication()).getSettings();
        mAllMethods = new AllMethods();
        mGeneralPostDataParser = new GeneralPostDataParser();
        mReturnsFlag = new ReturnsFlagWithUserNames();
        mReturnsID = new ReturnsID();

        mActivity = this;

        // The preferences file name comes from a string resource; mEditor is kept so initialChecks
        // can commit the first-run flag later.
        mInitialSharedPreferences = mActivity.getSharedPreferences(getString(R.string.pref_key_user_id), Context.MODE_PRIVATE);
        mEditor = mInitialSharedPreferences.edit();

        // A missing key defaults to true, so a fresh install follows the welcome-screen branch.
        OsmandApplication.isFirstTimeRun = mInitialSharedPreferences.getBoolean(getString(R.string.pref_first_time_run),true);
        // A missing key defaults to "0", which initialChecks reads as logged out.
        mUserId = mInitialSharedPreferences.getString(getString(R.string.pref_user_id), "0");

        final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Prefixing "" turns a null return into the text "null", so the hashCode calls below
        // always have a string to work on.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // The high 64 bits are the Android ID hash; the low 64 bits put the device-id hash in the
        // upper half, OR'd with the SIM serial hash. The same three inputs always give the same
        // UUID string.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

        OsmandApplication.userUniqueId = deviceUuid.toString();
        OsmandApplication.userDeviceName = getDeviceName();
        OsmandApplication.userDeviceAppVersionCode = getAppVersionCode();

        // The service starts only when checkPlayServices returns true; initialChecks still runs
        // either way.
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, GCMRegistrationIntentService.class);
            startService(intent);
        }

        initialChecks(-1);
    }

    /**
     * Returns true only for SUCCESS. A user-resolvable error shows the library's error dialog, and
     * cancelling that dialog finishes the activity. Any other error logs and finishes at once.
     * Both error paths return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                switch (resultCode) {
                    case ConnectionResult.SUCCESS:
                        return true;
                    case ConnectionResult.SERVICE_DISABLED:
                    case ConnectionResult.SERVICE_INVALID:
                    case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    case ConnectionResult.SERVICE_MISSING:
                        // Request code 0 is given to the library dialog for its resolution
                        // activity.
                        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity, 0);
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                mActivity.finish();
                            }
                        });
                        dialog.show();
                        break;
                    default:
                        break;
                }
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * The startsWith test is case-sensitive. For example, manufacturer "maker" and model "maker 5"
     * give "Maker 5", while manufacturer "maker" and model "X2" give "Maker X2".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer))
        {
            return capitalize(model);
        }
        else
        {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Looks up this app's own package and returns its integer versionCode as a decimal string,
     * such as 42 becoming "42".
     */
    public String getAppVersionCode()
    {
        PackageInfo pInfo = null;
        try
        {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return (String.valueOf(pInfo.versionCode));
    }

    /**
     * Null or empty input gives "". Only the first character is upper-cased and the rest is kept,
     * so "motorola" becomes "Motorola" and "LGE" is returned unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the event is still passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void checkLanguageChosen() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(
                R.layout.cyprus_selectlanguage_popup, null);

        // Not cancelable, so back or an outside tap cannot dismiss it; the close button or a
        // language button must be used.
        builder.setCancelable(false);

        ImageButton zoom_selectlanguage_popup_close =
        (ImageButton) view
                .findViewById(R.id.zoom_selectlanguage_popup_close);

        TextView zoom_selectlanguage_popup_english_button =
        (TextView) view
                .findViewById(R.id.zoom_selectlanguage_popup_english_button);
        TextView zoom_selectlanguage_popup_greek_button =
        (TextView) view
                .findViewById(R.id.zoom_selectlanguage_popup_greek_button);
        TextView zoom_selectlanguage_popup_russian_button =
        (TextView) view
                .findViewById(R.id.zoom_selectlanguage_popup_russian_button);
        TextView zoom_selectlanguage_popup_turkish_button =
        (TextView) view
                .findViewById(R.id.zoom_selectlanguage_popup_turkish_button);

        builder.setView(view);
        final AlertDialog langDialog = builder.create();
        // Close leaves the locale preference unchanged and goes straight to the dashboard.
        zoom_selectlanguage_popup_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                langDialog.dismiss();
                goToDashboard();
            }
        });

        // Each language button follows the same steps: set the locale code, set the numeric
        // language string, re-check the locale, dismiss, then open the dashboard. The pairs are
        // en→"1", el→"2", ru→"3" and tr→"4".
        zoom_selectlanguage_popup_english_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                osmandSettings.PREFERRED_LOCALE.set("en");
                language = "1";
                // Runs after the preference is set, so the application reads the new locale value.
                getMyApplication().checkPrefferedLocale();

                langDialog.dismiss();
                goToDashboard();

            }
        });

        zoom_selectlanguage_popup_greek_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                osmandSettings.PREFERRED_LOCALE.set("el");
                language = "2";
                getMyApplication().checkPrefferedLocale();
                langDialog.dismiss();
                goToDashboard();

            }
        });

        zoom_selectlanguage_popup_russian_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                osmandSettings.PREFERRED_LOCALE.set("ru");
                language = "3";
                getMyApplication().checkPrefferedLocale();
                langDialog.dismiss();
                goToDashboard();

            }
        });

        zoom_selectlanguage_popup_turkish_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                osmandSettings.PREFERRED_LOCALE.set("tr");
                language = "4";
                getMyApplication().checkPrefferedLocale();
                langDialog.dismiss();
                goToDashboard();

            }
        });

        langDialog.show();
    }

    protected void showUserNameLoading() {
        Log.d(TAG, "SHOWUSERNAMELOADING");
        // The isShowing check stops show from being called twice while the dialog is already up.
        if (!mUserNameProgressDialog.isShowing())
            mUserNameProgressDialog.show();
        mUserNameListView.setVisibility(View.GONE);
        mUserNameStatusTextView.setVisibility(View.GONE);
        mUserNameSuggestionsTitleTextView.setVisibility(View.GONE);
    }

    /**
     * Shows the three result views again but leaves the progress dialog open; stopuserNameLoading
     * is the call that dismisses it.
     */
    protected void stopuserNameLoadingNegative() {
        Log.d(TAG, "STOPUSERNAMELOADINGNEGATIVE");
        mUserNameStatusTextView.setVisibility(View.VISIBLE);
        mUserNameSuggestionsTitleTextView.setVisibility(View.VISIBLE);
        mUserNameListView.setVisibility(View.VISIBLE);
    }

    protected void stopuserNameLoading() {
        mUserNameProgressDialog.dismiss();
    }

    private void initialChecks(int ignoreCondition){
        // First run wins over every other test, so the welcome screen opens even when the device
        // is offline.
        if(OsmandApplication.isFirstTimeRun){
            goToZoomWelcomeScreen();
        }else{
            // With no connection, the dashboard opens whatever user id is stored.
            if(!mAllMethods.check_Internet(getApplicationContext())){
                goToDashboard();
            }else{
                if(mUserId.equals("0")){
                    // "-1" means no logout time has been stored; it is the default for a missing
                    // key.
                    String pref_user_last_loggedout_date = mInitialSharedPreferences.getString(getString(R.string.pref_user_last_loggedout_date), "-1");

                    if(pref_user_last_loggedout_date.equals("-1")){
                        // The flag is committed before the init flow starts, so a later launch of
                        // this activity reads true and takes the welcome-screen branch.
                        mEditor.putBoolean(getString(R.string.pref_first_time_run), true);
                        mEditor.commit();

                        Intent mIntent = new Intent(mActivity, CyprusZoomInitFragmentActivity.class);
                        startActivity(mIntent);
                        finish();
                    }else{
                        // The stored text must match this pattern exactly, or parse throws and the
                        // catch branch runs.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date date = df.parse(pref_user_last_loggedout_date);

                            // Restart the init flow once a week has passed since logout
                            Calendar c = Calendar.getInstance();
                            // Now is captured before setTime replaces the calendar's time with the
                            // logout date; reversing these lines would compare the logout date
                            // plus 7 days with itself.
                            Date nowdate = c.getTime();
                            c.setTime(date);
                            c.add(Calendar.DATE, 7);

                            // The test is strict. A logout 8 days ago is before now, so the init
                            // flow runs. A logout 3 days ago, or exactly 7 days ago to the
                            // millisecond, opens the dashboard.
                            if(nowdate.after(c.getTime())){
                                mEditor.putBoolean(getString(R.string.pref_first_time_run), true);
                                mEditor.commit();

                                Intent mIntent = new Intent(mActivity, CyprusZoomInitFragmentActivity.class);
                                startActivity(mIntent);
                                finish();
                            }else{
                                goToDashboard();
                                finish();
                            }

                        } catch (ParseException e) {
                            // With an unreadable date, the dashboard is started first and the init
                            // activity is started after it, with the first-run flag committed as
                            // true.
                            e.printStackTrace();
                            goToDashboard();
                            mEditor.putBoolean(getString(R.string.pref_first_time_run), true);
                            mEditor.commit();

                            Intent mIntent = new Intent(mActivity, CyprusZoomInitFragmentActivity.class);
                            startActivity(mIntent);
                            finish();
                        }
                    }
                }else{
                    // A stored non-"0" user id with a connection goes straight to the dashboard.
                    goToDashboard();
                }
            }
        }
    }

    private void goToDashboard(){
        // Unlike the other routes, this stores the intent in the mIntent field instead of a local
        // variable.
        mIntent = new Intent(mActivity, CyprusDashboardActivity.class);
        startActivity(mIntent);
        finish();
    }

    private void goToZoomWelcomeScreen(){
        Intent mIntent = new Intent(mActivity, CyprusZoomInitFragmentPreActivity.class);
        startActivity(mIntent);
        finish();
    }

    /**
     * Returns the same application object as getMyApplication, typed as ClientContext.
     */
    public ClientContext getClientContext() {
        return getMyApplication();
    }

    public OsmandApplication getMyApplication() {
        return (OsmandApplication) getApplication();
    }

    /**
     * Shows the progress list dialog.
     */
    private void downloadIndexList() {
        Log.d(TAG, "DOWNLOADINDEXLIST");
        // Uses the activity's managed-dialog mechanism; onPrepareDialog below does nothing for
        // this or any other id.
        showDialog(DIALOG_PROGRESS_LIST);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result, whatever its request or result code, shows the progress list
        // dialog and then finishes the activity.
        super.onActivityResult(requestCode, resultCode, data);
        downloadIndexList();
        finish();
    }

    @Override
    protected void onResume(){
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
