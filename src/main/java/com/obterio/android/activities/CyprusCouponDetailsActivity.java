/*
 * Displays one coupon tied to an ad, taken from the local database when stored and otherwise
 * fetched with a Volley POST, and lets the user contact the advertiser, request the coupon or open
 * the ad. onCreate reads the user id and the ad id and type, then loadCoupon fills the views from
 * a cursor or falls back to getCoupon; the menu's download item calls getCouponCommited. Both
 * network callbacks parse the JSON reply with Gson into a Coupon2, fill the same views, and may
 * hand the coupon to AllMethods.insertCoupon. The downloaded field, shared by these paths, decides
 * through onPrepareOptionsMenu whether the download item is shown, so each change to it is
 * followed by a menu invalidation. Images go through loadCompanyImageFromDiskOrWeb, which decodes
 * a cached file under external storage or downloads the image and then caches it.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.Gson;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CircleImageView;
import com.obterio.android.helper.CustomRequest;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.parser.Coupon2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.ToastableActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all coupon state in fields, so the Volley callbacks and click listeners read whatever
 * values the most recent load wrote.
 */
public class CyprusCouponDetailsActivity extends ToastableActivity {

	private DatabaseConnectionAPI mDatabaseConnectionAPI;

	private Activity mActivity;

	private AllMethods mAllMethods;

	private SharedPreferences mInitialuserSharedPreferences;

	private String mUserId;

	private ColorDrawable newColor;

	private RelativeLayout coupon_container;
	private ProgressBar progressBar1;
	private CircleImageView company_pic;
	
	private CircleImageView coupon_image;
	private TextView coupontitle_text, coupondescription_text, couponexpirydate_text, couponnumber_text;

	private String couponTitle, couponDescription, couponExpiryDate;
	/**
	 * True once the coupon has been found in the database or handed to insertCoupon;
	 * onPrepareOptionsMenu hides the download item while it is true.
	 */
	private boolean downloaded = false;
	
	/**
	 * Defaults used when the intent has no ad id extra. adtype "1" picks the popup image URL and
	 * any other value the billboard one, while in the menu "0" opens billboard details and any
	 * other value opens deal details.
	 */
	private String adid = "", adtype = "1";
	/**
	 * Sentinel "-1" means no coupon code has been read from the database; loadCoupon tests it to
	 * decide whether to ask the server.
	 */
	private String couponNumber = "-1";

	


	/**
	 * Theme setup runs before setContentView, and the view lookups run after it, because
	 * findViewById only finds views once the layout is inflated.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		
		((OsmandApplication)getApplication()).applyTheme(this);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		setContentView(R.layout.cyprus_coupon_layout);

		// Get Activity
		mActivity = this;

		// The database handle comes from the application object rather than being created here.
		mDatabaseConnectionAPI = ((OsmandApplication)getApplication()).getDatabase();

		mAllMethods = new AllMethods();


		mInitialuserSharedPreferences = mActivity.getSharedPreferences(
				getString(R.string.pref_key_user_id), Activity.MODE_PRIVATE);

		// Falls back to user id "0" when none has been saved, and that value is then sent to the
		// server as user_id.
		mUserId = mInitialuserSharedPreferences.getString(
				getString(R.string.pref_user_id), "0");

		coupon_container = (RelativeLayout)findViewById(R.id.coupon_container);
		progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		company_pic = (CircleImageView)findViewById(R.id.company_pic);
		coupon_image = (CircleImageView)findViewById(R.id.coupon_image);
		coupontitle_text = (TextView)findViewById(R.id.coupontitle_text);
		coupondescription_text = (TextView)findViewById(R.id.coupondescription_text);
		couponexpirydate_text = (TextView)findViewById(R.id.couponexpirydate_text);
		couponnumber_text = (TextView)findViewById(R.id.couponnumber_text);
		
		// Ad id and type are read together and only when the ad id extra exists; otherwise the
		// field defaults stay in place.
		if(getIntent().hasExtra(getString(R.string.intent_coupon_adid))){
			
			this.adid = getIntent().getExtras().getString(getString(R.string.intent_coupon_adid));
			this.adtype = getIntent().getExtras().getString(getString(R.string.intent_coupon_adtype));
			
		}
		
		
		// May start a network request whose callbacks update the views after onCreate has
		// returned.
		loadCoupon();
		
		
		
	}


	// Shows the coupon stored locally, or requests it from the server when none is stored
	private void loadCoupon() {

		// The columns are read by position below (0 title, 1 code, 2 expiry, 3 description, 6
		// email, 9 website, 15 phone, 16 company logo, 17 coupon image, 18 ad image), so they must
		// match the column order of this query.
		Cursor mCursorCoupon = mDatabaseConnectionAPI.getCouponByUserAd(mActivity, adid, mUserId);

		// A null or empty cursor skips this block, so couponNumber keeps its "-1" sentinel and the
		// server request below is made.
		if (mCursorCoupon != null && mCursorCoupon.getCount() > 0) {
			
			mCursorCoupon.moveToFirst();

			this.couponNumber = mCursorCoupon.getString(1);
			this.couponDescription = mCursorCoupon.getString(3);
			this.couponExpiryDate = mCursorCoupon.getString(2);
			this.couponTitle = mCursorCoupon.getString(0);

			this.progressBar1.setVisibility(View.GONE);
			this.coupon_container.setVisibility(View.VISIBLE);

			
			// Each contact row (phone, email, website) is made visible only when its column is
			// non-empty, and its click listener captures that final value.
			final String adv_tel = mCursorCoupon.getString(15);
			if(!TextUtils.isEmpty(adv_tel)){
				
				((TextView)findViewById(R.id.phonetext)).setText(adv_tel);
				
				((RelativeLayout)findViewById(R.id.phonelayout)).setVisibility(View.VISIBLE);
				
				((RelativeLayout)findViewById(R.id.phonelayout)).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// ACTION_DIAL opens the dialer with the number filled in and places no
						// call by itself.
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse("tel:"+adv_tel));
						startActivity(callIntent);
					}
				});
			}
			
			
			final String email = mCursorCoupon.getString(6);
			if(!TextUtils.isEmpty(email)){
				
				((TextView)findViewById(R.id.emailtext)).setText(email);
				((RelativeLayout)findViewById(R.id.emaillayout)).setVisibility(View.VISIBLE);
				((RelativeLayout)findViewById(R.id.emaillayout)).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent callIntent = new Intent(Intent.ACTION_SEND);
						// The message/rfc822 type with a chooser offers mail apps; EXTRA_EMAIL
						// takes a String array, hence the one-element array.
						callIntent.setType("message/rfc822");
						callIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
						startActivity(Intent.createChooser(callIntent, "Send Email"));
					}
				});
			}
			
			
			
			final String url = mCursorCoupon.getString(9);
			if(!TextUtils.isEmpty(url)){
				
				((TextView)findViewById(R.id.websitetext)).setText(url);
				((RelativeLayout)findViewById(R.id.websitelayout)).setVisibility(View.VISIBLE);
				((RelativeLayout)findViewById(R.id.websitelayout)).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						String _website = url.trim();
						if (!_website.startsWith("http://") && !_website.startsWith("https://"))
							_website = "http://" + _website;
						
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_website));
						startActivity(browserIntent);
						
						
					}
				});
			}
			
			
			
			

			// Company logos use their own cache folder and base URL, separate from coupon and ad
			// images.
			if(!TextUtils.isEmpty(mCursorCoupon.getString(16))){
				
				loadCompanyImageFromDiskOrWeb("/zoomcy/images/company/", getString(R.string.ws_company_image_url), mCursorCoupon.getString(16), company_pic);
				
			}

			coupontitle_text.setText(couponTitle);
			coupondescription_text.setText(couponDescription);
			couponnumber_text.setText(couponNumber);
			couponexpirydate_text.setText(MessageFormat.format(mActivity.getText(R.string.zcyprus_marketing_coupon_expirydate_text).toString(), couponExpiryDate));

			
			// The coupon image wins; only when column 17 is empty is the ad image from column 18
			// used, fetched from the popup or billboard base URL by adtype but cached in the same
			// ads folder either way.
			if(!TextUtils.isEmpty(mCursorCoupon.getString(17))){
				
				loadCompanyImageFromDiskOrWeb("/zoomcy/images/coupons/", getString(R.string.ws_couponimage_url), mCursorCoupon.getString(17), coupon_image);
				
			}else if(!TextUtils.isEmpty(mCursorCoupon.getString(18))){
				
				if(adtype.equals("1"))
					loadCompanyImageFromDiskOrWeb("/zoomcy/images/ads/", getString(R.string.ws_popups_image_url), mCursorCoupon.getString(18), coupon_image);
				else
					loadCompanyImageFromDiskOrWeb("/zoomcy/images/ads/", getString(R.string.ws_billboards_image_url), mCursorCoupon.getString(18), coupon_image);
				
			}

			// Set only when a row was found; the sentinel check below can still clear it.
			this.downloaded = true;

		}
		
		if (mCursorCoupon != null)
			mCursorCoupon.close();
		
		// Runs after the cursor is closed. A missing row, or a stored code of "-1", resets
		// downloaded and asks the server instead.
		if(couponNumber.equals("-1")){
			
			this.downloaded = false;
			
			getCoupon();
			
			
		}
		
		// Makes onPrepareOptionsMenu re-read downloaded; when getCoupon has just started, this
		// runs before its reply arrives.
		pub_invalidateOptionsMenu();


	}



	/**
	 * Hides the content behind the spinner, then asks the server for this ad's coupon; only a
	 * reply with result 1 passes it to insertCoupon and sets downloaded.
	 */
	private void getCoupon() {

		coupon_container.setVisibility(View.GONE);
		progressBar1.setVisibility(View.VISIBLE);

		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("user_id", mUserId);
		mParams.put("ads_type", adtype);
		mParams.put("Fk_ads", adid);

		// hash1 carries a fresh value from createRandomNumber and hash2 that value passed through
		// LMhashNew, so each request sends a new pair.
		String randomNumber = AllMethods.createRandomNumber();
		String LHashNumber = AllMethods.LMhashNew(randomNumber);

		mParams.put("hash1", randomNumber);
		mParams.put("hash2", LHashNumber);

		// The endpoint is the users base URL followed by the getcoupon2 path, both from string
		// resources; CustomRequest posts mParams and hands the reply back as a JSONObject.
		CustomRequest jsObjRequest = new CustomRequest(Method.POST, getString(R.string.ws_zoomerusers_url)
				+ getString(R.string.ws_getcoupon2), mParams, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {

							// getInt throws JSONException when result is missing or not numeric,
							// and that exception is only logged below; result values other than 0
							// to 3 match no branch and change nothing.
							int result = response.getInt("result");
							
							// Result 0: the coupon is shown but not stored, and downloaded keeps
							// the false set by loadCoupon, so the download item stays offered.
							if (result == 0) {

								progressBar1.setVisibility(View.GONE);
								coupon_container.setVisibility(View.VISIBLE);
								
								// Gson fills a Coupon2 by matching JSON keys to its fields; the
								// blank instance only supplies the class and is replaced by the
								// parsed one.
								final Gson gson = new Gson();
								Coupon2 coupon = new Coupon2();
								coupon = gson.fromJson(response.toString(), coupon.getClass());
								
								if(!TextUtils.isEmpty(coupon.getAdv_companylogo())){
									
									loadCompanyImageFromDiskOrWeb("/zoomcy/images/company/", getString(R.string.ws_company_image_url), coupon.getAdv_companylogo(), company_pic);
									
								}

								coupontitle_text.setText(coupon.getTitle());
								// The title is kept in a field because the view-ad menu item
								// passes it to the next screen.
								couponTitle = coupon.getTitle();
								coupondescription_text.setText(coupon.getDescription());
								couponnumber_text.setText(coupon.getCoupon_code());
								couponexpirydate_text.setText(MessageFormat.format(mActivity.getText(R.string.zcyprus_marketing_coupon_expirydate_text).toString(), coupon.getExpiry_date()));

								if(!TextUtils.isEmpty(coupon.getImage())){
									
									loadCompanyImageFromDiskOrWeb("/zoomcy/images/coupons/", getString(R.string.ws_couponimage_url), coupon.getImage(), coupon_image);
									
								}else if(!TextUtils.isEmpty(coupon.getAdimage())){
									
									if(adtype.equals("1"))
										loadCompanyImageFromDiskOrWeb("/zoomcy/images/ads/", getString(R.string.ws_popups_image_url), coupon.getAdimage(), coupon_image);
									else
										loadCompanyImageFromDiskOrWeb("/zoomcy/images/ads/", getString(R.string.ws_billboards_image_url), coupon.getAdimage(), coupon_image);
									
								}
								
								final String adv_tel = coupon.getAdv_telephone();
								if(!TextUtils.isEmpty(adv_tel)){
									
									((TextView)findViewById(R.id.phonetext)).setText(adv_tel);
									
									((RelativeLayout)findViewById(R.id.phonelayout)).setVisibility(View.VISIBLE);
									
									((RelativeLayout)findViewById(R.id.phonelayout)).setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											
											Intent callIntent = new Intent(Intent.ACTION_DIAL);
											callIntent.setData(Uri.parse("tel:"+adv_tel));
											startActivity(callIntent);
										}
									});
								}
								
								
								final String email = coupon.getAdv_email();
								if(!TextUtils.isEmpty(email)){
									
									((TextView)findViewById(R.id.emailtext)).setText(email);
									((RelativeLayout)findViewById(R.id.emaillayout)).setVisibility(View.VISIBLE);
									((RelativeLayout)findViewById(R.id.emaillayout)).setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											
											Intent callIntent = new Intent(Intent.ACTION_SEND);
											callIntent.setType("message/rfc822");
											callIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
											startActivity(Intent.createChooser(callIntent, "Send Email"));
										}
									});
								}
								
								
								
								final String url = coupon.getAdv_url();
								if(!TextUtils.isEmpty(url)){
									
									((TextView)findViewById(R.id.websitetext)).setText(url);
									((RelativeLayout)findViewById(R.id.websitelayout)).setVisibility(View.VISIBLE);
									((RelativeLayout)findViewById(R.id.websitelayout)).setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											
											String _website = url.trim();
											if (!_website.startsWith("http://") && !_website.startsWith("https://"))
												_website = "http://" + _website;
											
											Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_website));
											startActivity(browserIntent);
											
											
										}
									});
								}



							} else if (result == 1) {
								
								// Result 1: fills the same views and contact rows as result 0,
								// then passes the coupon with adtype to insertCoupon, shows a
								// toast and sets downloaded so the download item disappears.
								final Gson gson = new Gson();
								Coupon2 coupon = new Coupon2();
								coupon = gson.fromJson(response.toString(), coupon.getClass());

								if(!TextUtils.isEmpty(coupon.getAdv_companylogo())){
									
									loadCompanyImageFromDiskOrWeb("/zoomcy/images/company/", getString(R.string.ws_company_image_url), coupon.getAdv_companylogo(), company_pic);
									
								}

								coupontitle_text.setText(coupon.getTitle());
								couponTitle = coupon.getTitle();
								coupondescription_text.setText(coupon.getDescription());
								couponnumber_text.setText(coupon.getCoupon_code());
								couponexpirydate_text.setText(MessageFormat.format(mActivity.getText(R.string.zcyprus_marketing_coupon_expirydate_text).toString(), coupon.getExpiry_date()));

								if(!TextUtils.isEmpty(coupon.getImage())){
									
									loadCompanyImageFromDiskOrWeb("/zoomcy/images/coupons/", getString(R.string.ws_couponimage_url), coupon.getImage(), coupon_image);
									
								}else if(!TextUtils.isEmpty(coupon.getAdimage())){
									
									if(adtype.equals("1"))
										loadCompanyImageFromDiskOrWeb("/zoomcy/images/ads/", getString(R.string.ws_popups_image_url), coupon.getAdimage(), coupon_image);
									else
										loadCompanyImageFromDiskOrWeb("/zoomcy/images/ads/", getString(R.string.ws_billboards_image_url), coupon.getAdimage(), coupon_image);
									
								}
								
								
								final String adv_tel = coupon.getAdv_telephone();
								if(!TextUtils.isEmpty(adv_tel)){
									
									((TextView)findViewById(R.id.phonetext)).setText(adv_tel);
									
									((RelativeLayout)findViewById(R.id.phonelayout)).setVisibility(View.VISIBLE);
									
									((RelativeLayout)findViewById(R.id.phonelayout)).setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											
											Intent callIntent = new Intent(Intent.ACTION_DIAL);
											callIntent.setData(Uri.parse("tel:"+adv_tel));
											startActivity(callIntent);
										}
									});
								}
								
								
								final String email = coupon.getAdv_email();
								if(!TextUtils.isEmpty(email)){
									
									((TextView)findViewById(R.id.emailtext)).setText(email);
									((RelativeLayout)findViewById(R.id.emaillayout)).setVisibility(View.VISIBLE);
									((RelativeLayout)findViewById(R.id.emaillayout)).setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											
											Intent callIntent = new Intent(Intent.ACTION_SEND);
											callIntent.setType("message/rfc822");
											callIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
											startActivity(Intent.createChooser(callIntent, "Send Email"));
										}
									});
								}
								
								
								
								final String url = coupon.getAdv_url();
								if(!TextUtils.isEmpty(url)){
									
									((TextView)findViewById(R.id.websitetext)).setText(url);
									((RelativeLayout)findViewById(R.id.websitelayout)).setVisibility(View.VISIBLE);
									((RelativeLayout)findViewById(R.id.websitelayout)).setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											
											String _website = url.trim();
											if (!_website.startsWith("http://") && !_website.startsWith("https://"))
												_website = "http://" + _website;
											
											Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_website));
											startActivity(browserIntent);
											
											
										}
									});
								}

								mAllMethods.insertCoupon(mActivity, coupon, adtype);
								progressBar1.setVisibility(View.GONE);
								coupon_container.setVisibility(View.VISIBLE);
								
								Toast.makeText(
										mActivity,
										getString(R.string.marketing_coupon_already_downloaded),
										Toast.LENGTH_LONG).show();
								
								downloaded = true;
								pub_invalidateOptionsMenu();

							} else if(result == 2){


								// Results 2 and 3 show a message dialog and change no field.
								showMessageDialog(getString(R.string.marketing_coupon_not_found));


							}else if(result == 3){
								

								showMessageDialog(getString(R.string.marketing_coupon_error_not_available));


							}

						} catch (JSONException e) {
							e.printStackTrace();



						}


					}
				}, new Response.ErrorListener() {

					// Any Volley failure, such as a timeout after 10 s with no retry, restores the
					// views and then closes the activity.
					@Override
					public void onErrorResponse(VolleyError error) {

						progressBar1.setVisibility(View.GONE);
						coupon_container.setVisibility(View.VISIBLE);
						finish();

						

					}
				});

		// 10000 ms timeout with 0 retries, so the backoff multiplier never takes effect.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// The request goes on the application's shared queue; the listeners above run after this
		// method has returned.
		OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);


	}
	
	
	
	
	
	
	// Shows the image from the local folder if present, otherwise downloads and caches it
	private void loadCompanyImageFromDiskOrWeb(final String localpath, String path, final String filename, final CircleImageView profilePic ) {

		// The cache folder is the external storage root followed by localpath; mkdirs returns
		// false without error when the folder already exists.
		final String profilepicimagepath = Environment.getExternalStorageDirectory() + localpath;
		// Create the image folder
		File profilepicimagefile = new File(profilepicimagepath);
		profilepicimagefile.mkdirs();

		// ARGB_8888 uses four bytes per pixel; the options are passed on to
		// AllMethods.decodeBitmapFile.
		final Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// A filename that would resolve outside the folder yields null, so the cache read is
		// skipped and the image is downloaded instead.
		File file = resolveImageFile(profilepicimagefile, filename);

		// A FileNotFoundException from the decode is logged and the view keeps its current image.
		if (file != null && file.exists()) {
			try {
				Bitmap bitmap = AllMethods.decodeBitmapFile(file, options);

				profilePic.setImageBitmap(bitmap);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} 

		} else {

			// The URL is the base path followed by the filename. Max width and height of 0 ask
			// Volley not to scale the bitmap, a null decode config leaves the decoder's default,
			// and with a null error listener a failed download changes nothing.
			ImageRequest ir = new ImageRequest(path + filename ,new Listener<Bitmap>() {

				@Override
				public void onResponse(Bitmap response) {

					profilePic.setImageBitmap(response);
					// Cached under the same filename only after a successful download, so the next
					// call for this name reads it from disk.
					saveProfileImageToDisk(response, filename, localpath);

				}
			},0, 0, null, null);

			ir.setRetryPolicy(new DefaultRetryPolicy(10000,
					0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			OsmandApplication.getInstance().addToRequestQueue(ir);


		}

	}
	
	/**
	 * Writes the bitmap as JPEG at quality 50 into the cache folder under filename, replacing any
	 * file already there; a null bitmap writes nothing.
	 */
	private void saveProfileImageToDisk(final Bitmap bitmap, final String filename, final String localpath) {
		if (bitmap != null) {

			final String profilepicimagepath = Environment.getExternalStorageDirectory() + localpath;
			// Create the image folder
			File profilepicimagefile = new File(profilepicimagepath);
			profilepicimagefile.mkdirs();


			// doInBackground only passes the bitmap through; the compression and file write happen
			// in onPostExecute, which runs on the main thread.
			AsyncTask<Bitmap, Void, Bitmap> analyseAndSave = new AsyncTask<Bitmap, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Bitmap... params) {

					return params[0];


				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {

					// Save the bitmap

					try {

						// The name is checked against the folder again, and a null result skips
						// the write entirely.
						final File imageFile = resolveImageFile(new File(profilepicimagepath), filename);
						if (imageFile == null)
							return;

						FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
						BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
						try {
							// The finally block closes the buffered stream, which also closes the
							// underlying file stream, even when compress or flush throws.
							bitmap.compress(CompressFormat.JPEG, 50, bos);

							// You should call these to prevent leaking the stream
							bos.flush();
						} finally {
							bos.close();
						}

					} catch (FileNotFoundException e) {
						Log.w("TAG", "Error saving image file: " + e.getMessage());

					} catch (IOException e) {
						Log.w("TAG", "Error saving image file: " + e.getMessage());

					}
				}
			};

			analyseAndSave.execute(bitmap);
		}
	}
	
	// Returns the file for the given name inside the folder, or null if it would lie outside it
	private static File resolveImageFile(File folder, String filename) {
		try {
			// Canonical forms resolve ".." segments and symbolic links, so the two paths can be
			// compared as plain strings.
			File base = folder.getCanonicalFile();
			File target = new File(base, filename).getCanonicalFile();
			// Appending the separator requires the target to lie inside base: with base /a/img,
			// "x.jpg" gives /a/img/x.jpg and passes, "../x.jpg" gives /a/x.jpg and fails, and
			// "../img2/x.jpg" gives /a/img2/x.jpg, which starts with /a/img but still fails.
			if (target.getPath().startsWith(base.getPath() + File.separator)) {
				return target;
			}
		} catch (IOException e) {
			// A failure to canonicalise is logged and handled like a path outside the folder.
			Log.w("TAG", "Error resolving image file: " + e.getMessage());
		}
		return null;
	}
	
	
	/**
	 * Shows message in a cancelable dialog built from a custom layout whose OK button dismisses
	 * it.
	 */
	public void showMessageDialog(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.cyprus_welcome_nointernet_popup, null);
		Button zoom_signup_popup_okbutton;
		TextView zoom_downloadfiles_popup_description_text;
		zoom_signup_popup_okbutton = (Button) view.findViewById(R.id.zoom_signup_popup_okbutton);
		zoom_downloadfiles_popup_description_text = (TextView) view.findViewById(R.id.zoom_downloadfiles_popup_description_text);
		zoom_downloadfiles_popup_description_text.setText(message);
		builder.setCancelable(true);
		builder.setView(view);

		// The dialog is created before the button listener is set because the listener captures
		// it.
		final AlertDialog skipDialog = builder.create();

		zoom_signup_popup_okbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				skipDialog.dismiss();
			}
		});

		skipDialog.show();


	}
	
	/**
	 * The inflated menu's download item gets its visibility in onPrepareOptionsMenu, not here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_coupon_download, menu);

		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * Declared final, so subclasses cannot override it; downloaded alone decides whether the
	 * download item is visible.
	 */
	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {

		if (downloaded) {
			menu.findItem(R.id.menu_download).setVisible(false);
		} else {
			menu.findItem(R.id.menu_download).setVisible(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * invalidateOptionsMenu makes the framework call onPrepareOptionsMenu again, which re-reads
	 * downloaded.
	 */
	public void pub_invalidateOptionsMenu(){
		invalidateOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every branch still falls through to the superclass call, whose result is returned.
		if (item.getItemId() == android.R.id.home){
			
			finish();
		}else if(item.getItemId()==R.id.menu_download){
			
			getCouponCommited();
			
		}else if(item.getItemId()==R.id.menu_viewad){
			
			// Both detail screens receive the ad id and the coupon title under their own extra
			// keys.
			if (adtype.equals("0")) {
				Intent mIntent = new Intent(mActivity, CyprusBillboardDetailsActivity.class);
				mIntent.putExtra(getResources().getString(R.string.intent_billboard_billboardid),adid);
				mIntent.putExtra(getResources().getString(R.string.intent_billboard_name),couponTitle);
				startActivity(mIntent);
			} else {
				Intent mIntent = new Intent(mActivity, CyprusDealDetailsActivity.class);
				mIntent.putExtra(getResources().getString(R.string.intent_deal_dealid),adid);
				mIntent.putExtra(getResources().getString(R.string.intent_deal_name),couponTitle);
				startActivity(mIntent);
			}
			// Runs after either screen is started; Integer.parseInt throws NumberFormatException
			// when adid is not a decimal integer, such as the empty default.
			mAllMethods.setClickForAdvertisements(mActivity, Integer.parseInt(adid));
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Sends the same parameters and hash pair as getCoupon, but to the getcouponcommited2 path;
	 * here result 0 is the case that stores the coupon and sets downloaded, while result 1 only
	 * reveals the existing content.
	 */
	private void getCouponCommited() {

		coupon_container.setVisibility(View.GONE);
		progressBar1.setVisibility(View.VISIBLE);

		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("user_id", mUserId);
		mParams.put("ads_type", adtype);
		mParams.put("Fk_ads", adid);

		String randomNumber = AllMethods.createRandomNumber();
		String LHashNumber = AllMethods.LMhashNew(randomNumber);

		mParams.put("hash1", randomNumber);
		mParams.put("hash2", LHashNumber);

		CustomRequest jsObjRequest = new CustomRequest(Method.POST, getString(R.string.ws_zoomerusers_url)
				+ getString(R.string.ws_getcouponcommited2), mParams, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {

							// Unlike getCoupon, this path does not fill the contact rows; they
							// keep what an earlier load set.
							int result = response.getInt("result");
							
							if (result == 0) {

								progressBar1.setVisibility(View.GONE);
								coupon_container.setVisibility(View.VISIBLE);
								
								final Gson gson = new Gson();
								Coupon2 coupon = new Coupon2();
								coupon = gson.fromJson(response.toString(), coupon.getClass());
								
								if(!TextUtils.isEmpty(coupon.getAdv_companylogo())){
									
									loadCompanyImageFromDiskOrWeb("/zoomcy/images/company/", getString(R.string.ws_company_image_url), coupon.getAdv_companylogo(), company_pic);
									
								}

								coupontitle_text.setText(coupon.getTitle());
								couponTitle = coupon.getTitle();
								coupondescription_text.setText(coupon.getDescription());
								couponnumber_text.setText(coupon.getCoupon_code());
								couponexpirydate_text.setText(MessageFormat.format(mActivity.getText(R.string.zcyprus_marketing_coupon_expirydate_text).toString(), coupon.getExpiry_date()));

								if(!TextUtils.isEmpty(coupon.getImage())){
									
									loadCompanyImageFromDiskOrWeb("/zoomcy/images/coupons/", getString(R.string.ws_couponimage_url), coupon.getImage(), coupon_image);
									
								}else if(!TextUtils.isEmpty(coupon.getAdimage())){
									
									if(adtype.equals("1"))
										loadCompanyImageFromDiskOrWeb("/zoomcy/images/ads/", getString(R.string.ws_popups_image_url), coupon.getAdimage(), coupon_image);
									else
										loadCompanyImageFromDiskOrWeb("/zoomcy/images/ads/", getString(R.string.ws_billboards_image_url), coupon.getAdimage(), coupon_image);
									
								}
								
								// adtype is passed with the coupon, and downloaded is set right
								// after so the refreshed menu hides the download item.
								mAllMethods.insertCoupon(mActivity, coupon, adtype);
								downloaded = true;
								pub_invalidateOptionsMenu();


							} else if (result == 1) {

								
								// Result 1 only swaps the spinner back for the current content and
								// leaves downloaded unchanged.
								progressBar1.setVisibility(View.GONE);
								coupon_container.setVisibility(View.VISIBLE);
								

							} else if(result == 2){


								showMessageDialog(getString(R.string.marketing_coupon_not_found));


							}else if(result == 3){
								

								showMessageDialog(getString(R.string.marketing_coupon_error_not_available));


							}

						} catch (JSONException e) {
							e.printStackTrace();



						}


					}
				}, new Response.ErrorListener() {

					// A failure restores the views and closes the activity, as in getCoupon.
					@Override
					public void onErrorResponse(VolleyError error) {

						progressBar1.setVisibility(View.GONE);
						coupon_container.setVisibility(View.VISIBLE);
						finish();

						

					}
				});


		// No retry policy is set on this request, so Volley's default policy applies instead of
		// the 10 s, no-retry policy used elsewhere in this activity.
		OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);


	}


}
