/*
 * Runs a four-page welcome pager, and each page change cross-fades the background images and
 * animates the color of the bottom button bar. Login, sign-up and map-download fragments are
 * stacked over the pager in content_frame. Opening and closing them both go through one toggle
 * that hides a visible fragment, shows a hidden one or adds a new one, and records the current tag
 * for the menu. A POST sent at start decides whether skipping is allowed, and the Skip item
 * appears only while that is allowed and login or sign-up is current. Back and Up close login
 * first, then sign-up, and only then leave the screen.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CirclePageIndicator;
import com.obterio.android.helper.CustomRequest;
import com.obterio.android.helper.FragmentTags;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.norlalix.plus.OsmandApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the welcome flow. Fragments shown over the pager are looked up by the string form of their
 * FragmentTags value, so each tag maps to at most one fragment found by findFragmentByTag.
 */
public class CyprusZoomInitFragmentActivity extends FragmentActivity{

    /**
     * Page count returned by the adapter. Valid page positions run from 0 to 3, and the
     * page-change handler treats every position other than 0, 1 and 2 as the last page.
     */
    private static final int ITEMS = 4;

    private ViewPager viewPager;
    private ScreenSlidePagerAdapter pageAdapter;
    private LinearLayout buttons_container;
    private CirclePageIndicator titleIndicator;

    private ImageView bg_image;
    private ImageView bg_image2;
    private ImageView bg_image3;
    private ImageView bg_image4;

    /**
     * Index of the previously selected page. It starts at 0 to match the pager's first page and is
     * updated only after the transition for a new page has been chosen.
     */
    private int current_scroll = 0;

    private Button button_login;
    private Button button_more;
    private View button_splitter;

    private SharedPreferences mInitialSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Activity mActivity;

    /**
     * Set only from the server response in CheckIfShowSkipButton and read by onPrepareOptionsMenu.
     * It stays false if the request fails or is never sent.
     */
    private boolean showSkipButton = false;
    /**
     * Tag of the fragment that manageFragment last added or showed. It is set to null when that
     * call hid a fragment, and it drives whether Skip is visible.
     */
    private FragmentTags currenttag;

    private boolean isLoginFragmentVisible = false;
    private Tracker mTracker;

    //List to hold weak reference for fragments
    List<WeakReference<Fragment>> fragList = new ArrayList< WeakReference< Fragment > >( );

    /**
     * The theme is applied before super.onCreate, and the window feature is requested before
     * setContentView, so both take effect before any view is inflated. Requesting the feature
     * after content is set throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((OsmandApplication) getApplication()).applyTheme(this);
        super.onCreate(savedInstanceState);

        // The action bar is overlaid and given no background, so the pager and background images
        // draw underneath it.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.cyprus_slide_init2);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setBackgroundDrawable(null);

        getActionBar().setTitle("");
        getActionBar().setIcon(R.drawable.icon_white);

        mActivity = this;
        // Preferences are stored in a private file named by the pref_key_user_id string resource.
        // The editor kept in mEditor is reused by the skip dialog and by goToNextScreen.
        mInitialSharedPreferences = getSharedPreferences(
                getString(R.string.pref_key_user_id),
                MODE_PRIVATE);
        mEditor = mInitialSharedPreferences.edit();

        //init views
        viewPager = (ViewPager) findViewById(R.id.pager);
        button_login = (Button) findViewById(R.id.button_login);
        button_more = (Button) findViewById(R.id.button_more);
        button_splitter = findViewById(R.id.button_splitter);
        titleIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
        buttons_container = (LinearLayout) findViewById(R.id.buttons_container);
        bg_image = (ImageView) findViewById(R.id.bg_image);
        bg_image2 = (ImageView) findViewById(R.id.bg_image2);
        bg_image3 = (ImageView) findViewById(R.id.bg_image3);
        bg_image4 = (ImageView) findViewById(R.id.bg_image4);

        //init pager
        pageAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        titleIndicator.setViewPager(viewPager);

        //change color
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Each branch picks the start color from the page being left and the end color
                // from the page being entered, then animates the bar over 1000 ms. Example: moving
                // from page 0 to page 1 finds current_scroll 0, fades bg_image out and bg_image2
                // in, and blends the bar from #ff5a5f to #6b4b40.
                if (position==0)// 1
                {
                    //change img
                    ImageViewAnimatedChange(getApplicationContext(), bg_image2, bg_image);

                    Integer colorFrom = Color.parseColor("#6b4b40");
                    Integer colorTo = Color.parseColor("#ff5a5f");
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    colorAnimation.setDuration(1000);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            buttons_container.setBackgroundColor((Integer)animator.getAnimatedValue());
                        }

                    });
                    colorAnimation.start();
                    button_splitter.setVisibility(View.VISIBLE);
                    button_more.setVisibility(View.VISIBLE);
                }// 1
                else if (position==1)// 2
                {
                    // The start color stays 0 and no image is swapped when the previous page is
                    // not next to this one. In that case the animation begins from a fully
                    // transparent color.
                    Integer colorFrom = 0;
                    if (current_scroll==0) {
                        colorFrom = Color.parseColor("#ff5a5f");

                        //change img
                        ImageViewAnimatedChange(getApplicationContext(), bg_image, bg_image2);

                    } else if (current_scroll==2) {
                        colorFrom = Color.parseColor("#64a345");

                        //change img
                        ImageViewAnimatedChange(getApplicationContext(), bg_image3, bg_image2);

                    }
                    Integer colorTo = Color.parseColor("#6b4b40");
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    colorAnimation.setDuration(1000);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            buttons_container.setBackgroundColor((Integer)animator.getAnimatedValue());
                        }

                    });
                    colorAnimation.start();
                    button_splitter.setVisibility(View.VISIBLE);
                    button_more.setVisibility(View.VISIBLE);
                }// 2
                else if (position==2)// 3
                {
                    Integer colorFrom = 0;
                    if (current_scroll==1) {
                        colorFrom = Color.parseColor("#6b4b40");

                        //change img
                        ImageViewAnimatedChange(getApplicationContext(), bg_image2, bg_image3);

                    } else if (current_scroll==3) {
                        colorFrom = Color.parseColor("#ed8000");

                        //change img
                        ImageViewAnimatedChange(getApplicationContext(), bg_image4, bg_image3);

                    }
                    Integer colorTo = Color.parseColor("#64a345");
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    colorAnimation.setDuration(1000);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            buttons_container.setBackgroundColor((Integer)animator.getAnimatedValue());
                        }

                    });
                    colorAnimation.start();
                    button_splitter.setVisibility(View.VISIBLE);
                    button_more.setVisibility(View.VISIBLE);
                }// 3
                else// 4
                {
                    // The last page takes both its forward and its backward moves here. It is
                    // reached only from page 2 by swiping or by the More button, which is why only
                    // current_scroll 2 swaps the images.
                    Integer colorFrom = 0;
                    if (current_scroll==2) {
                        colorFrom = Color.parseColor("#64a345");

                        //change img
                        ImageViewAnimatedChange(getApplicationContext(), bg_image3, bg_image4);

                    }
                    Integer colorTo = Color.parseColor("#ed8000");
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    colorAnimation.setDuration(1000);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            buttons_container.setBackgroundColor((Integer)animator.getAnimatedValue());
                        }

                    });
                    colorAnimation.start();
                    // There is no page after the last one, so the More button and its splitter are
                    // hidden. Moving back to any earlier page makes them visible again.
                    button_splitter.setVisibility(View.GONE);
                    button_more.setVisibility(View.GONE);
                }// 4
                // This must run after the branches above, because they compare against the page
                // being left.
                current_scroll = position;
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        //log the signing key hash
        try {
            // Takes a SHA digest of each signature of the named package and writes it to the debug
            // log in Base64. If the package is missing or the algorithm is unavailable, the
            // exception is swallowed and nothing is logged.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.obterio.android",
                    PackageManager.GET_SIGNATURES);
            if (info.signatures != null) for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

        }

        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginFragment();
            }
        });

        button_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances one page with a smooth scroll. That fires onPageSelected in the same
                // way a swipe does, so the colors and images follow.
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);
            }
        });

        // The request is asynchronous. showSkipButton stays false until a response arrives and
        // invalidates the menu.
        CheckIfShowSkipButton();

        OsmandApplication application = (OsmandApplication) getApplication();
        // The tracker is set here, and getItem, the open methods and the skip flow all use it. It
        // must therefore be set before any pager fragment is created or any of those methods is
        // called.
        mTracker = application.getDefaultTracker();
    }

    /**
     * Fades fadeOutView out with the platform fade_out animation and hides it when that ends, so
     * it no longer covers the view beneath. At the same time it makes fadeInView visible and fades
     * it in over 600 ms.
     */
    public static void ImageViewAnimatedChange(Context c, final ImageView fadeOutView, final ImageView fadeInView) {

        final Animation anim_out = AnimationUtils.loadAnimation(c, android.R.anim.fade_out);
        anim_out.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation)
            {
                fadeOutView.setVisibility(View.GONE);
            }
        });

        fadeOutView.startAnimation(anim_out);

        // The view is made visible before its fade-in starts, because an animation on a GONE view
        // is not drawn.
        fadeInView.setVisibility(View.VISIBLE);
        Animation anim_in  = AnimationUtils.loadAnimation(c, android.R.anim.fade_in);
        anim_in.setDuration(600L);
        anim_in.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {}
        });
        fadeInView.startAnimation(anim_in);

    }

    /**
     * Runs only when AllMethods.check_Internet reports a connection. It posts the preferred
     * locale, a random number and the AllMethods.LMhashNew value of that number to the skip-button
     * endpoint.
     */
    private void CheckIfShowSkipButton() {
        AllMethods mAllMethods = new AllMethods();
        if (mAllMethods.check_Internet(getApplicationContext())) {

            Map<String, String> mParams = new HashMap<>();
            String randomNumber = AllMethods.createRandomNumber();
            String LHashNumber = AllMethods.LMhashNew(randomNumber);

            mParams.put("language", ((OsmandApplication) mActivity.getApplication()).getSettings().PREFERRED_LOCALE.get());
            mParams.put("hash1", randomNumber);
            mParams.put("hash2", LHashNumber);

            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                    getString(R.string.ws_zoomerusers_url)+
                            getString(R.string.ws_checkforsignupskipbutton),
                    mParams,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                // A value of "1" turns the flag on and any other value turns it
                                // off. A missing key leaves the flag unchanged and does not
                                // refresh the menu.
                                if (response.has("skip_button_show")) {
                                    if (response.getString("skip_button_show").equals("1")) {
                                        showSkipButton = true;
                                    } else {
                                        showSkipButton = false;
                                    }
                                    pub_invalidateOptionsMenu();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }

                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }

                    });
            // A 10000 ms timeout with 0 retries and a backoff multiplier of 1.0 gives one attempt.
            // Errors are ignored, so the flag keeps its last value.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    0, 1.0f));
            OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);

        }

    }

    /**
     * Closes the visible login fragment first, and the visible sign-up fragment only when no login
     * fragment is visible. The default back handling runs only when neither is visible. Hidden
     * fragments count as closed.
     */
    @Override
    public void onBackPressed() {
        //check if login fragment is shown
        Fragment currentIntanceFragment = findFragmentByTag(FragmentTags.LOGIN);
        if (currentIntanceFragment != null && !currentIntanceFragment.isHidden()) {

            closeLoginFragment(currentIntanceFragment);

        } else {
            //check if signup fragment is shown
            currentIntanceFragment = findFragmentByTag(FragmentTags.SIGNUP);
            if (currentIntanceFragment != null && !currentIntanceFragment.isHidden()) {

                closeSignupFragment(currentIntanceFragment);

            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.startup_skip_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Skip shows only when both conditions hold. Example: if the server allowed skipping but
     * currenttag is DOWNLOADFILES or null, the item is hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (currenttag != null && showSkipButton) {
            if (currenttag == FragmentTags.LOGIN ||
                    currenttag == FragmentTags.SIGNUP) {

                menu.findItem(R.id.menu_skip).setVisible(true);

            } else {
                menu.findItem(R.id.menu_skip).setVisible(false);
            }
        } else {
            menu.findItem(R.id.menu_skip).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Home follows the same order as onBackPressed but calls finish() instead of the default back
     * handling. The method returns true for items it handles and the superclass result for any
     * other item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()) {
            case android.R.id.home:

                //check if login fragment is shown
                Fragment currentIntanceFragment = findFragmentByTag(FragmentTags.LOGIN);
                if (currentIntanceFragment != null && !currentIntanceFragment.isHidden()) {

                    closeLoginFragment(currentIntanceFragment);

                } else {
                    //check if signup fragment is shown
                    currentIntanceFragment = findFragmentByTag(FragmentTags.SIGNUP);
                    if (currentIntanceFragment != null && !currentIntanceFragment.isHidden()) {

                        closeSignupFragment(currentIntanceFragment);

                    } else {finish();}
                }

                break;
            // Skip leads to a confirmation dialog instead of skipping at once.
            case R.id.menu_skip:

                //show confirm dialog if user wants to skip signup or go back to the last page
                showConfirmSkipSignupDialog();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Builds a cancelable dialog from a custom layout whose two containers act as No and Yes. No
     * only dismisses the dialog. Yes stores the current time and moves on through goToNextScreen.
     */
    private void showConfirmSkipSignupDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        View alertView = getLayoutInflater()
                .inflate(R.layout.cyprus_welcome_signup_skip_popup, null);

        LinearLayout zoom_signup_popup_nobutton_container = (LinearLayout) alertView.findViewById(R.id.zoom_signup_popup_nobutton_container);
        LinearLayout zoom_signup_popup_yesbutton_container = (LinearLayout) alertView.findViewById(R.id.zoom_signup_popup_yesbutton_container);

        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(alertView);
        final AlertDialog skipDialog = alertDialogBuilder.create();

        zoom_signup_popup_nobutton_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipDialog.dismiss();
            }
        });
        zoom_signup_popup_yesbutton_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipDialog.dismiss();
                // The timestamp is formatted as "yyyy-MM-dd HH:mm:ss" in the device's default
                // locale and time zone.
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String formattedDate = df.format(c.getTime());

                // commit writes to storage synchronously, so the date is saved before the screen
                // changes.
                mEditor.putString(getString(R.string.pref_user_last_loggedout_date), formattedDate);
                mEditor.commit();

                skipDialog.dismiss();

                goToNextScreen();
            }
        });

        skipDialog.show();
    }

    /**
     * Lets hosted fragments move the pager to a page, with or without a smooth scroll.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
    }

    /**
     * Starts the dashboard and finishes this activity, so Back from the dashboard does not return
     * to the welcome flow.
     */
    public void goToZoomDashboardScreen() {
        Intent mIntent = new Intent(this, CyprusDashboardActivity.class);
        startActivity(mIntent);
        finish();
    }

    /**
     * Clears the first-run flag. It then closes the login and sign-up fragments with two separate
     * checks, so both are closed if both are visible, and finally opens the download-files
     * fragment.
     */
    public void goToNextScreen() {

        mEditor.putBoolean(getString(R.string.pref_first_time_run), false);
        mEditor.commit();

        //check if login fragment is shown
        Fragment currentIntanceFragment = findFragmentByTag(FragmentTags.LOGIN);
        if (currentIntanceFragment != null && !currentIntanceFragment.isHidden()) {

            closeLoginFragment(currentIntanceFragment);

        }
        //check if register fragment is shown
        currentIntanceFragment = findFragmentByTag(FragmentTags.SIGNUP);
        if (currentIntanceFragment != null && !currentIntanceFragment.isHidden()) {

            closeSignupFragment(currentIntanceFragment);

        }

        openDownloadFilesFragment();
    }

    /**
     * Finishes this instance and starts a new one from the same intent, which recreates the pager
     * and fragments from scratch.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    Locale myLocale;
    /**
     * Replaces the locale in the shared resources configuration and starts a new instance of this
     * activity. The current instance is not finished, so it stays behind the new one.
     */
    public void setLocale(String lang) {

        myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        Intent refresh = new Intent(this, CyprusZoomInitFragmentActivity.class);
        startActivity(refresh);

    }

    /**
     * Acts as a toggle for the fragment under the given tag. A visible fragment is hidden, a
     * hidden fragment is shown, and newInstanceFragment is used only when no fragment has that tag
     * yet. When one exists, the passed instance is ignored.
     */
    private void manageFragment(Fragment newInstanceFragment, FragmentTags tag, boolean addToBackStack) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.enterleft,
                R.anim.exitright,
                R.anim.popenterleft,
                R.anim.popexitright);

        Fragment currentIntanceFragment = findFragmentByTag(tag);

        // Example: calling openLoginFragment while login is visible takes this branch, so the
        // login button closes login as well as opening it.
        if (currentIntanceFragment != null && !currentIntanceFragment.isHidden()) {

            // shown fragment: hide it
            currenttag = null;
            ft.hide(currentIntanceFragment);
            // popBackStack only has an entry to undo if the fragment was added with
            // addToBackStack. Every caller here passes false.
            fm.popBackStack();

        } else if (currentIntanceFragment != null) {

            // A fragment that was hidden earlier is reused with its state intact, instead of a new
            // one being added.
            ft.show(currentIntanceFragment);
            currenttag = tag;

        } else {

            // The fragment is added into content_frame, over the pager, under the string form of
            // the tag so findFragmentByTag can find it again.
            ft.add(R.id.content_frame, newInstanceFragment, tag.toString());
            currenttag = tag;

            if (addToBackStack) {
                ft.addToBackStack(null);
            }

        }

        ft.commit();

        // Refreshing the menu makes onPrepareOptionsMenu recompute Skip visibility from the new
        // currenttag.
        pub_invalidateOptionsMenu();
    }

    public void pub_invalidateOptionsMenu() {
        invalidateOptionsMenu();
    }

    /**
     * Looks up by the tag's string form, matching the name used when the fragment was added.
     */
    private Fragment findFragmentByTag(FragmentTags tag) {
        return getSupportFragmentManager().findFragmentByTag(tag.toString());
    }

    /**
     * Sends a screen hit, then toggles the login fragment. A new instance is created on each call
     * but used only when no login fragment exists yet.
     */
    public void openLoginFragment() {
        // send hits to Google Analytics---------------------------------------
        mTracker.setScreenName("Screen~Welcome Login");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //---------------------------------------------------------------------

        isLoginFragmentVisible = true;
        manageFragment(CyprusZoomWelcomeLoginFragment.newInstance(), FragmentTags.LOGIN, false);
    }

    /**
     * The instance passed in is the one found by tag. The toggle hides it when it is visible, and
     * shows it when it is hidden.
     */
    public void closeLoginFragment(Fragment instance) {
        isLoginFragmentVisible = false;
        manageFragment(instance, FragmentTags.LOGIN, false);
    }

    public void openSignupFragment() {
        // send hits to Google Analytics---------------------------------------
        mTracker.setScreenName("Screen~Welcome Sign up");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //---------------------------------------------------------------------

        manageFragment(CyprusZoomWelcomeSignupFragment.newInstance(), FragmentTags.SIGNUP, false);
    }

    /**
     * Both branches run the same toggle with a fresh instance built from args. That instance is
     * used only when no sign-up fragment exists yet.
     */
    public void openSignupFragmentWithArgs(Bundle args) {
        // send hits to Google Analytics---------------------------------------
        mTracker.setScreenName("Screen~Welcome Sign up");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //---------------------------------------------------------------------

        CyprusZoomWelcomeSignupFragment fragment = (CyprusZoomWelcomeSignupFragment) findFragmentByTag(FragmentTags.SIGNUP);
        if (fragment == null) {
            manageFragment(CyprusZoomWelcomeSignupFragment.newInstance(args), FragmentTags.SIGNUP, false);
        } else {
            manageFragment(CyprusZoomWelcomeSignupFragment.newInstance(args), FragmentTags.SIGNUP, false);
            // An existing sign-up fragment keeps its original arguments, so the new ones are
            // pushed into it directly.
            passArgumentsToRegisterScreen(args);
        }
    }

    public void closeSignupFragment(Fragment instance) {
        manageFragment(instance, FragmentTags.SIGNUP, false);
    }

    /**
     * Uses the same toggle as the other fragments. If a download fragment is already visible, this
     * call hides it.
     */
    public void openDownloadFilesFragment() {
        // send hits to Google Analytics---------------------------------------
        mTracker.setScreenName("Screen~Download Map Files");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //---------------------------------------------------------------------

        manageFragment(CyprusDownloadFilesFragment.newInstance(), FragmentTags.DOWNLOADFILES, false);
    }

    public void closeDownloadFilesFragment(Fragment instance) {
        manageFragment(instance, FragmentTags.DOWNLOADFILES, false);
    }

    /**
     * Sign-in results arrive at the activity, so they are forwarded to the login fragment. That
     * fragment must still be attached under its tag when the result comes back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CyprusZoomWelcomeLoginFragment.RC_SIGN_IN) {
            CyprusZoomWelcomeLoginFragment fragment = (CyprusZoomWelcomeLoginFragment) findFragmentByTag(FragmentTags.LOGIN);
            fragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when it has no fragment yet for a position. The
     * screen hits inside it therefore fire when each page is created, not each time the page is
     * viewed.
     */
    public class ScreenSlidePagerAdapter extends FragmentPagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount()
        {
            return ITEMS;
        }

        /**
         * The pager can create a neighboring page before it is displayed, so a welcome hit may be
         * sent before the user reaches that page.
         */
        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment;

            if (position == 0) {
                //first
                // send hits to Google Analytics---------------------------------------
                mTracker.setScreenName("Screen~Welcome 1");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                //---------------------------------------------------------------------
                fragment = new CyprusZoomWelcome2Fragment();
            } else if (position == 1) {
                //second
                // send hits to Google Analytics---------------------------------------
                mTracker.setScreenName("Screen~Welcome 2");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                //---------------------------------------------------------------------
                fragment = new CyprusZoomWelcome3Fragment();
            } else if (position == 2) {
                //third
                // send hits to Google Analytics---------------------------------------
                mTracker.setScreenName("Screen~Welcome 3");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                //---------------------------------------------------------------------
                fragment = new CyprusZoomWelcome4Fragment();
            } else if (position == 3) {
                // send hits to Google Analytics---------------------------------------
                mTracker.setScreenName("Screen~Welcome 4");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                //---------------------------------------------------------------------
                fragment = new CyprusZoomWelcome5Fragment();
            } else if (position == 4) {
                // send hits to Google Analytics---------------------------------------
                mTracker.setScreenName("Screen~Welcome Signup");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                //---------------------------------------------------------------------
                fragment = new CyprusZoomWelcomeSignupFragment();
            } else {
                // send hits to Google Analytics---------------------------------------
                mTracker.setScreenName("Screen~Welcome2Fragment");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                //---------------------------------------------------------------------
                fragment = new CyprusZoomWelcome2Fragment();
            }

            return fragment;
        }

    }

    /**
     * Records every fragment attached to this activity. The references are weak so the list does
     * not keep removed fragments in memory.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        fragList.add(new WeakReference<Fragment>(fragment));
    }

    /**
     * Walks every recorded fragment and updates each attached sign-up fragment with the new
     * arguments.
     */
    public void passArgumentsToRegisterScreen(Bundle args) {
        for ( WeakReference<Fragment> ref : fragList ) {
            Fragment f = ref.get( );
            // A cleared weak reference yields null, which fails the instanceof check, so dead
            // entries are skipped.
            if ( f instanceof CyprusZoomWelcomeSignupFragment && !f.isDetached( ) ) {
                ((CyprusZoomWelcomeSignupFragment) f).changeUIByArguments(args);
            }
        }
    }


}
