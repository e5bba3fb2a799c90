/*
 * Shows and sends the messages of an emergency-service conversation for the active call, backed by
 * a local log table. The list is rebuilt from the database by reloadCommunicationList, which
 * replaces listItems and the adapter; it runs on first load, after send results, after avatar
 * saves and whenever the database reports a new notification. Text and pictures are first inserted
 * as outgoing rows with a pending confirmation of -1 and shown at once, then posted to the web
 * service; the reply sets the confirmation to 1 or 0. Outgoing rows at 0 show a failure label and
 * a resend button. Every send path needs the hosting activity to report an active call id other
 * than -1.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CircleImageView;
import com.obterio.android.helper.CustomRequest;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.helper.MultipartEntity;
import com.obterio.android.parser.EmergencyLogItem;

import gnu.trove.list.array.TIntArrayList;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.norlalix.access.AccessibleToast;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.OsmandSettings;
import net.norlalix.plus.activities.MapActivity;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the database's new-notification listener in onCreateView and unregisters in
 * onDestroy, so NotificationUpdated can refresh the list while the view exists.
 */
public class EmergencyServicesReadyHistoryFragment extends Fragment implements DatabaseConnectionAPI.NewNotificationListener {
	private Activity mActivity;
	OsmandApplication mApplication;
	
	private EditText message_edittext;
	private Button send_button;
	private ImageButton attachpicture_button;
	private ImageButton imagepicker_button;
	private ImageButton sendlocation_button;
	
	private RecyclerView mRecycler;
	private RecyclerAdapter recyclerViewAdapter;
	/**
	 * Shared with the inner adapter, which reads this field directly; reloadCommunicationList
	 * replaces it with a fresh list, so hold no reference to an old instance across a reload.
	 */
	List<EmergencyLogItem> listItems;
	
	private DatabaseConnectionAPI mDatabaseConnectionAPI;
	private AllMethods mAllMethods;
	/**
	 * Filled in onCreateView and later parsed with Integer.valueOf when new items are built, so it
	 * must hold a numeric id by the time anything is sent.
	 */
	private String user_id = "";
	private TextView empty;
	private Bitmap user_bitmap;
	private Bitmap emergencyservices_bitmap;
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; the
	 * two values only need to differ from each other.
	 */
	private int IMAGE_PICKER_SELECT = 1889;
	private int CAMERA_REQUEST = 1888;
	/**
	 * Name of the most recently saved picture, set just before an UploadTask is created, which
	 * copies it into its own field.
	 */
	private String sharefilename;
	/**
	 * Set when the camera is launched and read again in onActivityResult to load the captured
	 * image from the same path.
	 */
	private File outputCameraFile = null;
	/**
	 * Row id of the picture row about to be uploaded; UploadTask copies it when constructed.
	 */
	private long updaterowid;
	private boolean sendlocation = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.emergency_ready_history, container, false);

		// The cast means this fragment can only be hosted by EmergencyServicesReadyActivity; the
		// other methods rely on it for the active call and company ids and for the info dialog.
		mActivity = (EmergencyServicesReadyActivity)getActivity();
		mApplication = OsmandApplication.getInstance();
		mDatabaseConnectionAPI = mApplication.getDatabase();
		mAllMethods = new AllMethods();
		user_id = mAllMethods.getUserID(getActivity());
		
		// Paired with the unregister call in onDestroy so the database stops calling back into
		// this fragment once it is gone.
		mApplication.getDatabase().registerNewNotificationListener(this);
		
		empty = (TextView)view.findViewById(R.id.empty);

		mRecycler = (RecyclerView)view.findViewById(R.id.recycler);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
		// Lays the list out from the bottom, so the last item of listItems sits at the bottom edge
		// like a chat.
		llm.setStackFromEnd(true);
		mRecycler.setLayoutManager(llm);
		
		
		message_edittext = (EditText)view.findViewById(R.id.message_edittext);
		send_button = (Button)view.findViewById(R.id.send_button);
		attachpicture_button = (ImageButton)view.findViewById(R.id.attachpicture_button);
		imagepicker_button = (ImageButton)view.findViewById(R.id.imagepicker_button);
		sendlocation_button = (ImageButton)view.findViewById(R.id.sendlocation_button);

		
		// Swaps the send button between its enabled and disabled backgrounds when the field
		// changes between empty and non-empty, hiding the swap behind a zoom-out and zoom-in
		// animation.
		message_edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start,
					int lengthBefore, int lengthAfter) {
				// The text has just been cleared: something was removed and nothing is left, which
				// includes the setText("") that sendMessage performs after sending.
				if (s.length() == 0 && lengthBefore > 0) {
					Animation zoomout = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomout_normal_to_zero);
					zoomout.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation arg0) {
							send_button.setBackgroundResource(R.drawable.communication_send_disabled);
							Animation zoomin = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin_zero_to_normal);
							send_button.startAnimation(zoomin);
						}

						@Override
						public void onAnimationRepeat(Animation arg0) { }

						@Override
						public void onAnimationStart(Animation arg0) { }
					});
					send_button.startAnimation(zoomout);
				}
				else if (s.length() > 0 && lengthBefore == 0 && start == 0) {
					Animation zoomout = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomout_normal_to_zero);
					zoomout.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation arg0) {
							// The background is changed only when the zoom-out finishes, so the
							// icon switch is hidden while the button is at zero size.
							send_button.setBackgroundResource(R.drawable.communication_send_enabled);
							Animation zoomin = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin_zero_to_normal);
							send_button.startAnimation(zoomin);
						}

						@Override
						public void onAnimationRepeat(Animation arg0) { }

						@Override
						public void onAnimationStart(Animation arg0) { }
					});
					send_button.startAnimation(zoomout);
				}
			}
		});

		send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	sendMessage();
            }
        });
		
		attachpicture_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The camera app is told to write the full-size image to a fixed file in the
            	// public DCIM folder; onActivityResult reads it back from outputCameraFile, so
            	// each capture overwrites the previous one.
            	Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            	File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                outputCameraFile = new File(dir, "CameraContentDemo.jpeg");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputCameraFile));
            	startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }
		});
		
		imagepicker_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent cameraIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            	startActivityForResult(cameraIntent, IMAGE_PICKER_SELECT);
            }
		});
		
		// Passes the current user to the database's notification-seen update for emergency entries
		// each time the view is created.
		mDatabaseConnectionAPI.updateNotificationSeenByUser_emergency(user_id);
		
		// Order matters: loadUserDetails goes through loadUserPhotoFromDisk, which calls
		// reloadCommunicationList and so creates listItems and recyclerViewAdapter for the first
		// time; send paths and the save tasks assume both exist.
		loadUserDetails();
		loadEmergencyServicesDetails();
		
	    return view;
	}
	
	/** round to 6 decimal places */
    public double roundSixDecimals(double d) {
        // Locale.US forces '.' as the decimal separator so Double.valueOf can parse the text back;
        // for example 12.3456789 formats to "12.345679" and returns 12.345679, and trailing zeros
        // are dropped, so 1.5 stays 1.5.
        DecimalFormat twoDForm = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.US));
        return Double.valueOf(twoDForm.format(d));
    }
	
	/**
	 * Handles both picture sources the same way: resize, save a local copy, insert a pending
	 * outgoing row of message type 3, append a matching item, then upload; RESULT_OK is required,
	 * so a cancelled picker or camera does nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// pick
		if (requestCode == IMAGE_PICKER_SELECT && resultCode == Activity.RESULT_OK){
			int active_call_id = ((EmergencyServicesReadyActivity)getActivity()).active_call_id;
			int active_company_id = ((EmergencyServicesReadyActivity)getActivity()).active_company_id;
			// An active call id of -1 means there is no call to attach the picture to, so only the
			// info dialog is shown and nothing is saved or sent.
			if (active_call_id == -1) ((EmergencyServicesReadyActivity)getActivity()).showInfoDialog(getString(R.string.emergency_log_no_active_call));
			else {
				Uri uri = data.getData();
	         	try {
	         		Bitmap photo = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), uri);
	         		if (photo != null) {
	         			// Scales so the width becomes 1024 before both the local save and the
	         			// upload; see getResizedBitmap for worked sizes.
	         			Bitmap resizedbitmap = getResizedBitmap(photo, 1024);
	         			// Returns the file name at once while the actual write happens later in
	         			// the save task, whose completion calls notifyDataSetChanged; the appended
	         			// item below therefore appears only after its file exists on disk.
	         			String filename = saveImageToDisk(resizedbitmap, active_call_id);
	         			
	         			sharefilename = filename;
	         			// Stores the picture as a pending outgoing row under the active call and
	         			// company; the returned row id ties the later upload result to this row.
	         			long rowid = mAllMethods.insertEmergencyLogInDB(getActivity(), user_id, "1", String.valueOf(active_company_id), "3", filename, "1", "-1", "1", String.valueOf(active_call_id), "", null);
	         			
	         			// The in-memory item mirrors the inserted row: auto_id -1 because no
	         			// server id exists yet, sent 1 for outgoing, and sent confirmation -1 for
	         			// pending until the upload reply arrives.
	         			EmergencyLogItem newlog = new EmergencyLogItem();
	         			newlog.setRow_id(rowid);
	         			newlog.setAuto_id(-1);
	         			newlog.setService_type(1);
	         			newlog.setUserid(Integer.valueOf(user_id));
	         			newlog.setUserid_ref(active_company_id);
	         			newlog.setMessage_type(3);
	         			newlog.setMessage(filename);
	         			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	         	        String currentDateandTime = sdf.format(new Date());
	         			newlog.setLog_date(currentDateandTime);
	         			newlog.setSent(1);
	         			newlog.setStatus(1);
	         			newlog.setSent_confirm(-1);
	         			listItems.add(newlog);
	         			
	         			// UploadTask copies this field when it is created, so the confirmation
	         			// goes to this row even if another picture is attached meanwhile.
	         			updaterowid = rowid;
	         			new UploadTask().execute(resizedbitmap);
	         		}
				} catch (IOException e) {
					((EmergencyServicesReadyActivity)getActivity()).showInfoDialog(getString(R.string.emergency_picture_upload_error));
					e.printStackTrace();
				}
			}
		}
		// camera
		if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK){
			int active_call_id = ((EmergencyServicesReadyActivity)getActivity()).active_call_id;
			int active_company_id = ((EmergencyServicesReadyActivity)getActivity()).active_company_id;
			if (active_call_id == -1) ((EmergencyServicesReadyActivity)getActivity()).showInfoDialog(getString(R.string.emergency_log_no_active_call));
			else {
				try {
					// Reads the file the camera was told to write; if it cannot be opened,
					// getBitmap throws and the catch below shows the upload error dialog.
					Bitmap photo = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), Uri.fromFile(outputCameraFile));
					if (photo == null) ((EmergencyServicesReadyActivity)getActivity()).showInfoDialog(getString(R.string.emergency_picture_upload_error));
					else {
						Bitmap resizedbitmap = getResizedBitmap(photo, 1024);
						String filename = saveImageToDisk(resizedbitmap, active_call_id);
						
						sharefilename = filename;
						long rowid = mAllMethods.insertEmergencyLogInDB(getActivity(), user_id, "1", String.valueOf(active_company_id), "3", filename, "1", "-1", "1", String.valueOf(active_call_id), "", null);
						EmergencyLogItem newlog = new EmergencyLogItem();
	         			newlog.setRow_id(rowid);
	         			newlog.setAuto_id(-1);
	         			newlog.setService_type(1);
	         			newlog.setUserid(Integer.valueOf(user_id));
	         			newlog.setUserid_ref(active_company_id);
	         			newlog.setMessage_type(3);
	         			newlog.setMessage(filename);
	         			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	         	        String currentDateandTime = sdf.format(new Date());
	         			newlog.setLog_date(currentDateandTime);
	         			newlog.setSent(1);
	         			newlog.setStatus(1);
	         			newlog.setSent_confirm(-1);
	         			listItems.add(newlog);
	         			
	         			updaterowid = rowid;
						new UploadTask().execute(resizedbitmap); // uploads image
					}
				} catch (IOException e) {
					((EmergencyServicesReadyActivity)getActivity()).showInfoDialog(getString(R.string.emergency_picture_upload_error));
					e.printStackTrace();
				}
			}
		}
	}
	
	public static Bitmap getBitmapFromCameraData(Intent data, Context context) {
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.getString(columnIndex);
		cursor.close();
		return BitmapFactory.decodeFile(picturePath);
	}
	
	/**
	 * Picks a free name of the form user_call_random.png in the emergency photos folder, where
	 * random is 10 to 999, then writes the PNG asynchronously. For user 42, call 7 and random 123
	 * it returns "/42_7_123.png", the form that loadEmergencyPhotoFromDisk expects.
	 */
	private String saveImageToDisk(final Bitmap bitmap, int call_id) {
		if (bitmap == null) return null;
		else {
			String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/emergencyphotos/";
			File profilepicimagefile = new File(profilepicimagepath);
			profilepicimagefile.mkdirs();
			Random random = new Random();
			int randomInt = random.nextInt(990) + 10;
			String filePath = profilepicimagepath.toString() + "/" + user_id + "_" + String.valueOf(call_id) + "_" + String.valueOf(randomInt) + ".png";
			File profilepicimagefilefull = new File(filePath);
			// Redraws the random part until no file with that name exists; names are checked
			// against files already written, not against saves still queued.
			if (profilepicimagefilefull.exists()) {
				File profilepicimagefilefull1;
				do {
					randomInt = random.nextInt(990) + 10;
					filePath = profilepicimagepath.toString() + "/" + user_id + "_" + String.valueOf(call_id) + "_" + String.valueOf(randomInt) + ".png";
					profilepicimagefilefull1 = new File(filePath);
				} while(profilepicimagefilefull1.exists());
			}
			final String finalfilePath = filePath;
	
			AsyncTask<Bitmap, Void, Bitmap> mSaveBitmap = new AsyncTask<Bitmap, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Bitmap... params) {
					return params[0];
				}
				@Override
				protected void onPostExecute(final Bitmap bitmap) {
					try {
						FileOutputStream fileOutputStream = new FileOutputStream(finalfilePath);
						BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
						// PNG is lossless, so the quality value of 100 has no effect on the
						// output.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
						bos.flush();
						bos.close();
						// Refreshes the list only after the file is written, so a picture row
						// bound now can load its image from disk.
						recyclerViewAdapter.notifyDataSetChanged();
					} catch (FileNotFoundException e) {
						Log.w("TAG", "Error saving image file: " + e.getMessage());
					} catch (IOException e) {
						Log.w("TAG", "Error saving image file: " + e.getMessage());
					}
				}
			};
			mSaveBitmap.execute(bitmap);
			// The returned name is rebuilt from the final random value chosen above, so it matches
			// the file path being written.
			return "/" + user_id + "_" + String.valueOf(call_id) + "_" + String.valueOf(randomInt) + ".png";
		}
	}
	
	/**
	 * Posts the picture as a multipart request off the UI thread. The result goes into the sent
	 * confirmation of the row that updaterowid named when the task was created: 1 on
	 * messagesuccess 1, otherwise 0. A missing key or any exception also counts as 0.
	 */
	private class UploadTask extends AsyncTask<Bitmap, Void, Void> {
		/**
		 * Both values are captured when the task object is created on the main thread, before
		 * execute runs doInBackground.
		 */
		private final long rowid = updaterowid;
		private final String filename = sharefilename;
		@Override
		protected Void doInBackground(Bitmap... bitmaps) {
			// A null bitmap ends the task before any request, so neither the confirmation nor the
			// list is updated.
			if (bitmaps[0] == null) return null;

			Bitmap bitmap = bitmaps[0];
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The upload sends a fresh PNG encoding of the resized bitmap held in memory, not the
			// file written by saveImageToDisk.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			InputStream in = new ByteArrayInputStream(stream.toByteArray());

			DefaultHttpClient httpclient = new DefaultHttpClient();
			try {
				HttpPost httppost = new HttpPost(getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_emergency_logpicture));
				// The call and company ids are read from the activity when the upload runs, not
				// when the task was created.
				int active_call_id = ((EmergencyServicesReadyActivity)getActivity()).active_call_id;
				int active_company_id = ((EmergencyServicesReadyActivity)getActivity()).active_company_id;

				MultipartEntity reqEntity = new MultipartEntity();
				reqEntity.addPart("user_id", user_id);
				reqEntity.addPart("call_id", String.valueOf(active_call_id));
				reqEntity.addPart("filename", filename); // name of the previously saved image
				
				// A new random number and the value AllMethods.LMhashNew derives from it are sent
				// with every request as hash1 and hash2.
				String randomNumber = AllMethods.createRandomNumber();
				String LHashNumber = AllMethods.LMhashNew(randomNumber);
				reqEntity.addPart("hash1", randomNumber);
				reqEntity.addPart("hash2", LHashNumber);
				
				// The file part is named after the current time in milliseconds; the saved local
				// name travels separately in the filename part.
				reqEntity.addPart("myFile", System.currentTimeMillis() + ".png", in);
				httppost.setEntity(reqEntity);
				try {
					JSONObject jsonObj;
					String data = EntityUtils.toString(httpclient.execute(httppost).getEntity());
					jsonObj = new JSONObject(data);

					// Only messagesuccess equal to 1 confirms the row; any other number marks it 0
					// and shows the failure toast through showToast, which posts to the UI thread.
					if (jsonObj.has("messagesuccess")) {
						int messagesuccess = jsonObj.getInt("messagesuccess");
						if (messagesuccess == 1) mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirm(String.valueOf(rowid), "1");
						else {
							mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirm(String.valueOf(rowid), "0");
							showToast(getString(R.string.emergency_log_send_message_fail));
						}
					}
					else mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirm(String.valueOf(rowid), "0");
				} catch (Exception e) {
					mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirm(String.valueOf(rowid), "0");
					e.printStackTrace();
				}
			} finally {
				// Runs whether the post succeeded or threw, so the connection is released and the
				// list is reloaded on the UI thread to show the new confirmation state.
				httpclient.getConnectionManager().shutdown();
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reloadCommunicationList();
					}
				});
			}
			if (in != null) {
				try { in.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			if (stream != null) {
				try { stream.close(); } catch (IOException e) { e.printStackTrace(); }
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
		}
	}

	/**
	 * Always sets the width to maxSize and scales the height by the aspect ratio, since the ratio
	 * of two positive sizes is above zero. Example: 2000x1500 gives ratio 1.333 and 1024x768;
	 * 1000x2000 gives ratio 0.5 and 1024x2048.
	 */
	public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
		int width = image.getWidth();
		int height = image.getHeight();

		float bitmapRatio = (float) width / (float) height;
		if (bitmapRatio > 0) {
			width = maxSize;
			height = (int) (width / bitmapRatio);
		} else {
			height = maxSize;
			width = (int) (height * bitmapRatio);
		}
		return Bitmap.createScaledBitmap(image, width, height, true);
	}

	/**
	 * Posts the toast to the UI thread because callers include UploadTask's background thread.
	 */
	protected void showToast(final String msg) {
		mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				AccessibleToast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
            }
        });
	}
	
	/**
	 * Resends an existing log's text under the current active call. On success the row is
	 * confirmed by the item's auto_id. A negative reply or a bad JSON body marks this row as
	 * 0. A network error only shows a toast and leaves the database
	 * unchanged.
	 */
	private void sendMessage(final EmergencyLogItem log) {
    	final int active_call_id = ((EmergencyServicesReadyActivity)getActivity()).active_call_id;
    	final int active_company_id = ((EmergencyServicesReadyActivity)getActivity()).active_company_id;
    	if (active_call_id == -1) ((EmergencyServicesReadyActivity)getActivity()).showInfoDialog(getString(R.string.emergency_log_no_active_call));
    	else {
		    Map<String, String> mParams = new HashMap<String, String>();
    		mParams.put("user_id", user_id);
    		mParams.put("call_id", String.valueOf(active_call_id));
    		mParams.put("message", log.getMessage());
		    String randomNumber = AllMethods.createRandomNumber();
			String LHashNumber = AllMethods.LMhashNew(randomNumber);
			mParams.put("hash1", randomNumber);
			mParams.put("hash2", LHashNumber);
		    // Captured so the asynchronous callbacks update the row of the item that was clicked,
		    // even if the list is reloaded in the meantime.
		    final int updateautoid = log.getAuto_id();
			
			CustomRequest jsObjRequest = new CustomRequest
		        (Request.Method.POST, getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_emergency_logmessage), mParams,
		                new Response.Listener<JSONObject>() {
		                    @Override
		                	public void onResponse(JSONObject response) {
		                		try {
			                		// getInt throws JSONException when the key is missing or not a
			                		// number, which the catch handles like a failure.
			                		int messagesuccess = response.getInt("messagesuccess");
			                		
			                		if (messagesuccess == 1) mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirmAutoid(String.valueOf(updateautoid));
			                		else {
			                			mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirm(String.valueOf(updateautoid), "0");
			                			showToast(getString(R.string.emergency_log_send_message_fail));
			                		}
				                	// The reload builds a new adapter, which also replaces the
				                	// resend spinner that the view holder's onClick showed; the
				                	// error listener below does not reload, so the spinner stays
				                	// until the next reload.
				                	reloadCommunicationList();
			                	} catch (JSONException e) { mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirm(String.valueOf(updateautoid), "0"); e.printStackTrace(); }
		                	}
		                }, new Response.ErrorListener() {
		                    @Override
		                    public void onErrorResponse(VolleyError error) {
		                    	showToast(getString(R.string.emergency_log_send_message_fail));
		                    }
		                });
			// Ten-second timeout with zero retries, so a failed send is reported once instead of
			// being posted again.
			jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
    	}
	}
	
    /**
     * Sends the text typed in the field: stores it as a pending outgoing row of message type 2,
     * shows it at once, then posts it and records the reply as confirmation 1 or 0 for that row.
     */
    private void sendMessage() {
    	final int active_call_id = ((EmergencyServicesReadyActivity)getActivity()).active_call_id;
    	final int active_company_id = ((EmergencyServicesReadyActivity)getActivity()).active_company_id;
    	if (active_call_id == -1) ((EmergencyServicesReadyActivity)getActivity()).showInfoDialog(getString(R.string.emergency_log_no_active_call));
    	else {
			// An empty field only shows a short toast; no row is inserted and nothing is sent.
			if (message_edittext.getText().toString().equals("")) Toast.makeText(mActivity, getString(R.string.emergency_log_send_empty), Toast.LENGTH_SHORT).show();
			else {
    			// The same field text is read again for the item and for the request, so all three
    			// reads must happen before the field is cleared below.
    			long rowid = mAllMethods.insertEmergencyLogInDB(getActivity(), user_id, "1", String.valueOf(active_company_id), "2", message_edittext.getText().toString(), "1", "-1", "1", String.valueOf(active_call_id), "", null);
    			
    			EmergencyLogItem newlog = new EmergencyLogItem();
    			newlog.setRow_id(rowid);
    			newlog.setAuto_id(-1);
    			newlog.setService_type(1);
    			newlog.setUserid(Integer.valueOf(user_id));
    			newlog.setUserid_ref(active_company_id);
    			newlog.setMessage_type(2);
    			newlog.setMessage(message_edittext.getText().toString());
    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	        String currentDateandTime = sdf.format(new Date());
    			newlog.setLog_date(currentDateandTime);
    			newlog.setSent(1);
    			newlog.setStatus(1);
    			newlog.setSent_confirm(-1);
    			listItems.add(newlog);
    			// Unlike the picture paths, the text item is shown immediately because nothing has
    			// to be written to disk first.
    			recyclerViewAdapter.notifyDataSetChanged();
    			
        	    Map<String, String> mParams = new HashMap<String, String>();
        		mParams.put("user_id", user_id);
        		mParams.put("call_id", String.valueOf(active_call_id));
        		mParams.put("message", message_edittext.getText().toString());
        		String randomNumber = AllMethods.createRandomNumber();
    			String LHashNumber = AllMethods.LMhashNew(randomNumber);
    			mParams.put("hash1", randomNumber);
    			mParams.put("hash2", LHashNumber);
				// Captures the row id as a final local for the callbacks below.
				final long updaterowid = rowid;
				// Clearing the field after building the parameters keeps the sent text intact, and
				// it triggers the TextWatcher that switches the send button to its disabled look.
				message_edittext.setText("");
				
    			CustomRequest jsObjRequest = new CustomRequest
    		        (Request.Method.POST, getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_emergency_logmessage), mParams,
    		                new Response.Listener<JSONObject>() {
    		                    @Override
    		                	public void onResponse(JSONObject response) {
    		                		try {
	    		                		int messagesuccess = response.getInt("messagesuccess");
	    		                		if (messagesuccess == 1) mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirm(String.valueOf(updaterowid), "1");
	    		                		else {
	    		                			mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirm(String.valueOf(updaterowid), "0");
	    		                			showToast(getString(R.string.emergency_log_send_message_fail));
	    		                		}
	    			                	reloadCommunicationList();
    		                		} catch (JSONException e) { mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirm(String.valueOf(updaterowid), "0"); reloadCommunicationList(); e.printStackTrace(); }
    		                	}
    		                }, new Response.ErrorListener() {
    		                    @Override
    		                    public void onErrorResponse(VolleyError error) {
    		                    	// A network error marks the row 0 but does not reload, so the
    		                    	// failure label appears with the next reload.
    		                    	mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirm(String.valueOf(updaterowid), "0");
    		                    	showToast(getString(R.string.emergency_log_send_message_fail));
    		                    }
    		                });
    			jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    			OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
			}
    	}
    }
    
    /**
     * Binds listItems to three row layouts chosen by getItemViewType: status messages, outgoing
     * messages and incoming messages; it reads the outer fragment's current listItems on every
     * call.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MessagesViewHolder> {
    	private static final int TYPE_SEND = 0;
    	private static final int TYPE_RECEIVE = 1;
    	private static final int TYPE_STATUS = 2;
        private Activity mActivity;

        public RecyclerAdapter(Activity activity) {
            mActivity = activity;
        }

        /**
         * Holds the views of one row; the resend button exists only in some layouts, so the
         * listener is attached only when the view is found.
         */
        public class MessagesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView message;
            private TextView timestamp;
            private CircleImageView profilePic;
            private RelativeLayout message_container;
            private RelativeLayout message_dynamic;
            private ImageView message_resend;
            private ProgressBar message_resend_progress_bar;

            public MessagesViewHolder(View messagesView) {
				super(messagesView);
                message = (TextView) messagesView.findViewById(R.id.message);
                timestamp = (TextView) messagesView.findViewById(R.id.timestamp);
                profilePic = (CircleImageView) messagesView.findViewById(R.id.profilePic);
                message_container = (RelativeLayout) messagesView.findViewById(R.id.message_container);
                message_dynamic = (RelativeLayout) messagesView.findViewById(R.id.message_dynamic);
                message_resend = (ImageView) messagesView.findViewById(R.id.message_resend);
                message_resend_progress_bar = (ProgressBar) messagesView.findViewById(R.id.message_resend_progress_bar);
                if (message_resend != null) message_resend.setOnClickListener(this);
            }

			public TextView getMessage() { return message; }
			public void setMessage(TextView message) { this.message = message; }
			public TextView getTimestamp() { return timestamp; }
			public void setTimestamp(TextView timestamp) { this.timestamp = timestamp; }
			public CircleImageView getProfilePic() { return profilePic; }
			public void setProfilePic(CircleImageView profilePic) { this.profilePic = profilePic; }
			public RelativeLayout getMessage_container() { return message_container; }
			public void setMessage_container(RelativeLayout message_container) { this.message_container = message_container; }
			public RelativeLayout getMessage_dynamic() { return message_dynamic; }
			public void setMessage_dynamic(RelativeLayout message_dynamic) { this.message_dynamic = message_dynamic; }
			public ImageView getMessage_resend() { return message_resend; }
			public void setMessage_resend(ImageView message_resend) { this.message_resend = message_resend; }
			public ProgressBar getMessage_resend_progress_bar() { return message_resend_progress_bar; }
			public void setMessage_resend_progress_bar(ProgressBar message_resend_progress_bar) { this.message_resend_progress_bar = message_resend_progress_bar; }

			@Override
			public void onClick(View v) {
				// Uses the holder's current adapter position, so it resends whichever item this
				// row is showing at click time; the spinner replaces the resend button until the
				// list is reloaded.
				EmergencyLogItem mNotItem = listItems.get(getAdapterPosition());
				message_resend.setVisibility(View.GONE);
				message_resend_progress_bar.setVisibility(View.VISIBLE);
				sendMessage(mNotItem);
			}
        }
        
        /**
         * Inflates without a parent, so each row is laid out by the RecyclerView using its
         * defaults rather than the parent's layout parameters.
         */
        @Override
        public MessagesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            MessagesViewHolder holder = null;
            switch (viewType) {
	            case TYPE_SEND:
            		holder = new MessagesViewHolder(mActivity.getLayoutInflater().inflate(R.layout.comm_details_user_ref, null));
	            	break;
            	case TYPE_RECEIVE:
            		holder = new MessagesViewHolder(mActivity.getLayoutInflater().inflate(R.layout.comm_details_user, null));
	            	break;
            	case TYPE_STATUS:
            		holder = new MessagesViewHolder(mActivity.getLayoutInflater().inflate(R.layout.emergency_status_update, null));
	            	break;
            }
            return holder;
        }
        
        /**
         * Resets every part of a possibly recycled row before filling it: picture, dynamic views,
         * click listeners and timestamp. Outgoing means sent is 1; only outgoing rows with
         * confirmation 0 get the failure label and resend button, while -1 and 1 show the plain
         * relative time.
         */
        public void onBindViewHolder(final EmergencyServicesReadyHistoryFragment.RecyclerAdapter.MessagesViewHolder messagesViewHolder, int position) {
        	EmergencyLogItem mNotItem = listItems.get(position);
			int message_type = mNotItem.getMessage_type();
			boolean output;
			if (mNotItem.getSent() == 1) {
				output = true;
			} else {
				output = false;
			}
        	messagesViewHolder.message.setVisibility(View.VISIBLE);
			if (output) messagesViewHolder.message_resend.setVisibility(View.GONE);
        	// The placeholder is set first so a recycled row never keeps the previous row's
        	// picture; it is then replaced by the user's or the service's bitmap.
        	if (messagesViewHolder.profilePic != null) messagesViewHolder.profilePic.setImageResource(R.drawable.ic_contact_picture_holo_light);
        	if (output) {
        		if (messagesViewHolder.profilePic != null) messagesViewHolder.profilePic.setImageBitmap(user_bitmap);
        	} else {
        		if (messagesViewHolder.profilePic != null) messagesViewHolder.profilePic.setImageBitmap(emergencyservices_bitmap);
        	}
        	final int sent_confirm = mNotItem.getSent_confirm();
    		String db_message = mNotItem.getMessage();
			// Status messages may be encoded as background@@@text@@@textcolor. For "#FF0000@@@Call
			// accepted@@@#FFFFFF" the bubble turns red, the text becomes white and only "Call
			// accepted" is shown; colours that fail to parse, or a background that is not a
			// GradientDrawable, are ignored and the text is still taken from the second part.
			if (message_type == 1 && db_message.contains("@@@")) {
				String[] message_array = db_message.split("@@@");
				try {
					((GradientDrawable)messagesViewHolder.message_container.getBackground()).setColor(Color.parseColor(message_array[0]));
					if (message_array.length >= 3) messagesViewHolder.message.setTextColor(Color.parseColor(message_array[2]));
				} catch (Exception e) {
				}
				db_message = message_array[1];
			}
    		String coordinates = mNotItem.getCoordinates();

        	// Removes any click listener left on a recycled container; the item is stored as the
        	// tag so the long-click handler reads the item this row currently shows.
        	messagesViewHolder.message_container.setOnClickListener(null);
        	messagesViewHolder.message_container.setTag(mNotItem);
			messagesViewHolder.message_container.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					final EmergencyLogItem item=(EmergencyLogItem)v.getTag();
		        	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			        // The menu entries are kept as string resource ids, so the chosen position can
			        // be mapped back to its action by comparing ids instead of positions.
			        final TIntArrayList list = new TIntArrayList();
			        list.add(R.string.comm_delete_message);
			       	String[] items = new String[list.size()];
			        for (int i = 0; i < items.length; i++) {
			        	items[i] = mActivity.getString(list.get(i));
			        }
			        builder.setItems(items, new DialogInterface.OnClickListener() {
			       		@Override
						public void onClick(DialogInterface dialog, int which) {
			       			if (list.get(which) == R.string.comm_delete_message) {
			       				// Rows not yet known to the server have auto_id -1 and can only be
			       				// found by their local row id; all others are deleted by auto_id.
			       				// The list is then reloaded to drop the row.
			       				if (mNotItem.getAuto_id() == -1) mDatabaseConnectionAPI.emergency_DeleteLogByRowId(mActivity, user_id, String.valueOf(mNotItem.getRow_id()));
			       				else mDatabaseConnectionAPI.emergency_DeleteLogByAutoId(mActivity, user_id, String.valueOf(item.getAuto_id()));
			       				reloadCommunicationList();
			       			}
			       		}
			       	});
			        builder.show();
				    return true;
				} 
			});
        	// for type differences
        	messagesViewHolder.message_dynamic.removeAllViews();
    		// Status rows and text rows render the same way: HTML text, an optional map button
    		// when coordinates are present, and the timestamp; they differ only in layout and in
    		// the colour handling above.
    		if (message_type == 1) {
    			String message_text = "";
    			if (!TextUtils.isEmpty(db_message)) message_text = db_message;
    			messagesViewHolder.message.setText(Html.fromHtml(message_text));

    			if (!TextUtils.isEmpty(coordinates)) addShowLocationOnMapButtonDynamic(messagesViewHolder.message_dynamic, mNotItem);
    			
    			Date date = null;
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					date = sdf.parse(mNotItem.getLog_date());
				} catch (ParseException e) { e.printStackTrace(); }
				// Log dates are parsed in the device's default time zone and shown as relative
				// time at one-second granularity, for example a date five minutes old becomes "5
				// minutes ago"; date stays null if parsing fails.
				CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
				
  				if (output && sent_confirm == 0) {
  					String strTimeAgo = getString(R.string.comm_message_send_failed) + "   " + timeAgo.toString();
  					SpannableString spanString = new SpannableString(strTimeAgo);
  					// Only the failure label at the start of the text is coloured; the relative
  					// time after the three spaces keeps the default colour.
  					spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_invalid)), 0, getString(R.string.comm_message_send_failed).length(), 0);
  					messagesViewHolder.timestamp.setText(spanString);
	      			messagesViewHolder.message_resend.setVisibility(View.VISIBLE);
		      		// The item is stored on the resend button as well, next to the holder's own
		      		// position-based lookup in onClick.
		      		messagesViewHolder.message_resend.setTag(mNotItem);
	      		} else {
	      			messagesViewHolder.timestamp.setText(timeAgo);
	      		}
    		} else if (message_type == 2) {
    			String message_text = "";
    			if (!TextUtils.isEmpty(db_message)) message_text = db_message;
    			messagesViewHolder.message.setText(Html.fromHtml(message_text));
    			
    			if (!TextUtils.isEmpty(coordinates)) addShowLocationOnMapButtonDynamic(messagesViewHolder.message_dynamic, mNotItem);
    			
    			Date date = null;
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					date = sdf.parse(mNotItem.getLog_date());
				} catch (ParseException e) { e.printStackTrace(); }
				CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
				
  				if (output && sent_confirm == 0) {
  					String strTimeAgo = getString(R.string.comm_message_send_failed) + "   " + timeAgo.toString();
  					SpannableString spanString = new SpannableString(strTimeAgo);
  					spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_invalid)), 0, getString(R.string.comm_message_send_failed).length(), 0);
  					messagesViewHolder.timestamp.setText(spanString);
	      			messagesViewHolder.message_resend.setVisibility(View.VISIBLE);
		      		messagesViewHolder.message_resend.setTag(mNotItem);
	      		} else {
	      			messagesViewHolder.timestamp.setText(timeAgo);
	      		}
    		} else if (message_type == 3) {
    			messagesViewHolder.message.setText("");
    			
    			RelativeLayout rLayout = new RelativeLayout(mActivity);
    			ImageView mImageView = new ImageView(mActivity);
    			Bitmap bitmap = loadEmergencyPhotoFromDisk(db_message);
    			mImageView.setImageBitmap(bitmap);
    			rLayout.addView(mImageView);
    			messagesViewHolder.message_dynamic.addView(rLayout);
    			
    			Date date = null;
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					date = sdf.parse(mNotItem.getLog_date());
				} catch (ParseException e) { e.printStackTrace(); }
				CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
				
  				if (output && sent_confirm == 0) {
  					String strTimeAgo = getString(R.string.comm_message_send_failed) + "   " + timeAgo.toString();
  					SpannableString spanString = new SpannableString(strTimeAgo);
  					spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_invalid)), 0, getString(R.string.comm_message_send_failed).length(), 0);
  					messagesViewHolder.timestamp.setText(spanString);
	      			messagesViewHolder.message_resend.setVisibility(View.VISIBLE);
		      		messagesViewHolder.message_resend.setTag(mNotItem);
	      		} else {
	      			messagesViewHolder.timestamp.setText(timeAgo);
	      		}
    		}
        }

        @Override
        public int getItemCount() {
            return listItems.size();
        }

        /**
         * Message type 1 always uses the status layout, whatever its sent flag; other types use
         * the outgoing layout when sent is 1 and the incoming layout otherwise.
         */
        @Override
		public int getItemViewType(int position) {
			int type;
			if (listItems.get(position).getMessage_type() == 1) type = TYPE_STATUS;
			else type = listItems.get(position).getSent() == 1 ? TYPE_SEND : TYPE_RECEIVE;
			return type;
        }
    }

	/**
	 * Order matters: the new list must exist before getCommunications fills it, and a new adapter
	 * is created and attached each time because the adapter reads listItems directly.
	 */
	public void reloadCommunicationList() {
		listItems = new ArrayList<EmergencyLogItem>();
		getCommunications();
		recyclerViewAdapter = new RecyclerAdapter(getActivity());
		mRecycler.setAdapter(recyclerViewAdapter);
	}
    
    /**
     * Does nothing when no view has focus, since there is no window token to hide the keyboard
     * from.
     */
    public void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    /**
     * Apart from reading the avatar, this call also triggers the first list reload through
     * loadUserPhotoFromDisk.
     */
    private void loadUserDetails() {
		user_bitmap = loadUserPhotoFromDisk(user_id);
	}
	
	/**
	 * Finds the emergency service behind the user's status updates: column 3 of the first row is
	 * the company id, the same index that getCommunications reads as userid_ref. Its avatar is
	 * taken from disk, or downloaded and cached when no file exists yet.
	 */
	private void loadEmergencyServicesDetails() {
		Cursor mCursorObject = mDatabaseConnectionAPI.emergency_GetStatusUpdatesInitByUser(getActivity(), user_id, 1);
		if (mCursorObject != null) {
			if (mCursorObject.getCount() > 0) {
				mCursorObject.moveToFirst();
				final int active_company_id = mCursorObject.getInt(3);
				Bitmap bitmap = loadUserPhotoFromDisk(String.valueOf(active_company_id));
				if (bitmap == null) {
					String imagepath = getString(R.string.ws_profilepic_image_url) + "user_" + String.valueOf(active_company_id) + ".png";
					// Width and height of 0 ask Volley not to scale the download; with no error
					// listener, a failed download just leaves the service picture unset.
					ImageRequest ir = new ImageRequest(imagepath,
					    new Response.Listener<Bitmap>() {
					        @Override
					        public void onResponse(Bitmap response) {
					            emergencyservices_bitmap = response;
					            // Calls the String overload, which stores the picture as
					            // user_<company id>.png and reloads the list so rows rebind with
					            // the new bitmap.
					            saveImageToDisk(response, String.valueOf(active_company_id));
					        }
					    }, 0, 0, null, null);
					ir.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
					OsmandApplication.getInstance().addToRequestQueue(ir);
				} else emergencyservices_bitmap = bitmap;
			}
			mCursorObject.close();
		}
	}
	
	/**
	 * The user_id parameter hides the field of the same name, so the file is named after the id
	 * passed in, such as a company id, not the current user.
	 */
	private void saveImageToDisk(final Bitmap bitmap, final String user_id) {
		if (bitmap == null) return;

		String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/userphotos/";
		File profilepicimagefile = new File(profilepicimagepath);
		profilepicimagefile.mkdirs();
		// The name is fixed per id, so each save overwrites the previous avatar for that id.
		final String filePath = profilepicimagepath.toString() + "/user_" + user_id + ".png";
		final File profilepicimagefilefull = new File(filePath);
		// no check if file exists, overwrite existing
		final String finalfilePath = filePath;

		AsyncTask<Bitmap, Void, Bitmap> mSaveBitmap = new AsyncTask<Bitmap, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Bitmap... params) {
				return params[0];
			}
			@Override
			protected void onPostExecute(final Bitmap bitmap) {
				try {
					FileOutputStream fileOutputStream = new FileOutputStream(finalfilePath);
					BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
					bos.close();
					// Reloads the list once the avatar file is written so rows pick up
					// emergencyservices_bitmap, which the caller set before saving.
					reloadCommunicationList();
				} catch (FileNotFoundException e) {
					Log.w("TAG", "Error saving image file: " + e.getMessage());
				} catch (IOException e) {
					Log.w("TAG", "Error saving image file: " + e.getMessage());
				}
			}
		};
		mSaveBitmap.execute(bitmap);
	}

	/**
	 * Must run before the view goes away; otherwise the database would keep calling
	 * NotificationUpdated on this fragment.
	 */
	public void onDestroy() {
		OsmandApplication.getInstance().getDatabase().unregisterNewNotificationListener(this);
		super.onDestroy();
	}
	
	/**
	 * Returns the decoded avatar for the given id, or null when the file is missing or cannot be
	 * decoded. Both paths also reload the list, which is how the first reload in onCreateView
	 * happens.
	 */
	private Bitmap loadUserPhotoFromDisk(final String user_id) {
		// Loading
		Bitmap bitmap = null;
		String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/userphotos/";
		File profilepicimagefile = new File(profilepicimagepath);
		profilepicimagefile.mkdirs();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at full 32-bit colour depth.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		String filePath = profilepicimagefile.toString() + "/user_" + user_id + ".png";
		File file = new File(filePath);
		if (file.exists()) {
			try {
				bitmap = AllMethods.decodeBitmapFile(file, options);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				reloadCommunicationList();
			}
		} else {
			reloadCommunicationList();
		}
		return bitmap;
	}
	
	/**
	 * Reads every log row of service type "1" for this user into listItems, using fixed column
	 * indexes 0 to 10. Each row is inserted at index 0, so cursor rows A, B, C become the list C,
	 * B, A; the row id is not read here, so loaded items keep the item's default value.
	 */
	private void getCommunications() {
		Cursor mCursorObject = mDatabaseConnectionAPI.emergency_GetUserLog(mActivity, user_id, "1");
		if (mCursorObject != null) {
			if (mCursorObject.getCount() > 0) {
				empty.setVisibility(View.GONE);
				mCursorObject.moveToFirst();

				do {
					EmergencyLogItem newlog = new EmergencyLogItem();
					newlog.setAuto_id(mCursorObject.getInt(0));
					newlog.setService_type(mCursorObject.getInt(1));
					newlog.setUserid(mCursorObject.getInt(2));
					newlog.setUserid_ref(mCursorObject.getInt(3));
					newlog.setMessage_type(mCursorObject.getInt(4));
					newlog.setMessage(mCursorObject.getString(5));
					newlog.setLog_date(mCursorObject.getString(6));
					newlog.setSent(mCursorObject.getInt(7));
					newlog.setStatus(mCursorObject.getInt(8));
					newlog.setSent_confirm(mCursorObject.getInt(9));
					newlog.setCoordinates(mCursorObject.getString(10));

					listItems.add(0, newlog);
				} while(mCursorObject.moveToNext());
			} else {
				// The empty view is toggled only when a cursor is returned; a null cursor leaves
				// its visibility unchanged.
				empty.setVisibility(View.VISIBLE);
			}
			mCursorObject.close();
		}
	}
	
	/**
	 * The name is expected in the "/user_call_random.png" form returned by saveImageToDisk and is
	 * appended to the folder path; a missing file returns null.
	 */
	private Bitmap loadEmergencyPhotoFromDisk(final String filename) {
		// Loading
		Bitmap bitmap = null;
		String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/emergencyphotos/";
		File profilepicimagefile = new File(profilepicimagepath);
		profilepicimagefile.mkdirs();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		String filePath = profilepicimagefile.toString() + "/" + filename;
		File file = new File(filePath);
		if (file.exists()) {
			try { bitmap = AllMethods.decodeBitmapFile(file, options); }
			catch (FileNotFoundException e) { e.printStackTrace(); }
		}
		return bitmap;
	}
	
	/**
	 * Coordinates are stored as "lat,lng"; a latitude of "-1" means no location, so "47.5,19.04"
	 * adds the button and "-1,-1" adds nothing.
	 */
	private void addShowLocationOnMapButtonDynamic(RelativeLayout message_dynamic, final EmergencyLogItem mNotItem) {
		// add show location on map if the item has coordinates
		String[] latlngarray = mNotItem.getCoordinates().split(",");
		if (!latlngarray[0].equals("-1")) {
			TextView mButton = new TextView(mActivity);
    		mButton.setText(getString(R.string.comm_message_view_location_on_map));
    		mButton.setTextColor(Color.BLACK);
    		mButton.setTextSize(16);
    		Drawable imgpin = getResources().getDrawable(R.drawable.ic_action_gmarker_light);
    		// Fixed 60x60 bounds are needed because setCompoundDrawables, unlike the
    		// intrinsic-bounds variant, draws a drawable only with bounds already set.
    		imgpin.setBounds(0, 0, 60, 60);
    		mButton.setCompoundDrawables(imgpin, null, null, null);
    		
    		mButton.setTag(mNotItem);
    		mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	EmergencyLogItem mNotItem = (EmergencyLogItem)v.getTag();
        			String sharelocmessage = mNotItem.getMessage();
        			String[] latlngarray = mNotItem.getCoordinates().split(",");
        			// The popup text starts with the fixed "2@@@" prefix followed by the formatted
        			// receive line; the message text is appended only when the item has one.
        			String popup_content = "2@@@" + MessageFormat.format(getText(R.string.usersharedloc_mapmessage_receive).toString(), getString(R.string.tow_services_title));
        			if (sharelocmessage != null && !sharelocmessage.equals("")) {
        				popup_content += MessageFormat.format(getText(R.string.usersharedloc_mapmessage_receive_message).toString(), sharelocmessage);
        			}
        			OsmandSettings osmandSettings = ((OsmandApplication)mActivity.getApplication()).getSettings();
                    // Hands latitude, longitude, zoom level 15, the popup text and the item to the
                    // map settings, then brings the map activity to the front to show that point.
                    osmandSettings.setMapLocationToShow(Double.parseDouble(latlngarray[0]), Double.parseDouble(latlngarray[1]), 15, popup_content, popup_content, mNotItem);
                    MapActivity.launchMapActivityMoveToTop(mActivity);
                }
			});
			message_dynamic.addView(mButton);
		}
	}

	/**
	 * Called by the database when a notification changes; the reload touches views, so it is
	 * posted to the UI thread.
	 */
	@Override
	public void NotificationUpdated() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	reloadCommunicationList();
            }
        });
	}
}
