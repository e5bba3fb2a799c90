/*
 * Shows one stored push notification full screen and then may run a short yes/no survey about it.
 * onCreate reads the notification id from the launching intent, loads the row from the local
 * database, splits its message column into fields and fills or hides each view. It also wires the
 * map, link, image and contact actions. If the row is not yet marked read and the device is
 * online, goToFirstStep runs after 5 s, then goToSecondStep and askForMore. DIALOG_MODE and the
 * two result flags carry state between these steps and the Yes/No handlers, which post each answer
 * to the promo web service.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CustomRequest;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.helper.FeedImageView;
import com.obterio.android.parser.NotificationItem;
import com.obterio.android.parser.ReturnsFlag;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.OsmandSettings;
import net.norlalix.plus.activities.MapActivity;
import net.norlalix.plus.activities.ToastableActivity;

import org.json.JSONObject;

/**
 * Full-screen view for a single notification, with an optional two-question Yes/No panel that
 * slides in from the bottom.
 */
public class MessageFullScreenActivity extends ToastableActivity {

    private FeedImageView mImage;
	private TextView mTitle;
	private TextView descriptionTextView;
    private TextView contactdataTextView;
    private TextView websiteTextView;
	private TextView viewonmapTextView;
	private TextView talkwithusTextView;

	/**
	 * Taken from the application singleton, so the same database connection is shared with the
	 * rest of the app.
	 */
	private DatabaseConnectionAPI mDatabaseConnectionAPI;

	private SharedPreferences mInitialSharedPreferences;

	/**
	 * Read from shared preferences in onCreate and defaults to "0". It is used both in database
	 * lookups and in every web request.
	 */
	private String mUserId;

	AllMethods mAllMethods; 
	Activity mActivity;
	ReturnsFlag mReturnsFlag; 
	
	/**
	 * These five fields hold survey settings parsed from the message column in onCreate.
	 * goToFirstStep, askForMore and saveQuestionResult read them later.
	 */
	String fromadvertiser;
	String askformore;
    String initquestion;
    String customquestion;
    String promo_message_id;

    private RelativeLayout bottom_question_layout;
    private TextView initquestionTextView;
    private Button button_yes;
    private Button button_no;

    private int DIALOG_MODE_INITQUESTION = 1;
    private int DIALOG_MODE_ASKFORMORE = 2;
    /**
     * Set by showQuestion to tell the shared Yes/No handlers which question is on screen: 1 for
     * the initial question, 2 for the ask-for-more question.
     */
    private int DIALOG_MODE = DIALOG_MODE_INITQUESTION;

    /**
     * Holds the answer to the initial question and defaults to false, so askForMore treats a
     * skipped initial question the same as "no".
     */
    private boolean initQuestionResult;
    private boolean askForMoreResult;
    /**
     * Auto id of the loaded row, kept so UpdateRefReadColumn can update the same row later.
     */
    private int db_auto_id;

    private RelativeLayout zoomerBg;
    int newiconheight;
    int zoomer_listview_options_layout_height;
    /**
     * Full image URLs handed to the fullscreen viewer. At most one entry is ever added here.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView. The overlay mode, together with
		// the null background below, lets the action bar float over the content.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setIcon(R.drawable.icon_white);
		
		setContentView(R.layout.message_fullscreen_layout);
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);
		float density  = getResources().getDisplayMetrics().density;
		int screen_orientation = getResources().getConfiguration().orientation;
		float dpHeight = outMetrics.heightPixels / density;
		float dpWidth  = outMetrics.widthPixels / density;
		int widthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpWidth, getResources().getDisplayMetrics());
		int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight, getResources().getDisplayMetrics());
		
		mActivity = this;
		mAllMethods = new AllMethods();
		mReturnsFlag = new ReturnsFlag();
		
		mDatabaseConnectionAPI = OsmandApplication.getInstance().getDatabase();
		
		// Checked once at creation. The survey is only scheduled when this is true, because its
		// answers are posted to the server.
		boolean validNetwork = mAllMethods.check_Internet(getApplicationContext());

        zoomerBg = (RelativeLayout) findViewById(R.id.zoomerBg);
        mImage = (FeedImageView) findViewById(R.id.mImage);
		mTitle = (TextView)findViewById(R.id.title);
		descriptionTextView = (TextView)findViewById(R.id.descriptionTextView);
        contactdataTextView = (TextView)findViewById(R.id.contactdataTextView);
		websiteTextView = (TextView)findViewById(R.id.websiteTextView);
		viewonmapTextView = (TextView)findViewById(R.id.viewonmapTextView);

        bottom_question_layout = (RelativeLayout)findViewById(R.id.bottom_question_layout);
        initquestionTextView = (TextView)findViewById(R.id.initquestionTextView);
        button_yes = (Button)findViewById(R.id.button_yes);
        button_no = (Button)findViewById(R.id.button_no);
        talkwithusTextView = (TextView)findViewById(R.id.talkwithusTextView);
		
		// Preferences file named by a resource string, opened in mode 0 (private to the app).
		mInitialSharedPreferences = mActivity.getSharedPreferences(getString(R.string.pref_key_user_id), 0);

		mUserId = mInitialSharedPreferences.getString(getString(R.string.pref_user_id), "0");

		// hasintent records which extra was found: 1 means a notification auto id, 2 means a row
		// id, and 0 means neither. The auto id extra is checked first and wins if both are
		// present.
		String ident_id = "";
		int hasintent = 0;
		
		if(getIntent().hasExtra(getString(R.string.intent_pushmessage_noteid))) {
			
			ident_id = getIntent().getExtras().getString(getString(R.string.intent_pushmessage_noteid));
			hasintent = 1;
			
		} else if (getIntent().hasExtra(getString(R.string.intent_pushmessage_note_rowid))) {
			
			ident_id = getIntent().getExtras().getString(getString(R.string.intent_pushmessage_note_rowid));
			hasintent = 2;
			
		}

        if(hasintent > 0) {

            Cursor mCursorObject = null;

            if (hasintent == 1) {

                mCursorObject = mDatabaseConnectionAPI.zoomers_GetNotificationByAutoId(getApplicationContext(), mUserId, ident_id);

            } else if (hasintent == 2) {

                mCursorObject = mDatabaseConnectionAPI.zoomers_GetNotificationByRowId(getApplicationContext(), mUserId, ident_id);

            }

            // A null cursor closes the screen at once. An empty cursor is closed but leaves the
            // views as they were inflated.
            if (mCursorObject != null) {

                if (mCursorObject.getCount() > 0) {

                    mCursorObject.moveToFirst();

                    NotificationItem newnotification = new NotificationItem();
                    // Column mapping used here: 0 auto id, 1 type, 2 subtype, 3 title, 4
                    // description, 5 seen, 7 sent, 8 sent confirm, 9 date, 10 message, 11 ref user
                    // id, 12 ref read, 14 ref user name.
                    newnotification.setAuto_id(mCursorObject.getInt(0)); //id //int
                    newnotification.setType(mCursorObject.getInt(1)); //int
                    newnotification.setSubtype(mCursorObject.getInt(2)); //int
                    newnotification.setSeen(mCursorObject.getInt(5)); //int
                    newnotification.setTitle(mCursorObject.getString(3));
                    newnotification.setDescription(mCursorObject.getString(4));
                    newnotification.setNotification_date(mCursorObject.getString(9));
                    newnotification.setMessage(mCursorObject.getString(10));
                    newnotification.setSent(mCursorObject.getInt(7));
                    newnotification.setSent_confirm(mCursorObject.getInt(8));

                    newnotification.setUserid_ref(mCursorObject.getInt(11)); //int
                    newnotification.setUserid_ref_name(mCursorObject.getString(14));
                    newnotification.setRef_read(mCursorObject.getInt(12)); //int

                    db_auto_id = mCursorObject.getInt(0);

                    // Column 4 doubles as the location, as "lat,lng". A first part of "-1" hides
                    // the map link below.
                    String[] latlngarray = mCursorObject.getString(4).split(",");
                    final String refname = mCursorObject.getString(14);

                    // Expects at least ten fields in this order. Java's split drops trailing empty
                    // strings, so every field must be non-empty, or the reads below throw
                    // ArrayIndexOutOfBoundsException. Each field uses "-1" to mean absent.
                    String[] msgarray = mCursorObject.getString(10).split("@@@");
                    // 0 = title, 1 = message, 2 = web, 3 = image, 4 = fromadvertiser, 5 = askformore, 6 = initquestion, 7 = customquestion, 8 = promo_message_id, 9 = contact_data

                    final String title = msgarray[0];
                    final String message = msgarray[1];
                    final String weblink = msgarray[2];
                    String image = msgarray[3];
                    fromadvertiser = msgarray[4];
                    askformore = msgarray[5];
                    initquestion = msgarray[6];
                    customquestion = msgarray[7];
                    promo_message_id = msgarray[8];
                    String contact_data = msgarray[9];

                    // The image field is only a file name. It is appended to the push-image base
                    // URL, and the full URL is stored so the viewer gets the same address.
                    if (!image.equals("-1")) {
                        imagePaths.add(getString(R.string.ws_pushmessage_image_url) + image);
                        mImage.setImageUrl(getString(R.string.ws_pushmessage_image_url) + image, image, OsmandApplication.getInstance().getImageLoader(), OsmandApplication.getInstance().getLruBitmapCache(), "", false,1);
                        // Position 0, because imagePaths holds only this one image.
                        mImage.setOnClickListener(new OnImageClickListener(0));
                    } else {
                        mImage.setVisibility(View.GONE);
                    }
                    if (!title.equals("-1")) {
                        mTitle.setText(title);
                    } else {
                        mTitle.setVisibility(View.GONE);
                    }
                    if (!message.equals("-1")) {
                        // Message and contact data are rendered as HTML, so markup in the stored
                        // text is interpreted.
                        descriptionTextView.setText(Html.fromHtml(message));
                    } else {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                    if (!weblink.equals("-1")) {
                        // weblink only decides whether the link is shown. The click opens the
                        // promo link built from promo_message_id and the user id, e.g. promo 42,
                        // user 7 gives <ws_domain>links/promolink/42/7.
                        websiteTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent mIntent = new Intent(mActivity, WebViewActivity.class);
                                mIntent.putExtra("url", getString(R.string.ws_domain) + "links/promolink/" + promo_message_id + "/" + mUserId);
                                mActivity.startActivity(mIntent);
                            }
                        });
                    } else {
                        websiteTextView.setVisibility(View.GONE);
                    }
                    if (!contact_data.equals("-1")) {
                        contactdataTextView.setText(Html.fromHtml(contact_data));
                    } else {
                        contactdataTextView.setVisibility(View.GONE);
                    }
                    if (!latlngarray[0].equals("-1")) {
                        viewonmapTextView.setTag(newnotification);
                        viewonmapTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                NotificationItem mNotItem = (NotificationItem) v.getTag();

                                // Formats the resource text with refname as argument {0}. The
                                // message text is appended only when it is non-empty and not "-1".
                                String popup_content = MessageFormat.format(getText(R.string.usersharedloc_mapmessage_receive).toString(), refname);

                                if (message != null && !message.equals("") && !message.equals("-1")) {
                                    popup_content += MessageFormat.format(getText(R.string.usersharedloc_mapmessage_receive_message).toString(), message);
                                }

                                OsmandSettings osmandSettings = ((OsmandApplication) mActivity.getApplication()).getSettings();
                                // Parses the two stored coordinates and sets zoom 15. The same
                                // popup text is passed for both text arguments, and the
                                // notification is attached so the map can refer back to it.
                                // MapActivity then opens using these settings.
                                osmandSettings.setMapLocationToShow(Double.parseDouble(latlngarray[0]),
                                        Double.parseDouble(latlngarray[1]),
                                        15,
                                        popup_content,
                                        popup_content,
                                        mNotItem);

                                MapActivity.launchMapActivityMoveToTop(mActivity);

                            }
                        });
                    } else {
                        viewonmapTextView.setVisibility(View.GONE);
                    }

                    // Unlike the other actions, this one is wired whenever the row loads; there is
                    // no "-1" check. It opens the communication screen for the notification's ref
                    // user id, clearing activities above it.
                    talkwithusTextView.setTag(newnotification);
                    talkwithusTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            NotificationItem mNotItem = (NotificationItem) v.getTag();

                            Intent mIntent = new Intent(mActivity, CyprusCommunicationActivity.class);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mIntent.putExtra(getResources().getString(R.string.intent_comm_pk), String.valueOf(mNotItem.getUserid_ref()));

                            startActivity(mIntent);

                        }
                    });


                    if (validNetwork) {
                        // Only a row whose ref_read is not 1 starts the survey. Answering either
                        // question calls UpdateRefReadColumn for this row.
                        if(newnotification.getRef_read() != 1) {
                            // Created on the main thread, so goToFirstStep runs on the UI thread
                            // 5000 ms later.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    goToFirstStep();
                                }
                            }, 5000);
                        }
                    }
                }
                mCursorObject.close();
            } else {

                finish();
            }
        }
		button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hideQuestion disables both buttons before its slide-out starts. This guard then
                // ignores further taps until showQuestion enables them again.
                if (!v.isEnabled()) return;

                UpdateRefReadColumn();

                hideQuestion();

                // DIALOG_MODE picks which question id is saved. Only an answer to the initial
                // question moves on to the ask-for-more step.
                if (DIALOG_MODE == DIALOG_MODE_INITQUESTION) {
                    initQuestionResult = true;
                    saveQuestionResult("1", "1"); // questionid | result - result values: 0 = no, 1 = yes
                    goToSecondStep();
                } else if (DIALOG_MODE == DIALOG_MODE_ASKFORMORE) {
                    askForMoreResult = true;
                    saveQuestionResult("2", "1");
                }
            }
        });
        button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isEnabled()) return;

            	UpdateRefReadColumn();

                hideQuestion();

                if (DIALOG_MODE == DIALOG_MODE_INITQUESTION) {
                    initQuestionResult = false;
                    saveQuestionResult("1", "0"); // questionid | result - result values: 0 = no, 1 = yes
                    goToSecondStep();
                } else if (DIALOG_MODE == DIALOG_MODE_ASKFORMORE) {
                    askForMoreResult = false;
                    saveQuestionResult("2", "0");
                }
            }
        });
		
	}

    /**
     * Passes the user id and the auto id saved in onCreate to the database helper, targeting the
     * row on screen.
     */
    private void UpdateRefReadColumn() {
        mDatabaseConnectionAPI.updateNotificationRefReadByAutoId(mUserId, String.valueOf(db_auto_id));
    }

    /**
     * Posts one answer as form parameters: question id "1" or "2" and result "1" or "0", together
     * with the user and promo ids.
     */
    private void saveQuestionResult(String questionid, String result) {

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("user_id", mUserId);
        // hash1 is a fresh random number and hash2 is LMhashNew of it. The two are sent together
        // on every call.
        String randomNumber = AllMethods.createRandomNumber();
        String LHashNumber = AllMethods.LMhashNew(randomNumber);
        mParams.put("hash1", randomNumber);
        mParams.put("hash2", LHashNumber);
        mParams.put("promo_message_id", promo_message_id);
        mParams.put("questionid", questionid);
        mParams.put("result", result);

        CustomRequest jsObjRequest = new
                CustomRequest(Request.Method.POST, getString(R.string.ws_promolinks_url) + getString(R.string.ws_updatepromoquestionresult), mParams,
                new Response.Listener<JSONObject>() {

                    // Both listeners are empty, so neither the reply nor an error changes the
                    // screen.
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }
         );

        // 10 s timeout and 0 retries, so each answer is sent at most once.
        jsObjRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        10000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );

        OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * initquestion "0" skips the first question; "1" shows the default text; "2" shows
     * customquestion, or the default text when it is "-1". Any other value shows nothing and never
     * reaches askForMore.
     */
    private void goToFirstStep() {

        if(initquestion.equals("0")) {

            goToSecondStep();

        } else if(initquestion.equals("1")) {

            initquestionTextView.setText(getString(R.string.promo_init_default_question));
            showQuestion(DIALOG_MODE_INITQUESTION);

        } else if(initquestion.equals("2")) {

            if(customquestion.equals("-1")) {
                initquestionTextView.setText(getString(R.string.promo_init_default_question));
            } else {
                initquestionTextView.setText(customquestion);
            }
            showQuestion(DIALOG_MODE_INITQUESTION);

        }

    }

    /**
     * Waits 2000 ms on the UI thread so the previous panel can finish sliding out before
     * askForMore may show the panel again.
     */
    private void goToSecondStep() {

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                askForMore();
            }
        }, 2000);

    }

    /**
     * Setting DIALOG_MODE here, before the panel appears, keeps the Yes/No handlers in step with
     * the visible question.
     */
    private void showQuestion(int mode) {

        DIALOG_MODE = mode;
        button_yes.setEnabled(true);
        button_no.setEnabled(true);

        Animation slide_in_bottom = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_bottom);

        bottom_question_layout.setVisibility(View.VISIBLE);
        bottom_question_layout.startAnimation(slide_in_bottom);

    }

    private void hideQuestion() {

        button_yes.setEnabled(false);
        button_no.setEnabled(false);

        Animation slide_out_bottom = AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_bottom);

        slide_out_bottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The panel is hidden only when the slide-out ends. Hiding it earlier would cut
                // the animation short.
                bottom_question_layout.setVisibility(View.GONE);
            }
        });

        bottom_question_layout.startAnimation(slide_out_bottom);

    }

    /**
     * askformore "1" asks only after a Yes, "2" only when the initial answer is not Yes, and "3"
     * always asks. For example, with initquestion "0" and askformore "2", initQuestionResult stays
     * false, so the question appears 2 s after the 5 s delay.
     */
    private void askForMore() {

        if(!askformore.equals("0")) {

            if (askformore.equals("1") && initQuestionResult == true) {
                initquestionTextView.setText(getString(R.string.promo_question_askformore));
                showQuestion(DIALOG_MODE_ASKFORMORE);
            }
            if (askformore.equals("2") && initQuestionResult != true) {
                initquestionTextView.setText(getString(R.string.promo_question_askformore));
                showQuestion(DIALOG_MODE_ASKFORMORE);
            }
            if (askformore.equals("3")) {
                initquestionTextView.setText(getString(R.string.promo_question_askformore));
                showQuestion(DIALOG_MODE_ASKFORMORE);
            }

        }

    }

    private void setZoomerIconHeight(int height) {
    }
    
    private void setZoomerIconBackgroundPosition(int iconHeight) {
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without adding items, so the action bar carries only the home button.
        return true;

    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

            // The home (up) button closes this screen. The item is still passed on to super.
            case android.R.id.home:

                finish();

                break;

            default:

                break;

        }
        return super.onOptionsItemSelected(item);
	}

    /**
     * Opens the fullscreen image viewer at the given index of imagePaths, passing the whole list.
     */
    class OnImageClickListener implements View.OnClickListener {
        int _position;

        // constructor
        public OnImageClickListener(int position){
            this._position = position;
        }

        @Override
        public void onClick(View v) {
            // launch full screen image viewer
            Intent i = new Intent(mActivity, CyprusFullscreenViewActivity.class);
            i.putExtra("position", _position);
            i.putStringArrayListExtra("image_list", imagePaths);
            mActivity.startActivity(i);
        }

    }

}
