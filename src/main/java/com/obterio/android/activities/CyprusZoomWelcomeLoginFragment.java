/*
 * Drives the welcome login screen. A user signs in with a typed username and password, through
 * Facebook, or through a Google Plus account, and control then passes to the host
 * CyprusZoomInitFragmentActivity. Each path ends in a Volley POST whose JSON reply Gson turns into
 * a ReturnsLogin; a positive id is saved with the profile fields in shared preferences, the user's
 * zoomers list is fetched in the background, and a profile picture is downloaded and written to
 * external storage when the reply names one, after which the host moves to the next screen. Social
 * logins go through checkCustomLoginUser, whose reply can instead open a merge-account prompt or a
 * signup form prefilled from the social profile. One progress dialog, one preferences editor and
 * the mReturnsLogin holder are shared by these asynchronous callbacks.
 */
package com.obterio.android.activities;

import android.accounts.Account;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CommonUtilities;
import com.obterio.android.helper.CustomRequest;
import com.obterio.android.parser.GetZoomersList;
import com.obterio.android.parser.ReturnsLogin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.OsmandIntents;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own GoogleApiClient connection and failure listener and the click listener
 * for the Google sign-in button, so the Google flow runs through onClick, onConnectionFailed,
 * onActivityResult and onConnected below. The host activity must be a
 * CyprusZoomInitFragmentActivity, since many handlers cast getActivity() to it.
 */
public class CyprusZoomWelcomeLoginFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {


    ////////////////////////
    ////// VARIABLES /////
    ////////////////////////
    private static final String TAG = "CyprusZoomWelcomeSignupFragment";
    /**
     * Combined into an audience scope string inside GetIdTokenTask; the account id lookup there
     * uses only the account name.
     */
    private static String GOOGLE_SERVER_CLIENT_ID = "YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com";
    /**
     * Receives Facebook login results: onActivityResult forwards every request code other than
     * RC_SIGN_IN to it, and that is how the LoginButton's result reaches the callback registered
     * in onCreate.
     */
    private CallbackManager callbackManager;
    AllMethods mAllMethods;
    /**
     * Created in onCreate so it is never null when a response handler passes
     * mReturnsLogin.getClass() to Gson as the target type; each reply then replaces this instance
     * with a freshly parsed one.
     */
    ReturnsLogin mReturnsLogin;
    /**
     * Single indeterminate dialog shown while any login, merge or picture step is pending;
     * showLoginLoading and stopLoginLoading are the only places that show or dismiss it.
     */
    ProgressDialog mLoginProgressDialog;
    /**
     * Lets anonymous listeners, where this means the listener object, hand the fragment itself to
     * closeLoginFragment.
     */
    private Fragment myfragment;
    SharedPreferences mInitialSharedPreferences;
    /**
     * One editor shared by every success path; each batch of profile fields is committed
     * synchronously before the zoomers download and profile picture steps begin.
     */
    SharedPreferences.Editor mEditor;
    Activity mActivity;
    private TextView zoom_createazoomaccount_button, zoom_forgotpassword_text_button;
    private Button zoom_login_text_loginbutton, google_sign_out_button;
    private ImageView zoom_login_eye_image;
    private EditText zoom_login_editext_email, zoom_login_editext_password;
    private LinearLayout zoom_login_button_layout, zoom_login_linear;
    private Tracker mTracker;
    private SignInButton google_sign_in_button;
    /* Request code used to invoke sign in user interactions. */
    public static final int RC_SIGN_IN = 0;
    /* Client used to interact with Google APIs. */
    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a Google resolution screen started by onConnectionFailed is pending, so further
     * connection failures in the meantime do not launch a second one.
     */
    private boolean mIsResolving = false;
    /**
     * Set only by a click on the sign-in button; it allows onConnectionFailed to start a
     * resolution and is cleared once connected or when the user backs out of a resolution.
     */
    private boolean mShouldResolve = false;
    /**
     * Category of the analytics event sent after a social login reply carrying a non-zero id.
     */
    private String screenname = "Welcome Login";
    private Intent mIntent;


    ////////////////////////
    ////// OVERRIDE METHODS /////
    ////////////////////////
    public static Fragment newInstance() {
        // Takes no arguments; all state is built in onCreate and onCreateView.
        return new CyprusZoomWelcomeLoginFragment();
    }

    /**
     * Called when the fragment is first created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before the CallbackManager and LoginManager just below
        // are used, since they depend on it.
        FacebookSdk.sdkInitialize(getActivity());

        callbackManager = CallbackManager.Factory.create();
        mActivity = getActivity();

        // Registers on the shared LoginManager; a successful Facebook login issues a Graph me
        // request and feeds id, email, name and link to checkCustomLoginUser with type fb and a
        // null gender.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object,
                                                            GraphResponse response) {
                                        try {
                                            // If any of the four fields is missing from the Graph
                                            // reply, get throws JSONException, which is only
                                            // printed, so no server request is sent and no dialog
                                            // appears.
                                            checkCustomLoginUser(object.get("id").toString(),
                                                    object.get("email").toString(),
                                                    object.get("name").toString(),
                                                    object.get("link").toString(), null, "fb");

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Asks the Graph API for exactly the fields the callback above reads.
                        parameters.putString("fields", "id, name, link, email");

                        request.setParameters(parameters);
                        request.executeAsync();

                    }

                    // A cancelled or failed Facebook login leaves the screen unchanged and shows
                    // no message.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });


        myfragment = this;
        mAllMethods = new AllMethods();
        mReturnsLogin = new ReturnsLogin();
        // Built once with the activity and reused for every request, so it is shown and dismissed
        // rather than recreated for each step.
        mLoginProgressDialog = new ProgressDialog(getActivity());
        mLoginProgressDialog.setIndeterminate(true);
        mLoginProgressDialog.setMessage(getString(R.string.progress_loading));
        // The file name comes from the pref_key_user_id string; onResume and every success path
        // read and write this same file through mEditor.
        mInitialSharedPreferences = mActivity.getSharedPreferences(getString(R.string.pref_key_user_id), Context.MODE_PRIVATE);
        mEditor = mInitialSharedPreferences.edit();

        OsmandApplication application = (OsmandApplication) getActivity().getApplication();
        // Taken from the application object, so the host's application must be an
        // OsmandApplication or this cast throws.
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching; the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.cyprus_welcome_login, container, false);

        zoom_login_linear = (LinearLayout) view.findViewById(R.id.zoom_login_linear);

        zoom_login_editext_email = (EditText) view.findViewById(R.id.zoom_login_editext_email);
        zoom_login_editext_password = (EditText) view.findViewById(R.id.zoom_login_editext_password);

        zoom_login_eye_image = (ImageView) view.findViewById(R.id.zoom_login_eye_image);

        zoom_login_text_loginbutton = (Button) view.findViewById(R.id.zoom_login_text_loginbutton);

        zoom_forgotpassword_text_button = (TextView) view.findViewById(R.id.zoom_forgotpassword_text_button);
        zoom_createazoomaccount_button = (TextView) view.findViewById(R.id.zoom_createazoomaccount_button);

        zoom_login_button_layout = (LinearLayout) view.findViewById(R.id.zoom_login_button_layout);

        google_sign_out_button = (Button) view.findViewById(R.id.google_sign_out_button);
        google_sign_in_button = (SignInButton) view.findViewById(R.id.google_sign_in_button);

        // Button listeners
        google_sign_in_button.setOnClickListener(this);

        // Requests profile and email permissions; setFragment makes the Facebook login result
        // arrive at this fragment's onActivityResult rather than only the activity's.
        LoginButton authButton = (LoginButton) view.findViewById(R.id.authButton);
        authButton.setReadPermissions(Arrays.asList(
                "public_profile", "email"));
        authButton.setFragment(this);

        // Toggles the collapsible email and password form with a fade, choosing the direction from
        // its current visibility.
        zoom_login_button_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zoom_login_linear.getVisibility() == View.GONE) {

                    // The form is made visible at alpha 0 first; otherwise it would appear at full
                    // opacity before the fade began.
                    zoom_login_linear.setVisibility(View.VISIBLE);
                    zoom_login_linear.setAlpha(0);
                    // A listener is set even on fade-in because ViewPropertyAnimator keeps the
                    // last listener it was given; without replacing it, the hide-on-end listener
                    // from an earlier fade-out would set the form GONE as soon as this fade-in
                    // finished.
                    zoom_login_linear.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                } else {
                    zoom_login_linear.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Visibility becomes GONE only after the fade ends, so the next tap
                            // sees GONE and takes the fade-in branch; a tap during the fade-out
                            // still sees VISIBLE and fades out again.
                            zoom_login_linear.setVisibility(View.GONE);

                        }
                    });

                }

            }
        });

        zoom_login_eye_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the masked (129) and the plain (128) password input type
                if (zoom_login_editext_password.getInputType() == 129) {
                    zoom_login_editext_password
                            .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    // From any other type, including the plain one set above, the field returns to
                    // TYPE_CLASS_TEXT plus the password variation, 1 | 128 = 129, which matches
                    // the check on the next tap.
                    zoom_login_editext_password
                            .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });

        // Leaves the login screen for an empty signup form; logintype -1 sets this apart from the
        // fb and gp values that checkCustomLoginUser passes along with profile data.
        zoom_createazoomaccount_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((CyprusZoomInitFragmentActivity) getActivity()).closeLoginFragment(myfragment);

                Bundle args = new Bundle();
                args.putString("logintype", "-1");
                ((CyprusZoomInitFragmentActivity) getActivity()).openSignupFragmentWithArgs(args);

            }
        });

        zoom_forgotpassword_text_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forgot password opens a separate activity whose class is supplied by
                // OsmandIntents, not a fragment of the host.
                startActivity(new Intent(getActivity(), OsmandIntents.getForgotPasswordActivity()));
            }
        });

        zoom_login_text_loginbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        // Built here but not connected: connect is first called from onSignInClicked, and onStop
        // disconnects it again.
        mGoogleApiClient = new GoogleApiClient.Builder(view.getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .build();

        google_sign_out_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOutFromGplus();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((CyprusZoomInitFragmentActivity) getActivity()).pub_invalidateOptionsMenu();

        // check for pref of user id to go next activity
        String mUserIdString = mInitialSharedPreferences.getString(getString(R.string.pref_user_id), "0");
        // A missing id reads as the default 0, so after a fresh install the form stays, while a
        // stored id such as 42 from an earlier login sends the user straight on each time the
        // fragment resumes.
        if (!mUserIdString.equals("0")) {
            ((CyprusZoomInitFragmentActivity) getActivity()).goToNextScreen();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    ////////////////////////
    ////// MY METHODS /////
    ////////////////////////
    private void login() {
        // Checks run in order: no connection shows a dialog, then an empty username or password
        // shows a toast, and only when all pass is a request sent. Length is tested, so
        // whitespace-only input counts as filled.
        if (!mAllMethods.check_Internet(getActivity().getApplicationContext())) {
            // This will show there is no internet connection
            showDialog(getString(R.string.no_internet_title), getString(R.string.no_internet_content));
        } else if (zoom_login_editext_email.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), R.string.validation_required_emailorusername, Toast.LENGTH_SHORT).show();
        } else if (zoom_login_editext_password.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), R.string.validation_required_password, Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The dialog is shown before the request is queued and has to be dismissed on each
                // outcome, so the success handler, the error listener and the catch block below
                // each call stopLoginLoading.
                showLoginLoading();

                Map<String, String> mParams = new HashMap<String, String>();
                mParams.put("username", zoom_login_editext_email.getText().toString());
                // The password is sent only after CommonUtilities.encrypt; trim applies to the
                // encrypted text, not to the typed password.
                mParams.put("password", CommonUtilities.encrypt(zoom_login_editext_password.getText().toString()).trim());
                mParams.put("language", ((OsmandApplication) ((CyprusZoomInitFragmentActivity) getActivity()).getApplication())
                        .getSettings().PREFERRED_LOCALE.get());
                mParams.put("unique_id", OsmandApplication.userUniqueId);
                mParams.put("userdevicename", OsmandApplication.userDeviceName);
                mParams.put("deviceid", OsmandApplication.regId);
                mParams.put("appversion", OsmandApplication.userDeviceAppVersionCode);
                // A fresh random number and its LMhashNew value go with the request as hash1 and
                // hash2; every POST in this fragment adds the same pair.
                String randomNumber = AllMethods.createRandomNumber();
                String LHashNumber = AllMethods.LMhashNew(randomNumber);
                mParams.put("hash1", randomNumber);
                mParams.put("hash2", LHashNumber);
                // CustomRequest posts the parameter map to ws_main_url followed by ws_loginuser
                // and delivers the reply as a JSONObject.
                CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_main_url) + getString(R.string.ws_loginuser),
                        mParams, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();

                        // Gson fills a new object of ReturnsLogin's class from the raw reply text,
                        // replacing the previous one.
                        mReturnsLogin = gson.fromJson(response.toString(), mReturnsLogin.getClass());

                        stopLoginLoading();
                        String mIdString = mReturnsLogin.getId();


                        // An id of 0 or empty means rejected; anything else is parsed, so 42 saves
                        // the session, while -5 parses but fails the positive check and shows the
                        // same failure dialog further down.
                        if (mIdString.equals("0") || mIdString.equals("")) {
                            stopLoginLoading();
                            showDialog(getString(R.string.failed_to_login_title), getString(R.string.failed_to_login_content));
                        } else {
                            int userid = Integer.valueOf(mIdString);
                            if (userid > 0) {

                                Log.d("CyprusLoginActivity", "mIdString =" + mIdString);

                                // Profile fields from the reply go under the keys later screens
                                // read; pref_user_id is the one onResume uses to skip this screen.
                                mEditor.putString(getString(R.string.pref_user_id), mIdString);
                                mEditor.putString(getString(R.string.pref_user_email), mReturnsLogin.getEmail());
                                mEditor.putString(getString(R.string.pref_user_username), mReturnsLogin.getUsername());
                                mEditor.putString(getString(R.string.pref_user_gender), mReturnsLogin.getGender());
                                mEditor.putString(getString(R.string.pref_user_place), mReturnsLogin.getPlace());
                                mEditor.putString(getString(R.string.pref_user_displayname), mReturnsLogin.getDisplayName());

                                mEditor.commit();

                                // Starts the zoomers download without waiting for it; its result
                                // does not affect navigation.
                                donwloadUserZoomers(mIdString);

                                // An empty username from the server stores -1 under the
                                // last-date-ask-for-username key.
                                if (mReturnsLogin.getUsername().equals("")) {
                                    mEditor.putString(getString(R.string.pref_user_last_date_ask_for_username), "-1");
                                    mEditor.commit();
                                }

                                String profile_pic = mReturnsLogin.getProfilePic();
                                // With a profile picture, the next screen is reached only after
                                // the image download fails or its save finishes; without one the
                                // host moves on at once.
                                if (!TextUtils.isEmpty(profile_pic)) {
                                    downloadUserProfileImage(mIdString);
                                } else {
                                    stopLoginLoading();
                                    ((CyprusZoomInitFragmentActivity) getActivity()).goToNextScreen();
                                }

                            } else {
                                stopLoginLoading();
                                showDialog(getString(R.string.failed_to_login_title), getString(R.string.failed_to_login_content));
                            }
                        }


                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopLoginLoading();
                        showDialog(getString(R.string.failed_to_login_title), getString(R.string.failed_to_login_content));
                    }
                });
                // Ten-second timeout, zero retries and a backoff multiplier of 1, so a slow server
                // fails after one attempt and the error listener shows the failure dialog.
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));

                // Queued on the application-wide Volley queue; the listeners above run when the
                // reply or error arrives.
                OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
            } catch (Exception e) {
                // Catches failures while building the request, for example from encrypt or the
                // locale lookup, and reports them with the same dialog as a server failure.
                stopLoginLoading();
                showDialog(getString(R.string.failed_to_login_title), getString(R.string.failed_to_login_content));
                e.printStackTrace();
            }
        }
    }

    protected void showLoginLoading() {

        // Shows the dialog only when it is not already visible, so the chained steps of one login
        // do not call show twice.
        if (mLoginProgressDialog.isShowing()) {
        } else {
            mLoginProgressDialog.show();
        }
    }

    protected void stopLoginLoading() {

        // Called on every exit path, including when the dialog is already hidden.
        mLoginProgressDialog.dismiss();

    }

    /**
     * Acknowledgement dialog used for every message on this screen; its Ok button only dismisses
     * it.
     */
    public void showDialog(String title, String msg) {

        new AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setTitle(title)
                .setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Shared by the Facebook and Google paths: loginid is the provider's account id, logintype is
     * fb or gp, and name, profileurl and gender are kept only to prefill signup. email must not be
     * null, since equals is called on it; an empty email fails at once without a request.
     */
    private void checkCustomLoginUser(final String loginid, final String email, final String name, final String profileurl, final String gender, final String logintype) {

        if (email.equals("")) {
            showDialog(getString(R.string.failed_to_login_title), getString(R.string.failed_to_login_content));
        } else {
            try {
                showLoginLoading();

                Map<String, String> mParams = new HashMap<String, String>();
                mParams.put("loginid", loginid);
                mParams.put("logintype", logintype);

                mParams.put("emailid", email);
                mParams.put("language", ((OsmandApplication) ((CyprusZoomInitFragmentActivity) getActivity()).getApplication())
                        .getSettings().PREFERRED_LOCALE.get());
                mParams.put("unique_id", OsmandApplication.userUniqueId);
                mParams.put("userdevicename", OsmandApplication.userDeviceName);
                mParams.put("deviceid", OsmandApplication.regId);
                mParams.put("appversion", OsmandApplication.userDeviceAppVersionCode);
                String randomNumber = AllMethods.createRandomNumber();
                String LHashNumber = AllMethods.LMhashNew(randomNumber);
                mParams.put("hash1", randomNumber);
                mParams.put("hash2", LHashNumber);
                // Posts to ws_loginusercustom with the provider id and email in place of a
                // username and password.
                CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_main_url) + getString(R.string.ws_loginusercustom),
                        mParams, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();
                        mReturnsLogin = gson.fromJson(response.toString(), mReturnsLogin.getClass());

                        String mIdString = mReturnsLogin.getId();

                        if (mIdString.equals("0") || mIdString.equals("")) {
                            stopLoginLoading();
                            showDialog(getString(R.string.failed_to_login_title), getString(R.string.failed_to_login_content));
                        } else {

                            // Sent for any non-zero, non-empty id before it is classified, so -2
                            // and -3 replies are counted too, labelled fb or gp.
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(screenname)
                                    .setAction("logged in with")
                                    .setLabel(logintype)
                                    .setValue(1)
                                    .build());

                            // Server codes: positive means logged in, -2 leads to the merge
                            // prompt, -3 leads to signup prefilled with the provider data, and any
                            // other value fails. A Google login answered with -3 reaches signup
                            // carrying logintype gp and the Google profile.
                            int userid = Integer.valueOf(mIdString);
                            if (userid > 0) {

                                Log.d("CyprusLoginActivity", "mIdString =" + mIdString);

                                mEditor.putString(getString(R.string.pref_user_id), mIdString);
                                mEditor.putString(getString(R.string.pref_user_email), mReturnsLogin.getEmail());
                                mEditor.putString(getString(R.string.pref_user_username), mReturnsLogin.getUsername());
                                mEditor.putString(getString(R.string.pref_user_gender), mReturnsLogin.getGender());
                                mEditor.putString(getString(R.string.pref_user_place), mReturnsLogin.getPlace());
                                mEditor.putString(getString(R.string.pref_user_displayname), mReturnsLogin.getDisplayName());

                                mEditor.commit();

                                donwloadUserZoomers(mIdString);

                                if (mReturnsLogin.getUsername().equals("")) {
                                    mEditor.putString(getString(R.string.pref_user_last_date_ask_for_username), "-1");
                                    mEditor.commit();
                                }

                                String profile_pic = mReturnsLogin.getProfilePic();
                                if (!TextUtils.isEmpty(profile_pic)) {
                                    downloadUserProfileImage(mIdString);
                                } else {
                                    stopLoginLoading();
                                    ((CyprusZoomInitFragmentActivity) getActivity()).goToNextScreen();
                                }

                            } else if (userid == -2) {
                                // The loading dialog is dismissed before the merge prompt opens so
                                // the user can answer it.
                                stopLoginLoading();
                                showMergeAccountSignupDialog(loginid, email,logintype);

                            } else if (userid == -3) {
                                stopLoginLoading();

                                //go to signup page...
                                ((CyprusZoomInitFragmentActivity) getActivity()).closeLoginFragment(myfragment);

                                // Signup receives everything known from the provider; gender is
                                // null on the Facebook path and the numeric gender as text on the
                                // Google path.
                                Bundle args = new Bundle();
                                args.putString("logintype", logintype);
                                args.putString("loginid", loginid);
                                args.putString("email", email);
                                args.putString("name", name);
                                args.putString("profileurl", profileurl);
                                args.putString("gender", gender);

                                ((CyprusZoomInitFragmentActivity) getActivity()).openSignupFragmentWithArgs(args);

                            } else {

                                stopLoginLoading();
                                showDialog(getString(R.string.failed_to_login_title), getString(R.string.failed_to_login_content));
                            }
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopLoginLoading();
                        showDialog(getString(R.string.failed_to_login_title), getString(R.string.failed_to_login_content));
                    }
                });
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));

                OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
            } catch (Exception e) {
                stopLoginLoading();
                showDialog(getString(R.string.failed_to_login_title), getString(R.string.failed_to_login_content));
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirmation built from a custom layout: cancel only closes it, merge closes it and calls
     * mergeCustomLoginUser with the same ids. Being cancelable, a back press behaves like cancel.
     */
    private void showMergeAccountSignupDialog(final String loginid, final String emailid, final String logintype) {
        // Just an alert dialog to confirm merge account choice
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the dialog supplies the container.
        View view = inflater.inflate(R.layout.cyprus_welcome_mergefbaccount_popup, null);

        LinearLayout zoom_mergeaccount_popup_cancelbutton_container =
                (LinearLayout) view.findViewById(R.id.zoom_mergeaccount_popup_cancelbutton_container);
        LinearLayout zoom_mergeaccount_popup_mergebutton_container =
                (LinearLayout) view.findViewById(R.id.zoom_mergeaccount_popup_mergebutton_container);

        builder.setCancelable(true);
        builder.setView(view);

        // Created before the listeners are set so both can dismiss this same instance.
        final AlertDialog skipDialog = builder.create();

        zoom_mergeaccount_popup_cancelbutton_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipDialog.dismiss();
            }
        });

        zoom_mergeaccount_popup_mergebutton_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipDialog.dismiss();

                mergeCustomLoginUser(loginid, emailid, logintype);


            }
        });

        skipDialog.show();
    }

    /**
     * Sends the social login and email to ws_mergecustomloginuser so the server can join it to the
     * account with that email; a positive id in the reply is handled exactly like a normal login.
     */
    private void mergeCustomLoginUser(final String loginid, final String emailid, final String logintype) {
        try {
            showLoginLoading();

            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("loginid", loginid);
            mParams.put("logintype", logintype);
            mParams.put("emailid", emailid);
            mParams.put("language", ((OsmandApplication) ((CyprusZoomInitFragmentActivity) getActivity()).getApplication())
                    .getSettings().PREFERRED_LOCALE.get());
            mParams.put("unique_id", OsmandApplication.userUniqueId);
            mParams.put("userdevicename", OsmandApplication.userDeviceName);
            mParams.put("deviceid", OsmandApplication.regId);
            mParams.put("appversion", OsmandApplication.userDeviceAppVersionCode);
            String randomNumber = AllMethods.createRandomNumber();
            String LHashNumber = AllMethods.LMhashNew(randomNumber);
            mParams.put("hash1", randomNumber);
            mParams.put("hash2", LHashNumber);
            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_main_url) + getString(R.string.ws_mergecustomloginuser),
                    mParams, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Gson gson = new Gson();
                    mReturnsLogin = gson.fromJson(response.toString(), mReturnsLogin.getClass());

                    String mIdString = mReturnsLogin.getId();

                    if (mIdString.equals("0") || mIdString.equals("")) {
                        stopLoginLoading();
                        showDialog(getString(R.string.failed_to_login_title), getString(R.string.failed_to_login_content));
                    } else {
                        // Unlike checkCustomLoginUser, this reply has no -2 or -3 branch: every
                        // non-positive id shows the failure dialog.
                        int userid = Integer.valueOf(mIdString);
                        if (userid > 0) {

                            Log.d("CyprusLoginActivity", "mIdString =" + mIdString);

                            mEditor.putString(getString(R.string.pref_user_id), mIdString);
                            mEditor.putString(getString(R.string.pref_user_email), mReturnsLogin.getEmail());
                            mEditor.putString(getString(R.string.pref_user_username), mReturnsLogin.getUsername());
                            mEditor.putString(getString(R.string.pref_user_gender), mReturnsLogin.getGender());
                            mEditor.putString(getString(R.string.pref_user_place), mReturnsLogin.getPlace());
                            mEditor.putString(getString(R.string.pref_user_displayname), mReturnsLogin.getDisplayName());

                            mEditor.commit();

                            donwloadUserZoomers(mIdString);

                            if (mReturnsLogin.getUsername().equals("")) {
                                mEditor.putString(getString(R.string.pref_user_last_date_ask_for_username), "-1");
                                mEditor.commit();
                            }

                            String profile_pic = mReturnsLogin.getProfilePic();
                            if (!TextUtils.isEmpty(profile_pic)) {
                                downloadUserProfileImage(mIdString);
                            } else {
                                stopLoginLoading();
                                ((CyprusZoomInitFragmentActivity) getActivity()).goToNextScreen();
                            }

                        } else {
                            stopLoginLoading();
                            showDialog(getString(R.string.failed_to_login_title), getString(R.string.failed_to_login_content));
                        }
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    stopLoginLoading();
                    showDialog(getString(R.string.failed_to_login_title), getString(R.string.failed_to_login_content));
                }
            });
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));

            OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
        } catch (Exception e) {
            stopLoginLoading();
            showDialog(getString(R.string.failed_to_login_title), getString(R.string.failed_to_login_content));
            e.printStackTrace();
        }
    }

    /**
     * Fetches the picture from a URL built from the user id, the ws_profilepic_image_url base
     * followed by user_42.png for id 42, rather than from the profile_pic value in the reply. A
     * failed download still sends the user on to the next screen.
     */
    private void downloadUserProfileImage(final String user_id) {
        String imagepath = getString(R.string.ws_profilepic_image_url) + "user_" + user_id + ".png";
        // Max width and height of 0 leave the bitmap unscaled; the success listener passes it on
        // to saveImageToDisk.
        ImageRequest ir = new ImageRequest(imagepath,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // save to disk
                        saveImageToDisk(response, user_id);
                    }
                }, 0, 0, null, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopLoginLoading();
                        ((CyprusZoomInitFragmentActivity) getActivity()).goToNextScreen();
                    }
                });
        // Same single-attempt, ten-second policy as the login requests.
        ir.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        OsmandApplication.getInstance().addToRequestQueue(ir);
    }

    /**
     * Writes the bitmap as PNG under userphotos on external storage and then completes the login.
     * It returns the file's absolute path at once, before the write has run. A null bitmap returns
     * null with nothing written and no navigation.
     */
    private String saveImageToDisk(Bitmap bitmap, final String user_id) {
        if (bitmap == null) {
            return null;
        }


        String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/userphotos/";
        File profilepicimagefile = new File(profilepicimagepath);
        // mkdirs creates any missing parent folders; its result is not checked, and a folder that
        // could not be made surfaces later as FileNotFoundException.
        profilepicimagefile.mkdirs();

        // Folder plus user_<id>.png, for example user_42.png for id 42.
        final String filePath = (profilepicimagepath.toString()) +
                "/user_" + user_id + ".png";
        File profilepicimagefilefull = new File(filePath);

        // The compress and write happen in onPostExecute, which runs on the main thread after the
        // task completes.
        new AsyncTask<Bitmap, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Bitmap... params) {
                return params[0]; // not doing anything on background, but we need to create an async task to make it async
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Skips writing and navigation when the fragment is no longer attached, since
                // getString and getActivity would then fail.
                if (isAdded()) {
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(filePath);
                        BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
                        // PNG is lossless, so the quality argument of 100 has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        bos.flush();
                        bos.close();

                        // Marks that a profile picture exists on disk; it is set only after the
                        // write and close succeed.
                        mEditor.putString(getString(R.string.pref_user_profile_picture), "1");
                        mEditor.commit();

                        stopLoginLoading();
                        ((CyprusZoomInitFragmentActivity) getActivity()).goToNextScreen();


                    } catch (FileNotFoundException e) {
                        // Write failures are logged and the login still completes; only the
                        // picture flag stays unset.
                        Log.w("TAG", "Error saving image file: " + e.getMessage());
                        stopLoginLoading();
                        ((CyprusZoomInitFragmentActivity) getActivity()).goToNextScreen();
                    } catch (IOException e) {
                        Log.w("TAG", "Error saving image file: " + e.getMessage());
                        stopLoginLoading();
                        ((CyprusZoomInitFragmentActivity) getActivity()).goToNextScreen();
                    } finally {
                        // Closes the file stream on every path, including when compress or flush
                        // threw before bos.close ran.
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            }

        }.execute(bitmap);
        return profilepicimagefilefull.getAbsolutePath();
    }

    /**
     * Fetches the user's zoomers from a separate service under ws_zoomerusers_url and stores them
     * through AllMethods.insertZoomersInDB. Errors are ignored, so login neither waits on nor
     * fails because of this step; an id of 0 sends nothing.
     */
    private void donwloadUserZoomers(final String mUserId) {
        if (!mUserId.equals("0")) {
            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("user_id", mUserId);
            String randomNumber = AllMethods.createRandomNumber();
            String LHashNumber = AllMethods.LMhashNew(randomNumber);
            mParams.put("hash1", randomNumber);
            mParams.put("hash2", LHashNumber);
            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_getuserzoomers2),
                    mParams, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Gson gson = new Gson();
                    GetZoomersList mGetZoomersList = new GetZoomersList();
                    mGetZoomersList = gson.fromJson(response.toString(), mGetZoomersList.getClass());
                    // Passes mActivity, captured in onCreate, so the insert gets that activity as
                    // its context even when the reply arrives after the screen has moved on.
                    mAllMethods.insertZoomersInDB(mActivity, mUserId, mGetZoomersList);

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));

            OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the Google sign-in button uses this shared handler; the other buttons have their
        // own listeners.
        switch (v.getId()) {
            case R.id.google_sign_in_button:
                onSignInClicked();
                break;
        }
    }
    private void onSignInClicked() {
        // User clicked the sign-in button, so begin the sign-in process and automatically
        // attempt to resolve any errors that occur.
        mShouldResolve = true;
        // Setting mShouldResolve before connect lets the first connection failure open Google's
        // resolution screen instead of being ignored.
        mGoogleApiClient.connect();

        // Show a loading indicator while signing in.
        showLoginLoading();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // RC_SIGN_IN is 0, so any result with request code 0 is treated as a returning Google
        // resolution: mIsResolving is cleared and the client reconnects. Every other code goes to
        // the Facebook CallbackManager.
        if (requestCode == RC_SIGN_IN) {
            // If the error resolution was not successful we should not resolve further.
            if (resultCode != Activity.RESULT_OK) {
                mShouldResolve = false;
            }

            mIsResolving = false;
            mGoogleApiClient.connect();
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }
    @Override
    public void onConnected(Bundle bundle) {
        // onConnected indicates that an account was selected on the device, that the selected
        // account has granted any requested permissions to our app and that we were able to
        // establish a service connection to Google Play services.
        mShouldResolve = false;
        // The profile lookup starts the server login, and the UI switch replaces the sign-in
        // button with sign-out.
        getProfileInformation();
        updateGooglePlusLoginUI(true);

    }
    /**
     * Reads name, profile URL, gender and the account email from the connected client and passes
     * them to GetIdTokenTask in a fixed order that its args indexes rely on: email 0, name 1,
     * profile 2, gender 3.
     */
    private void getProfileInformation() {
        try {

            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi
                        .getCurrentPerson(mGoogleApiClient);
                String personName = currentPerson.getDisplayName();
                currentPerson.getImage().getUrl();
                String personGooglePlusProfile = currentPerson.getUrl();
                // getGender returns an int, so gender travels as its digits.
                String gender = String.valueOf(currentPerson.getGender());
                String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
                new GetIdTokenTask().execute(
                        new String[]{email, personName, personGooglePlusProfile, gender});
            } else {
                Toast.makeText(mActivity, "Person information is null",
                        Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            // Any failure while reading the profile is printed and the flow stops here without a
            // server request.
            e.printStackTrace();
        }
    }
    @Override
    public void onConnectionSuspended(int i) {

        // Reconnects at once and meanwhile shows the sign-in button again.
        mGoogleApiClient.connect();
        updateGooglePlusLoginUI(false);
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Could not connect to Google Play Services.  The user needs to select an account,
        // grant permissions or resolve an error in order to sign in. Refer to the javadoc for
        // ConnectionResult to see possible error codes.
        if (!mIsResolving && mShouldResolve) {
            // Only a failure that offers a resolution is acted on; failures without one, or
            // arriving before a click, are ignored.
            if (connectionResult.hasResolution()) {
                try {
                    // Launched with mActivity and RC_SIGN_IN, so the outcome comes back as an
                    // activity result with request code 0.
                    connectionResult.startResolutionForResult(mActivity, RC_SIGN_IN);
                    mIsResolving = true;
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution intent cannot be sent, the client reconnects, which may
                    // report a new failure to resolve.
                    mIsResolving = false;
                    mGoogleApiClient.connect();
                }
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Disconnecting on stop ends the Google connection while the screen is not visible; a
        // later sign-in click or resolution result connects again.
        mGoogleApiClient.disconnect();


    }
    /**
     * Updating the UI, showing/hiding the sign-in and sign-out buttons
     */
    private void updateGooglePlusLoginUI(boolean isSignedIn) {
        // Called with true from onConnected and with false on suspension or sign-out.
        if (isSignedIn) {
            google_sign_in_button.setVisibility(View.GONE);
            google_sign_out_button.setVisibility(View.VISIBLE);
        } else {
            google_sign_in_button.setVisibility(View.VISIBLE);
            google_sign_out_button.setVisibility(View.GONE);
        }
    }
    /**
     * Sign-out from google
     */
    private void signOutFromGplus() {
        // Only a connected client is signed out; clearDefaultAccount makes the next sign-in ask
        // for an account again.
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            updateGooglePlusLoginUI(false);
        }
    }

    /**
     * Looks up the Google account id off the main thread, because GoogleAuthUtil.getAccountId
     * blocks, then calls checkCustomLoginUser with type gp from onPostExecute on the main thread.
     */
    private class GetIdTokenTask extends AsyncTask<String, Void, ArgsWrapper> {

        @Override
        protected ArgsWrapper doInBackground(String... args) {
            // Looks up the Google account id of the signed-in account.
            String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
            Account account = new Account(accountName, "com.google");
            String scope = "audience:server:client_id:" + GOOGLE_SERVER_CLIENT_ID;

            try {
                // The account id, not the email, becomes loginid for the server.
                String accountid = GoogleAuthUtil.getAccountId(mActivity, accountName);
                ArgsWrapper wrapper = new ArgsWrapper();
                wrapper.email = args[0];
                wrapper.name = args[1];
                wrapper.gpprofile = args[2];
                wrapper.gender = args[3];
                wrapper.gpid = accountid;

                return wrapper;
            } catch (IOException | GoogleAuthException e) {
            }
            // Reached on IOException or GoogleAuthException; onPostExecute then sends no login
            // request.
            return null;

        }

        @Override
        protected void onPostExecute(ArgsWrapper wrap) {
            if (wrap != null && wrap.gpid != null) {
                checkCustomLoginUser(wrap.gpid, wrap.email, wrap.name,
                        wrap.gpprofile, wrap.gender, "gp");
            }
        }


    }

    /**
     * Plain holder carrying the profile values and account id from doInBackground to
     * onPostExecute.
     */
    public class ArgsWrapper {

        public String email;
        public String gpprofile;
        public String name;
        public String gpid;
        public String gender;
    }
}
