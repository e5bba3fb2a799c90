package com.obterio.android.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.obterio.android.R;
import com.obterio.android.activities.CyprusCommunicationActivity;
import com.obterio.android.activities.CyprusDealDetailsActivity;
import com.obterio.android.activities.CyprusZoomInitFragmentActivity;
import com.obterio.android.parser.CompanyStore;
import com.obterio.android.parser.Coupon;
import com.obterio.android.parser.Coupon2;
import com.obterio.android.parser.CouponDeserializer;
import com.obterio.android.parser.GetAdTypesData;
import com.obterio.android.parser.GetBillboardsListStores;
import com.obterio.android.parser.GetZoomersData;
import com.obterio.android.parser.GetZoomersList;
import com.obterio.android.parser.InquiryObject;
import com.obterio.android.parser.NotificationItem;
import com.obterio.android.parser.ReturnsFlag;
import com.obterio.android.parser.TowEmergencyData;
import com.obterio.android.parser.TowEmergencyDataList;
import com.obterio.android.parser.UserLocation;
import com.obterio.android.parser.UserSharedLocation;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.norlalix.Location;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.MapActivity;
import net.norlalix.util.Algorithms;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllMethods {

	/**
	 * Holds the last bitmap produced by donwalodImageFromUrl, either decoded from the cached file
	 * or from a fresh download; it is set to null before each download attempt, so it stays null
	 * when the download does not complete.
	 */
	Bitmap mBitmap;
	ProgressDialog mProgressDialog;
	private static final String TAG = "ALL-METH";

	/**
	 * Drag state for the flash-ad overlay in displayToast: true while the latest MOVE event
	 * actually shifted the window, false when the move was below the threshold or used more than
	 * one pointer.
	 */
	boolean touchconsumedbyMove = false;
	/**
	 * Raw screen coordinates of the drag: the First pair is fixed at ACTION_DOWN and the Last pair
	 * is refreshed on every MOVE, so Last minus First is the distance dragged so far.
	 */
	int recButtonFirstX, recButtonFirstY, recButtonLastX, recButtonLastY;

	/**
	 * Row view currently highlighted in the share-location reply list, kept so that choosing
	 * another row can first restore this one to a transparent background and black text.
	 */
	public View shareloc_listview_row = null;
	/**
	 * Index of the chosen reply in items: -1 means nothing chosen, 0 to 4 are saved messages and 5
	 * is the free-text option; the reply button resets it to -1 after every press.
	 */
	public int shareloc_selected_item = -1;
	/**
	 * Six reply texts shown in the share-location overlay, rebuilt on every
	 * displayToastShareLocation call from the saved "@@@"-joined list plus the fixed "other" entry
	 * in slot 5.
	 */
	public String items[];

	/**
	 * The share-location overlay view currently handed to the WindowManager; kept so the next
	 * displayToastShareLocation call and the close, conversation and send handlers remove exactly
	 * this view.
	 */
	private RelativeLayout layout = null;
	/**
	 * Assigned late in displayToastShareLocation; on the very first call layout is still null, so
	 * the removal that reads this field is skipped until the field has been set.
	 */
	private WindowManager mWindowManager = null;

	/**
	 * One flag shared by all calls on this instance: each post method sets it false on entry and
	 * true on no connection or any exception, so it describes the most recent call;
	 * setClickForAdvertisements reads it right after postHttp.
	 */
	public boolean isNetError = false;

	/**
	 * Reports a network as usable when the active NetworkInfo is connected or still connecting;
	 * with no active network at all (for example flight mode) getActiveNetworkInfo returns null
	 * and the result is false.
	 */
	public boolean check_Internet(Context mContext) {
		ConnectivityManager mConnectivityManager = null;
		NetworkInfo mNetworkInfo = null;
		boolean isInternetAvailabel = false;

		mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

		if (mNetworkInfo != null)
			isInternetAvailabel = mNetworkInfo.isConnectedOrConnecting();

		return isInternetAvailabel;
	}

	/**
	 * Sends a multipart POST to the main web-service base URL plus _urlMethodName and returns the
	 * reply: null when mObject is null, the raw reply text when mObject is a plain Object,
	 * otherwise a Gson-parsed instance of mObject's class. On no connection or any exception it
	 * sets isNetError and returns what result held at that moment.
	 */
	public Object postHttp(String _urlMethodName,
			List<NameValuePair> nameValuePairs, Object mObject, Context mContext)
			throws Exception {
		Log.d("AllMethods", "in postHttp");
		// Passed to setSoTimeout, so it bounds only waiting for data on the socket (30 seconds);
		// connection setup uses the client default.
		int timeoutConnection = 30000;

		Object result = null;
		String paramName = "";
		String paramValue = "";
		try {
			isNetError = false;
			if (check_Internet(mContext)) {

				// mObject only supplies a type: its class needs an accessible no-argument
				// constructor, and the new instance signals that the reply should be parsed. If
				// instantiation throws, isNetError is set but the request still goes out and its
				// reply is ignored.
				if (mObject != null) {
					try {
						result = mObject.getClass().newInstance();
					} catch (IllegalAccessException e) {
						isNetError = true;
					} catch (InstantiationException e) {
						isNetError = true;
					}
				}

				// The method name is appended directly to the base URL string resource, with no
				// separator added here.
				String url = mContext.getString(R.string.ws_main_url)
						+ _urlMethodName;
				Log.d("AllMethods", "Final URL : " + url);

				HttpPost httppost = new HttpPost(url);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutConnection);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				// With null pairs no entity is attached and no hash parts are added, so the POST
				// is sent without a body.
				if (nameValuePairs != null) {

					for (int index = 0; index < nameValuePairs.size(); index++) {
						paramName = nameValuePairs.get(index).getName();
						paramValue = nameValuePairs.get(index).getValue();

						System.out.println("paramName :" + paramName
								+ " paramValue :" + paramValue);
						Log.d("AllMethods", "paramName: " + paramName);
						Log.d("AllMethods", "paramValue: " + paramValue);

						// image1 and image2 carry local file paths and are uploaded as file parts;
						// an empty path skips the part entirely, and every other pair becomes a
						// plain text part.
						if (paramName.equalsIgnoreCase("image1")
								|| paramName.equalsIgnoreCase("image2")) {
							if (paramValue.length() > 0) {
								// getResizedBitmap returns the same path on success or null if
								// reading the image threw; a null path makes the File constructor
								// throw, which the outer catch turns into isNetError with the
								// empty pre-created result returned.
								paramValue = getResizedBitmap(paramValue, 400);
								entity.addPart(paramName, new FileBody(new File(
										paramValue)));
							}

						} else {

							entity.addPart(
									nameValuePairs.get(index).getName(),
									new StringBody(nameValuePairs.get(index)
											.getValue()));
						}
					}

					// hash1 is a random eight-digit number and hash2 is LMhashNew of it; both are
					// added after all caller parameters, and only when parameters were given.
					String randomNumber = createRandomNumber();
					String LHashNumber = LMhashNew(randomNumber);

					entity.addPart("hash1", new StringBody(randomNumber));
					entity.addPart("hash2", new StringBody(LHashNumber));
					httppost.setEntity(entity);
				}

				HttpResponse response = httpclient.execute(httppost);

				HttpEntity entity1 = response.getEntity();
				String data = EntityUtils.toString(entity1);
				// A top-level JSON array is wrapped as an object with one field, so "[1,2]"
				// becomes {"resources": [1,2]} and the caller's class can receive the array in a
				// field named resources.
				if (data.startsWith("[")) {
					data = "{\"resources\": " + data + "}";
				}

				Log.d("AllMethods", "FINAL DATA :" + data);
				Gson gson = new Gson();

				// A plain Object sample means the caller wants the text itself; any other sample
				// is replaced by a new object Gson builds from the reply, so the pre-created
				// instance is only a marker.
				if (result != null) {
					if (result.getClass() == Object.class) {
						result = data;
					} else {
						result = gson.fromJson(data, mObject.getClass());
					}
				}
			} else {
				isNetError = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("AllMethods", "error: " + e.getMessage());
			isNetError = true;
		}
		return result;
	}

	/**
	 * Same flow as postHttp, but posts to the ws_zoomerusers_url base, allows 60 seconds for
	 * reading the reply and passes 250 instead of 400 as the target size for image1/image2.
	 */
	public Object postHttpZoomerUsers(String _urlMethodName,
			List<NameValuePair> nameValuePairs, Object mObject, Context mContext)
			throws Exception {
		Log.d("AllMethods", "in postHttp");
		int timeoutConnection = 60000;

		Object result = null;
		String paramName = "";
		String paramValue = "";
		try {
			isNetError = false;
			if (check_Internet(mContext)) {

				if (mObject != null) {
					try {
						result = mObject.getClass().newInstance();
					} catch (IllegalAccessException e) {
						isNetError = true;
					} catch (InstantiationException e) {
						isNetError = true;
					}
				}

				String url = mContext.getString(R.string.ws_zoomerusers_url)
						+ _urlMethodName;
				Log.d("AllMethods", "Final URL : " + url);

				HttpPost httppost = new HttpPost(url);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutConnection);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				if (nameValuePairs != null) {

					for (int index = 0; index < nameValuePairs.size(); index++) {
						paramName = nameValuePairs.get(index).getName();
						paramValue = nameValuePairs.get(index).getValue();

						System.out.println("paramName :" + paramName
								+ " paramValue :" + paramValue);
						Log.d("AllMethods", "paramName: " + paramName);
						Log.d("AllMethods", "paramValue: " + paramValue);

						if (paramName.equalsIgnoreCase("image1")
								|| paramName.equalsIgnoreCase("image2")) {
							if (paramValue.length() > 0) {
								paramValue = getResizedBitmap(paramValue, 250);
								entity.addPart(paramName, new FileBody(new File(
										paramValue)));
							}

						} else {
							entity.addPart(
									nameValuePairs.get(index).getName(),
									new StringBody(nameValuePairs.get(index)
											.getValue()));
						}
					}
					String randomNumber = createRandomNumber();
					String LHashNumber = LMhashNew(randomNumber);

					entity.addPart("hash1", new StringBody(randomNumber));
					entity.addPart("hash2", new StringBody(LHashNumber));
					httppost.setEntity(entity);
				}

				HttpResponse response = httpclient.execute(httppost);

				HttpEntity entity1 = response.getEntity();
				String data = EntityUtils.toString(entity1);

				if (data.startsWith("[")) {
					data = "{\"resources\": " + data + "}";
				}

				Log.d("AllMethods", "FINAL DATA :" + data);
				Gson gson = new Gson();

				if (result != null) {
					if (result.getClass() == Object.class) {
						result = data;
					} else {
						result = gson.fromJson(data, mObject.getClass());
					}
				}
			} else {
				isNetError = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("AllMethods", "error: " + e.getMessage());
			isNetError = true;
		}
		return result;
	}

	/**
	 * Posts the pairs to the main base URL and parses the reply straight into a Coupon array.
	 * Unlike postHttp it adds no hash parts, uploads no files and does not wrap arrays; it returns
	 * null with isNetError set when offline or on any exception.
	 */
	public Coupon[] postHttpForCoupon(String _urlMethodName,
			List<NameValuePair> nameValuePairs, Context mContext)
			throws Exception {
		int timeoutConnection = 30000;
		Coupon[] filledObject = null;
		String paramName = "";
		String paramValue = "";

		try {
			isNetError = false;
			if (check_Internet(mContext)) {
				String url = mContext.getString(R.string.ws_main_url)
						+ _urlMethodName;
				Log.d(TAG, "Final URL : " + url);

				HttpPost httppost = new HttpPost(url);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutConnection);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				if (nameValuePairs != null) {

					for (int index = 0; index < nameValuePairs.size(); index++) {
						paramName = nameValuePairs.get(index).getName();
						paramValue = nameValuePairs.get(index).getValue();

						System.out.println("paramName :" + paramName
								+ " paramValue :" + paramValue);

						entity.addPart(nameValuePairs.get(index).getName(),
								new StringBody(nameValuePairs.get(index)
										.getValue()));
					}
					httppost.setEntity(entity);
				}

				HttpResponse response = httpclient.execute(httppost);

				HttpEntity entity1 = response.getEntity();
				String data = EntityUtils.toString(entity1);

				Log.d(TAG, "FINAL DATA :" + data);
				// The custom deserializer is registered for the element type, so every element of
				// the returned array is built by CouponDeserializer rather than by Gson's default
				// field mapping.
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.registerTypeAdapter(Coupon.class,
						new CouponDeserializer());
				Gson gson = gsonBuilder.create();
				filledObject = gson.fromJson(data, Coupon[].class);
			} else {
				isNetError = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR GETTING GSON :" + e);
			e.printStackTrace();
			isNetError = true;
			filledObject = null;
		}
		return filledObject;
	}

	/**
	 * Reads the image header, works out a power-of-two sample size and decodes the image with it.
	 * The return value is the input path itself when both decodes run without throwing, or null
	 * when any step throws.
	 */
	private static String getResizedBitmap(String path, int REQUIRED_SIZE) {
		FileInputStream in = null;
		try {

			File f = new File(path);
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Bounds-only decoding fills outWidth and outHeight without allocating pixel memory,
			// so large photos can be measured cheaply.
			o.inJustDecodeBounds = true;
			in = new FileInputStream(f);
			BitmapFactory.decodeFileDescriptor(in.getFD(), null, o);
			in.close();

			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			// Halves while both halves stay at or above REQUIRED_SIZE: a 1600x1200 image with
			// REQUIRED_SIZE 400 goes to 800x600 (scale 2), then stops because 600/2 = 300 is below
			// 400.
			int scale = 1;
			// Only the width decides whether the loop runs, so an image no wider than
			// REQUIRED_SIZE keeps scale 1 whatever its height.
			if (width_tmp > REQUIRED_SIZE) {
				while (true) {
					if (width_tmp / 2 < REQUIRED_SIZE
							|| height_tmp / 2 < REQUIRED_SIZE) {
						break;
					}
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				}
			}
			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// inSampleSize 2 decodes every second pixel in each direction, giving a quarter of the
			// pixels.
			o2.inSampleSize = scale;

			in = new FileInputStream(f);
			BitmapFactory.decodeFileDescriptor(in.getFD(), null, o2);
		} catch (Exception e) {
			// Any failure, such as a missing file or unreadable descriptor, turns the result into
			// null; the finally block still closes whichever stream was opened last.
			path = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return path;
	}

	/**
	 * Shows a one-button dialog; pressing OK only dismisses it unless isActivityFinish is true, in
	 * which case the activity is finished as well.
	 */
	public void alertDialogForValidation(final Activity activity,
			String Title, String Message, final boolean isActivityFinish) {
		new AlertDialog.Builder(activity)
				.setTitle(Title)
				.setMessage(Message)
				.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (isActivityFinish) {
									activity.finish();
								}
							}
						}).show();
	}

	/**
	 * Reads the stored user id from the private preferences file named by pref_key_user_id; "0"
	 * comes back when nothing is stored, and other code in this class treats "0" as no logged-in
	 * user.
	 */
	public String getUserID(Context mContext) {
		SharedPreferences mUserIdSharedPreferences = mContext
				.getSharedPreferences(mContext.getResources().getString(
						R.string.pref_key_user_id), Context.MODE_PRIVATE);
		return mUserIdSharedPreferences.getString(mContext.getResources()
				.getString(R.string.pref_user_id), "0");
	}

	/**
	 * Returns the device identifier kept in OsmandApplication.userUniqueId, without reading
	 * preferences.
	 */
	public String getUniqueID() {
		return OsmandApplication.userUniqueId;
	}

	/**
	 * Reads the stored e-mail from the same preferences file as getUserID, returning an empty
	 * string when none is stored.
	 */
	public String getUserEmail(Context mContext) {
		SharedPreferences mUserIdSharedPreferences = mContext
				.getSharedPreferences(mContext.getResources().getString(
						R.string.pref_key_user_id), Context.MODE_PRIVATE);
		return mUserIdSharedPreferences.getString(mContext.getResources()
				.getString(R.string.pref_user_email), "");
	}

	/**
	 * Tells the server to reset the journey for this user and device on an AsyncTask; the reply is
	 * not parsed because no sample object is passed, and errors are only logged.
	 */
	public void resetJourney(final Context mContext) {
		final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("user_id", getUserID(mContext)));
		nameValuePairs.add(new BasicNameValuePair("uniqueid", OsmandApplication.userUniqueId));
		nameValuePairs.add(new BasicNameValuePair("userdevicename", OsmandApplication.userDeviceName));

		AsyncTask<String, Void, Void> mAsyncTask = new AsyncTask<String, Void, Void>() {
			protected Void doInBackground(String... params) {
				try {
					postHttp(
							mContext.getString(R.string.ws_resetjourney),
							nameValuePairs, null, mContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			};
		};
		mAsyncTask.execute();
	}

	/**
	 * Reports the current position for the company link. When online it also attaches stored
	 * offline positions and sends everything on an AsyncTask, deleting the stored rows once the
	 * server answers "true"; when offline it only stores the position locally.
	 */
	public void setCurrentLocationForCompanyLink(final Context mContext,
			final String lat, final String lon) {
		final DatabaseConnectionAPI mDatabaseConnectionAPI = OsmandApplication
				.getInstance().getDatabase();
		// The regid parameter is always sent as an empty string by this method.
		String regId = "";
		final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("user_id", getUserID(mContext)));
		nameValuePairs.add(new BasicNameValuePair("latitude", lat));
		nameValuePairs.add(new BasicNameValuePair("longitude", lon));
		nameValuePairs.add(new BasicNameValuePair("regid", regId));
		nameValuePairs.add(new BasicNameValuePair("uniqueid", OsmandApplication.userUniqueId));
		nameValuePairs.add(new BasicNameValuePair("userdevicename", OsmandApplication.userDeviceName));

		// One timestamp string serves both the created parameter sent now and the created column
		// of an offline row, so a stored row keeps the time it was captured.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDateandTime = sdf.format(new Date());
		nameValuePairs.add(new BasicNameValuePair("created", currentDateandTime));

		if (check_Internet(mContext)) {
			final Cursor mCursorObject = mDatabaseConnectionAPI
					.GetUserLocations(mContext, 20, getUserID(mContext));

			final List<UserLocation> listUserLocations = new ArrayList<UserLocation>();
			// Cursor columns are read by position in the order auto id, user id, latitude,
			// longitude, created.
			if (mCursorObject.getCount() > 0) {
				mCursorObject.moveToFirst();
				do {
					UserLocation newobj = new UserLocation();
					newobj.setAuto_id(mCursorObject.getInt(0));
					newobj.setUser_id(mCursorObject.getInt(1));
					newobj.setLatitude(mCursorObject.getDouble(2));
					newobj.setLongitude(mCursorObject.getDouble(3));
					newobj.setCreated(mCursorObject.getString(4));

					listUserLocations.add(newobj);
				} while (mCursorObject.moveToNext());

				// Gson turns the list into a JSON array of UserLocation fields, sent as the single
				// text parameter offlinelocations; the parameter is absent when no rows are
				// stored.
				Gson gson = new GsonBuilder().create();
				JsonArray myCustomArray = gson.toJsonTree(listUserLocations)
						.getAsJsonArray();

				nameValuePairs.add(new BasicNameValuePair("offlinelocations",
						myCustomArray.toString()));
			}
			// The cursor is closed before the task starts; the task only uses the copied list.
			mCursorObject.close();

			AsyncTask<String, Void, Void> mAsyncTask = new AsyncTask<String, Void, Void>() {
				protected Void doInBackground(String... params) {
					try {
						ReturnsFlag mReturnsFlag = new ReturnsFlag();
						mReturnsFlag = (ReturnsFlag) postHttp(
								mContext.getString(R.string.ws_setcurrentlocation_forcompanylink),
								nameValuePairs, mReturnsFlag, mContext);

						// Rows are deleted only when the server flag is "true" and at least one
						// row was sent, passing the auto id of the last row read; any exception
						// here is caught, so the stored rows stay.
						if (mReturnsFlag.getFlag().equals("true")
								&& listUserLocations.size() > 0) {
							mDatabaseConnectionAPI.deleteUserLocations(
									mContext, listUserLocations.get(
											listUserLocations.size() - 1)
											.getAuto_id(), getUserID(mContext));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				};
			};
			mAsyncTask.execute();
		} else {
			// Offline branch: nothing is sent; the position and its timestamp go into the table
			// named by db_userlocations.
			ContentValues mContentValues = new ContentValues();
			mContentValues.put(
					mContext.getString(R.string.db_userlocations_user_id),
					getUserID(mContext));
			mContentValues.put(
					mContext.getString(R.string.db_userlocations_latitude), lat);
			mContentValues
					.put(mContext
							.getString(R.string.db_userlocations_longitude),
							lon);
			mContentValues.put(
					mContext.getString(R.string.db_userlocations_created),
					currentDateandTime);

			mDatabaseConnectionAPI.onInsertProject(
					mContext.getString(R.string.db_userlocations),
					mContentValues);
		}
	}

	/**
	 * Sends the position together with the journey value to ws_setcurrentlocation, ignoring the
	 * reply; isThread chooses whether the call blocks the current thread.
	 */
	public void setCurrentLocationForFlashMessage(final Context mContext,
			final String lat, final String lon, final String userID,
			final String Journey, final boolean isThread) {
		Log.i(TAG, "SETCURRENTLOCATIONFORFLASHMESSAGE" + lat + ", " + lon
				+ ", " + userID + ", " + Journey + ", " + isThread);
		String regId = "";
		final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("user_id", userID));
		nameValuePairs.add(new BasicNameValuePair("latitude", lat));
		nameValuePairs.add(new BasicNameValuePair("longitude", lon));
		nameValuePairs.add(new BasicNameValuePair("journey", Journey));
		nameValuePairs.add(new BasicNameValuePair("regid", regId));
		nameValuePairs.add(new BasicNameValuePair("uniqueid", OsmandApplication.userUniqueId));
		nameValuePairs.add(new BasicNameValuePair("userdevicename", OsmandApplication.userDeviceName));

		// true means the caller already runs off the main thread, so postHttp is called inline;
		// false wraps it in an AsyncTask.
		if (isThread) {
			try {
				postHttp(mContext.getString(R.string.ws_setcurrentlocation),
						nameValuePairs, null, mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			AsyncTask<String, Void, Void> mAsyncTask = new AsyncTask<String, Void, Void>() {
				protected Void doInBackground(String... params) {
					try {
						postHttp(
								mContext.getString(R.string.ws_setcurrentlocation),
								nameValuePairs, null, mContext);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				};
			};
			mAsyncTask.execute();
		}
	}

	/**
	 * Shows a view and animates its height from 0 up to its measured height, switching to
	 * WRAP_CONTENT on the final frame.
	 */
	public static void expand(final View v) {
		v.measure(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Measured before the height is forced to 0, so the target is the view's natural height.
		final int targtetHeight = v.getMeasuredHeight();

		// Height 0 is set before VISIBLE so the view never appears at full size before the
		// animation starts.
		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// Frames grow linearly: with a 300 px target, interpolatedTime 0.5 gives 150 px;
				// the last frame uses WRAP_CONTENT so later content changes resize the view
				// normally.
				v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int) (targtetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// 1dp/ms
		a.setDuration((int) (targtetHeight / v.getContext().getResources()
				.getDisplayMetrics().density));
		// The duration equals the height in dp as milliseconds: 300 px at density 2.0 gives 150
		// ms.
		v.startAnimation(a);
	}

	/**
	 * Shrinks a view from its current measured height to nothing, then hides it with GONE.
	 */
	public static void collapse(final View v) {
		// Uses the last measured height, so the view must already have been laid out; an
		// unmeasured view gives 0 and therefore a zero-length animation.
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// The final frame hides the view instead of setting height 0; the leftover height
				// does not matter because expand resets it to 0 before showing the view again.
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// 1dp/ms
		a.setDuration((int) (initialHeight / v.getContext().getResources()
				.getDisplayMetrics().density));
		// A 200 px view at density 2.0 collapses in 100 ms and is 100 px tall halfway through.
		v.startAnimation(a);
	}

	/**
	 * Decodes a bitmap from a file and closes the file again, also when decoding fails.
	 */
	public static Bitmap decodeBitmapFile(File file, BitmapFactory.Options options)
			throws FileNotFoundException {
		FileInputStream stream = new FileInputStream(file);
		try {
			// FileNotFoundException from opening the stream reaches the caller; data BitmapFactory
			// cannot decode comes back as null.
			return BitmapFactory.decodeStream(stream, null, options);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the cached profile photo user_<id>.png from zoomcy/images/userphotos on external
	 * storage, the same name saveImageToDisk writes and deleteZoomerPicFromDisk removes; returns
	 * null when the file is missing or cannot be decoded.
	 */
	private Bitmap loadUserPhotoFromDisk(String user_id) {
		Bitmap bitmap = null;
		String profilepicimagepath = Environment.getExternalStorageDirectory()
				+ "/zoomcy/images/userphotos/";

		File profilepicimagefile = new File(profilepicimagepath);
		// Creating the folder has no effect on the result when it already exists.
		profilepicimagefile.mkdirs();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		String filePath = profilepicimagefile.toString() + "/" + "user_"
				+ user_id + ".png";
		File file = new File(filePath);
		if (file.exists()) {
			try {
				bitmap = decodeBitmapFile(file,
						options);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * Shows a share-location message as an overlay window at the top of the screen, replacing any
	 * overlay this instance still holds. It fills in photo, time, text and a reply list, marks the
	 * notification seen, and wires buttons to open the conversation, toggle the point on the map,
	 * show it on the map, close, or send a reply that is stored locally and pushed through Volley.
	 */
	public void displayToastShareLocation(final Context mActivity,
			final OsmandApplication mApplication,
			final NotificationItem usershareloc) {
		final LayoutInflater infator = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Removes the overlay from the previous call first so only one share-location overlay is
		// on screen per instance.
		if (layout != null) {
			mWindowManager.removeView(layout);
		}
		layout = (RelativeLayout) infator.inflate(
				R.layout.cyprus_row_shareloc_message, null);
		final TextView adText = (TextView) layout
				.findViewById(R.id.row_flash_messages_txtMsgTitle);

		final ImageView closeButton = (ImageView) layout
				.findViewById(R.id.closeButton);

		final ImageView cyprus_row_shareloc_showreplylist_button = (ImageView) layout
				.findViewById(R.id.cyprus_row_shareloc_showreplylist_button);
		// This local named layout shadows the field and is only the inner main layout; all other
		// lookups go through this.layout, the whole inflated tree.
		final RelativeLayout layout = (RelativeLayout) this.layout
				.findViewById(R.id.row_flash_messages_relLayout_main);

		final TextView cyprus_row_shareloc_replymessage_button = (TextView) this.layout
				.findViewById(R.id.cyprus_row_shareloc_replymessage_button);

		TextView cyprus_row_shareloc_showonmap_button = (TextView) this.layout
				.findViewById(R.id.cyprus_row_shareloc_showonmap_button);

		final EditText cyprus_sharelocother_editext = (EditText) this.layout
				.findViewById(R.id.cyprus_sharelocother_editext);

		final LinearLayout cyprus_row_shareloc_reply_list_linearlayout = (LinearLayout) this.layout
				.findViewById(R.id.cyprus_row_shareloc_reply_list_linearlayout);

		final RelativeLayout cyprus_row_shareloc_replylist_other_container = (RelativeLayout) this.layout
				.findViewById(R.id.cyprus_row_shareloc_replylist_other_container);

		LinearLayout cyprus_listview_shareloc_reply_button_container = (LinearLayout) this.layout
				.findViewById(R.id.cyprus_listview_shareloc_reply_button_container);

		final CircleImageView profilePic = (CircleImageView) this.layout
				.findViewById(R.id.profilePic);
		CircleImageView profilePic_sent = (CircleImageView) this.layout
				.findViewById(R.id.profilePic_sent);

		TextView viewconversation = (TextView) this.layout
				.findViewById(R.id.viewconversation);

		TextView comm_keep_on_map_button = (TextView) this.layout
				.findViewById(R.id.comm_keep_on_map_button);

		RelativeLayout text_layout = (RelativeLayout) this.layout
				.findViewById(R.id.text_layout);
		RelativeLayout text_layout_sent = (RelativeLayout) this.layout
				.findViewById(R.id.text_layout_sent);

		final RelativeLayout cyprus_row_shareloc_replylist_container = (RelativeLayout) this.layout
				.findViewById(R.id.cyprus_row_shareloc_replylist_container);

		LinearLayout row_flash_linearlayout_main = (LinearLayout) this.layout
				.findViewById(R.id.row_flash_linearlayout_main);

		final DatabaseConnectionAPI mDatabaseConnectionAPI = mApplication
				.getDatabase();

		// The "ShareLocList" preferences keep the reply list under sharelocmessages as one string
		// joined by "@@@".
		final SharedPreferences mSharedPreferencesUserID = mActivity
				.getSharedPreferences("ShareLocList", Context.MODE_WORLD_READABLE);
		final SharedPreferences.Editor mEditorUserID = mSharedPreferencesUserID
				.edit();
		SharedPreferences mInitialuserSharedPreferences = mActivity
				.getSharedPreferences(
						mActivity.getString(R.string.pref_key_user_id),
						Context.MODE_PRIVATE);

		// mUserId is "0" when no user is logged in; the reply button checks that before sending.
		final String mUserId = mInitialuserSharedPreferences.getString(
				mActivity.getString(R.string.pref_user_id), "0");

		// sent 1 marks a message this user sent: the sent text block is shown and the user's own
		// id picks the photo; any other value shows the received block and the other user's id.
		final int sent = usershareloc.getSent();
		String userid_image = String.valueOf(usershareloc.getUserid_ref());

		if (sent == 1) {
			userid_image = mUserId;
			text_layout.setVisibility(View.GONE);
			text_layout_sent.setVisibility(View.VISIBLE);
		} else {
			text_layout_sent.setVisibility(View.GONE);
			text_layout.setVisibility(View.VISIBLE);
		}

		profilePic
				.setImageResource(R.drawable.ic_contact_picture_holo_light);

		String profile_pic = null;
		String facebook_id = null;
		String profile_pic_remove = null;

		// Looks up the zoomer row linking the logged-in user to the photo's owner; columns 9, 10
		// and 11 give the Facebook id, the picture name and the picture-removal flag.
		final Cursor mZoomerCursor = mDatabaseConnectionAPI
				.zoomers_GetUserRef(mActivity, mUserId, userid_image);
		if (mZoomerCursor.getCount() > 0) {
			mZoomerCursor.moveToFirst();
			facebook_id = mZoomerCursor.getString(9);

			profile_pic = mZoomerCursor.getString(10);
			profile_pic_remove = mZoomerCursor.getString(11);
		}

		mZoomerCursor.close();

		boolean showpic = true;
		// A removal flag of "1" hides the photo; an empty or missing flag leaves it shown.
		if (!TextUtils.isEmpty(profile_pic_remove)) {
			if (profile_pic_remove.equals("1")) {
				showpic = false;
			}
		}

		profilePic
				.setImageResource(R.drawable.ic_contact_picture_holo_light);
		// Received messages with a visible photo: a cached file is used when the contact has a
		// picture name or Facebook id; otherwise the cache is tried and then the server.
		if (showpic && sent == 0) {

			// With a picture name or Facebook id only the cached file is used, and a null bitmap
			// leaves the view empty; downloading such pictures is done by
			// downloadZoomerProfilePic.
			if (!TextUtils.isEmpty(profile_pic)
					|| !TextUtils.isEmpty(facebook_id)) {

				Bitmap bitmap = loadUserPhotoFromDisk(String
						.valueOf(usershareloc.getUserid_ref()));
				profilePic.setImageBitmap(bitmap);
			} else {
				profilePic
						.setImageResource(R.drawable.ic_contact_picture_holo_light);
				Bitmap bitmap = loadUserPhotoFromDisk(String
						.valueOf(usershareloc.getUserid_ref()));
				// No cached file: fetch user_<id>.png from the profile picture base URL with
				// Volley, show it and cache it; max width and height 0 mean no scaling, and the
				// policy gives a 10 s timeout with no retries.
				if (bitmap == null) {
					String imagepath = mActivity
							.getString(R.string.ws_profilepic_image_url)
							+ "user_"
							+ String.valueOf(usershareloc.getUserid_ref())
							+ ".png";
					ImageRequest ir = new ImageRequest(imagepath,
							new Response.Listener<Bitmap>() {
								@Override
								public void onResponse(Bitmap response) {
									profilePic.setImageBitmap(response);
									saveImageToDisk(response, String
											.valueOf(usershareloc.getUserid_ref()));
								}
							}, 0, 0, null, null);

					ir.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
					OsmandApplication.getInstance().addToRequestQueue(ir);
				} else {
					profilePic.setImageBitmap(bitmap);
				}
			}
		} else {
			// Sent messages and hidden photos show whatever is cached for userid_image in the
			// sent-side picture view.
			Bitmap bitmap = loadUserPhotoFromDisk(userid_image);
			profilePic_sent.setImageBitmap(bitmap);
		}

		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(usershareloc.getNotification_date());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Gives text such as "5 minutes ago"; a date that fails to parse stays null here.
		CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(
				date.getTime(), System.currentTimeMillis(),
				DateUtils.SECOND_IN_MILLIS);

		if (sent == 1) {
			TextView timestamp_sent = (TextView) this.layout
					.findViewById(R.id.timestamp_sent);
			timestamp_sent.setText(timeAgo);
		} else {
			TextView timestamp = (TextView) this.layout
					.findViewById(R.id.timestamp);
			timestamp.setText(timeAgo);
		}

		String mShareLocMessagesList = mSharedPreferencesUserID.getString(
				"sharelocmessages", "");

		// Six slots: five saved replies followed by the fixed "other" option.
		items = new String[6];

		// Splitting an empty string gives one empty element, so items[0] is empty until the stock
		// messages below fill the first five slots.
		String[] save_items = mShareLocMessagesList.split("@@@");

		for (int y = 0; y < save_items.length; y++) {
			this.items[y] = save_items[y];
		}

		// First use: the five stock replies are saved as "m1@@@m2@@@m3@@@m4@@@m5"; slot 5 is never
		// part of the saved list.
		if (mShareLocMessagesList.equals("")) {
			this.items[0] = mActivity
					.getString(R.string.shareloc_reply_stock_message_1);
			String messages_list = this.items[0];

			this.items[1] = mActivity
					.getString(R.string.shareloc_reply_stock_message_2);
			messages_list += "@@@" + this.items[1];

			this.items[2] = mActivity
					.getString(R.string.shareloc_reply_stock_message_3);
			messages_list += "@@@" + this.items[2];

			this.items[3] = mActivity
					.getString(R.string.shareloc_reply_stock_message_4);
			messages_list += "@@@" + this.items[3];

			this.items[4] = mActivity
					.getString(R.string.shareloc_reply_stock_message_5);
			messages_list += "@@@" + this.items[4];

			mEditorUserID.putString("sharelocmessages", messages_list);
			mEditorUserID.commit();
		}

		// Slot 5 is always the "other" label, which is why a click on position 5 opens the
		// free-text field.
		this.items[5] = mActivity
				.getString(R.string.shareloc_reply_stock_message_other);

		// One simple_list_item_1 row per item; the TextView's tag keeps the index so the click
		// handler knows which item was chosen.
		for (int x = 0; x < this.items.length; x++) {
			final View mView = ((Activity) mActivity)
					.getLayoutInflater()
					.inflate(android.R.layout.simple_list_item_1, null);

			((TextView) mView.findViewById(android.R.id.text1)).setTag(x);
			((TextView) mView.findViewById(android.R.id.text1)).setText(
					(items)[x]);

			((TextView) mView.findViewById(android.R.id.text1))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int position = (Integer) v.getTag();

							shareloc_selected_item = position;

							// Position 5 swaps the list for the free-text container; the free text
							// is read only when the reply is sent.
							if (position == 5) {
								cyprus_row_shareloc_replylist_other_container
										.setVisibility(View.VISIBLE);
								cyprus_row_shareloc_reply_list_linearlayout
										.setVisibility(View.GONE);
							} else {

								// Restores the previously highlighted row before highlighting the
								// new one, so only one row is orange at a time.
								if (shareloc_listview_row != null) {
									shareloc_listview_row
											.setBackgroundColor(Color.TRANSPARENT);

									((TextView) shareloc_listview_row
											.findViewById(android.R.id.text1))
											.setTextColor(Color.BLACK);
								}

								shareloc_listview_row = v;
								v.setBackgroundResource(R.color.color_orange);
								((TextView) v.findViewById(android.R.id.text1))
										.setTextColor(Color.WHITE);
							}
						}
					});

			// Each row is followed by a 2 px full-width grey divider; errors while adding views
			// are ignored.
			try {
				cyprus_row_shareloc_reply_list_linearlayout.addView(mView);

				View mDividerView = new View(mActivity);

				RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, 2);

				mDividerView.setLayoutParams(mLayoutParams);
				mDividerView
						.setBackgroundResource(R.color.color_lightgrey);

				cyprus_row_shareloc_reply_list_linearlayout
						.addView(mDividerView);
			} catch (Exception ea) {
			}
		}

		// Switches from the free-text container back to the list of saved replies.
		cyprus_row_shareloc_showreplylist_button
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						cyprus_row_shareloc_replylist_other_container
								.setVisibility(View.GONE);
						cyprus_row_shareloc_reply_list_linearlayout
								.setVisibility(View.VISIBLE);
					}
				});

		// The notification item rides on the view's tag, and the handler reads it back from there.
		viewconversation.setTag(usershareloc);
		viewconversation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NotificationItem nItem = (NotificationItem) v.getTag();

				Intent mIntent = new Intent(mActivity,
						CyprusCommunicationActivity.class);
				mIntent.putExtra(mActivity
						.getResources().getString(
								R.string.intent_comm_pk), String.valueOf(nItem
						.getUserid_ref()));
				mActivity.startActivity(mIntent);

				// The overlay is removed after the conversation activity has been started.
				mWindowManager.removeView(AllMethods.this.layout);
			}
		});

		comm_keep_on_map_button.setTag(usershareloc);
		comm_keep_on_map_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NotificationItem nItem = (NotificationItem) v.getTag();

				// The description holds "lat,lon", for example "34.5,33.0" splits to 34.5 and
				// 33.0.
				String[] latlngarray = nItem
						.getDescription().split(",");

				// The application call toggles the map entry; true stores keep-on-map "1" and
				// false stores "0". The map refresh casts the context, so this button needs
				// mActivity to be a MapActivity.
				boolean added = OsmandApplication
						.addRemoveUserLocationOnMapEntry(nItem.getAuto_id(),
								Integer.parseInt(getUserID(mActivity)),
								nItem.getUserid_ref(),
								nItem.getUserid_ref_name(),
								nItem.getMessage(),
								nItem.getNotification_date(),
								Double.valueOf(latlngarray[0]),
								Double.valueOf(latlngarray[1]));

				if (added) {
					mDatabaseConnectionAPI
							.updateNotificationUserLocationKeepOnMap(
									getUserID(mActivity),
									String.valueOf(nItem.getAuto_id()), "1");
				} else {
					mDatabaseConnectionAPI
							.updateNotificationUserLocationKeepOnMap(
									getUserID(mActivity),
									String.valueOf(nItem.getAuto_id()), "0");
				}
				((MapActivity) mActivity).getMapView().refreshMap();
			}
		});

		String sharelocmessage = usershareloc.getMessage();

		// {0} in the resource is filled with the sender's name; the title shows only this, while
		// the show-on-map label also appends the message text.
		String map_message = MessageFormat.format(mActivity
				.getText(R.string.usersharedloc_mapmessage_receive).toString(),
				usershareloc.getUserid_ref_name());
		String map_message_full = map_message;

		if (sharelocmessage != null && !sharelocmessage.equals("")) {
			map_message_full += MessageFormat.format(mActivity
					.getText(R.string.usersharedloc_mapmessage_receive_message)
					.toString(), sharelocmessage);
		}

		final String map_message_showonmap = map_message_full;

		adText.setText(map_message);

		if (sharelocmessage != null && sharelocmessage.length() != 0) {

			String message = sharelocmessage;

			// Type 11 messages carry a title and a body separated by "@@@"
			if (usershareloc.getType() == 11) {
				String[] msgarray = sharelocmessage.split("@@@");
				String msg = msgarray[1];

				// Long bodies are cut: a 200-character body shows its first 150 characters plus
				// "..", and the <br/> tags put a blank line between title and body once
				// Html.fromHtml renders them.
				if (msg.length() > 150) {
					msg = msg.substring(0, 150) + "..";
				}

				message = msgarray[0] + "<br/><br/>" + msg;
			}

			// sent picks which of the two subtitle views gets the text.
			if (sent == 1) {
				TextView subText_sent = (TextView) this.layout
						.findViewById(R.id.row_flash_messages_txtMsgSubTitle_sent);
				subText_sent.setText(Html.fromHtml(message),
						TextView.BufferType.SPANNABLE);
				subText_sent.setVisibility(View.VISIBLE);
			} else {
				TextView subText = (TextView) this.layout
						.findViewById(R.id.row_flash_messages_txtMsgSubTitle);
				subText.setText(Html.fromHtml(message),
						TextView.BufferType.SPANNABLE);
				subText.setVisibility(View.VISIBLE);
			}
		}

		// The item can be marked seen both by its server auto id and by its local row id; each
		// non-zero id updates the database and notifies the listeners.
		if (usershareloc.getAuto_id() != 0) {
			mDatabaseConnectionAPI.updateNotificationSeenAutoId(String
					.valueOf(usershareloc.getAuto_id()));
			mDatabaseConnectionAPI.executeNotificationUpdatedListener();
		}

		long rowid = usershareloc.getRow_id();

		if (rowid != 0) {
			mDatabaseConnectionAPI.updateNotificationSeenRowId(String
					.valueOf(rowid));
			mDatabaseConnectionAPI.executeNotificationUpdatedListener();
		}

		adText.setTag(usershareloc);
		row_flash_linearlayout_main.setTag(usershareloc);

		String latlng = usershareloc.getDescription();

		// These two coordinates are reused by the show-on-map button and by the stored reply row.
		final String[] latlngarray = latlng.split(",");

		mWindowManager = (WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE);

		// The Handler belongs to the calling thread's Looper, so the window is added after this
		// method returns, when that thread runs the posted runnable.
		final Handler mHandler = new Handler();

		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				mWindowManager.removeView(AllMethods.this.layout);
			}
		});

		cyprus_row_shareloc_replymessage_button
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles the reply area with the expand and collapse animations according
						// to its current visibility.
						if (cyprus_row_shareloc_replylist_container
								.getVisibility() == View.GONE) {
							expand(cyprus_row_shareloc_replylist_container);
						} else {
							collapse(cyprus_row_shareloc_replylist_container);
						}
					}
				});

		cyprus_row_shareloc_showonmap_button
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Centres the map on the shared point at the last used zoom, labelled with
						// the full message, then brings MapActivity to the front.
						mApplication.getSettings().setMapLocationToShow(
								Double.valueOf(latlngarray[0]),
								Double.valueOf(latlngarray[1]),
								mApplication.getSettings()
										.getLastKnownMapZoom(),
								map_message_showonmap, map_message_showonmap,
								null);

						MapActivity.launchMapActivityMoveToTop(mActivity);
					}
				});

		cyprus_listview_shareloc_reply_button_container
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// The reply button has three outcomes: a dialog when offline, the sign-in
						// flow when no user is stored, otherwise sending the chosen reply.
						if (!check_Internet(mActivity)) {
							new AlertDialog.Builder(mActivity)
									.setMessage(
											mActivity
													.getString(R.string.no_internet_content))
									.setTitle(
											mActivity
													.getString(R.string.no_internet_title))
									.setNegativeButton("Ok",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).show();
						} else if (mUserId.equals("0")) {
							// No user: the first-time-run flag is set and the init activity is
							// opened; no message is sent.
							SharedPreferences mInitialuserSharedPreferences;
							SharedPreferences.Editor mEditor;

							mInitialuserSharedPreferences = mActivity
									.getSharedPreferences(
											mActivity
													.getString(R.string.pref_key_user_id),
											Context.MODE_PRIVATE);
							mEditor = mInitialuserSharedPreferences.edit();

							mEditor.putBoolean(
									mActivity
											.getString(R.string.pref_first_time_run),
									true);
							mEditor.commit();

							Intent mIntent;

							mIntent = new Intent(mActivity,
									CyprusZoomInitFragmentActivity.class);
							mActivity.startActivity(mIntent);
						} else {
							String userid_ref = String.valueOf(usershareloc
									.getUserid_ref());

							String reply_message = "";
							// Slot 5 takes the typed text; slots 0 to 4 take the saved text; with
							// nothing chosen the reply stays empty.
							if (shareloc_selected_item != -1) {
								if (shareloc_selected_item == 5) {
									reply_message = cyprus_sharelocother_editext
											.getText().toString();
								} else {
									reply_message = items[shareloc_selected_item];
								}
							}

							// An empty reply sends nothing and leaves the overlay open, but the
							// selection is still reset below.
							if (!reply_message.equalsIgnoreCase("")) {
								String mShareLocMessagesList = mSharedPreferencesUserID
										.getString("sharelocmessages", "");

								List<String> mShareLocMessagesArrayList = Arrays
										.asList(mShareLocMessagesList
												.split("@@@"));

								// A new reply goes to the front and the last saved one is dropped,
								// keeping the count: "A@@@B@@@C" with reply "D" becomes
								// "D@@@A@@@B".
								if (!mShareLocMessagesArrayList
										.contains(reply_message)) {

									String str = mShareLocMessagesList
											.substring(0, mShareLocMessagesList
													.lastIndexOf("@@@"));

									mEditorUserID.putString(
											"sharelocmessages", reply_message
													+ "@@@" + str);
									mEditorUserID.commit();
								}

								final String send_message = reply_message;

								// The reply is first stored as a local sent notification (type 2,
								// subtype 1) with the shared coordinates, before any network call.
								ContentValues mContentValues = new ContentValues();
								mContentValues.put(
										mActivity
												.getString(R.string.db_notification_userid),
										getUserID(mActivity));
								mContentValues
										.put(mActivity
												.getString(R.string.db_notification_type),
												2);

								mContentValues
										.put(mActivity
												.getString(R.string.db_notification_subtype),
												1);
								mContentValues.put(
										mActivity
												.getString(R.string.db_notification_sent),
										1);
								mContentValues
										.put(mActivity
												.getString(R.string.db_notification_description),
												latlngarray[0] + ","
														+ latlngarray[1]);
								mContentValues.put(
										mActivity
												.getString(R.string.db_notification_message),
										send_message);
								mContentValues
										.put(mActivity
												.getString(R.string.db_notification_userid_ref),
												userid_ref);

								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								String currentDateandTime = sdf
										.format(new Date());

								mContentValues
										.put(mActivity
												.getString(R.string.db_notification_notification_date),
												currentDateandTime);

								// The row id is kept so a success answer can mark this exact row
								// as confirmed.
								final long rowid = mDatabaseConnectionAPI
										.onInsertProject(
												mActivity
														.getString(R.string.db_notification),
												mContentValues);

								final Map<String, String> mParams = new HashMap<String, String>();
								mParams.put("user_id", mUserId);
								mParams.put("user_ref", userid_ref);
								try {
									// The message is sent encrypted by CommonUtilities.encrypt; if
									// encryption throws, the request goes out without a message
									// parameter.
									mParams.put("message",
											CommonUtilities.encrypt(send_message));
								} catch (UnsupportedEncodingException e2) {
									e2.printStackTrace();
								} catch (GeneralSecurityException e2) {
									e2.printStackTrace();
								}
								// The reply sends "-1" for both coordinates.
								mParams.put("latitude", "-1");
								mParams.put("longitude", "-1");

								String randomNumber = createRandomNumber();
								String LHashNumber = LMhashNew(randomNumber);

								mParams.put("hash1", randomNumber);
								mParams.put("hash2", LHashNumber);

								CustomRequest jsObjRequest = new CustomRequest(
										Request.Method.POST,
										mActivity
												.getString(R.string.ws_zoomerusers_url)
												+ mActivity
														.getString(R.string.ws_sendpushmessage),
										mParams,
										new Response.Listener<JSONObject>() {
											@Override
											public void onResponse(
													JSONObject response) {
												try {
													// success 1 confirms the stored row; 2 and 3 show
													// the user-not-found and not-logged-in toasts; any
													// other value shows the general failure toast. A
													// reply without success does nothing.
													if (response
															.has("success")) {
														int success = response
																.getInt("success");
														if (success == 1) {
															mDatabaseConnectionAPI
																	.updateNotificationSentConfirm(String
																			.valueOf(rowid));
														} else if (success == 2) {
															Toast.makeText(
																	(Activity) mActivity,
																	mActivity
																			.getString(R.string.share_location_usernotfound),
																	Toast.LENGTH_SHORT)
																	.show();
														} else if (success == 3) {
															Toast.makeText(
																	(Activity) mActivity,
																	mActivity
																			.getString(R.string.share_location_usernotloggedin),
																	Toast.LENGTH_SHORT)
																	.show();
														}

														else {
															Toast.makeText(
																	(Activity) mActivity,
																	mActivity
																			.getString(R.string.share_location_failure),
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}
												} catch (JSONException e) {
													e.printStackTrace();
													Toast.makeText(
															(Activity) mActivity,
															mActivity
																	.getString(R.string.zoom_sendad_fail),
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										}, new Response.ErrorListener() {
											// Volley errors are ignored, so the stored row simply
											// stays unconfirmed.
											@Override
											public void onErrorResponse(
													VolleyError error) {

											}
										});

								// 10 s initial timeout, zero retries, backoff multiplier 1.0.
								jsObjRequest
										.setRetryPolicy(new DefaultRetryPolicy(
												10000, 0, 1.0f));
								OsmandApplication.getInstance()
										.addToRequestQueue(jsObjRequest);

								// The confirmation toast and the overlay removal happen right
								// after queuing, without waiting for the server.
								String str = mActivity
										.getString(R.string.sharelocwithuser_map_message_reply)
										+ " " + send_message;
								Toast.makeText(mActivity, str,
										Toast.LENGTH_SHORT).show();

								mWindowManager.removeView(AllMethods.this.layout);
							}
							// Reset after every send attempt, including empty replies, so the next
							// press needs a new choice.
							shareloc_selected_item = -1;
						}
					}
				});

		mHandler.post(new Runnable() {
			public void run() {
				// Full width, wrap-content height at the top; FLAG_NOT_TOUCH_MODAL lets touches
				// outside the overlay reach the screen behind it. An add failure is only logged.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.FILL_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						PixelFormat.TRANSLUCENT);
				lp.gravity = Gravity.TOP;
				lp.windowAnimations = R.style.DealsNotificationAnimation;

				try {
					mWindowManager.addView(AllMethods.this.layout, lp);
				} catch (Exception ea) {
					ea.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows a flash ad as a top overlay window: tapping it opens the deal details, swiping left or
	 * right removes it, dragging moves it, and a timed runnable removes it after the ad's message
	 * duration in seconds.
	 */
	public void displayToast(final Context mActivity,
			final GetBillboardsListStores showFlash) {
		Log.i(TAG, "DISPLAYTOAST( " + mActivity.getClass().getSimpleName()
				+ ", " + showFlash.getPk() + ", " + showFlash.getAdtitle()
				+ ")");
		final LayoutInflater infator = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final RelativeLayout layout = (RelativeLayout) infator.inflate(
				R.layout.cyprus_row_flash_messages, null);
		TextView adText = (TextView) layout
				.findViewById(R.id.row_flash_messages_txtMsgTitle);
		TextView subText = (TextView) layout
				.findViewById(R.id.row_flash_messages_txtMsgSubTitle);
		ImageView view = (ImageView) layout
				.findViewById(R.id.closeButton);
		RelativeLayout layout1 = (RelativeLayout) layout
				.findViewById(R.id.row_flash_messages_relLayout_main);

		LinearLayout row_flash_linearlayout_main = (LinearLayout) layout
				.findViewById(R.id.row_flash_linearlayout_main);

		adText.setText(showFlash.getAdtitle());
		subText.setText(showFlash.getFirstname());
		adText.setTag(showFlash);
		row_flash_linearlayout_main.setTag(showFlash);

		final Handler mHandler = new Handler();

		// Reads the ad back from the view tag, opens the deal details with its id, name and
		// coordinates, and records the click.
		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				GetBillboardsListStores clickedFlash = (GetBillboardsListStores) v
						.getTag();

				if (clickedFlash != null) {
					if (mActivity != null) {
						Intent mIntent = new Intent(mActivity,
								CyprusDealDetailsActivity.class);
						String dealId = clickedFlash.getPk();
						String name = clickedFlash.getAdtitle();
						String lat = clickedFlash.getLatitude();
						String lon = clickedFlash.getLongitude();
						mIntent.putExtra(mActivity
								.getResources().getString(
										R.string.intent_deal_dealid), dealId);
						mIntent.putExtra(mActivity
								.getResources().getString(
										R.string.intent_deal_name), name);
						mIntent.putExtra(mActivity
								.getResources().getString(
										R.string.intent_deal_lat), lat);
						mIntent.putExtra(mActivity
								.getResources().getString(
										R.string.intent_deal_lon), lon);
						// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mActivity is not an
						// Activity context.
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						mActivity.startActivity(mIntent);
						// The ad id string is parsed to int here; a non-numeric id throws inside
						// the click handler.
						setClickForAdvertisements(mActivity, Integer.parseInt(dealId));
					} else {
						Log.e(TAG, "ACTIVITY NULL!");
					}
				} else {
					Log.e(TAG, "FLASH IS NULL!");
				}
			}
		};

		row_flash_linearlayout_main.setClickable(true);
		row_flash_linearlayout_main.setOnClickListener(clickListener);

		final WindowManager mWindowManager = (WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE);

		// Removes the flash message window from the screen
		class RemoveWindow implements Runnable {
			private final WindowManager windowManager;
			private final View view;

			RemoveWindow(WindowManager windowManager, View view) {
				this.windowManager = windowManager;
				this.view = view;
			}

			@Override
			public void run() {
				try {
					// Hands this instance, the window manager, the inflated layout and the ad to
					// com.obterio.android.helper.RemoveWindow and runs it at once; any exception
					// is only logged.
					new com.obterio.android.helper.RemoveWindow(AllMethods.this, windowManager, layout, showFlash).run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		mHandler.post(new Runnable() {
			public void run() {
				// lp is final because the touch handler moves the window by changing its x and y
				// and passing it back to updateViewLayout.
				final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
				lp.gravity = Gravity.TOP;
				lp.windowAnimations = R.style.DealsNotificationAnimation;

				try {
					final RemoveWindow mRemoveWindow = new RemoveWindow(
							mWindowManager, layout);

					layout.setOnTouchListener(new OnSwipeTouchListener(mActivity) {
						public void onSwipeTop() {
						}

						// Left and right swipes post a removal; top and bottom swipes do nothing.
						public void onSwipeRight() {
							try {
								final RemoveWindow mRemoveWindow = new RemoveWindow(
										mWindowManager, layout);
								mHandler.post(mRemoveWindow);
							} catch (Exception ea) {
								ea.printStackTrace();
							}
						}

						public void onSwipeLeft() {
							try {
								final RemoveWindow mRemoveWindow = new RemoveWindow(
										mWindowManager, layout);
								mHandler.post(mRemoveWindow);
							} catch (Exception ea) {
								ea.printStackTrace();
							}
						}

						public void onSwipeBottom() {
						}

						public boolean onTouch(View v, MotionEvent event) {

							final WindowManager.LayoutParams prm = lp;
							// The totals use coordinates stored before this event, so the 5 px
							// threshold lags one event: after DOWN at x 100 and MOVEs to 103 and
							// 106, the total is still 3, and only the MOVE to 109 (total 6) shifts
							// the window by 3.
							int totalDeltaX = recButtonLastX - recButtonFirstX;
							int totalDeltaY = recButtonLastY - recButtonFirstY;

							switch (event.getActionMasked()) {
							case MotionEvent.ACTION_DOWN:
								recButtonLastX = (int) event.getRawX();
								recButtonLastY = (int) event.getRawY();
								recButtonFirstX = recButtonLastX;
								recButtonFirstY = recButtonLastY;
								break;
							case MotionEvent.ACTION_POINTER_DOWN:
								break;
							case MotionEvent.ACTION_MOVE:
								int deltaX = (int) event.getRawX()
										- recButtonLastX;
								int deltaY = (int) event.getRawY()
										- recButtonLastY;
								recButtonLastX = (int) event.getRawX();
								recButtonLastY = (int) event.getRawY();

								if ((Math.abs(totalDeltaX) >= 5)
										|| (Math.abs(totalDeltaY) >= 5)) {
									// Only single-finger drags move the window.
									if (event.getPointerCount() == 1) {
										prm.x += deltaX;
										prm.y += deltaY;
										touchconsumedbyMove = true;
										mWindowManager.updateViewLayout(layout,
												prm);
									} else {
										touchconsumedbyMove = false;
									}
								} else {
									touchconsumedbyMove = false;
								}
								break;
							}

							// Every event still reaches the inherited gesture detector, so swipes
							// are recognised while dragging; its result is returned.
							return gestureDetector.onTouchEvent(event);
						}
					});

					// Removal is scheduled after messageduration seconds, so "8" gives 8000 ms; a
					// non-numeric value throws after the window was added, leaving only swipes to
					// remove it.
					mWindowManager.addView(layout, lp);
					mHandler.removeCallbacks(mRemoveWindow);
					mHandler.postDelayed(mRemoveWindow, Integer
							.parseInt(showFlash.getMessageduration()) * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Gives the initial compass bearing from point 1 to point 2 in degrees, 0 to 360. From (0,0)
	 * to (0,1) x is 0 and y positive, so atan2 gives 90 degrees; towards (0,-1) it gives -90,
	 * which the step below turns into 270.
	 */
	public static double getAngleBetweenTwoPoint(double lat1, double lon1,
			double lat2, double lon2) {
		double lat1Rad = DegreesToRadians(lat1);
		double lon1Rad = DegreesToRadians(lon1);
		double lat2Rad = DegreesToRadians(lat2);
		double dLon = DegreesToRadians(lon2) - lon1Rad;

		double y = Math.sin(dLon) * Math.cos(lat2Rad);
		double x = Math.cos(lat1Rad) * Math.sin(lat2Rad) - Math.sin(lat1Rad)
				* Math.cos(lat2Rad) * Math.cos(dLon);
		double radiansBearing = Math.atan2(y, x);

		// atan2 returns -pi to pi; adding 2 pi maps negative bearings into 0 to 2 pi.
		if (radiansBearing < 0.0)
			radiansBearing += 2 * Math.PI;

		return RadiansToDegrees(radiansBearing);
	}

	static double DegreesToRadians(double degrees) {
		return degrees * Math.PI / 180;
	}

	static double RadiansToDegrees(double radians) {
		return radians * 180 / Math.PI;
	}

	/**
	 * Haversine distance on a sphere of radius 6371 km, returned in metres: two points one degree
	 * of latitude apart give c = 0.017453, 111.19 km, about 111195 m.
	 */
	public double CalculationByDistance(Location Start, Location End) {
		double Radius = 6371;// radius of earth in Km
		double lat1 = Start.getLatitude();
		double lat2 = End.getLatitude();
		double lon1 = Start.getLongitude();
		double lon2 = End.getLongitude();
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// c is the central angle in radians between the two points.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double km = Radius * c;
		return km * 1000;
	}

	/**
	 * Asks for up to two running tasks and compares the package of the first task's top activity
	 * with this app's package; true means this app is on top.
	 */
	public static boolean isApplicationInFront(Context mContext) {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<ActivityManager.RunningTaskInfo> rti = new ArrayList<ActivityManager.RunningTaskInfo>();
		rti = (ArrayList<ActivityManager.RunningTaskInfo>) am
				.getRunningTasks(2);
		String currenact = rti.get(0).topActivity.getPackageName().toString();
		if (currenact.equals(mContext.getPackageName().toString()))
			return true;
		return false;
	}

	/**
	 * Downloads the whole resource at url into memory; any exception is logged and gives null.
	 */
	public byte[] getByteArrayFromURL(String url) {
		byte[] contents = null;
		try {
			String urlString = url;
			URL imageUrl = new URL(urlString);
			InputStream in = imageUrl.openStream();
			try {
				contents = readBytes(in);
			} finally {
				in.close();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return contents;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1; an exception in the first loop
	 * is rethrown as an IOException carrying its text. The stream is not closed here; the caller
	 * closes it.
	 */
	public byte[] readBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		try {
			packet: for (byte[] bytes = new byte[bufferSize];;) {
				int count = inputStream.read(bytes, 0, bufferSize);
				if (count == -1) {
					break packet;
				}
				byteBuffer.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			throw new IOException(ex.toString());
		}
		try {
			packet: for (byte[] bytes = new byte[bufferSize];;) {
				int count = inputStream.read(bytes, 0, bufferSize);
				if (count == -1) {
					break packet;
				}
				byteBuffer.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}
		return byteBuffer.toByteArray();
	}

	/**
	 * Sends the push device id with user id, unique id, preferred language, device name and app
	 * version to updatedeviceid; it calls postHttp directly, so it blocks the calling thread.
	 */
	public void updateDeviceIDOnServer(final OsmandApplication app,
			String deviceID, Context mContext) {

		String userid = getUserID(mContext);
		String uniqueid = getUniqueID();
		String lang = app.getSettings().PREFERRED_LOCALE.get();

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("deviceid", deviceID));
		nameValuePairs.add(new BasicNameValuePair("user_id", userid));
		nameValuePairs.add(new BasicNameValuePair("unique_id", uniqueid));
		nameValuePairs.add(new BasicNameValuePair("lang", lang));
		nameValuePairs.add(new BasicNameValuePair("userdevicename", OsmandApplication.userDeviceName));
		nameValuePairs.add(new BasicNameValuePair("appversion", OsmandApplication.userDeviceAppVersionCode));

		try {
			MyReturnsFlag flag = (MyReturnsFlag) postHttp(
					"updatedeviceid", nameValuePairs, MyReturnsFlag.class,
					mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores every incoming ad (type "0" as a billboard, anything else as the other kind) and
	 * queues only type "1" ads with a title for display; any exception is logged and dropped.
	 */
	public void processNewFlashAd(GetBillboardsListStores newFlashAd,
			Context mContext) {
		try {
			String adsType = newFlashAd.getAdmesssagetype();
			if (adsType.equalsIgnoreCase("0")) {
				insertAdsStores(mContext, newFlashAd, true);
			} else {
				insertAdsStores(mContext, newFlashAd, false);
			}

			String message = newFlashAd.getAdtitle();
			if (adsType.equalsIgnoreCase("1")) {
				if (message != null) {
					Log.i(TAG, "MESSAGE : " + message);
					queFlashAd(newFlashAd, mContext);
				} else {
					Log.e(TAG, "MESSAGE IS NULL");
				}
			}
		} catch (Exception ea) {
			Log.e(TAG, "IGNORED A CRASH - FAILED TO PROCESS FLASH AD");
			ea.printStackTrace();
		}
	}

	void queFlashAd(GetBillboardsListStores newFlashAd, Context mContext) {
		if (OsmandApplication.currentToastable == null)
			return; // no screen yet to show it over; a queued ad would never leave the queue
		// The ad is added before it is shown, so the head of the queue is the one on screen; when
		// the queue is not empty the new ad only waits.
		if (OsmandApplication.mFlashMessageQueue.isEmpty()) {
			Log.d(TAG, "X QUE IS EMPTY SHOWING MESSAGE!");

			OsmandApplication.mFlashMessageQueue.add(newFlashAd);
			OsmandApplication.printQueue();
			OsmandApplication.currentToastable.showFlashAd(newFlashAd);
		} else {
			Log.d(TAG, "X QUE IS NOT EMPTY ADDING TO QUE!");
			OsmandApplication.mFlashMessageQueue.add(newFlashAd);
			OsmandApplication.printQueue();
		}
	}

	public void insertShareLocation(Context mContext, boolean inbound,
			int loggedinuser, int otheruser, String email, double lat,
			double lon) {
		DatabaseConnectionAPI mDatabaseAPI = OsmandApplication.getInstance()
				.getDatabase();
	}

	/**
	 * Deletes a cached ad image from zoomcy/images/ads; callers pass the ad type digit plus the
	 * image name.
	 */
	private void removeAdImageFromDisk(String filename) {
		String profilepicimagepath = Environment.getExternalStorageDirectory()
				+ "/zoomcy/images/ads/" + filename;

		File file = new File(profilepicimagepath);

		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Saves a downloaded ad image into zoomcy/images/ads under fileName; a null bitmap saves
	 * nothing.
	 */
	private void saveAdImageToDisk(Bitmap bitmap, final String fileName) {
		if (bitmap != null) {
			final String profilepicimagepath = Environment
					.getExternalStorageDirectory() + "/zoomcy/images/ads/";

			File profilepicimagefile = new File(profilepicimagepath);
			profilepicimagefile.mkdirs();

			new AsyncTask<Bitmap, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Bitmap... bitmaps) {
					return bitmaps[0];
				};

				@Override
				protected void onPostExecute(Bitmap result) {
					FileOutputStream fileOutputStream;
					BufferedOutputStream bos;
					try {
						String filePath = profilepicimagepath.toString() + "/"
								+ fileName;
						fileOutputStream = new FileOutputStream(filePath);

						bos = new BufferedOutputStream(fileOutputStream);

						// Written as JPEG at quality 50 whatever the extension in the name, so "1"
						// + "offer.png" is stored as JPEG data in "1offer.png". The background
						// step only passes the bitmap through; compressing and writing happen in
						// onPostExecute on the main thread.
						result.compress(CompressFormat.JPEG, 50, bos);

						if (bos != null) {
							bos.flush();
							bos.close();
						}
					} catch (FileNotFoundException x) {
						Log.w("TAG",
								"Error saving image file: " + x.getMessage());
					} catch (IOException y) {
						Log.w("TAG",
								"Error saving image file: " + y.getMessage());
					}
				};
			}.execute(bitmap);
		}
	}

	/**
	 * Inserts, replaces or deletes one ad and its related rows. Returns true when rows were
	 * deleted or written, and false when the ad was already stored and only its download date was
	 * refreshed.
	 */
	public boolean insertAdsStores(Context mContext,
			GetBillboardsListStores mGetBillBoardsList, boolean isBillboard) {
		final DatabaseConnectionAPI mDatabaseAPI = OsmandApplication
				.getInstance().getDatabase();

		Log.i(TAG, "PROCESS mGetBillBoardsList");

		String billboards_table = mContext.getResources().getString(
				R.string.db_BillBoards);

		String ads_id = mGetBillBoardsList.getPk();
		String deleteTrigger = mGetBillBoardsList.getDelete_trigger();

		int ads_type_id = 0;
		if (!isBillboard) {
			ads_type_id = 1;
		}

		// "-1" stands for no stored row; it is what gets compared with the new image name and used
		// in old-file names.
		String oldAdImage1 = "-1";

		Cursor oldAdCursor = mDatabaseAPI.getBillboardsByID(mContext, ads_id,
				ads_type_id);
		int numOfAds = oldAdCursor.getCount();
		if (numOfAds > 0) {
			oldAdCursor.moveToFirst();
			// Column 26 of the stored ad row is the image name saved under db_billboards_adimage1
			// below.
			oldAdImage1 = oldAdCursor.getString(26);
		}

		oldAdCursor.close();

		// A positive count from getOfferByIdandUpdateDate for this id and the incoming update date
		// lets an already stored ad be rewritten in the branch below.
		int numOfAdsCheckedDate = mDatabaseAPI.getOfferByIdandUpdateDate(
				mContext, ads_id, mGetBillBoardsList.getDateupdated(),
				ads_type_id);

		// Delete trigger "1" on a stored ad removes its row, its photos and its cached image, and
		// nothing is inserted.
		if (numOfAds > 0 && deleteTrigger != null
				&& deleteTrigger.equals("1")) {
			mDatabaseAPI.onDeleteAdSet(billboards_table,
					Integer.valueOf(ads_id), ads_type_id);
			mDatabaseAPI.onDeleteSet(
					mContext.getResources().getString(R.string.db_Photos),
					mContext.getResources().getString(
							R.string.db_billboards_id),
					Integer.valueOf(ads_id));

			removeAdImageFromDisk(String.valueOf(ads_type_id) + oldAdImage1);
			return true;
		} else if (numOfAds == 0 || (numOfAds > 0 && numOfAdsCheckedDate > 0)) {
			if (numOfAds > 0) {
				mDatabaseAPI.onDeleteAdSet(billboards_table,
						Integer.valueOf(ads_id), ads_type_id);
				mDatabaseAPI.onDeleteSet(
						mContext.getResources().getString(R.string.db_Photos),
						mContext.getResources().getString(
								R.string.db_billboards_id),
						Integer.valueOf(ads_id));
			}

			// is_current is "Y" for billboards and "N" for the other ad type.
			String is_current = "N";

			if (isBillboard) {
				is_current = "Y";
			}

			ContentValues mContentValues = new ContentValues();

			mContentValues.put(
					mContext.getResources().getString(
							R.string.db_billboards_id), ads_id);
			mContentValues.put(mContext.getResources().getString(
					R.string.db_billboards_subject), mGetBillBoardsList
					.getAdtitle());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_billboards_details), mGetBillBoardsList
					.getAddescription());
			mContentValues
					.put(mContext.getResources().getString(
							R.string.db_billboards_latitude),
							mGetBillBoardsList.getLatitude());
			mContentValues
					.put(mContext.getResources().getString(
							R.string.db_billboards_longitude),
							mGetBillBoardsList.getLongitude());

			mContentValues.put(
					mContext.getResources().getString(R.string.db_type_id),
					mGetBillBoardsList.getFk_category_id());
			mContentValues
					.put(mContext.getResources().getString(
							R.string.db_billboards_duration),
							mGetBillBoardsList.getMessageduration());
			mContentValues
					.put(mContext.getResources().getString(
							R.string.db_billboards_type),
							mGetBillBoardsList.getAdmesssagetype());

			mContentValues
					.put(mContext.getResources().getString(
							R.string.db_billboards_insert_date),
							mGetBillBoardsList.getDateinserted());
			
			mContentValues
					.put(mContext.getResources().getString(
							R.string.db_billboards_update_date),
							mGetBillBoardsList.getDateupdated());

			mContentValues.put(mContext.getResources().getString(
					R.string.db_billboards_expiry_date), mGetBillBoardsList
					.getExpirydate());

			mContentValues.put(mContext.getResources().getString(
					R.string.db_billboards_url), mGetBillBoardsList.getUrl());
			mContentValues.put(
					mContext.getResources().getString(R.string.db_is_current),
					is_current);
			mContentValues.put(mContext.getResources().getString(
					R.string.db_billboards_offertype), mGetBillBoardsList
					.getOfferType());

			mContentValues.put(mContext.getResources().getString(
					R.string.db_billboards_offerdescr), mGetBillBoardsList
					.getOfferDescr());

			mContentValues
					.put(mContext.getResources().getString(
							R.string.db_billboards_advertiser),
							Integer.parseInt(mGetBillBoardsList
									.getFk_advertiser()));

			// A blank coupon value is stored as 0; otherwise the text is parsed as an int.
			if (mGetBillBoardsList.getCoupon().trim().length() > 0) {

				mContentValues.put(
						mContext.getResources().getString(
								R.string.db_billboards_coupon), Integer
								.parseInt(mGetBillBoardsList.getCoupon()));
			} else {
				mContentValues.put(mContext.getResources().getString(
						R.string.db_billboards_coupon), 0);
			}
			mContentValues.put(mContext.getResources().getString(
					R.string.db_billboards_advertiser_name), mGetBillBoardsList
					.getFirstname());
			mContentValues.put(
					mContext.getResources().getString(
							R.string.db_billboards_advertiser_description),
					mGetBillBoardsList.getCompany_description());

			String advertiser_logo = mGetBillBoardsList.getCompany_logo();

			mContentValues.put(mContext.getResources().getString(
					R.string.db_billboards_advertiser_logo), advertiser_logo);
			mContentValues.put(mContext.getResources().getString(
					R.string.db_billboards_advertiser_email), mGetBillBoardsList
					.getEmail());
			mContentValues
					.put(mContext.getResources().getString(
							R.string.db_billboards_advertiser_telephone),
							mGetBillBoardsList.getTelephone());

			String imageName1 = "";

			try {
				// Spaces are escaped for the download URL and the stored name alike: "summer
				// sale.jpg" becomes "summer%20sale.jpg".
				imageName1 = mGetBillBoardsList.getAdimage1().trim()
						.replaceAll(" ", "%20");
				final String finalImageName1 = imageName1;
				final String strAdType = String.valueOf(ads_type_id);

				// Only a changed image name triggers work: the old cached file (type digit plus
				// old name, for example "0-1" when there was no stored row) is deleted and the new
				// image fetched with Volley.
				if (!imageName1.equals(oldAdImage1)) {
					removeAdImageFromDisk(String.valueOf(ads_type_id)
							+ oldAdImage1);

					String imagepath = "";

					// Type 0 ads download from the billboards image URL, type 1 ads from the
					// popups image URL.
					if (ads_type_id == 0) {
						imagepath = mContext.getResources().getString(
								R.string.ws_billboards_image_url);
					} else {
						imagepath = mContext.getResources().getString(
								R.string.ws_popups_image_url);
					}

					String url = imagepath + imageName1;
					ImageRequest ir = new ImageRequest(url,
							new Response.Listener<Bitmap>() {
								@Override
								public void onResponse(Bitmap response) {
									saveAdImageToDisk(response, strAdType
											+ finalImageName1);
								}
							}, 0, 0, null, null);

					ir.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
					OsmandApplication.getInstance().addToRequestQueue(ir);
				}

				// An empty name leaves the image column out of the row.
				if (imageName1.length() > 0) {
					mContentValues.put(mContext.getResources().getString(
							R.string.db_billboards_adimage1), imageName1);
				}
			} catch (NullPointerException ea) {
				Log.e(TAG, "GOT ERROR IN INSERTING IMAGE 1 ! MUST BE NULL");
				ea.printStackTrace();
			}

			// The second and third image names are only stored; this method downloads just the
			// first image.
			if (!Algorithms.isEmpty(mGetBillBoardsList.getAdimage2())) {
				try {
					String imageName2 = mGetBillBoardsList.getAdimage2()
							.trim();
					if (imageName2.length() > 0) {
						mContentValues.put(
								mContext.getResources().getString(
										R.string.db_billboards_adimage2),
								imageName2);
					}
				} catch (NullPointerException ea) {
					Log.e(TAG, "GOT ERROR IN INSERTING IMAGE 2 ! MUST BE NULL");
					ea.printStackTrace();
				}
			}

			if (!Algorithms.isEmpty(mGetBillBoardsList.getAdimage3())) {
				String imageName3 = mGetBillBoardsList.getAdimage3().trim();
				if (imageName3.length() > 0) {
					mContentValues
							.put(mContext.getResources().getString(
									R.string.db_billboards_adimage3),
									imageName3);
				}
			}

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String currentDateandTime = df.format(new Date());

			mContentValues
					.put(mContext.getResources().getString(
							R.string.db_billboards_downloaded_date),
							currentDateandTime);

			// The ad row is inserted before its company stores; all stores for this ad id are
			// deleted and rebuilt from the incoming list.
			mDatabaseAPI.onInsertProject(billboards_table, mContentValues);

			mDatabaseAPI.onDeleteCompanyStoresSet(mContext.getResources()
					.getString(R.string.db_companystores),
					ads_id);

			for (int k = 0; k < mGetBillBoardsList.getCompanyStores().size(); k++) {

				CompanyStore mStore = mGetBillBoardsList.getCompanyStores().get(
						k);

				ContentValues sContentValues = new ContentValues();
				sContentValues
						.put(mContext.getResources().getString(
								R.string.db_companystores_ads_id),
								ads_id);
				sContentValues.put(mContext.getResources().getString(
						R.string.db_companystores_locationid),
						mStore.getLocationId());
				sContentValues.put(mContext.getResources().getString(
						R.string.db_companystores_name), mStore.getName());
				sContentValues.put(mContext.getResources().getString(
						R.string.db_companystores_address),
						mStore.getAddress());
				sContentValues.put(mContext.getResources().getString(
						R.string.db_companystores_addressno),
						mStore.getAddressNo());
				sContentValues.put(mContext.getResources().getString(
						R.string.db_companystores_postcode),
						mStore.getPostcode());
				sContentValues.put(mContext.getResources().getString(
						R.string.db_companystores_area), mStore.getArea());
				sContentValues.put(mContext.getResources().getString(
						R.string.db_companystores_city), mStore.getCity());
				sContentValues.put(mContext.getResources().getString(
						R.string.db_companystores_district),
						mStore.getDistrict());
				sContentValues.put(mContext.getResources().getString(
						R.string.db_companystores_latitude),
						mStore.getLatitude());
				sContentValues.put(mContext.getResources().getString(
						R.string.db_companystores_longitude),
						mStore.getLongitude());
				sContentValues.put(mContext.getResources().getString(
						R.string.db_companystores_telephones),
						mStore.getTelephones());
				sContentValues.put(mContext.getResources().getString(
						R.string.db_companystores_fax), mStore.getFax());
				sContentValues.put(mContext.getResources().getString(
						R.string.db_companystores_email), mStore.getEmail());
				sContentValues.put(mContext.getResources().getString(
						R.string.db_companystores_website), mStore.getWebsite());
				sContentValues.put(
						mContext.getResources().getString(
								R.string.db_companystores_locationcomments),
						mStore.getLocationComments());
				sContentValues.put(mContext.getResources().getString(
						R.string.db_companystores_dealactive),
						mStore.getDealActive());

				mDatabaseAPI.onInsertProject(mContext.getResources().getString(
						R.string.db_companystores), sContentValues);
			}

			// Also adds the ad to the application's in-memory map lists: billboards with their
			// image name, other ads with their category id.
			if (isBillboard) {
				OsmandApplication.addNewMapBillboardOnList(
						Integer.parseInt(ads_id),
						mGetBillBoardsList.getAdtitle(),
						Double.parseDouble(mGetBillBoardsList.getLatitude()),
						Double.parseDouble(mGetBillBoardsList.getLongitude()),
						imageName1);
			} else {
				OsmandApplication.addNewMapDealOnList(
						Integer.parseInt(ads_id),
						mGetBillBoardsList.getAdtitle(),
						Double.parseDouble(mGetBillBoardsList.getLatitude()),
						Double.parseDouble(mGetBillBoardsList.getLongitude()),
						Integer.parseInt(mGetBillBoardsList.getFk_category_id()));
			}

			String Fk_category_name = mGetBillBoardsList.getFk_category_name();

			// When the ad carries a category name, the category is upserted through
			// insertAdTypesInDB with status and show-on-map set to "true".
			if (Fk_category_name != null) {
				GetAdTypesData mGetAdType = new GetAdTypesData();
				mGetAdType.setPk(mGetBillBoardsList.getFk_category_id());
				mGetAdType.setImage(mGetBillBoardsList
						.getFk_category_image());
				mGetAdType.setStatus("true");
				mGetAdType.setDateUpdated(mGetBillBoardsList
						.getFk_category_dateupdated());
				mGetAdType.setName(Fk_category_name);
				mGetAdType.setOrder(mGetBillBoardsList
						.getFk_category_order());
				mGetAdType.setShowOnMap("true");

				insertAdTypesInDB(mContext, mGetAdType);
			}
		} else {
			// Ad is unchanged, only refresh its download date
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String currentDateandTime = df.format(new Date());

			mDatabaseAPI.updateDealDownloadDate(mContext, ads_id,
					currentDateandTime);
			// false tells the caller nothing was inserted or deleted for this ad.
			return false;
		}

		return true;
	}

	/**
	 * Replaces the logged-in user's shared-location rows: all of them are deleted first, then each
	 * list entry is inserted as a new row.
	 */
	public void insertUserSharedLocationsList(Context mContext,
			List<UserSharedLocation> sharelocs) {

		final DatabaseConnectionAPI mDatabaseAPI = OsmandApplication
				.getInstance().getDatabase();
		String tablename = mContext.getResources().getString(
				R.string.db_usershareloc);

		mDatabaseAPI
				.onDeleteUserSharedLocSet(mContext.getResources().getString(
						R.string.db_usershareloc), getUserID(mContext));

		for (int i = 0; i < sharelocs.size(); i++) {

			ContentValues mContentValues = new ContentValues();

			mContentValues.put(mContext.getResources().getString(
					R.string.db_usershareloc_loggedinuser), Integer
					.valueOf(sharelocs.get(i).getLoggedin_user_id()));
			mContentValues.put(mContext.getResources().getString(
					R.string.db_usershareloc_other_user_email), sharelocs
					.get(i).getOther_user_email());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_usershareloc_inbound), Integer.valueOf(sharelocs
					.get(i).getInbound()));
			mContentValues.put(mContext.getResources().getString(
					R.string.db_usershareloc_lat), Double.valueOf(sharelocs
					.get(i).getLatitude()));
			mContentValues.put(mContext.getResources().getString(
					R.string.db_usershareloc_lon), Double.valueOf(sharelocs
					.get(i).getLongitude()));
			mContentValues.put(mContext.getResources().getString(
					R.string.db_usershareloc_shared_date), sharelocs.get(i)
					.getShared_date());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_usershareloc_message), sharelocs.get(i)
					.getMessage());
			// the answer to it as well, which the history shows
			mContentValues.put(mContext.getResources().getString(
					R.string.db_usershareloc_message_reply), sharelocs.get(i)
					.getMessageReply());

			mDatabaseAPI.onInsertProject(mContext.getResources().getString(
					R.string.db_usershareloc), mContentValues);
		}
	}

	/**
	 * Inserts every zoomer as a new row with checked = 1 and starts its profile picture download,
	 * without looking for existing rows.
	 */
	public void insertZoomersInDBNoChecks(Context mContext, String user_pk,
			GetZoomersList mZoomersList) {
		DatabaseConnectionAPI mDatabaseAPI = OsmandApplication.getInstance()
				.getDatabase();
		String zoomers_table = mContext.getResources().getString(
				R.string.db_zoomers);

		List<GetZoomersData> zoomersListData = mZoomersList.getZoomers();

		for (int i = 0; i < zoomersListData.size(); i++) {

			downloadZoomerProfilePic(
					mContext,
					zoomersListData.get(i).getPk(),
					zoomersListData.get(i).getProfilePic(),
					zoomersListData.get(i).getProfilePicRemove(),
					zoomersListData.get(i).getFacebookID());

			ContentValues mContentValues = new ContentValues();
			mContentValues.put(mContext.getResources().getString(
					R.string.db_zoomers_users_zoomers_id), zoomersListData
					.get(i).getUsersZoomersId());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_zoomers_user_pk), user_pk);
			mContentValues.put(mContext.getResources().getString(
					R.string.db_zoomers_user_ref), zoomersListData.get(i)
					.getPk());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_zoomers_favorite), zoomersListData.get(i)
					.getFavorite());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_zoomers_modified), zoomersListData.get(i)
					.getModified());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_zoomers_username), zoomersListData.get(i)
					.getUsername());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_zoomers_email_id), zoomersListData.get(i)
					.getEmail());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_zoomers_display_name), zoomersListData.get(i)
					.getDisplayName());
			mContentValues
					.put(mContext.getResources().getString(
							R.string.db_zoomers_facebook_id), zoomersListData
							.get(i).getFacebookID());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_zoomers_profile_pic), zoomersListData.get(i)
					.getProfilePic());

			mContentValues
					.put(mContext.getResources().getString(
							R.string.db_zoomers_profile_pic_remove),
							zoomersListData.get(i).getProfilePicRemove());

			// checked = 1 matches the value insertZoomersInDB uses to keep rows during its
			// cleanup.
			mContentValues.put(
					mContext.getResources().getString(
							R.string.db_zoomers_checked), 1);

			mDatabaseAPI.onInsertProject(zoomers_table, mContentValues);
		}
	}

	/**
	 * Inserts one emergency subscription row per entry for user_pk, with no check for existing
	 * rows.
	 */
	public void insertEmergencyTowInDB(Context mContext, String user_pk,
			TowEmergencyDataList mTowEmergencyDataList) {
		DatabaseConnectionAPI mDatabaseAPI = OsmandApplication.getInstance()
				.getDatabase();
		String table = mContext.getResources().getString(
				R.string.db_emergencysubscription);

		List<TowEmergencyData> towEmergencyDataListData = mTowEmergencyDataList
				.getEmergencyTowList();

		for (int i = 0; i < towEmergencyDataListData.size(); i++) {
			ContentValues mContentValues = new ContentValues();

			mContentValues.put(mContext.getResources().getString(
					R.string.db_emergencysub_user_pk), user_pk);
			mContentValues.put(mContext.getResources().getString(
					R.string.db_emergencysub_added_date),
					towEmergencyDataListData.get(i).getAdded_date());
			mContentValues
					.put(mContext.getResources().getString(
							R.string.db_emergencysub_subscription_form_id),
							towEmergencyDataListData.get(i)
									.getSubscription_form_id());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_emergencysub_display_text),
					towEmergencyDataListData.get(i).getDisplay_text());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_emergencysub_company_type),
					towEmergencyDataListData.get(i).getCompany_type());
			mContentValues
					.put(mContext.getResources().getString(
							R.string.db_emergencysub_company_name),
							towEmergencyDataListData.get(i).getCompany_name());
			mContentValues
					.put(mContext.getResources().getString(
							R.string.db_emergencysub_sub_company_name),
							towEmergencyDataListData.get(i)
									.getSub_company_name());
			mContentValues
					.put(mContext.getResources().getString(
							R.string.db_emergencysub_company_tel),
							towEmergencyDataListData.get(i).getCompany_tel());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_emergencysub_emergency_controls),
					towEmergencyDataListData.get(i).getEmergency_controls());

			mDatabaseAPI.onInsertProject(table, mContentValues);
		}
	}

	/**
	 * Applies server changes per entry: has_update "1" updates the stored subscription with status
	 * 1, "2" with status -1, and any other value leaves it untouched.
	 */
	public void updateEmergencySubscriptionInDB(Context mContext,
			String user_pk, TowEmergencyDataList mTowEmergencyDataList) {

		List<TowEmergencyData> towEmergencyDataListData = mTowEmergencyDataList
				.getEmergencyTowList();

		for (int i = 0; i < towEmergencyDataListData.size(); i++) {

			if (towEmergencyDataListData.get(i).getHas_update().equals("1")) {
				updateEmergencyTowInDB(mContext, user_pk,
						towEmergencyDataListData.get(i)
								.getSubscription_form_id(),
						towEmergencyDataListData.get(i), 1);
			} else if (towEmergencyDataListData.get(i).getHas_update()
					.equals("2")) {
				updateEmergencyTowInDB(mContext, user_pk,
						towEmergencyDataListData.get(i)
								.getSubscription_form_id(),
						towEmergencyDataListData.get(i), -1);
			}
		}
	}

	/**
	 * Writes the entry's display and company fields and the given status to the stored
	 * subscription matching user_pk and edit_subscription_form_id.
	 */
	public void updateEmergencyTowInDB(Context mContext, String user_pk,
			String edit_subscription_form_id,
			TowEmergencyData towEmergencyData, int status) {
		DatabaseConnectionAPI mDatabaseAPI = OsmandApplication.getInstance()
				.getDatabase();
		mDatabaseAPI.zoomers_UpdateEmergencySubscriptionBySubscriptionFormId(
				mContext, user_pk, edit_subscription_form_id,
				towEmergencyData.getDisplay_text(),
				towEmergencyData.getCompany_type(),
				towEmergencyData.getCompany_name(),
				towEmergencyData.getSub_company_name(),
				towEmergencyData.getCompany_tel(),
				towEmergencyData.getEmergency_controls(), status);
	}

	/**
	 * Passes the user and subscription form id to the database unsubscribe call.
	 */
	public void unsubscribeEmergencyTowInDB(Context mContext, String user_pk,
			String subscription_form_id) {
		DatabaseConnectionAPI mDatabaseAPI = OsmandApplication.getInstance()
				.getDatabase();
		mDatabaseAPI.zoomers_UnsubscribeEmergencyServiceBySubscriptionFormId(
				mContext, user_pk, subscription_form_id);
	}

	/**
	 * Immutable pair of call id and company id returned by emergency_getLastActiveCallId; -1 in
	 * both fields means no open call was found.
	 */
	public final class ActiveCallResult {
		private final int callId;
		private final int companyId;

		public ActiveCallResult(int callId, int companyId) {
			this.callId = callId;
			this.companyId = companyId;
		}

		public int getCallId() {
			return callId;
		}

		public int getCompanyId() {
			return companyId;
		}
	}

	/**
	 * Scans the user's status-update rows for this service type and returns the first whose call
	 * id has no closing entry, reading the call id from column 11 and the company id from column
	 * 3.
	 */
	public ActiveCallResult emergency_getLastActiveCallId(Context mContext,
			String userid, int service_type) {
		DatabaseConnectionAPI mDatabaseAPI = OsmandApplication.getInstance()
				.getDatabase();

		Cursor mCursorObject = mDatabaseAPI.emergency_GetStatusUpdatesInitByUser(
					mContext, userid, service_type);

		if (mCursorObject != null) {
			if (mCursorObject.getCount() > 0) {
				mCursorObject.moveToFirst();
				do {
					int call_id = mCursorObject.getInt(11);
					int company_id = mCursorObject.getInt(3);

					int counter = mDatabaseAPI.emergency_GetIfCallIdIsClosed(
							mContext, userid, String.valueOf(call_id));

					if (counter == 0) {
						// The cursor is closed before the early return because the close after the
						// loop is skipped on this path.
						mCursorObject.close();
						return new ActiveCallResult(call_id, company_id);
					}
				} while (mCursorObject.moveToNext());
			}

			mCursorObject.close();
		}

		// Also returned when the cursor is null or empty.
		return new ActiveCallResult(-1, -1);
	}

	/**
	 * Inserts one emergency log row with all given fields and the current time as log date, and
	 * returns the row id from onInsertProject.
	 */
	public long insertEmergencyLogInDB(Context mContext, String user_pk,
			String service_type, String userid_ref, String message_type,
			String message, String sent, String sent_confirm, String status,
			String call_id, String subscription_form_id, String coordinates) {
		DatabaseConnectionAPI mDatabaseAPI = OsmandApplication.getInstance()
				.getDatabase();
		String table = mContext.getResources().getString(
				R.string.db_emergencylog);

		ContentValues mContentValues = new ContentValues();

		mContentValues.put(mContext.getResources().getString(
				R.string.db_emergencylog_service_type), service_type);
		mContentValues.put(mContext.getResources().getString(
				R.string.db_emergencylog_userid), user_pk);
		mContentValues.put(mContext.getResources().getString(
				R.string.db_emergencylog_userid_ref), userid_ref);
		mContentValues.put(mContext.getResources().getString(
				R.string.db_emergencylog_message_type), message_type);
		mContentValues.put(mContext.getResources().getString(
				R.string.db_emergencylog_message), message);
		mContentValues.put(mContext.getResources().getString(
				R.string.db_emergencylog_sent), sent);
		mContentValues.put(mContext.getResources().getString(
				R.string.db_emergencylog_status), status);
		mContentValues.put(mContext.getResources().getString(
				R.string.db_emergencylog_sent_confirm), sent_confirm);
		mContentValues.put(mContext.getResources().getString(
				R.string.db_emergencylog_call_id), call_id);

		mContentValues.put(mContext.getResources().getString(
				R.string.db_emergencylog_subscription_form_id),
				subscription_form_id);

		mContentValues.put(mContext.getResources().getString(
				R.string.db_emergencylog_coordinates), coordinates);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDateandTime = sdf.format(new Date());

		mContentValues.put(mContext.getResources().getString(
				R.string.db_emergencylog_log_date), currentDateandTime);

		return mDatabaseAPI.onInsertProject(table, mContentValues);
	}

	/**
	 * Synchronises the user's zoomers in three steps: clear every checked flag, mark or rewrite
	 * each zoomer in the server list, then delete the rows still unchecked together with their
	 * cached photos.
	 */
	public void insertZoomersInDB(Context mContext, String user_pk,
			GetZoomersList mZoomersList) {
		DatabaseConnectionAPI mDatabaseAPI = OsmandApplication.getInstance()
				.getDatabase();
		String zoomers_table = mContext.getResources().getString(
				R.string.db_zoomers);

		List<GetZoomersData> zoomersListData = mZoomersList.getZoomers();

		// Must run before the loop; any row not marked during the loop is treated as gone from the
		// server.
		mDatabaseAPI.zoomers_UpdateResetCheckedColumn(mContext, user_pk);

		for (int i = 0; i < zoomersListData.size(); i++) {

			boolean addnew = false;

			Cursor mCursorZoomer = mDatabaseAPI.zoomers_GetUserZoomerById(
					mContext, user_pk, zoomersListData.get(i)
							.getUsersZoomersId());
			if (mCursorZoomer != null) {
				if (mCursorZoomer.getCount() > 0) {
					mCursorZoomer.moveToFirst();

					SimpleDateFormat format1 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String dbupdateddate = mCursorZoomer.getString(5);
					String newupdateddate = zoomersListData.get(i).getModified();

					Date date_dbupdateddate = null;
					Date date_newupdateddate = null;
					try {
						date_dbupdateddate = format1.parse(dbupdateddate);
						date_newupdateddate = format1.parse(newupdateddate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// An unchanged modified date only marks the row checked and keeps its cached
					// photo.
					if (date_dbupdateddate.equals(date_newupdateddate)) {
						mDatabaseAPI.zoomers_UpdateCheckedColumn(
								mContext,
								user_pk,
								zoomersListData.get(i).getUsersZoomersId());
					} else {
						// Them not equal, update with new.
						deleteZoomerPicFromDisk(mContext,
								zoomersListData.get(i).getPk());
						// A changed date deletes the row by users_zoomers_id and reinserts it
						// below, with a fresh photo download.
						mDatabaseAPI.onDeleteSet(zoomers_table,
								"users_zoomers_id",
								Integer.valueOf(zoomersListData.get(i)
										.getUsersZoomersId()));
						addnew = true;
					}
				} else {
					// Add new
					addnew = true;
				}
				mCursorZoomer.close();
			} else {
				// Add new
				addnew = true;
			}

			if (addnew) {
				// Add new
				downloadZoomerProfilePic(
						mContext,
						zoomersListData.get(i).getPk(),
						zoomersListData.get(i).getProfilePic(),
						zoomersListData.get(i).getProfilePicRemove(),
						zoomersListData.get(i).getFacebookID());

				ContentValues mContentValues = new ContentValues();
				mContentValues.put(mContext.getResources().getString(
						R.string.db_zoomers_users_zoomers_id), zoomersListData
						.get(i).getUsersZoomersId());
				mContentValues.put(mContext.getResources().getString(
						R.string.db_zoomers_user_pk), user_pk);
				mContentValues.put(mContext.getResources().getString(
						R.string.db_zoomers_user_ref), zoomersListData.get(i)
						.getPk());
				mContentValues.put(mContext.getResources().getString(
						R.string.db_zoomers_favorite), zoomersListData.get(i)
						.getFavorite());
				mContentValues.put(mContext.getResources().getString(
						R.string.db_zoomers_modified), zoomersListData.get(i)
						.getModified());
				mContentValues.put(mContext.getResources().getString(
						R.string.db_zoomers_username), zoomersListData.get(i)
						.getUsername());
				mContentValues.put(mContext.getResources().getString(
						R.string.db_zoomers_email_id), zoomersListData.get(i)
						.getEmail());
				mContentValues.put(mContext.getResources().getString(
						R.string.db_zoomers_display_name), zoomersListData
						.get(i).getDisplayName());
				mContentValues.put(mContext.getResources().getString(
						R.string.db_zoomers_facebook_id), zoomersListData
						.get(i).getFacebookID());
				mContentValues.put(mContext.getResources().getString(
						R.string.db_zoomers_profile_pic), zoomersListData
						.get(i).getProfilePic());
				mContentValues
						.put(mContext.getResources().getString(
								R.string.db_zoomers_profile_pic_remove),
								zoomersListData.get(i).getProfilePicRemove());
				mContentValues.put(
						mContext.getResources().getString(
								R.string.db_zoomers_checked), 1);
				mDatabaseAPI.onInsertProject(zoomers_table, mContentValues);
			}
		}

		// Rows still unchecked were not in the server list, so they are removed.
		Cursor mCursorUncheckedZoomers = mDatabaseAPI.zoomers_GetUncheckedZoomers(
					mContext, user_pk);

		if (mCursorUncheckedZoomers != null) {
			while (mCursorUncheckedZoomers.moveToNext()) {
				// Column 3 gives the user ref for the photo file name and column 1 the
				// users_zoomers_id of the row to delete.
				deleteZoomerPicFromDisk(mContext, mCursorUncheckedZoomers.getString(3));
				mDatabaseAPI.onDeleteSet(zoomers_table,
						"users_zoomers_id",
						mCursorUncheckedZoomers.getInt(1));
			}
			mCursorUncheckedZoomers.close();
		}
	}

	/**
	 * Deletes the cached user_<ref>.png from zoomcy/images/userphotos when it exists.
	 */
	private void deleteZoomerPicFromDisk(Context mContext, String user_ref) {
		String profilepicimagepath = Environment
				.getExternalStorageDirectory()
				+ "/zoomcy/images/userphotos/"
				+ "user_" + user_ref + ".png";
		File file = new File(profilepicimagepath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Queues a Volley download of a zoomer's photo and caches it as user_<ref>.png; nothing
	 * happens when the photo is marked removed or no source is known.
	 */
	private void downloadZoomerProfilePic(final Context mContext,
			final String user_ref, String profile_pic,
			String profile_pic_remove, final String facebook_id) {

		String imagepath = "";

		// An empty flag lets the download go ahead, "1" stops it, and any other number also lets
		// it go ahead.
		if (TextUtils.isEmpty(profile_pic_remove)) {

		} else if (Integer.parseInt(profile_pic_remove) == 1) {
			return;
		}

		// A server picture name wins; a Facebook id alone uses the Facebook Graph large-picture
		// address for that id.
		if (!TextUtils.isEmpty(profile_pic)) {
			imagepath = mContext.getResources().getString(
					R.string.ws_profilepic_image_url)
					+ profile_pic;
		} else if (!TextUtils.isEmpty(facebook_id)) {
			imagepath = "https://graph.facebook.com/" + facebook_id
					+ "/picture?type=large";
		}

		if (!imagepath.equals("")) {
			ImageRequest ir = new ImageRequest(imagepath,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							saveImageToDisk(response, user_ref);
						}
					}, 0, 0, null, null);

			ir.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
			OsmandApplication.getInstance().addToRequestQueue(ir);
		}
	}

	/**
	 * Writes a profile photo as PNG at quality 100 to zoomcy/images/userphotos/user_<id>.png, the
	 * path loadUserPhotoFromDisk reads.
	 */
	private void saveImageToDisk(Bitmap bitmap, final String user_id) {
		if (bitmap != null) {
			final String profilepicimagepath = Environment
					.getExternalStorageDirectory()
					+ "/zoomcy/images/userphotos/";

			File profilepicimagefile = new File(profilepicimagepath);
			profilepicimagefile.mkdirs();

			final String filePath = profilepicimagepath.toString() + "/"
					+ "user_" + user_id + ".png";
			File file = new File(filePath);

			// The background step only passes the bitmap through; compressing and writing happen
			// in onPostExecute on the main thread.
			new AsyncTask<Bitmap, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Bitmap... bitmaps) {
					return bitmaps[0];
				};

				@Override
				protected void onPostExecute(Bitmap result) {
					FileOutputStream fileOutputStream;
					BufferedOutputStream bos;
					try {
						fileOutputStream = new FileOutputStream(filePath);

						bos = new BufferedOutputStream(fileOutputStream);

						result.compress(CompressFormat.PNG, 100, bos);

						if (bos != null) {
							bos.flush();
							bos.close();
						}
					} catch (FileNotFoundException x) {
						Log.w("TAG",
								"Error saving image file: " + x.getMessage());
					} catch (IOException y) {
						Log.w("TAG",
								"Error saving image file: " + y.getMessage());
					}
				};
			}.execute(bitmap);
		}
	}

	/**
	 * Wraps a single category in a list so both entry points share the same upsert logic.
	 */
	public void insertAdTypesInDB(Context mContext, GetAdTypesData mGetAdType) {
		List<GetAdTypesData> mGetAdTypesList = new ArrayList<GetAdTypesData>();
		mGetAdTypesList.add(mGetAdType);

		insertAdTypesInDB(mContext, mGetAdTypesList);
	}

	/**
	 * Upserts ad categories: new ones are inserted with their icons downloaded; stored ones are
	 * replaced when the incoming date is later or the active status differs. The map's category
	 * list is reloaded from the database at the end.
	 */
	public void insertAdTypesInDB(Context mContext,
			List<GetAdTypesData> mGetAdTypesList) {
		DatabaseConnectionAPI mDatabaseAPI = OsmandApplication.getInstance()
				.getDatabase();
		String adtype_table = mContext.getResources().getString(
				R.string.db_AdType);

		for (int i = 0; i < mGetAdTypesList.size(); i++) {

			boolean addnew = false;

			Cursor mCursorAdType = mDatabaseAPI.getAdTypeById(mContext,
					mGetAdTypesList.get(i).getPk());
			if (mCursorAdType != null) {
				if (mCursorAdType.getCount() > 0) {
					mCursorAdType.moveToFirst();

					SimpleDateFormat format1 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String dbupdateddate = mCursorAdType.getString(5);
					String newupdateddate = mGetAdTypesList.get(i)
							.getDateUpdated();

					boolean dbtypestatus = false;
					// Stored row columns read here: 3 is the status (above 0 means active), 4 the
					// image name, 5 the updated date.
					if (mCursorAdType.getInt(3) > 0) {
						dbtypestatus = true;
					} else {
						dbtypestatus = false;
					}

					boolean newtypestatus = false;

					if (mGetAdTypesList.get(i).getStatus().equals("true")) {
						newtypestatus = true;
					}

					Date date_dbupdateddate = null;
					Date date_newupdateddate = null;

					try {
						date_dbupdateddate = format1.parse(dbupdateddate);
						date_newupdateddate = format1.parse(newupdateddate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// If either date fails to parse, a stored category is left as it is.
					if (date_dbupdateddate != null && date_newupdateddate != null) {

						// Either a later date or a changed status replaces the row; an earlier or
						// equal date with the same status changes nothing.
						if (date_newupdateddate.after(date_dbupdateddate)
								|| dbtypestatus != newtypestatus) {

							mDatabaseAPI.onDeleteSet(adtype_table,
									"category_id",
									Integer.valueOf(mGetAdTypesList.get(i)
											.getPk()));

							String oldimagename = mCursorAdType.getString(4);
							// A stored row without an image just downloads the new one; a
							// different name also deletes the old files; the same name keeps the
							// cached icons.
							if (oldimagename == null) {
								//Just download new
								downloadandCacheAdTypeImage(mContext,
										mGetAdTypesList.get(i).getImage(), null,
										false);
							} else if (!oldimagename.equals(mGetAdTypesList
									.get(i).getImage())) {
								//Image name has changed! Remove oldimage
								//and download new one
								downloadandCacheAdTypeImage(mContext,
										mGetAdTypesList.get(i).getImage(),
										oldimagename, true);
							}

							// The same boolean is stored as both status and show-on-map.
							boolean typestatus = false;

							ContentValues mContentValues = new ContentValues();

							mContentValues.put(mContext.getResources().getString(
													R.string.db_adtype_category_id),
											mGetAdTypesList.get(i).getPk());
							mContentValues.put(mContext.getResources().getString(
													R.string.db_adtype_type_name),
											mGetAdTypesList.get(i).getName());

							if (mGetAdTypesList.get(i).getStatus().equals("true")) {
								typestatus = true;
							}

							mContentValues.put(mContext.getResources().getString(
													R.string.db_adtype_type_status),
											typestatus);
							mContentValues.put(mContext.getResources().getString(
													R.string.db_adtype_updated),
											mGetAdTypesList.get(i).getDateUpdated());
							mContentValues.put(mContext.getResources().getString(
													R.string.db_adtype_image),
											mGetAdTypesList.get(i).getImage());
							mContentValues.put(mContext.getResources().getString(
													R.string.db_adtype_order),
											mGetAdTypesList.get(i).getOrder());
							mContentValues.put(
									mContext.getResources().getString(
											R.string.db_adtype_showonmap),
									typestatus);

							mDatabaseAPI.onInsertProject(adtype_table,
									mContentValues);
						}
					}
				} else {
					addnew = true;
				}
			} else {
				addnew = true;
			}

			// New category: both icon variants are downloaded and the row inserted.
			if (addnew) {

				downloadandCacheAdTypeImage(mContext, mGetAdTypesList.get(i).getImage(),
						null, false);
				boolean typestatus = false;

				ContentValues mContentValues = new ContentValues();
				mContentValues.put(mContext.getResources().getString(
						R.string.db_adtype_category_id), mGetAdTypesList
						.get(i).getPk());
				mContentValues.put(mContext.getResources().getString(
						R.string.db_adtype_type_name), mGetAdTypesList.get(i)
						.getName());
				if (mGetAdTypesList.get(i).getStatus().equals("true")) {
					typestatus = true;
				}
				mContentValues.put(mContext.getResources().getString(
						R.string.db_adtype_type_status), typestatus);
				mContentValues.put(mContext.getResources().getString(
						R.string.db_adtype_updated), mGetAdTypesList.get(i)
						.getDateUpdated());
				mContentValues.put(mContext.getResources().getString(
						R.string.db_adtype_image), mGetAdTypesList.get(i)
						.getImage());
				mContentValues.put(mContext.getResources().getString(
						R.string.db_adtype_order), mGetAdTypesList.get(i)
						.getOrder());
				mContentValues
						.put(mContext.getResources().getString(
								R.string.db_adtype_showonmap), typestatus);
				mDatabaseAPI.onInsertProject(adtype_table, mContentValues);
			}
		}

		// Reloads the map's category list so it reflects the rows written above.
		OsmandApplication.getMapAdTypeListFromDB();
	}

	/**
	 * Downloads a category icon in a black and a white variant into matching folders under
	 * zoomcy/images/adtype, optionally deleting the old icon's files first; each variant uses its
	 * own AsyncTask.
	 */
	public void downloadandCacheAdTypeImage(Context mContext,
			final String adtypeimage, final String adtypeimageold, final boolean deleteoldimage) {

		final String adtypeImageStoragePathWhite = Environment
				.getExternalStorageDirectory() + "/zoomcy/images/adtype/white/";
		final String adtypeImageStoragePathBlack = Environment
				.getExternalStorageDirectory() + "/zoomcy/images/adtype/black/";

		final File sdIconStorageDirWhite = new File(adtypeImageStoragePathWhite);
		final File sdIconStorageDirBlack= new File(adtypeImageStoragePathBlack);

		sdIconStorageDirWhite.mkdirs();
		sdIconStorageDirBlack.mkdirs();

		// The old name is removed from both folders so no stale variant stays behind.
		if (deleteoldimage) {
			String filePath = sdIconStorageDirBlack.toString() + "/"
					+ adtypeimageold;
			File file = new File(filePath);

			if (file.exists()) {
				file.delete();
			}

			filePath = sdIconStorageDirWhite.toString() + "/"
					+ adtypeimageold;
			file = new File(filePath);

			if (file.exists()) {
				file.delete();
			}
		}

		// Black variant: download in the background, then write as PNG into the black folder under
		// the new name; a null bitmap writes nothing.
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				return downloadBitmap(params[0]);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					FileOutputStream fileOutputStream;
					BufferedOutputStream bos;
					try {
						String filePath = sdIconStorageDirBlack
								.toString() + "/" + adtypeimage;
						fileOutputStream = new FileOutputStream(filePath);

						bos = new BufferedOutputStream(fileOutputStream);

						bitmap.compress(CompressFormat.PNG, 100, bos);

						if (bos != null) {
							bos.flush();
							bos.close();
						}
					} catch (FileNotFoundException y) {
						Log.w("TAG",
								"Error saving image file: " + y.getMessage());
					} catch (IOException y) {
						Log.w("TAG",
								"Error saving image file: " + y.getMessage());
					}
				}
			}

			// Fetches one bitmap with a GET request; any status other than 200 or any exception
			// gives null, and the client is closed in every case.
			Bitmap downloadBitmap(String url) {

				AndroidHttpClient client = AndroidHttpClient
						.newInstance("Android");

				final HttpGet getRequest = new HttpGet(url);

				try {
					HttpResponse response = client.execute(getRequest);
					final int statusCode = response.getStatusLine()
							.getStatusCode();

					if (statusCode != HttpStatus.SC_OK) {
						Log.w("ImageDownloader", "Error " + statusCode
								+ " while retrieving bitmap from " + url);
						return null;
					}

					final HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream inputStream = null;
						try {
							inputStream = entity.getContent();
							final Bitmap bitmap = BitmapFactory
									.decodeStream(inputStream);

							return bitmap;

						} finally {
							if (inputStream != null) {
								inputStream.close();
							}
							// consumeContent releases the entity after reading, even when decoding
							// returned null.
							entity.consumeContent();
						}
					}
				} catch (Exception e) {
					// Aborting the request drops the connection after a failed exchange.
					getRequest.abort();
				} finally {
					if (client != null) {
						client.close();
					}
				}
				return null;
			}
		}
		.execute(mContext.getResources().getString(
						R.string.ws_adtypes_black_image_url)
						+ adtypeimage);
		
		// White variant: identical to the black task except for the source URL and the target
		// folder.
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				return downloadBitmap(params[0]);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					FileOutputStream fileOutputStream;
					BufferedOutputStream bos;
					try {
						String filePath = sdIconStorageDirWhite
								.toString() + "/" + adtypeimage;
						fileOutputStream = new FileOutputStream(filePath);

						bos = new BufferedOutputStream(fileOutputStream);

						bitmap.compress(CompressFormat.PNG, 100, bos);

						if (bos != null) {
							bos.flush();
							bos.close();
						}
					} catch (FileNotFoundException y) {
						Log.w("TAG",
								"Error saving image file: " + y.getMessage());
					} catch (IOException y) {
						Log.w("TAG",
								"Error saving image file: " + y.getMessage());
					}
				}
			}

			Bitmap downloadBitmap(String url) {

				AndroidHttpClient client = AndroidHttpClient
						.newInstance("Android");

				final HttpGet getRequest = new HttpGet(url);

				try {
					HttpResponse response = client.execute(getRequest);
					final int statusCode = response.getStatusLine()
							.getStatusCode();

					if (statusCode != HttpStatus.SC_OK) {
						Log.w("ImageDownloader", "Error " + statusCode
								+ " while retrieving bitmap from " + url);
						return null;
					}

					final HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream inputStream = null;
						try {
							inputStream = entity.getContent();
							final Bitmap bitmap = BitmapFactory
									.decodeStream(inputStream);

							return bitmap;

						} finally {
							if (inputStream != null) {
								inputStream.close();
							}
							entity.consumeContent();
						}
					}
				} catch (Exception e) {
					getRequest.abort();
				} finally {
					if (client != null) {
						client.close();
					}
				}
				return null;
			}
		}
		.execute(mContext.getResources().getString(
						R.string.ws_adtypes_white_image_url)
						+ adtypeimage);
	}

	/**
	 * Replaces the logged-in user's inquiry rows: all are deleted, then each inquiry is inserted
	 * with inquiry type "0" and the current user id.
	 */
	public void insertUserInquiriesList(Context mContext,
			List<InquiryObject> inquiries) {
		final DatabaseConnectionAPI mDatabaseAPI = OsmandApplication
				.getInstance().getDatabase();
		String tablename = mContext.getResources().getString(R.string.db_inquiry);

		mDatabaseAPI.onDeleteUserInquiriesLocSet(mContext.getResources()
				.getString(R.string.db_inquiry), getUserID(mContext));

		for (int i = 0; i < inquiries.size(); i++) {

			ContentValues mContentValues = new ContentValues();

			mContentValues
					.put(mContext.getResources().getString(
							R.string.db_inquiry_inquiry_type), "0");

			mContentValues.put(mContext.getResources().getString(
					R.string.db_inquiry_user_id), getUserID(mContext));
			mContentValues.put(mContext.getResources().getString(
					R.string.db_inquiry_ads_id), inquiries.get(i).getAd_id());
			mContentValues
					.put(mContext.getResources().getString(
							R.string.db_inquiry_inquiry_details),
							inquiries.get(i).getInquiryDetails());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_inquiry_user_name), inquiries.get(i)
					.getUserName());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_inquiry_user_email), inquiries.get(i)
					.getUserEmail());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_inquiry_user_phone), inquiries.get(i)
					.getUserPhone());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_inquiry_date), inquiries.get(i)
					.getInquiry_date());

			mDatabaseAPI.onInsertProject(mContext.getResources().getString(
					R.string.db_inquiry), mContentValues);
		}
	}

	/**
	 * Stores one coupon for the logged-in user with the current time in milliseconds as insert
	 * date; onInsertWithDeletion receives the coupon-code column name along with the row.
	 */
	public void insertCoupon(Context mContext, Coupon2 mCoupon, String adtype) {
		final DatabaseConnectionAPI mDatabaseAPI = OsmandApplication
				.getInstance().getDatabase();
		String coupons_table = mContext.getResources().getString(
				R.string.db_coupon);

		ContentValues mContentValues = new ContentValues();

		mContentValues.put(
				mContext.getResources().getString(R.string.db_coupon_title),
				mCoupon.getTitle());
		mContentValues.put(mContext.getResources().getString(
				R.string.db_coupon_coupon_code), mCoupon.getCoupon_code());
		mContentValues.put(mContext.getResources().getString(
				R.string.db_coupon_expiry_date), mCoupon.getExpiry_date());
		mContentValues.put(mContext.getResources().getString(
				R.string.db_coupon_description), mCoupon.getDescription());
		mContentValues.put(
				mContext.getResources().getString(R.string.db_coupon_Fk_ads),
				mCoupon.getFk_ads());
		mContentValues.put(mContext.getResources().getString(
				R.string.db_coupon_advertisement_expiry), mCoupon
				.getAdvertisement_expiry());
		mContentValues.put(
				mContext.getResources().getString(R.string.db_coupon_email),
				mCoupon.getAdv_email());

		mContentValues.put(mContext.getResources().getString(
				R.string.db_coupon_loggedin_user), getUserID(mContext));

		mContentValues
				.put(mContext.getResources().getString(
						R.string.db_coupon_company_description), mCoupon
						.getAdv_companydescr());
		mContentValues.put(
				mContext.getResources().getString(R.string.db_coupon_url),
				mCoupon.getAdv_url());

		// The insert date is the millisecond count as a decimal string.
		long mCurrentTime = System.currentTimeMillis();
		String strCurrentTime = String.valueOf(mCurrentTime);

		mContentValues.put(mContext.getResources().getString(
				R.string.db_coupon_coupon_insert_date), strCurrentTime);

		mContentValues.put(mContext.getResources().getString(
				R.string.db_coupon_advertiser_name), mCoupon.getAdv_firstname());
		mContentValues.put(
				mContext.getResources().getString(R.string.db_coupon_adv_pk),
				mCoupon.getAdv_pk());

		mContentValues.put(
				mContext.getResources().getString(R.string.db_coupon_adv_tel),
				mCoupon.getAdv_telephone());
		mContentValues.put(
				mContext.getResources().getString(
						R.string.db_coupon_adv_companylogo),
				mCoupon.getAdv_companylogo());

		mContentValues.put(
				mContext.getResources().getString(
						R.string.db_coupon_coupon_image), mCoupon.getImage());
		mContentValues.put(mContext.getResources().getString(
				R.string.db_coupon_Fk_image), mCoupon.getAdimage());

		mContentValues.put(
				mContext.getResources().getString(R.string.db_coupon_adtype),
				adtype);

		mDatabaseAPI.onInsertWithDeletion(coupons_table, mContentValues,
				mContext.getResources().getString(
						R.string.db_coupon_coupon_code));
	}

	/**
	 * Stores each coupon for the logged-in user, downloading its image bytes first, and returns
	 * the same array with image bytes and insert date also set on each object.
	 */
	public Coupon[] insertCoupons(Context mContext, Coupon[] mCouponsList) {
		final DatabaseConnectionAPI mDatabaseAPI = OsmandApplication
				.getInstance().getDatabase();

		Log.i(TAG, "INSERT COUPONS");
		String coupons_table = mContext.getResources()
				.getString(R.string.db_coupon);

		for (Coupon mCurrentCoupon : mCouponsList) {

			ContentValues mContentValues = new ContentValues();
			mContentValues.put(mContext.getResources().getString(
					R.string.db_coupon_title), mCurrentCoupon.getTitle());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_coupon_coupon_code), mCurrentCoupon
					.getCoupon_code());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_coupon_expiry_date), mCurrentCoupon
					.getExpiry_date());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_coupon_description), mCurrentCoupon
					.getDescription());
			mContentValues.put(
					mContext.getResources().getString(R.string.db_coupon_Fk_ads),
					mCurrentCoupon.getFk_ads());
			mContentValues
					.put(mContext.getResources().getString(
							R.string.db_coupon_advertisement_expiry),
							mCurrentCoupon.getAdvertisement_expiry());
			mContentValues
					.put(mContext.getResources().getString(
							R.string.db_coupon_email),
							mCurrentCoupon.getAdvertiser_detail_email());

			mContentValues.put(mContext.getResources().getString(
					R.string.db_coupon_loggedin_user), getUserID(mContext));

			mContentValues
					.put(mContext.getResources().getString(
							R.string.db_coupon_company_description),
							mCurrentCoupon.getAdvertiser_detail_company_description());
			mContentValues.put(mContext.getResources().getString(
					R.string.db_coupon_url), mCurrentCoupon
					.getAdvertiser_detail_url());

			String coupon_image = mCurrentCoupon.getImage();

			if (!Algorithms.isEmpty(coupon_image)) {
				// The image download runs synchronously on the calling thread, once per coupon
				// with an image name; a failed download stores and sets null bytes.
				byte[] mImageByte = getByteArrayFromURL(mContext
						.getResources().getString(R.string.ws_couponimage_url)
						+ coupon_image);
				mContentValues.put(mContext.getResources().getString(
						R.string.db_coupon_image), mImageByte);
				// The passed array's objects are changed in place, so the returned array is the
				// argument itself.
				mCurrentCoupon.setImagreBitmap(mImageByte);
			}

			long mCurrentTime = System.currentTimeMillis();
			String strCurrentTime = String.valueOf(mCurrentTime);

			mContentValues.put(mContext.getResources().getString(
					R.string.db_coupon_coupon_insert_date), strCurrentTime);

			mCurrentCoupon.setCoupon_insert_date((int) mCurrentTime);

			mContentValues.put(mContext.getResources().getString(
					R.string.db_coupon_advertiser_name), mCurrentCoupon
					.getFirstname());

			mDatabaseAPI.onInsertWithDeletion(coupons_table, mContentValues,
					mContext.getResources().getString(
							R.string.db_coupon_coupon_code));
		}
		return mCouponsList;
	}

	/**
	 * Sets the process default locale and updates the configuration of the given context's
	 * resources; other contexts keep their resources until they are updated as well.
	 */
	public void changeLocale(String loc, Context mContext) {
		Locale locale = new Locale(loc);
		Locale.setDefault(locale);

		Configuration config = new Configuration();
		config.locale = locale;

		mContext.getResources().updateConfiguration(
				config,
				mContext.getResources().getDisplayMetrics());
	}

	/**
	 * On a new thread: records the click with the current time, then sends every billboard row
	 * whose reported flag is 'false' to ws_setadclick and marks the clicks reported when the post
	 * succeeded.
	 */
	public void setClickForAdvertisements(final Context mContext,
			final int mAdvertisementId) {
		Log.i(TAG, "SETCLICKFORADVERTISEMENTS " + mAdvertisementId);
		new Thread() {
			public void run() {
				DatabaseConnectionAPI mDatabaseAPI = OsmandApplication
						.getInstance().getDatabase();
				mDatabaseAPI.onAdClick(mAdvertisementId,
						String.valueOf(System.currentTimeMillis()));

				// Collects id, click time and type of all rows not yet reported, not just the ad
				// clicked now.
				Cursor mAdvertisementIdCursor = mDatabaseAPI.onQueryGetCursor(
						mContext.getString(R.string.db_BillBoards),
						new String[] {
								mContext.getString(R.string.db_billboards_id),
								mContext.getString(R.string.db_billboards_clicktime),
								mContext.getString(R.string.db_billboards_type), },
								mContext.getString(R.string.db_billboards_isReported)
								+ " = 'false'", null, null, null, null);

						// Produces entries like
						// {"ads_id":12,"ads_clicktime":"...","ads_type":"0"}, sent as the single
						// parameter log_array.
						JSONArray mJsonArray = new JSONArray();
						while (mAdvertisementIdCursor.moveToNext()) {
							JSONObject mJsonObject = new JSONObject();
							try {

								mJsonObject.put("ads_id", mAdvertisementIdCursor.getInt(0));
								mJsonObject.put("ads_clicktime",
										mAdvertisementIdCursor.getString(1));
								mJsonObject.put("ads_type",
										mAdvertisementIdCursor.getString(2));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mJsonArray.put(mJsonObject);
						}
						mAdvertisementIdCursor.close();
						// Nothing is posted when there are no unreported rows.
						if (mJsonArray.length() > 0) {
							String mString = mJsonArray.toString();
							Log.d(TAG, "CLICKED : MJSONARRAY : " + mString);
							ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair(
									"user_id", getUserID(mContext)));
							nameValuePairs.add(new BasicNameValuePair(
									"log_array", mString));

							try {
								// Cleared just before the post so the check below reflects only
								// this call.
								isNetError = false;
								postHttp(
										mContext.getString(R.string.ws_setadclick),
										nameValuePairs, null, mContext);

								if (!isNetError) // unsent clicks stay for the next report
									mDatabaseAPI.updateAdClickReported();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
			}
		}.start();
	}

	/**
	 * Returns the default display's height in pixels as reported by Display.getHeight.
	 */
	public int getScreenHeight(Context mContext) {
		int height;
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		height = display.getHeight();
		return height;
	}

	/**
	 * Builds a seven-character digest from the last seven characters using the characters' UTF-16
	 * codes; Java masks an int shift distance to its low five bits. Input shorter than seven
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public String LMhash(String string) {
		String res = "";
		String s = string.substring(string.length() - 7, string.length() - 7
				+ 7);

		for (int i = 0; i < 6; ++i) {
			System.out.println("string 0 :" + s);
			System.out.println("string 1 :" + s.charAt(i));
			System.out.println("string 2 :" + s.charAt(i + 1));
			res = res + ((s.charAt(i) << s.charAt(i + 1)) + s.charAt(i)
					^ s.charAt(i + 1));
		}
		s = res.substring(res.length() - 7, res.length() - 7 + 7);
		return s;
	}

	/**
	 * Wraps each case-insensitive occurrence of searchString in bold coloured font tags for Html
	 * rendering; an empty search returns value unchanged.
	 */
	public static String SpannbleString(String value, final String searchString) {
		if (searchString.length() > 0) {
			int flags = Pattern.CASE_INSENSITIVE;
			// Pattern.quote makes the search literal, so "a.b" matches only the text a.b and not
			// "axb".
			Pattern searchFor = Pattern.compile(Pattern.quote(searchString), flags);
			Matcher m = searchFor.matcher(value);

			while (m.find()) {
				String term = m.group();
				int s = m.start();
				int e = m.end();

				// replaceAll rewrites every match in one pass, so the first loop iteration already
				// yields the final string; $0 reinserts the matched text in its original case, so
				// "Cafe" searched as "CAFE" stays "Cafe" inside the tags.
				value = m.replaceAll("<b><font color=#2FB4E5>$0</font></b>");

			}
		}
		return value;
	}

	/**
	 * Returns the image named imageName from the app's Billboards folder, downloading it from
	 * imageURL when not cached; on any failure it logs the error and returns mBitmap, which is
	 * null after a failed download.
	 */
	public Bitmap donwalodImageFromUrl(OsmandApplication mApplication,
			String imageName, String imageURL) {
		Log.d("AllMethods", "download image url..." + imageURL);
		File mFileRoot = mApplication.getAppPath("Billboards/");
		File mFileImage = mApplication.getAppPath("Billboards/" + imageName);

		if (!mFileRoot.exists()) {
			mFileRoot.mkdirs();
		}

		// A cached file is decoded without any network call.
		if (mFileImage.exists()) {
			mBitmap = BitmapFactory.decodeFile(mFileImage.getAbsolutePath());
		} else {
			mBitmap = null;
			FileOutputStream fileOutput = null;
			InputStream inputStream = null;
			try {
				URL mUrl = new URL(imageURL);
				HttpURLConnection urlConnection = (HttpURLConnection) mUrl
						.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(true);
				urlConnection.connect();

				File file = new File(mFileRoot, imageName);
				if (file.createNewFile()) {
					file.createNewFile();
				}
				fileOutput = new FileOutputStream(file);
				inputStream = urlConnection.getInputStream();
				// getContentLength is -1 when the server sends no length.
				int totalSize = urlConnection.getContentLength();
				int downloadedSize = 0;
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					Log.i("Progress:", "downloadedSize:" + downloadedSize
							+ "totalSize:" + totalSize);
				}
				fileOutput.close();
				// The bitmap is decoded only when the byte count equals the announced length; with
				// an unknown length (-1) the file stays written but null is returned, and the next
				// call decodes it from the cache.
				if (downloadedSize == totalSize) {
					mBitmap = BitmapFactory.decodeFile(mFileImage.getAbsolutePath());
					Log.i(TAG,"file path..." +mFileImage.getAbsolutePath());
					return mBitmap;
				}
			} catch (final MalformedURLException e) {
				e.printStackTrace();
			} catch (final ProtocolException e) {
				e.printStackTrace();
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileOutput != null)
						fileOutput.close();
				} catch (IOException e) {
				}
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return mBitmap;
	}

	/**
	 * Deletes the cached billboard image written by donwalodImageFromUrl when it exists.
	 */
	public void deleteBillboardImage(OsmandApplication mApplication,
			String imageName) {
		File mFileImage = mApplication.getAppPath("Billboards/" + imageName);
		if (mFileImage.exists()) {
			mFileImage.delete();
		}
	}

	/**
	 * Holds a single boolean flag, false until set.
	 */
	class MyReturnsFlag {
		public boolean flag = false;

		public MyReturnsFlag() {

		}

		public boolean getFlag() {
			return flag;
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
		}
	}

	/**
	 * Turns the last seven digits into a seven-character check string. Each of the six adjacent
	 * digit pairs (a, b) contributes ((a << b) + a) ^ b as decimal text: "12345678" uses "2345678"
	 * and gives 17, 55, 129, 323, 769, 1807, joined as "17551293237691807", whose last seven
	 * characters "7691807" are returned.
	 */
	public static String LMhashNew(String string) {
		Log.d("computerandom", "start" + string);
		String res = "";

		try {
			String s = string.substring(string.length() - 7, string.length());
			Log.d("computerandom", "after" + s);

			for (int i = 0; i < 6; ++i) {
				char first = s.charAt(i);
				// getNumericValue turns '0' to '9' into 0 to 9, so digits are used by value rather
				// than by character code.
				int intFirst = Character.getNumericValue(first);
				char second = s.charAt(i + 1);
				int intSecond = Character.getNumericValue(second);
				res = res + ((intFirst << intSecond) + intFirst ^ intSecond);
			}

			// A result shorter than seven characters is returned whole.
			if (res.length() >= 7) {
				res = res.substring(res.length() - 7, res.length() - 7 + 7);
			}
		} catch (Exception e) {
			res = "";
		}
		return res;
	}

	/**
	 * Returns a random number from 11111111 to 99999999 as text, so the result always has eight
	 * digits.
	 */
	public static String createRandomNumber() {
		long aStart = 11111111;
		long aEnd = 99999999;
		Random aRandom = new Random();
		long range = aEnd - aStart + 1;
		// range is 88888889 and nextDouble is below 1, so fraction is at most 88888888 and the sum
		// at most 99999999.
		long fraction = (long) (range * aRandom.nextDouble());
		long randomNumber = fraction + aStart;

		Log.d("computerandom", String.valueOf(randomNumber));
		return String.valueOf(randomNumber);
	}

	/**
	 * Tells the zoomer-users service, signed with hash1/hash2, that the company-link settings for
	 * this user are synchronised; the request is queued with Volley and both the reply and any
	 * error are ignored.
	 */
	public void companyLinkSettingsSynchronized_updateServer(final Context mContext) {
		final Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("user_id", getUserID(mContext));

		String randomNumber = createRandomNumber();
		String LHashNumber = LMhashNew(randomNumber);

		mParams.put("hash1", randomNumber);
		mParams.put("hash2", LHashNumber);

		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
				mContext.getString(R.string.ws_zoomerusers_url)
						+ mContext
								.getString(R.string.ws_updateuserlinkwithcompany_syncconfirm),
				mParams, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		// 10 s initial timeout, zero retries, backoff multiplier 1.0.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
		OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
	}
}
