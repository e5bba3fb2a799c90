/*
 * Shows the signed-in user's profile screen: a large profile picture with an overlay bar showing
 * the user's name, and an options list that slides over the picture. Orientation is read once in
 * onCreate and picks one of two layouts, which fixes the sizes and the slide animations. The
 * picture state lives in shared preferences as a flag string ("-1", "-2" or "1"), and the image
 * itself lives as user_<id>.png under external storage. Dialogs and actions use Volley
 * CustomRequest posts, each signed with a fresh hash1/hash2 pair. Photo uploads go through an
 * AsyncTask multipart post, and onResume can send the user to the add-username screen.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CommonUtilities;
import com.obterio.android.helper.CustomRequest;
import com.obterio.android.helper.MultipartEntity;
import com.obterio.android.helper.OwnerInfo;
import com.obterio.android.parser.ReturnsFlag;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.ToastableActivity;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Single-screen activity: onCreate wires every view and listener and loads the preference file,
 * and later dialog, network and result callbacks all reuse these same fields.
 */
public class CyprusProfileViewActivity extends ToastableActivity {
	
	private static final String HIT_CATEGORY = "Profile";

	ScrollView listContainer;
	Activity mActivity;
	AllMethods mAllMethods;
	ReturnsFlag mReturnsFlag;
	/**
	 * Preference file named by the pref_key_user_id resource, with one shared editor; every
	 * callback writes through mEditor, so values from different callbacks land in the same file.
	 */
	SharedPreferences mInitialSharedPreferences;
	SharedPreferences.Editor mEditor;
	
	RelativeLayout zoomerBg, zoomer_listview_options_layout;
	ImageView zoomerIcon;
	TextView zoomer_overlay_edit_text;
	ImageView zoomer_overlay_edit_button;
	ListView zoomer_listview_options;
	
	/**
	 * Read once in onCreate with default "0"; it is sent in every request and also names the
	 * cached picture file user_<id>.png.
	 */
	String mUserId;
	ProgressDialog mProgressDialog;
	/**
	 * profilepicture holds the picture flag read in onCreate; email, gender, place, displayname
	 * and username are re-read on every onResume with default "-1".
	 */
	String email, gender, place, profilepicture;
	String displayname, username;
	
	/**
	 * Request codes checked in onActivityResult; the other screens are started with code 1, so
	 * their results match neither branch and are ignored.
	 */
	private int IMAGE_PICKER_SELECT = 1889;
	private int CAMERA_REQUEST = 1888; 

	/**
	 * Stays 0 until the portrait layout listener has measured the options panel; the edit button
	 * only applies it when it is nonzero.
	 */
	int newiconheight;
	int zoomer_listview_options_layout_height;
	
	/**
	 * Tappable rows of the profile screen; each opens another screen or a dialog.
	 */
	RelativeLayout zoom_profileview_myzoomers, zoom_profileview_mycoupons, zoom_profileview_myinquiries, zoom_profileview_offerspreferences, zoom_profileview_earthquake, zoom_profileview_companylink;
	
	/**
	 * Analytics tracker taken from the application object; used for the screen view hit and the
	 * button events.
	 */
	private Tracker mTracker;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // Must run before setContentView; with an overlay action bar the content starts under the
        // bar, which is why the scroll view gets a top margin of the bar's height further down.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY); 

        getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		//remove the shadow
		getActionBar().setBackgroundDrawable(null);
		
		getActionBar().setIcon(R.drawable.icon_white);
		
        setContentView(R.layout.cyprus_profile_view);
        
        // One screen-view hit is sent each time the activity is created, including re-creation
        // after rotation.
        OsmandApplication app = (OsmandApplication) getApplication();
		mTracker = app.getDefaultTracker();
		
		mTracker.setScreenName("Screen~ProfileView");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		//get the display size
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density  = getResources().getDisplayMetrics().density;
		
		//get the orientation
		int screen_orientation = getResources().getConfiguration().orientation;
		//dp height and width
		float dpHeight = outMetrics.heightPixels / density;
		// Dividing by density and converting back with applyDimension multiplies by the same
		// density, so height_pixels ends up about equal to heightPixels, e.g. 1920 / 3.0 = 640 dp,
		// then 640 × 3.0 = 1920 px.
		float dpWidth = outMetrics.widthPixels / density;
		//in pixels
		int width_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpWidth, getResources().getDisplayMetrics());
		//screen height in pixels, used to size the icon view
    	int height_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight, getResources().getDisplayMetrics());
        
        mActivity = this;
        
        mAllMethods = new AllMethods();
        mReturnsFlag = new ReturnsFlag();
        
        // Indeterminate spinner used only while logout waits for the server.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.progress_loading));
        
        // Zero tells the edit button that the panel has not been measured yet.
        newiconheight = 0;
        
        zoom_profileview_mycoupons = (RelativeLayout) findViewById(R.id.zoom_profileview_mycoupons);
        zoom_profileview_myinquiries = (RelativeLayout) findViewById(R.id.zoom_profileview_myinquiries);
        zoom_profileview_offerspreferences = (RelativeLayout) findViewById(R.id.zoom_profileview_offerspreferences);
        zoomer_listview_options_layout = (RelativeLayout) findViewById(R.id.zoomer_listview_options_layout);
        zoom_profileview_myzoomers = (RelativeLayout) findViewById(R.id.zoom_profileview_myzoomers);
        zoom_profileview_earthquake = (RelativeLayout) findViewById(R.id.zoom_profileview_earthquake);
        zoom_profileview_companylink = (RelativeLayout) findViewById(R.id.zoom_profileview_companylink);
        zoomer_overlay_edit_text = (TextView) findViewById(R.id.zoomer_overlay_edit_text);
        zoomer_overlay_edit_button = (ImageView) findViewById(R.id.zoomer_overlay_edit_button);
        zoomerBg = (RelativeLayout) findViewById(R.id.zoomerBg);
        zoomerIcon = (ImageView) findViewById(R.id.zoomerIcon);
        
        listContainer = (ScrollView) findViewById(R.id.profile_view_scrollbar);
        
        TypedValue tv = new TypedValue();
        // The theme attribute gives the action bar height in pixels; the bar's own getHeight() is
        // used only when the attribute cannot be resolved.
        int actionBarHeight = getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true) ? TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics()) : getActionBar().getHeight();
        RelativeLayout.LayoutParams params_sv = (RelativeLayout.LayoutParams) listContainer.getLayoutParams();
        params_sv.setMargins(params_sv.leftMargin,
				actionBarHeight, params_sv.rightMargin, params_sv.bottomMargin);
        // Pushes the scrolling content down by the action bar height, so the overlaid bar does not
        // cover its top.
        listContainer.setLayoutParams(params_sv);
        
        // 1 and 2 are Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE; any other
        // value wires neither branch, so the edit button and icon get no click listeners.
        if(screen_orientation == 1){
        	//portrait
        	//Dynamically get the height of the listview and get the remaining of the screen and use that to setup the ImageView height
        	ViewTreeObserver vto = zoomer_listview_options_layout.getViewTreeObserver(); 
            // Runs on every layout pass until the options panel reports a nonzero height. Only
            // then is newiconheight fixed as screen height minus panel height, e.g. 1920 − 700 =
            // 1220 px, the icon resized, and the listener removed, so later layouts no longer
            // change it.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
                @Override 
                public void onGlobalLayout() { 
                	zoomer_listview_options_layout_height = zoomer_listview_options_layout.getHeight(); 
                	if(zoomer_listview_options_layout_height != 0){
	                	//calculate the remaining of the screen and sed that on the icon view
	                	newiconheight = height_pixels - zoomer_listview_options_layout_height;
	                	//pass that on the setZoomIconHeight() and get the overlay background position as well so we can later from a button click overlay the new one
	                	setZoomerIconHeight(newiconheight);
	                	ViewTreeObserver obs = zoomer_listview_options_layout.getViewTreeObserver();
	                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	                        obs.removeOnGlobalLayoutListener(this);
	                    } else {
	                        obs.removeOnGlobalLayoutListener(this);
	                    }
                	}
                	
                }
           }); 
            // Starting portrait state: icon at 40% of screen height and the overlay bar on its
            // bottom fifth, e.g. 1920 × 0.4 = 768 px icon, 153 px bar at top margin 615.
            setZoomerIconHeight((int) (height_pixels*0.4));
            setZoomerIconBackgroundPosition((int) (height_pixels*0.4));
        	
            //Set OnClick listener to open the listview container
            zoomer_overlay_edit_button.setOnClickListener(new View.OnClickListener() {
        		
				// Opens the options: grows the icon to the space left above the measured panel,
				// hides the name bar, then makes the panel visible before starting the slide-in,
				// because an animation on a gone view shows nothing.
				@Override
				public void onClick(View v) {
					//set back the height of the zoomer icon
					if(newiconheight != 0)
						setZoomerIconHeight(newiconheight);
					 
					//hide the zoomer overlay background
					zoomerBg.setVisibility(View.GONE);
					//create the animation
					Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom);
					//we need to show it before lunching the animation else we won't see anything
					zoomer_listview_options_layout.setVisibility(View.VISIBLE);
					//start the animation
					zoomer_listview_options_layout.startAnimation(slide);
				}
			});
            
            // Closing path, taken only while the panel is visible, so a tap with the panel hidden
            // does nothing. The panel is hidden in onAnimationEnd so it stays drawn while sliding
            // out. Meanwhile the icon snaps back to 40% height and the name bar reappears at once.
            zoomerIcon.setOnClickListener(new View.OnClickListener() {
        		
    			@Override
    			public void onClick(View v) {
    				
    				if(zoomer_listview_options_layout.getVisibility() == View.VISIBLE){
    					Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom);
    					zoomer_listview_options_layout.startAnimation(slide);
    					
    					slide.setAnimationListener(new Animation.AnimationListener() {
    						@Override
    						public void onAnimationStart(Animation animation) {
    	
    						}
    	
    						@Override
    						public void onAnimationRepeat(Animation animation) {
    	
    						}

    						@Override
    						public void onAnimationEnd(Animation animation) {
                                //we need to hide the view after the animation has finished
    							zoomer_listview_options_layout.setVisibility(View.GONE);
    						}
    	
    					});
    					
    					setZoomerIconHeight((int) (height_pixels*0.4));
    					zoomerBg.setVisibility(View.VISIBLE);
    				}
    			}
    		});
        }
        else if(screen_orientation == 2){
        	//landscape
        	setZoomerIconHeight(height_pixels);
        	// Landscape gives the icon the full screen height and puts the bar on its bottom
        	// fifth, e.g. 1080 px gives a 216 px bar at top margin 864. The panel slides from the
        	// right, and the icon height is never changed afterwards.
        	setZoomerIconBackgroundPosition(height_pixels);
        	
        	//Set OnClick listener to open the listview container
            zoomer_overlay_edit_button.setOnClickListener(new View.OnClickListener() {
        		
				@Override
				public void onClick(View v) {
					//hide the zoomer overlay background
					zoomerBg.setVisibility(View.GONE);
					//create the animation
					Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
					//we need to show it before lunching the animation else we won't see anything
					zoomer_listview_options_layout.setVisibility(View.VISIBLE);
					//start the animation
					zoomer_listview_options_layout.startAnimation(slide);
				}
			});
            
            // Same closing logic as portrait, but with the right-hand slide-out and without any
            // icon resize.
            zoomerIcon.setOnClickListener(new View.OnClickListener() {
        		
    			@Override
    			public void onClick(View v) {
    				
    				if(zoomer_listview_options_layout.getVisibility() == View.VISIBLE){
    					Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_right);
    					zoomer_listview_options_layout.startAnimation(slide);
    					
    					slide.setAnimationListener(new Animation.AnimationListener() {
    						@Override
    						public void onAnimationStart(Animation animation) {
    	
    						}
    	
    						@Override
    						public void onAnimationRepeat(Animation animation) {
    	
    						}

    						@Override
    						public void onAnimationEnd(Animation animation) {
                                //we need to hide the view after the animation has finished
    							zoomer_listview_options_layout.setVisibility(View.GONE);
    						}
    	
    					});
    					
    					zoomerBg.setVisibility(View.VISIBLE);
    				}
    			}
    		});
        }
	       
        // Sends an analytics event, then opens the coupons screen with request code 1, whose
        // result onActivityResult ignores.
        zoom_profileview_mycoupons.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
 			        			
     			mTracker.send(new HitBuilders.EventBuilder()
     		    	.setCategory("Offers")
     		    	.setAction("My Coupons Button")
     		    	.setLabel("from Profile View")
     		    	.build());
     		        			
     			Intent mIntent = new Intent(mActivity, CyprusMyCouponsActivity.class);
				startActivityForResult(mIntent, 1);
			}
		});
        
        // Same pattern as the coupons row: an analytics event, then the inquiries screen under
        // request code 1.
        zoom_profileview_myinquiries.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
 			        			
       			mTracker.send(new HitBuilders.EventBuilder()
     		    	.setCategory("Offers")
     		    	.setAction("My Inquiries Button")
     		    	.setLabel("from Profile View")
     		    	.build());
     		   
     			Intent mIntent = new Intent(mActivity, CyprusMyInquiriesActivity.class);
				startActivityForResult(mIntent, 1);
			}
		});
        
        zoom_profileview_offerspreferences.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only this row and the edit-details option check connectivity before opening
				// their screen.
				if(!mAllMethods.check_Internet(getApplicationContext())){
	    			showDialog(getString(R.string.no_internet_title),getString(R.string.no_internet_content));
	    		}else{
	    			Intent mIntent = new Intent(mActivity, CyprusMapAdFilterAcitvity.class);
					startActivityForResult(mIntent, 1);
	    		}
			}
		});
        
        zoom_profileview_myzoomers.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
 			     			
     			// Started without a request code, so no result comes back here.
     			Intent intent = new Intent(mActivity, CyprusMyZoomersActivity.class);
			    startActivity(intent);
			}
		});
        
        zoom_profileview_earthquake.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
 			     			
     			showEarthquakeSettings();
			}
		});
        
        zoom_profileview_companylink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showLinkWithCompanyDialog();
			}
		});
        
        
        // Mode 0 is Context.MODE_PRIVATE. The editor is created once here and reused by every
        // later preference write in this class.
        mInitialSharedPreferences = mActivity.getSharedPreferences(getString(R.string.pref_key_user_id), 0);
      //get an instance of the Editor to store data
        mEditor = mInitialSharedPreferences.edit();
        //we first check if the user has changed its profile picture or not
        profilepicture = mInitialSharedPreferences.getString(getString(R.string.pref_user_profile_picture), "-1"); 
        mUserId = mInitialSharedPreferences.getString(getString(R.string.pref_user_id), "0");
        // Flag "-1" means no choice has been stored yet, so the device owner's contact photo is
        // tried. If photoid is -1, nothing is changed and the flag stays "-1", so the next
        // creation tries again. Flag "-2" means the user removed the photo. Any other value loads
        // user_<id>.png from disk, and if that file is missing the icon keeps its layout default.
        if(profilepicture.equals("-1")){ 
            OwnerInfo ownerinfo = new OwnerInfo(mActivity);
            if(ownerinfo.photoid != -1){
                // With a null bitmap, saveImageToDisk writes nothing and UploadTask sends nothing,
                // yet the flag below is still set to "1", so later creations take the
                // load-from-disk branch.
                Bitmap bitmap = CommonUtilities.queryContactImage(mActivity, ownerinfo.photoid);
                if(bitmap != null){
                	zoomerIcon.setImageBitmap(bitmap);
                }
                else{
                	//set the default ic_contact_picture_holo_light pic
                	zoomerIcon.setImageResource(R.drawable.ic_contact_picture_holo_light);
                }
                
                //then save the photo on the sdcard
            	saveImageToDisk(bitmap);
                
                //assume that if the photoid isnt -1 that then there is pic for sure
            	//so we upload that pic
                new UploadTask().execute(bitmap);
                
                //save that the user already has lready uploaded a photo
                mEditor.putString(getString(R.string.pref_user_profile_picture), "1");
      			// commit writes synchronously, so the flag is stored before the method goes on.
      			mEditor.commit();
            }
        }
        else if(profilepicture.equals("-2")){
        	//there is no picture so we set it to the default
        	zoomerIcon.setImageResource(R.drawable.ic_contact_picture_holo_light);
        }
        else{ //user changed it profile picture
        	//get its profile picture path and check do we have it on disk
        	loadProfilePhotoFromDisk();
        }
        
        zoomer_listview_options = (ListView) findViewById(R.id.zoomer_listview_options);
        
        // The array order defines the positions handled in onItemClick: 0 edit details, 1 change
        // password, 2 camera, 3 gallery, 4 remove photo, 5 logout. Reordering the array means
        // reordering the branches.
        String[] items = {getResources().getString(R.string.newlay_profileview_edityourdetails),getResources().getString(R.string.zoom_profileview_changepassword_text),
        		getResources().getString(R.string.newlay_profileview_takenewpicture), getResources().getString(R.string.newlay_profileview_selectpicturefromgallery),
        		getResources().getString(R.string.newlay_profileview_removephoto), 
        		getResources().getString(R.string.zoom_profileview_logout_text)};
 
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_black_text, R.id.list_content, items);
        zoomer_listview_options.setAdapter(adapter);
        zoomer_listview_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    	    @Override
    	    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
    	       // Only editing details checks connectivity here; removing the photo and logging out
    	       // check it inside their own methods.
    	       if(position == 0){
    	    	   	if(!mAllMethods.check_Internet(getApplicationContext())){
    	    			showDialog(getString(R.string.no_internet_title),getString(R.string.no_internet_content));
    	    		}else{
	    	    	   	Intent mIntent = new Intent(mActivity, CyprusProfileEditActivity.class);
	    				startActivityForResult(mIntent, 1);
    	    		}
    	    	}
    	       else if(position == 1){
    	    	   	Intent mIntent = new Intent(mActivity, CyprusChangePasswordActivity.class);
    	    	   	startActivityForResult(mIntent, 1);
    	       }
    	       else if(position == 2){
    	    	   	// Without EXTRA_OUTPUT the camera app returns only a small thumbnail in the
    	    	   	// "data" extra, which onActivityResult reads.
    	    	   	Intent cameraIntent =  new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
    	    	   	startActivityForResult(cameraIntent, CAMERA_REQUEST); 
    	       }
    	       else if(position == 3){
    	    	   	// The picker returns a content URI in the result's getData(), decoded in
    	    	   	// onActivityResult.
    	    	   	Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	    	   	startActivityForResult(pickIntent, IMAGE_PICKER_SELECT);
    	       }
    	       else if(position == 4){
    	    	   	removePhotoFromServer();
    	       }
    	       else if(position == 5){
    	    	   	logout();
    	       }
    	    }
    	});
    
    }
	
	/**
	 * Assigned only after the status request is queued. Volley delivers callbacks on the main
	 * thread after this method returns, so lwcdialog is already set when they dismiss it.
	 */
	private AlertDialog lwcdialog;
	/**
	 * Shows the company-link dialog in its wait state, fetches the current link status, then fills
	 * in the title, name, button and, for an active link, interval and priority before switching
	 * to the ready layout. The button then asks the server to change the link and closes the
	 * dialog.
	 */
	private void showLinkWithCompanyDialog() {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	    LayoutInflater inflater = mActivity.getLayoutInflater();
	    View view = inflater.inflate(R.layout.linkwithcompany_dialog, null);
	    final LinearLayout lwc_layout_wait = (LinearLayout)view.findViewById(R.id.lwc_layout_wait);
		final LinearLayout lwc_layout_ready = (LinearLayout)view.findViewById(R.id.lwc_layout_ready);
		final Button button_linkwithcompany = (Button) view.findViewById(R.id.button_linkwithcompany);
		final TextView text_linkwithcompany_name = (TextView) view.findViewById(R.id.text_linkwithcompany_name);
		final TextView text_linkwithcompany_title = (TextView) view.findViewById(R.id.text_linkwithcompany_title); 
		TextView textview_linkwithcompany_dismiss = (TextView) view.findViewById(R.id.textview_linkwithcompany_dismiss);
		final TextView text_linkwithcompany_interval = (TextView) view.findViewById(R.id.text_linkwithcompany_interval);
		final TextView text_linkwithcompany_priority = (TextView) view.findViewById(R.id.text_linkwithcompany_priority);
		
		// Every request in this class sends the user id plus hash1, a fresh random number, and
		// hash2, derived from it by AllMethods.LMhashNew.
		Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("user_id", mUserId);
        
        String randomNumber = AllMethods.createRandomNumber();
        String LHashNumber = AllMethods.LMhashNew(randomNumber);
        mParams.put("hash1", randomNumber); 
        mParams.put("hash2", LHashNumber);
        
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_zoomerusers_url)+getString(R.string.ws_checkforuserlinkwithcompany), mParams,
                new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// A missing "link" field is treated as 0 (no link), and a missing name as
					// empty.
					int link = 0;
					String link_company_name = "";
					if(response.has("link")){
						// "link" arrives as a string and is parsed; a non-numeric value throws
						// into the catch below, leaving the dialog stuck in its wait layout.
						link = Integer.parseInt(response.getString("link"));
					}
					if(response.has("link_company_name")){
						link_company_name = response.getString("link_company_name");
					}
					//we first check if we have a link or not
					//no link -> title is must link..., no name, no button
					//link -> title is linked with..., name, button to unlink
					//request -> title is import your details..., name, button to link
					
					if(link == 0){ //no link
						text_linkwithcompany_title.setText(getString(R.string.profileview_linkwithcompany_notlink));
						//hide the text_linkwithcompany_name and the button                		
						text_linkwithcompany_name.setVisibility(View.GONE);
						button_linkwithcompany.setVisibility(View.GONE);                		
					}
					else if(link == 1){
						text_linkwithcompany_title.setText(getString(R.string.profileview_linkwithcompany_link));
						//show the button and set button text & interval time text and priority text...
						text_linkwithcompany_name.setText(link_company_name);
						button_linkwithcompany.setText(getString(R.string.profileview_linkwithcompany_buttonunlink));
						
						text_linkwithcompany_interval.setVisibility(View.VISIBLE);
						text_linkwithcompany_priority.setVisibility(View.VISIBLE);
						
						// MessageFormat fills the {0} placeholder of each resource string with the
						// value from the response.
						text_linkwithcompany_interval.setText(MessageFormat.format(getText(R.string.profileview_linkwithcompany_interval).toString(), response.getString("link_interval")));
						text_linkwithcompany_priority.setText(MessageFormat.format(getText(R.string.profileview_linkwithcompany_priority).toString(), response.getString("link_priority")));
						
						//save that we have a link
						mEditor.putString(getString(R.string.pref_user_linkwithcompany), "1");
						// The updated flag is set to true together with the link, so other code
						// reading these preferences can refresh for the new link.
						mEditor.putInt(getString(R.string.pref_user_linkwithcompany_interval), response.getInt("link_interval"));
						mEditor.putInt(getString(R.string.pref_user_linkwithcompany_priority), response.getInt("link_priority"));
						
						//lunch an update to check for any new zoomers
						mEditor.putBoolean(getString(R.string.pref_user_linkwithcompany_updated), true);
						
						
						
						mEditor.commit();
					}
					else if(link == 2){
						text_linkwithcompany_title.setText(getString(R.string.profileview_linkwithcompany_request));
						//show the button and set button text
						text_linkwithcompany_name.setText(link_company_name);
						button_linkwithcompany.setText(getString(R.string.profileview_linkwithcompany_buttonlink));
					}
					
					// Reached only when nothing above threw; a link value other than 0, 1 or 2
					// still switches to the ready layout with the layout's default texts.
					lwc_layout_wait.setVisibility(View.GONE);
					lwc_layout_ready.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network or server error the dialog is closed right away, with a short
				// failure toast.
				Toast.makeText(CyprusProfileViewActivity.this, getString(R.string.alert_failed), Toast.LENGTH_SHORT).show();
				lwcdialog.dismiss();
			}
        });
        OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
	    
        builder.setCancelable(true);
        builder.setView(view);

        lwcdialog = builder.create();
        textview_linkwithcompany_dismiss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lwcdialog.dismiss();
			}
		});
        
        // The request sends no link/unlink choice, only the user id and hash pair, and the
        // resulting state comes back in "link". The button is disabled first so it cannot send a
        // second request while one is pending.
        button_linkwithcompany.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//disable the button
				button_linkwithcompany.setText(getString(R.string.profileview_linkwithcompany_buttonlink_saving));
				button_linkwithcompany.setEnabled(false);
				
				//link or unlink
				Map<String, String> mParams = new HashMap<String, String>();
		        mParams.put("user_id", mUserId);
		        
		        String randomNumber = AllMethods.createRandomNumber();
		        String LHashNumber = AllMethods.LMhashNew(randomNumber);
		        mParams.put("hash1", randomNumber); 
		        mParams.put("hash2", LHashNumber);
		        
		        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_zoomerusers_url)+getString(R.string.ws_updateuserlinkwithcompany), mParams,
				        new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								try {
									// With no "link" field the preferences stay as they were; any
									// value other than 1 is stored as "0" (no link).
									if(response.has("link")){
										int link = Integer.parseInt(response.getString("link"));
										
										if(link == 1){
											//save that we have a link
											mEditor.putString(getString(R.string.pref_user_linkwithcompany), "1");
											mEditor.putInt(getString(R.string.pref_user_linkwithcompany_interval), response.getInt("link_interval"));
											mEditor.putInt(getString(R.string.pref_user_linkwithcompany_priority), response.getInt("link_priority"));
											
											//lunch an update to check for any new zoomers
											mEditor.putBoolean(getString(R.string.pref_user_linkwithcompany_updated), true);
											
											
											mEditor.commit();
										}
										else{
											//save that we have no link
											mEditor.putString(getString(R.string.pref_user_linkwithcompany), "0");
											mEditor.commit();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								//show success message and then dimiss the dialog
								Toast.makeText(CyprusProfileViewActivity.this, getString(R.string.profileview_linkwithcompany_savesuccess), Toast.LENGTH_SHORT).show();
								lwcdialog.dismiss();
							}
				        }, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								//show error message and then dimiss the dialog
								Toast.makeText(CyprusProfileViewActivity.this, getString(R.string.profileview_linkwithcompany_savefail), Toast.LENGTH_SHORT).show();
								// Failure only shows a toast and closes the dialog; the stored
								// link preferences are left untouched.
								lwcdialog.dismiss();
							}
				        });
				OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
			}
		});

        lwcdialog.show();
	}

	/**
	 * Assigned before any callback can run, for the same reason as lwcdialog.
	 */
	private AlertDialog eqdialog;
    /**
     * Same wait-then-ready flow as the company dialog: load the subscription state, fill the
     * checkbox and magnitude spinner, then let the user save changes through a second request.
     */
    private void showEarthquakeSettings() {	    
    	//fetch the data from the server and then display the dialog
    	
    	android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	    LayoutInflater inflater = mActivity.getLayoutInflater();
	    View view = inflater.inflate(R.layout.earthquake_subscribe_dialog, null);
	    final LinearLayout eq_layout_wait = (LinearLayout)view.findViewById(R.id.eq_layout_wait);
		final LinearLayout eq_layout_ready = (LinearLayout)view.findViewById(R.id.eq_layout_ready);
		TextView textview_earthquake_dismiss = (TextView) view.findViewById(R.id.textview_earthquake_dismiss);
		final TextView textview_earthquake_savechanges = (TextView) view.findViewById(R.id.textview_earthquake_savechanges);
		final CheckBox zoom_createaccount_earthquake_sub = (CheckBox) view.findViewById(R.id.zoom_createaccount_earthquake_sub);
		final Spinner earthquake_magnitude_spinner = (Spinner) view.findViewById(R.id.earthquake_magnitude_spinner);
		
		Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("user_id", mUserId);
        
        String randomNumber = AllMethods.createRandomNumber();
        String LHashNumber = AllMethods.LMhashNew(randomNumber);
        mParams.put("hash1", randomNumber); 
        mParams.put("hash2", LHashNumber);
        
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_zoomerusers_url)+getString(R.string.ws_checkforearthquakesubscription), mParams,
                new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Defaults if the server omits a field: not set (-1), which leaves the box
					// unchecked, and magnitude 3.
					int subscribed = -1;
					int magnitude = 3;
					//subscribed = 0; -> not subscribed
					//subscribed = 1; -> subscribed
					//subscribed = -1; -> not been set
					if(response.has("eq_subscription")){
						subscribed = Integer.parseInt(response.getString("eq_subscription"));
					}
					
					if(response.has("eq_magnitude")){
						magnitude = Integer.parseInt(response.getString("eq_magnitude"));
					}
					
					// Only 1 checks the box; both 0 and -1 leave it unchecked.
					if(subscribed == 1){
						zoom_createaccount_earthquake_sub.setChecked(true);
					}
					else{
						zoom_createaccount_earthquake_sub.setChecked(false);
					}
					
					// The spinner position is the magnitude minus 2, e.g. magnitude 3 selects
					// position 1 and magnitude 5 selects position 3.
					earthquake_magnitude_spinner.setSelection(magnitude-2);
					
					eq_layout_wait.setVisibility(View.GONE);
					eq_layout_ready.setVisibility(View.VISIBLE);
					// The save button appears only after the current values are loaded, so
					// defaults can't be saved over the server's values.
					textview_earthquake_savechanges.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(CyprusProfileViewActivity.this, getString(R.string.alert_failed), Toast.LENGTH_SHORT).show();
				eqdialog.dismiss();
			}
        });
        OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
	    
        builder.setCancelable(true);
        builder.setView(view);

        eqdialog = builder.create();

        textview_earthquake_dismiss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				eqdialog.dismiss();
			}
		});
        
        textview_earthquake_savechanges.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//disable the button
				textview_earthquake_savechanges.setText(getString(R.string.profileview_earthquake_saving));
				textview_earthquake_savechanges.setEnabled(false);
				
				//send the updated request to the server
				Map<String, String> mParams = new HashMap<String, String>();
		        mParams.put("user_id", mUserId);
		        // The checkbox goes as "true" or "false", and the magnitude as the text of the
		        // selected spinner item.
		        mParams.put("earthquakesub", String.valueOf(zoom_createaccount_earthquake_sub.isChecked()));
		        mParams.put("earthquakemag", earthquake_magnitude_spinner.getSelectedItem().toString());
		        
		        String randomNumber = AllMethods.createRandomNumber();
		        String LHashNumber = AllMethods.LMhashNew(randomNumber);
		        mParams.put("hash1", randomNumber); 
		        mParams.put("hash2", LHashNumber);
		        
		        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_zoomerusers_url)+getString(R.string.ws_updateearthquakesubscription), mParams,
				        new Response.Listener<JSONObject>() {
							// The response body is not read; any successful reply counts as saved.
							@Override
							public void onResponse(JSONObject response) {
								//show sucess message and then dimiss the dialog
								Toast.makeText(CyprusProfileViewActivity.this, getString(R.string.profileview_earthquake_savesuccess), Toast.LENGTH_SHORT).show();
								eqdialog.dismiss();
							}
				        }, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								//show error message and then dimiss the dialog
								Toast.makeText(CyprusProfileViewActivity.this, getString(R.string.profileview_earthquake_savefail), Toast.LENGTH_SHORT).show();
								eqdialog.dismiss();
							}
				        });
				OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
				
			}
		});
            
        eqdialog.show();
	}
	
	/**
	 * Removes the photo on the server; only on a successful reply is the local state reset: flag
	 * "-2", default icon, cached file deleted. Without connectivity only the no-internet dialog is
	 * shown.
	 */
	private void removePhotoFromServer() {
		if(mAllMethods.check_Internet(mActivity)){
			Map<String, String> mParams = new HashMap<String, String>();
			mParams.put("user_id", mUserId);

			String randomNumber = AllMethods.createRandomNumber();
			String LHashNumber = AllMethods.LMhashNew(randomNumber);
			mParams.put("hash1", randomNumber); 
			mParams.put("hash2", LHashNumber);
			
			CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_zoomerusers_url)+getString(R.string.ws_removeprofilepic), mParams,
					new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Gson gson = new Gson();
					// The reply is parsed into mReturnsFlag, but the steps below run whatever it
					// contains.
					mReturnsFlag = gson.fromJson(response.toString(), mReturnsFlag.getClass());
					//set the photo to the default one
					//set the value of the profilepictureispresent to -2
					mEditor.putString(getString(R.string.pref_user_profile_picture), "-2");
	      			mEditor.commit();
	      			//set the default profile icon
	      			zoomerIcon.setImageResource(R.drawable.ic_contact_picture_holo_light);
	      			//then delete it from the sdcard
	      			removeProfilePhotoFromDisk();
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(CyprusProfileViewActivity.this, getString(R.string.alert_failed), Toast.LENGTH_SHORT).show();
				}
			});
			
			// A 10 s timeout, zero retries and backoff multiplier 1 give a single attempt, so a
			// slow server is not sent the removal twice.
			jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
	        OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
		}else{
			showDialog(getString(R.string.no_internet_title),getString(R.string.no_internet_content));
		}
	}

	/**
	 * Reads user_<id>.png from the userphotos folder on external storage. mkdirs creates the
	 * folder if needed; if the file does not exist, the icon is left unchanged.
	 */
	private void loadProfilePhotoFromDisk() {
		//get the file path of the image file
		String profilepicimagepath = Environment.getExternalStorageDirectory()+"/zoomcy/images/userphotos/";
		File profilepicimagefile = new File(profilepicimagepath);
		profilepicimagefile.mkdirs();
		Bitmap bitmap = null;
		//read/load the image
		BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at full 32-bit color.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        //use the user id for the name of the file
		String filePath = profilepicimagefile.toString()+"/user_"+mUserId+".png";
    	File file = new File(filePath);
    	if (file.exists() ) {
              try {
            	  bitmap = AllMethods.decodeBitmapFile(file, options);
            	  //set it to the imageview
                  zoomerIcon.setImageBitmap(bitmap);
              } catch (FileNotFoundException e) {
                  e.printStackTrace();
              }
    	}
	}
	
	//method to remove the profile photo from the disk
	private void removeProfilePhotoFromDisk() {
		//get the file path of the image file
		String profilepicimagepath = Environment.getExternalStorageDirectory()+"/zoomcy/images/userphotos/user_"+mUserId+".png";
    	File file = new File(profilepicimagepath);
    	if (file.exists() ) {
            file.delete();
    	}
	}

	//save the image to disk
	private String saveImageToDisk(final Bitmap bitmap) {
		String profilepicimagepathreturned = null;
		if(bitmap != null){
			//get the file path to save our photo
			String profilepicimagepath = Environment.getExternalStorageDirectory()+"/zoomcy/images/userphotos/";
			final File profilepicimagefile = new File(profilepicimagepath);
			profilepicimagefile.mkdirs();
			//use the user it for the name of the file
			final String filePath = profilepicimagepath.toString()+"/user_"+mUserId+".png";
			File profilepicimagefilefull = new File(filePath);
			//save the image as a separate async task
	        new AsyncTask<Bitmap, Void, Bitmap>() {
	            @Override
	            protected Bitmap doInBackground(Bitmap... objects) {
	                return objects[0];
	            }
	 
	            @Override
	            protected void onPostExecute(Bitmap bipmap) {
	            	try { 	            		
    					FileOutputStream fileOutputStream = new FileOutputStream(filePath);
    			        BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
    			        try {
    			            // PNG is lossless, so the quality value 100 is ignored by
    			            // Bitmap.compress.
    			            bipmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
    			            bos.flush();
    			        } finally {
    			            // Closing in finally releases the file even when compress or flush
    			            // throws.
    			            bos.close();
    			        }
    				}catch (FileNotFoundException e) {
    					Log.w("TAG", "Error saving image file: " + e.getMessage());
    				}catch (IOException e){
    				    Log.w("TAG", "Error saving image file: " + e.getMessage());
    				} 
	            }
	        }.execute(bitmap);
	        
	        profilepicimagepathreturned = profilepicimagefilefull.getAbsolutePath();
		}
		return profilepicimagepathreturned;
	}
	
	/**
	 * Handles results from the gallery picker and the camera; all others, including request code
	 * 1, fall through. A cancelled pick or capture fails the RESULT_OK check and changes nothing.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == IMAGE_PICKER_SELECT && resultCode == RESULT_OK) {
	    	Uri uri = data.getData();

			try {
	    		
		        // Loads the full-size picked image before shrinking it, so the whole picture is
		        // decoded once in memory.
		        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);		        
                if(bitmap != null){
                		                		               
                	//resize the bitmap to a smaller size and then upload it to the server
                	Bitmap resizedbitmap = getResizedBitmap(bitmap, 300);
                	//we show that first to the user
                	zoomerIcon.setImageBitmap(resizedbitmap);
                	
                	//then save the photo on the sdcard
                	saveImageToDisk(resizedbitmap);
                    
                    //upload the photo thats been selected
                    new UploadTask().execute(resizedbitmap);
                    
                    //save that the user already has lready uploaded a photo
                    mEditor.putString(getString(R.string.pref_user_profile_picture), "1");
          			mEditor.commit();
                }
               
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
		else if(requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {  
	        // The camera thumbnail from the "data" extra goes through the same steps as a gallery
	        // image.
	        Bitmap photo = (Bitmap) data.getExtras().get("data"); 
            
            //resize the bitmap to a smaller size and then upload it to the server
        	Bitmap resizedbitmap = getResizedBitmap(photo, 300);
        	//we show that first to the user
        	zoomerIcon.setImageBitmap(resizedbitmap);
        	
        	//then save the photo on the sdcard
        	saveImageToDisk(resizedbitmap);
            
            //upload the photo thats been selected
            new UploadTask().execute(resizedbitmap);
            
            //save that the user already has lready uploaded a photo
            mEditor.putString(getString(R.string.pref_user_profile_picture), "1");
  			mEditor.commit();
        }
    }
	
	/**
	 * Scales the longer side to maxSize and keeps the aspect ratio. For example, 4000×3000 has
	 * ratio 1.333 and gives 300×225, while 3000×4000 has ratio 0.75 and gives 225×300. A square
	 * image takes the else branch and gives 300×300, and smaller images are scaled up, e.g. 100×50
	 * gives 300×150.
	 */
	public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
	    int width = image.getWidth();
	    int height = image.getHeight();

	    float bitmapRatio = (float)width / (float) height;
	    if (bitmapRatio > 1) {
	        width = maxSize;
	        height = (int) (width / bitmapRatio);
	    } else {
	        height = maxSize;
	        width = (int) (height * bitmapRatio);
	    }
	    return Bitmap.createScaledBitmap(image, width, height, true);
	}
	
	/**
	 * Looks up the DATA column, a file path, for the URI in the result intent, then decodes that
	 * file; it reads only the first row of the query.
	 */
	public static Bitmap getBitmapFromCameraData(Intent data, Context context) {
	    Uri selectedImage = data.getData();
	    String[] filePathColumn = { MediaStore.Images.Media.DATA };

	    Cursor cursor = context.getContentResolver().query(selectedImage,
	            filePathColumn, null, null, null);
	    cursor.moveToFirst();

	    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	    String picturePath = cursor.getString(columnIndex);
	    cursor.close();

	    return BitmapFactory.decodeFile(picturePath);
	}
	
	/**
	 * Uploads one bitmap as a multipart post on a background thread, then reports failure with a
	 * toast on the main thread.
	 */
	private class UploadTask extends AsyncTask<Bitmap, Void, Void> {
		// set when the upload did not reach the server or the server answered with an error status
		private boolean failed;

		@Override
		protected Void doInBackground(Bitmap... params) {
			//upload the photo to the server...
			if(params[0] != null){
				setProgress(0);
				
				Bitmap uploadbitmap = params[0];
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The bitmap is encoded to PNG in memory and wrapped as a stream for the file
				// part.
				uploadbitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				InputStream in = new ByteArrayInputStream(stream.toByteArray());
                //no progress passing, just doInBackground until the upload ends
        		DefaultHttpClient httpclient = new DefaultHttpClient();
        		HttpPost httppost = new HttpPost(getString(R.string.ws_zoomerusers_url)+getString(R.string.ws_updateprofilepic)); 

        		MultipartEntity reqEntity = new MultipartEntity();
        		// The user id for the upload comes from mAllMethods.getUserID, not from mUserId.
        		reqEntity.addPart("user_id", mAllMethods.getUserID(mActivity));
        		
        		String randomNumber = AllMethods.createRandomNumber();
    			String LHashNumber = AllMethods.LMhashNew(randomNumber);
            	reqEntity.addPart("hash1", randomNumber); 
            	reqEntity.addPart("hash2", LHashNumber);

        		// The file part is named after the current time in milliseconds, e.g.
        		// 1700000000000.png.
        		reqEntity.addPart("myFile", (System.currentTimeMillis())+".png", in);

        		httppost.setEntity(reqEntity);

        		try {
        			// Any status other than 200 counts as failed; the response body is not read.
        			failed = httpclient.execute(httppost).getStatusLine().getStatusCode() != HttpStatus.SC_OK;
        		} catch (ClientProtocolException e) {
        			e.printStackTrace();
        			failed = true;
        		} catch (IOException e) {
        			e.printStackTrace();
        			failed = true;
        		} finally {
        			// Shutting down the connection manager in finally frees the connection whether
        			// the post succeeded or threw.
        			httpclient.getConnectionManager().shutdown();
        		}
        		
        		if(in != null){
        			try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
        		}
        		
        		if(stream != null){
        			try {
        				stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
        		}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread, so the failure toast can be shown here; a successful upload
			// shows nothing.
			if (failed) {
				Toast.makeText(CyprusProfileViewActivity.this, getString(R.string.alert_failed), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * Changes only the icon height; the width comes from the layout.
	 */
	private void setZoomerIconHeight(int height) {
		RelativeLayout.LayoutParams params_zoomerIcon = (RelativeLayout.LayoutParams) zoomerIcon
				.getLayoutParams();
		params_zoomerIcon.height = height;
		zoomerIcon.setLayoutParams(params_zoomerIcon);
	}
	
	/**
	 * The overlay bar is one fifth of the icon height, using integer division, and sits at the
	 * bottom of the icon. For example, icon 768 gives a bar of 153 at top margin 615.
	 */
	private void setZoomerIconBackgroundPosition(int iconHeight) {
		RelativeLayout.LayoutParams params_zoomerBg = (RelativeLayout.LayoutParams) zoomerBg
				.getLayoutParams();
		//set height to be 20% of the height of the icon view
		int overlaybgheight =  iconHeight / 5;
		params_zoomerBg.height = overlaybgheight;
		//set the position to topMargin = height of the icon view - overlaybgheight
		params_zoomerBg.topMargin = iconHeight - overlaybgheight;
		zoomerBg.setLayoutParams(params_zoomerBg);
	}

	/**
	 * Re-reads the profile values each time the screen shows, so changes made in the edit screen
	 * appear on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
				
		email = mInitialSharedPreferences.getString(getString(R.string.pref_user_email), "-1");
		gender = mInitialSharedPreferences.getString(getString(R.string.pref_user_gender), "-1");
		place = mInitialSharedPreferences.getString(getString(R.string.pref_user_place), "-1");
		displayname = mInitialSharedPreferences.getString(getString(R.string.pref_user_displayname), "-1");
		username = mInitialSharedPreferences.getString(getString(R.string.pref_user_username), "-1");
		 		 
		// The bar shows the display name, or else the email; if neither is stored, the text is
		// left as it was.
		if(!displayname.equals("-1") && !displayname.equals("")){
			zoomer_overlay_edit_text.setText(displayname);
		}
		else if(!email.equals("-1")){
			zoomer_overlay_edit_text.setText(email);
		}
		
		if(username.equals("-1") || username.equals("")){
			// ask for a username; once the last date asked is stored, ask again only 5 days after it
			String pref_user_last_date_ask_for_username = mInitialSharedPreferences.getString(getString(R.string.pref_user_last_date_ask_for_username), "-1");
			
			// No stored ask date: the username screen opens at once and this screen finishes, so
			// back does not return here.
			if(pref_user_last_date_ask_for_username.equals("-1")){
				
    			Intent mIntent = new Intent(mActivity, CyprusAddUsernameToProfileActivity.class);
    			startActivity(mIntent);
    			finish();
			}
			else{
	            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				  try {
					  // The stored time uses the same "yyyy-MM-dd HH:mm:ss" pattern in local time.
					  // A parse failure skips the prompt entirely.
					  Date date = df.parse(pref_user_last_date_ask_for_username);
					  
					  Calendar c = Calendar.getInstance();
					  Date nowdate = c.getTime();
					   
					  c.setTime(date);
					  
				      c.add(Calendar.DATE, 5); 
				      Date dateplustwoweeks = c.getTime();
				      
				      // The prompt opens only when now is strictly later than the stored time plus
				      // 5 calendar days.
				      if(nowdate.after(dateplustwoweeks)){
				    	  //ask for the username again
				    	  Intent mIntent = new Intent(mActivity, CyprusAddUsernameToProfileActivity.class);
				    	  startActivity(mIntent);
				    	  finish();
				      }
				      
				  } catch (ParseException e) {
					  e.printStackTrace();
				  }
			}
		}
	}
	
	/**
	 * Simple message dialog with a single Ok button that only closes it.
	 */
	public void showDialog(String mTitle, String mMessage){
		new AlertDialog.Builder(this)
				.setMessage(mMessage)
				.setTitle(mTitle)
				.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				}
				).show();
	}
	
	/**
	 * Logs out on the server and then clears the local session: user id "0", picture flag "-1",
	 * first run true, the logout time, and token-sent false. It also clears the map list, opens
	 * the start screen and finishes this one. On error only a toast appears and nothing is
	 * cleared.
	 */
	private void logout() {
		if(!mAllMethods.check_Internet(getApplicationContext())){
			showDialog(getString(R.string.no_internet_title),getString(R.string.no_internet_content));			
		}else{
			showProcessingLoading();
			Map<String, String> mParams = new HashMap<String, String>();
			mParams.put("user_id", mUserId);
			// The unique id is read from a static field of the application class.
			mParams.put("unique_id", OsmandApplication.userUniqueId);
			
			String randomNumber = AllMethods.createRandomNumber();
	        String LHashNumber = AllMethods.LMhashNew(randomNumber);
	        mParams.put("hash1", randomNumber); 
	        mParams.put("hash2", LHashNumber);
			
			CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_main_url)+getString(R.string.ws_logoutuser), mParams,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							
							stopProcessingLoading();
							Gson gson = new Gson();
							
							mReturnsFlag = gson.fromJson(response.toString(), mReturnsFlag.getClass());
							
							mEditor.putString(getString(R.string.pref_user_id), "0");
							mEditor.putString(getString(R.string.pref_user_profile_picture), "-1");
							mEditor.putBoolean(getString(R.string.pref_first_time_run), true);
							Calendar c = Calendar.getInstance();
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String formattedDate = df.format(c.getTime());
							mEditor.putString(getString(R.string.pref_user_last_loggedout_date), formattedDate);
							
							mEditor.putBoolean(getString(R.string.pref_sent_token_to_server), false);						
							
							// apply queues an asynchronous write, and the following commit writes
							// synchronously, so the cleared values are stored before the start
							// screen opens.
							mEditor.apply();
							mEditor.commit();
							
							OsmandApplication.clearUserLocationOnMapList();
							
							Intent mIntent = new Intent(mActivity, CyprusZoomInitFragmentActivity.class);
							startActivity(mIntent);
							finish();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							stopProcessingLoading();
                            Toast.makeText(CyprusProfileViewActivity.this, "Something when wrong during logout..", Toast.LENGTH_SHORT).show();
						}
					});
			// A single attempt with a 10 s timeout, as for photo removal.
			jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
	        OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
		}
	}
	
	/**
	 * The isShowing check keeps a second logout tap from calling show again on a dialog that is
	 * already up.
	 */
	protected void showProcessingLoading() {
		if(!mProgressDialog.isShowing())
			mProgressDialog.show();
	}

	protected void stopProcessingLoading() {
		mProgressDialog.dismiss();
	}
	
	/**
	 * Nothing is inflated, so the options menu has no items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home-as-up arrow enabled in onCreate just closes this screen.
		if (id == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

}
