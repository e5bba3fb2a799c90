/*
 * Runs a multi-page emergency-service subscription form in a ViewPager for service type "1" or
 * "5", taken from the launching intent. onCreate picks the first request. With a form-id extra it
 * enters edit mode and loads the company form. Without one, type "1" first loads the default form
 * and type "5" loads the company form directly. Each response sets pagecounter and builds or
 * extends ScreenSlidePagerAdapter from JSON pages, while listControls, filled through the public
 * addControlToList and updateControlValue, is the shared state behind validation, show rules and
 * submission. sendSubscriptionForm serializes every control, posts it, stores the returned data
 * locally and opens a ready screen for the type.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CirclePageIndicator;
import com.obterio.android.helper.CustomRequest;
import com.obterio.android.parser.EmergencyControlOptions;
import com.obterio.android.parser.TowEmergencyData;
import com.obterio.android.parser.TowEmergencyDataList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.OsmandIntents;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Emergency Tow Services
 */

public class EmergencyServicesSubscribeActivity extends FragmentActivity {

    private ProgressBar progressBar1;
    private ScreenSlidePagerAdapter pageAdapter;
    private CirclePageIndicator titleIndicator;
    private Button button_next, button_subscribe;
    private ViewPager viewPager;
    /**
     * Set by the page listener: true while the selected index is pagecounter - 1.
     */
    private boolean onLastPage = false;
    /**
     * Preferences file whose name comes from a string resource; it holds the user id and the
     * subscribed flags written after a successful submit.
     */
    private SharedPreferences mInitialSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private String mUserId;
    private Activity mActivity;
    /**
     * Page count from the latest form response. The last index, pagecounter - 1, swaps the next
     * button for subscribe. The server uses -1 and -2 here to report down or error.
     */
    private int pagecounter;
    private AllMethods mAllMethods;
    /**
     * Set only in onCreate when a form-id extra is present. It also changes the last-page button
     * text, sends ineditmode on submit and skips the page-0 company request in goToNextItem.
     */
    private boolean inEditMode = false; //in edit mode we need to update not insert in database
    /**
     * Empty for new subscriptions, yet still sent with every company-form request.
     */
    private String edit_subscription_form_id = "";
    /**
     * The code ties controls to pages by decimal id prefix: for page index 1 the prefix is "2", so
     * id 203 matches, and so would 2 or 2999. Each value string is what gets validated and
     * submitted.
     */
    public List<EmergencyControlOptions> listControls = new ArrayList<EmergencyControlOptions>(); //list with all controls
    /**
     * Stays "1" when the intent has no type extra; only "1" and "5" get a title, a subscribed flag
     * and a ready screen.
     */
    private String service_type = "1";

    public EmergencyServicesSubscribeActivity() {
    }

    /**
     * The theme is applied before super.onCreate so it is in place when the window is set up. The
     * method then wires the pager listener and buttons and starts exactly one of the two form
     * requests. Each response handler hides the progress bar again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((OsmandApplication) getApplication()).applyTheme(this);
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        setContentView(R.layout.emergency_subscribe_main);
        mActivity = this;
        mAllMethods = new AllMethods();
        // Both the preferences file name and the key inside it come from string resources; a
        // missing user id falls back to "0".
        mInitialSharedPreferences = this.getSharedPreferences(
                getString(R.string.pref_key_user_id), Context.MODE_PRIVATE);
        mUserId = mInitialSharedPreferences.getString(getString(R.string.pref_user_id), "0");
        viewPager = (ViewPager) findViewById(R.id.pager);
        titleIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
        titleIndicator.setFillColor(Color.parseColor("#e74c3c"));
        titleIndicator.setPageColor(Color.parseColor("#65655a"));
        button_next = (Button) findViewById(R.id.button_next);
        button_subscribe = (Button) findViewById(R.id.button_subscribe);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

        // The listener sits on the indicator, not the pager; titleIndicator.setViewPager is called
        // only in the company-form response.
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {

                // With 3 pages, index 2 is last: next hides and subscribe shows, relabelled in
                // edit mode. Any other index reverses this.
                if (position == pagecounter - 1) {
                    button_next.setVisibility(View.GONE);
                    if (inEditMode) { //as we are in edit mode, we need to change text
                        button_subscribe.setText(getString(R.string.emergency_sub_savechanges));
                    }
                    button_subscribe.setVisibility(View.VISIBLE);
                    onLastPage = true;
                } else {
                    button_subscribe.setVisibility(View.GONE);
                    button_next.setVisibility(View.VISIBLE);
                    onLastPage = false;
                }

                // Passes the 0-based position as the id prefix. Arriving at index 1 checks ids
                // starting with "1", while goToNextItem checks position + 1.
                checkRequiredFields(String.valueOf(position));
            }

        });
        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed before validation and paging run.
                hideSoftKeyboard(mActivity);
                goToNextItem(true);
            }
        });
        button_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSubscriptionForm();
            }
        });
        // Without this extra service_type keeps its default "1".
        if (getIntent().hasExtra(getString(R.string.intent_emergency_service_type))) { //obtain the type of service that the user is sign up
            service_type = getIntent().getExtras().getString(getString(R.string.intent_emergency_service_type));
        }
        if (service_type.equals("1")) {
            getActionBar().setTitle(getString(R.string.tow_services_title));
        } else if (service_type.equals("5")) {
            getActionBar().setTitle(getString(R.string.emergency_ambulance_activity_title));
        }
        // A form id switches to edit mode and always loads the company form directly, whatever the
        // type.
        if (getIntent().hasExtra(getString(R.string.intent_emergency_subscription_form_id))) { //check if a subscription id is posted
            edit_subscription_form_id = getIntent().getExtras().getString(getString(R.string.intent_emergency_subscription_form_id));
            inEditMode = true; //we are sure that we are in edit mode
            getEmergencySubscriptionFormByCompany();
        } else {
            // For a new type "1" form, the company form is requested later, when next is pressed
            // on page 0.
            if (service_type.equals("1")) { //for tow we call the WS of the default form and not by company
                getEmergencySubscriptionForm();
            } else {
                getEmergencySubscriptionFormByCompany();
            }
        }
    }

    //---hide the keyboard
    private void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // Falling back to a throwaway View avoids calling getWindowToken on null. That view is not
        // attached, so its token is null and the hide request then does nothing.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private String getSubscriptionFormValues() {
        String res = "";
        for (int i = 0; i < listControls.size(); i++) {
            String cntrlid = listControls.get(i).id + "";
            String cntrlelemid = listControls.get(i).elem_id + "";
            String cntrlval = listControls.get(i).value;
            res = res + cntrlelemid + "###" + cntrlval + "@@@";
        }
        // Any non-empty result ends with "@@@", so dropping the last three characters removes only
        // that separator.
        if (res.length() > 3) {
            res = res.substring(0, res.length() - 3);
        }
        return res;
    }

    /**
     * Only the subscribe button calls this. It validates required controls of the current page,
     * then posts the whole form.
     */
    private void sendSubscriptionForm() {
        String pagenum = String.valueOf(viewPager.getCurrentItem() + 1);
        for (int i = 0; i < listControls.size(); i++) {
            String cntrlid = listControls.get(i).id + "";
            if (cntrlid.startsWith(pagenum) && listControls.get(i).required == true) {
                // A type 6 checkbox fails only on "false" and other types only on an empty value.
                // checkRequiredFields and goToNextItem instead fail any type on an empty value.
                if (listControls.get(i).type == 6) { //checkbox
                    if (listControls.get(i).value.equals("false")) {
                        showFillRequiredFieldsDialog();
                        return;
                    }
                } else {
                    if (listControls.get(i).value.equals("")) {
                        showFillRequiredFieldsDialog();
                        return;
                    }
                }
            }
        }
        // The button stays disabled until the response or error handler re-enables it, so repeated
        // taps cannot queue another post meanwhile.
        button_subscribe.setEnabled(false);
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("user_id", mUserId);
        mParams.put("language", ((OsmandApplication) this.getApplication()).getSettings().PREFERRED_LOCALE.get());
        if (inEditMode) {
            mParams.put("ineditmode", "1");
            mParams.put("edit_subscription_form_id", edit_subscription_form_id);
        }
        // hash1 is a fresh value from AllMethods.createRandomNumber, and hash2 is that value
        // passed through AllMethods.LMhashNew. Each request in this class builds its own pair.
        String randomNumber = AllMethods.createRandomNumber();
        final String LHashNumber = AllMethods.LMhashNew(randomNumber);
        mParams.put("hash1", randomNumber);
        mParams.put("hash2", LHashNumber);
        // Values from all pages are sent, not just the current one.
        mParams.put("form", getSubscriptionFormValues());
        mParams.put("servicetype", service_type);

        progressBar1.setVisibility(View.VISIBLE);
        // The endpoint is the base URL resource joined with the endpoint resource; the listeners
        // run on the main thread as usual for Volley.
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_emergency_subscribe2), mParams,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar1.setVisibility(View.GONE);
                        button_subscribe.setEnabled(true);
                        try {
                            // Any value other than 1 is taken as success. The "list" field, itself
                            // a JSON string, is then parsed.
                            int subscribe = response.getInt("subscribe");
                            if (subscribe == 1) { //means that this user is already signed up
                                showAlreadySubscribeDialog();
                            } else {

                                JSONObject listobject = new JSONObject(response.getString("list"));
                                Gson gson = new Gson();
                                TowEmergencyDataList mTowEmergencyDataList = new TowEmergencyDataList();
                                // getClass on the fresh instance only gives Gson the target type;
                                // the instance is replaced by the parsed one.
                                mTowEmergencyDataList = gson.fromJson(listobject.toString(), mTowEmergencyDataList.getClass());
                                // Edit mode writes back only the first returned entry under
                                // edit_subscription_form_id, so an empty list would throw here.
                                // New subscriptions insert the whole list.
                                if (inEditMode) { //need to update table
                                    TowEmergencyData towEmergencyData = mTowEmergencyDataList.getEmergencyTowList().get(0);
                                    mAllMethods.updateEmergencyTowInDB(mActivity, mUserId, edit_subscription_form_id, towEmergencyData, 1);
                                } else { //need to insert in table
                                    mAllMethods.insertEmergencyTowInDB(mActivity, mUserId, mTowEmergencyDataList);
                                }
                                mEditor = mInitialSharedPreferences.edit();

                                // Types "1" and "5" each store their own flag as "1" and open
                                // their ready screen with FLAG_ACTIVITY_CLEAR_TOP. For any other
                                // type nothing is committed and the activity stays open.
                                if (service_type.equals("1")) {
                                    mEditor.putString(getString(R.string.pref_towservice_subscribe), "1");
                                    mEditor.commit();
                                    Intent mIntent = new Intent(mActivity, OsmandIntents.getEmergencyReadyActivity());
                                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    finish();
                                    startActivity(mIntent);
                                } else if (service_type.equals("5")) {
                                    mEditor.putString(getString(R.string.pref_ambulance_subscribed), "1");
                                    mEditor.commit();
                                    Intent mIntent = new Intent(mActivity, OsmandIntents.getEmergencyAmbulanceReadyActivity());
                                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    finish();
                                    startActivity(mIntent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar1.setVisibility(View.GONE);
                        button_subscribe.setEnabled(true);
                        showNoInternetDialog();
                    }
                });
        // 10-second timeout with zero retries, so the post is sent once and a timeout ends in the
        // no-internet dialog.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the application-wide Volley queue, not a per-activity one.
        OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Loads the default form that new type "1" subscriptions start with. It sends no form, type or
     * edit id. The adapter it creates is later extended by updateListPages. It never calls
     * titleIndicator.setViewPager.
     */
    private void getEmergencySubscriptionForm() {
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("user_id", mUserId);
        mParams.put("language", ((OsmandApplication) this.getApplication()).getSettings().PREFERRED_LOCALE.get());
        String randomNumber = AllMethods.createRandomNumber();
        final String LHashNumber = AllMethods.LMhashNew(randomNumber);
        mParams.put("hash1", randomNumber);
        mParams.put("hash2", LHashNumber);
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_emergency_roadassistance_getcompanies), mParams,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar1.setVisibility(View.GONE);
                        try {
                            // Both -1 and -2 show a dialog whose OK closes the activity. With a
                            // negative counter the loop below runs zero times, so an empty adapter
                            // is still set.
                            pagecounter = response.getInt("counter");//get number of pages to declare in view pager
                            if (pagecounter == -1) { //WS is down
                                String down_message = response.getString("down_message");
                                showServiceUnavailableDialog(down_message);
                            } else if (pagecounter == -2) { //WS returned an error
                                String error_message = response.getString("error_message");
                                showServiceUnavailableDialog(error_message);
                            }
                            List<JSONObject> dynamicList = new ArrayList<JSONObject>();
                            for (int x = 0; x < pagecounter; x++) {
                                // Each page is a JSON string stored under its index key "0", "1"
                                // and so on. A missing key throws JSONException before any adapter
                                // is set.
                                JSONObject pagecontent = new JSONObject(response.getString(String.valueOf(x)));
                                dynamicList.add(pagecontent);
                            }
                            pageAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), pagecounter, dynamicList);
                            viewPager.setAdapter(pageAdapter);
                            if (inEditMode) {
                                setControlValues(); //set the values of controls that exist
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar1.setVisibility(View.GONE);
                        showNoInternetDialog();
                    }
                });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Fetches the company-specific pages. The form values gathered so far are sent with it, so
     * after page 0 of a type "1" form the server receives the answers entered there.
     */
    private void getEmergencySubscriptionFormByCompany() {
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("user_id", mUserId);
        mParams.put("edit_subscription_form_id", edit_subscription_form_id);
        mParams.put("language", ((OsmandApplication) this.getApplication()).getSettings().PREFERRED_LOCALE.get());
        mParams.put("servicetype", service_type);
        mParams.put("form", getSubscriptionFormValues());
        String randomNumber = AllMethods.createRandomNumber();
        final String LHashNumber = AllMethods.LMhashNew(randomNumber);
        mParams.put("hash1", randomNumber);
        mParams.put("hash2", LHashNumber);

        progressBar1.setVisibility(View.VISIBLE);
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_emergency_getregistrationform2), mParams,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar1.setVisibility(View.GONE);
                        try {
                            // Uses the same counter contract as getEmergencySubscriptionForm: -1
                            // or -2 shows the closing dialog and then builds no pages.
                            pagecounter = response.getInt("counter");//get number of pages to declare in view pager
                            if (pagecounter == -1) { //WS is down
                                String down_message = response.getString("down_message");
                                showServiceUnavailableDialog(down_message);
                            } else if (pagecounter == -2) { //WS returned an error
                                String error_message = response.getString("error_message");
                                showServiceUnavailableDialog(error_message);
                            }
                            List<JSONObject> dynamicList = new ArrayList<JSONObject>();
                            for (int x = 0; x < pagecounter; x++) {
                                JSONObject pagecontent = new JSONObject(response.getString(String.valueOf(x)));
                                dynamicList.add(pagecontent);
                            }
                            // Edit mode builds a fresh adapter holding only the returned pages.
                            // setControlValues runs before the adapter is set, so it only fills
                            // controls already in listControls.
                            if (inEditMode) { // it needs to set the form with the values
                                setControlValues(); //set the values of controls that exist
                                pageAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), pagecounter, dynamicList);
                            } else { //new controls with values that automatically need to be assigned
                                // Requires the adapter created by getEmergencySubscriptionForm.
                                // Its first page is kept and the returned pages are appended: with
                                // 1 default page and a counter of 2, pagecounter becomes 3 and the
                                // list holds the kept page plus the 2 new ones.
                                if (service_type.equals("1")) { //need to have one more page
                                    pagecounter = pagecounter + 1;
                                    pageAdapter.updateListPages(pagecounter, dynamicList);
                                } else if (service_type.equals("5")) { //create the adapter because it does not exist yet
                                    pageAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), pagecounter, dynamicList);
                                }
                            }
                            // Re-setting the adapter makes the pager start again from item 0.
                            // setViewPager then binds the indicator, whose listener drives the
                            // button swap.
                            viewPager.setAdapter(pageAdapter);
                            titleIndicator.setViewPager(viewPager);
                            if (!inEditMode && service_type.equals("1")) { //in tow we need to go to company page
                                // From item 0 this moves to index 1, the first appended page,
                                // which also fires the page listener's required-field check.
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar1.setVisibility(View.GONE);
                        showNoInternetDialog();
                    }
                });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Serves one fragment per JSON page. getCount returns numberofpages and getItem indexes
     * dynamicContentList directly, so the list must hold at least that many entries.
     * FragmentPagerAdapter reuses a fragment already created for a position, so content changed by
     * updateListPages only appears at positions not yet built.
     */
    public static class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        private int numberofpages;
        private List<JSONObject> dynamicContentList;

        public ScreenSlidePagerAdapter(FragmentManager fragmentManager, int pagecounter, List<JSONObject> dynamicList) {
            super(fragmentManager);
            this.numberofpages = pagecounter;
            // The list is kept by reference, not copied, and updateListPages changes it in place.
            this.dynamicContentList = dynamicList;

        }

        /**
         * Keeps entry 0, drops the rest and appends dynamicList. The list must be non-empty or
         * get(0) throws. The given count is not checked against the new list size.
         */
        public void updateListPages(int pagecounter, List<JSONObject> dynamicList) {
            this.numberofpages = pagecounter;
            JSONObject menu = this.dynamicContentList.get(0);
            this.dynamicContentList.clear();
            this.dynamicContentList.add(menu);
            for (int i = 0; i < dynamicList.size(); i++) {
                this.dynamicContentList.add(dynamicList.get(i));
            }
        }

        @Override
        public int getCount() {
            return numberofpages; //how many form pages
        }

        @Override
        public Fragment getItem(int position) {
            return EmergencyServicesSub1Fragment.newInstance(dynamicContentList.get(position));
        }

    }

    /**
     * Public pass-through to the pager; nothing in this class calls it.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
    }

    /**
     * Nothing is inflated; returning true still lets the options menu display.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home/up finishes the activity rather than going to a parent; the super call still runs
        // afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Popup that shows when we already subscribe
     */
    private void showAlreadySubscribeDialog() {
        // All five dialogs reuse one popup layout with the text replaced. Here OK only dismisses
        // and the form stays open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.cyprus_welcome_nointernet_popup, null);
        final Button zoom_signup_popup_okbutton = (Button) view.findViewById(R.id.zoom_signup_popup_okbutton);
        TextView zoom_downloadfiles_popup_description_text = (TextView) view.findViewById(R.id.zoom_downloadfiles_popup_description_text);
        zoom_downloadfiles_popup_description_text.setText(getString(R.string.emergency_sub_alreadysubscribe));
        builder.setCancelable(true);
        builder.setView(view);
        final AlertDialog skipDialog = builder.create();

        zoom_signup_popup_okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipDialog.dismiss();
            }
        });
        skipDialog.show();
    }

    /**
     * Popup that shows when we forget to fill the required fields
     */
    private void showFillRequiredFieldsDialog() {
        // OK only dismisses, so the user stays on the page, or on the page checkRequiredFields
        // moved back to.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.cyprus_welcome_nointernet_popup, null);
        final Button zoom_signup_popup_okbutton = (Button) view.findViewById(R.id.zoom_signup_popup_okbutton);
        TextView zoom_downloadfiles_popup_description_text = (TextView) view.findViewById(R.id.zoom_downloadfiles_popup_description_text);
        zoom_downloadfiles_popup_description_text.setText(getString(R.string.emergency_sub_requiredfields));
        builder.setCancelable(true);
        builder.setView(view);
        final AlertDialog skipDialog = builder.create();

        zoom_signup_popup_okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipDialog.dismiss();
            }
        });
        skipDialog.show();
    }

    /**
     * Popup that shows when the service is not supported
     */
    public void showNotSupportedDialog() {
        // Nothing in this class calls this dialog; its OK also finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.cyprus_welcome_nointernet_popup, null);
        final Button zoom_signup_popup_okbutton = (Button) view.findViewById(R.id.zoom_signup_popup_okbutton);
        TextView zoom_downloadfiles_popup_description_text = (TextView) view.findViewById(R.id.zoom_downloadfiles_popup_description_text);
        zoom_downloadfiles_popup_description_text.setText(getString(R.string.emergency_sub_notsupported));
        builder.setCancelable(true);
        builder.setView(view);
        final AlertDialog skipDialog = builder.create();

        zoom_signup_popup_okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipDialog.dismiss();
                finish(); //close this activity
            }
        });
        skipDialog.show();
    }

    /**
     * Popup that shows when WS is down or returns an error
     */
    public void showServiceUnavailableDialog(String message) {
        // The text comes straight from the server's down_message or error_message. OK closes the
        // activity, since no usable form was loaded.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.cyprus_welcome_nointernet_popup, null);
        final Button zoom_signup_popup_okbutton = (Button) view.findViewById(R.id.zoom_signup_popup_okbutton);
        TextView zoom_downloadfiles_popup_description_text = (TextView) view.findViewById(R.id.zoom_downloadfiles_popup_description_text);
        zoom_downloadfiles_popup_description_text.setText(message);
        builder.setCancelable(true);
        builder.setView(view);
        final AlertDialog skipDialog = builder.create();

        zoom_signup_popup_okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipDialog.dismiss();
                finish(); //close this activity
            }
        });
        skipDialog.show();
    }

    //====================================================================
    // NO INTERNET DIALOG
    //====================================================================
    private void showNoInternetDialog() {
        // Shown for any Volley error, timeouts included. OK only dismisses, so the user can press
        // next or subscribe again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.cyprus_welcome_nointernet_popup, null);
        final Button zoom_signup_popup_okbutton = (Button) view.findViewById(R.id.zoom_signup_popup_okbutton);
        TextView zoom_downloadfiles_popup_description_text = (TextView) view.findViewById(R.id.zoom_downloadfiles_popup_description_text);
        zoom_downloadfiles_popup_description_text.setText(getString(R.string.emergency_sub_nointernet));
        builder.setCancelable(true);
        builder.setView(view);
        final AlertDialog skipDialog = builder.create();

        zoom_signup_popup_okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipDialog.dismiss();
            }
        });
        skipDialog.show();
    }


    /**
     * Adds a control to the list unless one with the same id already exists
     *
     * @param option
     */
    public void addControlToList(EmergencyControlOptions option) {
        // Linear scan by id, so the first control registered under an id wins. A later one with
        // the same id is dropped, and the kept entry's value and view are not replaced.
        for (int i = 0; i < listControls.size(); i++) {
            if (listControls.get(i).id == option.id) //already exists
            {
                return;
            }
        }
        listControls.add(option);
    }

    /**
     * method to check if all required fields are properly set
     *
     * @param pagenum
     */
    public void checkRequiredFields(String pagenum) {
        // Stops at the first failing required control on the given prefix, shows the dialog and
        // pages back one step.
        for (int i = 0; i < listControls.size(); i++) {
            String cntrlid = listControls.get(i).id + "";
            if (cntrlid.startsWith(pagenum) && listControls.get(i).required == true) {
                // Fails on an empty value for any type, and on "false" for a type 6 checkbox.
                if (listControls.get(i).value.equals("") || (listControls.get(i).type == 6 && listControls.get(i).value.equals("false"))) {
                    showFillRequiredFieldsDialog();
                    goToPreviousItem(true); //not to view the next
                    break;
                }
            }
        }
    }

    /**
     * At index 0 this asks for -1, which ViewPager clamps to 0.
     */
    public void goToPreviousItem(boolean smoothScroll) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, smoothScroll);
    }

    /**
     * method to check if the required fields are set and also if user can proceed to next page
     *
     * @param smoothScroll
     */
    public void goToNextItem(boolean smoothScroll) {
        // Same 1-based page prefix as in sendSubscriptionForm. Empty values block here, and a
        // checkbox also blocks when its value is "false".
        String pagenum = String.valueOf(viewPager.getCurrentItem() + 1);
        for (int i = 0; i < listControls.size(); i++) {
            String cntrlid = listControls.get(i).id + "";
            if (cntrlid.startsWith(pagenum) && listControls.get(i).required == true) {
                if (listControls.get(i).value.equals("") || (listControls.get(i).type == 6 && listControls.get(i).value.equals("false"))) {
                    showFillRequiredFieldsDialog();
                    return;
                }
            }
        }
        // On page 0 of a new type "1" form the pager does not move here; the company request
        // appends pages and its response moves to index 1. Type "5" advances directly, and at
        // index 0 any other type does nothing.
        if (viewPager.getCurrentItem() == 0 && !inEditMode) { //we are on first page so we need to obtain the companies
            if (service_type.equals("1")) { //need to get companies. If ambulance no need to get companies
                getEmergencySubscriptionFormByCompany();
            } else if (service_type.equals("5")) { //need to go directly to next page
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, smoothScroll);
            }
        } else {
            // Edit mode and later pages advance one step; ViewPager clamps a request past the last
            // index.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, smoothScroll);
        }
    }

    /**
     * method to check controls to show hide on buttonchange
     */
    public void checkControlVisibility() {
        // Re-evaluates every control that has a show rule, but only text fields (type 0) are
        // toggled. Each uses two child views whose ids are the control id with "0" and "1"
        // appended: control 23 uses 230 and 231. Those controls must have their view set.
        for (int i = 0; i < listControls.size(); i++) {
            // An empty rule leaves the control untouched; showrule must be non-null.
            if (!listControls.get(i).showrule.equals("")) {
                boolean val = getControlVisibility(listControls.get(i).showrule);
                if (listControls.get(i).type == 0) { //edit text field
                    View view1 = listControls.get(i).view.findViewById(Integer.valueOf(listControls.get(i).id + "0"));
                    View view2 = listControls.get(i).view.findViewById(Integer.valueOf(listControls.get(i).id + "1"));
                    if (view1 != null) {
                        view1.setVisibility(val ? View.VISIBLE : View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(val ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
    }

    public void setControlValues() {
        // Pushes stored values into views. Type 0 fills the EditText with id + "1". Type 1 checks
        // the RadioButton with id + value + "1": control 12 with value "3" checks view 1231.
        // Controls whose view is not found are skipped. An id string beyond int range makes
        // Integer.valueOf throw NumberFormatException.
        for (int i = 0; i < listControls.size(); i++) {
            String value = listControls.get(i).value;
            if (!TextUtils.isEmpty(value)) {
                if (listControls.get(i).type == 0) { //edit text field
                    EditText view2 = (EditText) listControls.get(i).view.findViewById(Integer.valueOf(listControls.get(i).id + "1"));
                    if (view2 != null) {
                        view2.setText(value);
                        // Storing the same value again is what runs the show rules for controls
                        // with triggershow.
                        updateControlValue(Integer.valueOf(listControls.get(i).id), value);
                    }
                } else if (listControls.get(i).type == 1) { //radio button
                    RadioButton radioButton = (RadioButton) listControls.get(i).view.findViewById(Integer.valueOf(listControls.get(i).id + value + "1"));
                    if (radioButton != null) { //as radio choice exists on the control
                        radioButton.setChecked(true);
                        updateControlValue(Integer.valueOf(listControls.get(i).id), value);
                    }
                }
            }
        }
    }

    /**
     * method to update value of control
     *
     * @param controlid
     * @param val
     */
    public void updateControlValue(int controlid, String val) {
        // Changes only the first control with this id; an unknown id changes nothing. With
        // triggershow set, every rule is re-checked, since any control's rule may refer to this
        // one.
        for (int i = 0; i < listControls.size(); i++) {
            if (listControls.get(i).id == controlid) {
                listControls.get(i).value = val;
                if (listControls.get(i).triggershow) {
                    checkControlVisibility();
                }
                break;
            }
        }
    }

    /**
     * method to get visibility of control
     */
    public boolean getControlVisibility(String cntrval) {
        // A rule reads "controlId;expected". "12;-1" is true while control 12 is non-empty. "12;3"
        // is true only while a text or radio control 12 holds exactly "3". An unknown id gives
        // false. A non-numeric id throws NumberFormatException, and a rule without ';' throws once
        // a matching control is found.
        String[] controlval = cntrval.split(";");
        int controlid = Integer.valueOf(controlval[0]);
        for (int i = 0; i < listControls.size(); i++) {
            if (listControls.get(i).id == controlid) {
                // A target with an empty value falls through to the exact match, which cannot
                // equal "-1", so it yields false.
                if (controlval[1].equals("-1") && !listControls.get(i).value.equals("")) { //general rule
                    return true;
                } else {
                    if (listControls.get(i).type == 0) {//edit text field
                        if (listControls.get(i).value.equals(controlval[1])) {
                            return true;
                        }
                    } else if (listControls.get(i).type == 1) {
                        if (listControls.get(i).value.equals(controlval[1])) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

}
