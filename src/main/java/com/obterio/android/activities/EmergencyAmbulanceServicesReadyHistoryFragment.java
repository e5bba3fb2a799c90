/*
 * Shows the message log of the user's active emergency call as a chat list and sends new messages,
 * keeping a local database copy and a web service in step. Text, location and photo messages are
 * each first inserted into the database and added to listItems. Text is then posted with Volley,
 * and photos with a multipart HttpPost in UploadTask. The server's messagesuccess value is written
 * back as the row's sent-confirm flag. reloadCommunicationList is the one place that recreates
 * listItems and the adapter, and many paths call it: loadUserPhotoFromDisk, the profile-picture
 * save task, the send callbacks, UploadTask and the database notification listener. The host must
 * be an EmergencyAmbulanceServicesReadyActivity, and an active_call_id of -1 there stops each of
 * the four send paths.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the database's new-notification listener in onCreateView and unregistered in
 * onDestroy; between those calls any database notification rebuilds the list.
 */
public class EmergencyAmbulanceServicesReadyHistoryFragment extends Fragment implements DatabaseConnectionAPI.NewNotificationListener {
    OsmandApplication mApplication;
    private DatabaseConnectionAPI mDatabaseConnectionAPI;
    private TextView empty;
    /**
     * Backing list for RecyclerAdapter; it stays null until the first reloadCommunicationList,
     * which loadUserDetails triggers during onCreateView, and each reload replaces it with a new
     * list rather than clearing it.
     */
    List<EmergencyLogItem> listItems;
    private RecyclerAdapter recyclerViewAdapter;
    private RecyclerView mRecycler;

    private EditText message_edittext;
    private Button send_button;
    private ImageButton attachpicture_button;
    private ImageButton imagepicker_button;
    private ImageButton sendlocation_button;
    private AllMethods mAllMethods;
    /**
     * Local database row id of the photo message about to be uploaded; only the two photo branches
     * of onActivityResult set it.
     */
    private long updaterowid;
    private Activity mActivity;
    /**
     * Name returned by saveImageToDisk for the latest photo, sent to the server as the upload's
     * filename part.
     */
    private String sharefilename;
    /**
     * Avatars drawn on outgoing and incoming bubbles; either may be null when no picture was found
     * on disk or downloaded yet.
     */
    private Bitmap user_bitmap;
    private Bitmap emergencyservices_bitmap;
    /**
     * Filled from AllMethods.getUserID; the send paths parse it with Integer.valueOf, so they
     * expect a numeric id.
     */
    private String user_id = "";
    /**
     * Request codes matched against requestCode in onActivityResult; they must differ so picker
     * and camera results are told apart.
     */
    private int IMAGE_PICKER_SELECT = 1889;
    private int CAMERA_REQUEST = 1888;
    /**
     * File the camera app is asked to write to; set when the camera button is pressed and read
     * back in the CAMERA_REQUEST branch of onActivityResult.
     */
    private File outputCameraFile = null;
    /**
     * Set by the location button before sendMessage runs, so an empty text is accepted and
     * coordinates are attached; it is cleared only in the response listener of sendMessage.
     */
    private boolean sendlocation = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.emergency_ready_history, container, false);

        // This cast requires the host to be EmergencyAmbulanceServicesReadyActivity; the send
        // paths later read active_call_id, active_company_id and the set location from it.
        mActivity = (EmergencyAmbulanceServicesReadyActivity) getActivity();
        mApplication = OsmandApplication.getInstance();
        mDatabaseConnectionAPI = mApplication.getDatabase();

        mAllMethods = new AllMethods();
        user_id = mAllMethods.getUserID(getActivity());

        // Paired with unregisterNewNotificationListener in onDestroy; NotificationUpdated reloads
        // the list whenever the database reports a change.
        mApplication.getDatabase().registerNewNotificationListener(this);

        empty = (TextView) v.findViewById(R.id.empty);

        mRecycler = (RecyclerView) v.findViewById(R.id.recycler);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        // Stacking from the end keeps the last entries of listItems, where new messages are
        // appended, in view at the bottom.
        llm.setStackFromEnd(true);
        mRecycler.setLayoutManager(llm);

        message_edittext = (EditText) v.findViewById(R.id.message_edittext);
        send_button = (Button) v.findViewById(R.id.send_button);
        attachpicture_button = (ImageButton) v.findViewById(R.id.attachpicture_button);
        imagepicker_button = (ImageButton) v.findViewById(R.id.imagepicker_button);
        sendlocation_button = (ImageButton) v.findViewById(R.id.sendlocation_button);

        // Only animates the send button between its enabled and disabled images; sendMessage does
        // its own empty check, so the button stays clickable either way.
        message_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires when the last characters are removed: deleting the only letter of "a"
                // gives length 0 with before 1, so the button zooms out, switches to the disabled
                // image and zooms back in.
                if (s.length() == 0 && before > 0) {
                    Animation zoomout = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomout_normal_to_zero);
                    zoomout.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            // The background is swapped only once the zoom-out ends, so the image
                            // change happens while the button is at zero size.
                            send_button.setBackgroundResource(R.drawable.communication_send_disabled);
                            Animation zoomin = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin_zero_to_normal);
                            send_button.startAnimation(zoomin);
                        }
                    });
                    send_button.startAnimation(zoomout);
                } else if (s.length() > 0 && before == 0 && start == 0) {
                    Animation zoomout = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomout_normal_to_zero);
                    zoomout.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            send_button.setBackgroundResource(R.drawable.communication_send_enabled);
                            Animation zoomin = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin_zero_to_normal);
                            send_button.startAnimation(zoomin);
                        }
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
                // Asks the camera app to write the full-size photo to a fixed file in the public
                // DCIM folder; every capture reuses that name, so an earlier capture is
                // overwritten.
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                outputCameraFile = new File(dir, "CameraContentDemo.jpeg");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputCameraFile));

                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }
        });

        imagepicker_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Picks an existing image from the media store; the chosen content Uri comes back
                // in data.getData() in onActivityResult.
                Intent cameraIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(cameraIntent, IMAGE_PICKER_SELECT);
            }
        });

        sendlocation_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting the flag first lets sendMessage pass its empty-text check and attach the
                // current coordinates.
                sendlocation = true;
                sendMessage();
            }
        });

        // Marks this user's emergency notifications as seen once the screen is built.
        mDatabaseConnectionAPI.updateNotificationSeenByUser_emergency(user_id);

        // loadUserDetails is what first creates listItems and the adapter, through
        // loadUserPhotoFromDisk calling reloadCommunicationList; code that reads listItems needs
        // this to have run.
        loadUserDetails();
        // May start a download of the service's profile picture; when it arrives, the picture is
        // cached and the list is rebuilt so the avatar appears.
        loadEmergencyServicesDetails();


        return v;
    }

    /**
     * Rounds to at most six decimals by formatting and parsing again; US symbols force a '.'
     * separator that Double.valueOf accepts in any locale. For example 52.5200664 formats as
     * "52.520066", and 13.4 stays 13.4 because '#' drops trailing zeros.
     */
    public double roundSixDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.US));
        return Double.valueOf(twoDForm.format(d));
    }

    /**
     * Handles both photo sources the same way: check for an active call, decode, shrink to 1024 on
     * the long side, start the asynchronous disk save, insert a type-3 log row, append a matching
     * item and start UploadTask. Any other request code or a result that is not OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IMAGE_PICKER_SELECT && resultCode == Activity.RESULT_OK) {
            int active_call_id = ((EmergencyAmbulanceServicesReadyActivity) getActivity()).active_call_id;
            int active_company_id = ((EmergencyAmbulanceServicesReadyActivity) getActivity()).active_company_id;

            // -1 means there is no active call; nothing is stored or uploaded then.
            if (active_call_id == -1) {
                ((EmergencyAmbulanceServicesReadyActivity) getActivity()).showInfoDialog(getString(R.string.emergency_log_no_active_call));
            } else {
                Uri uri = data.getData();
                try {
                    // getBitmap throws IOException for an unreadable Uri, which leads to the
                    // upload-error dialog in the catch below.
                    Bitmap photo = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), uri);
                    if (photo != null) {
                        // Example: a 4000x3000 photo becomes 1024x768; see getResizedBitmap.
                        Bitmap resizedbitmap = getResizedBitmap(photo, 1024);
                        // The name is fixed here even though the PNG is written later on the UI
                        // thread; the stored row and the upload both use this name.
                        String filename = saveImageToDisk(resizedbitmap, active_call_id);
                        sharefilename = filename;

                        // The item built next mirrors the row just inserted. auto_id -1 makes the
                        // delete menu remove it by this local row id, and sent_confirm -1 is
                        // neither the 1 nor the 0 that the upload result writes, so it shows a
                        // plain timestamp until then.
                        long rowid = mAllMethods.insertEmergencyLogInDB(getActivity(), user_id, "5", String.valueOf(active_company_id), "3", filename, "1", "-1", "1", String.valueOf(active_call_id), "", null);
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

                        // No notifyDataSetChanged here; the list redraws when the save task
                        // started by saveImageToDisk finishes and again when UploadTask reloads
                        // the list.
                        listItems.add(newlog);
                        // UploadTask copies the updaterowid and sharefilename fields when it is
                        // created, so both must be set before new UploadTask().
                        updaterowid = rowid;
                        UploadTask mUpload = new UploadTask();
                        mUpload.execute(resizedbitmap);
                    }
                } catch (IOException e) {
                    ((EmergencyAmbulanceServicesReadyActivity) getActivity()).showInfoDialog(getString(R.string.emergency_picture_upload_error));
                    e.printStackTrace();
                }
            }

        } else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            int active_call_id = ((EmergencyAmbulanceServicesReadyActivity) getActivity()).active_call_id;
            int active_company_id = ((EmergencyAmbulanceServicesReadyActivity) getActivity()).active_company_id;

            if (active_call_id == -1) {
                ((EmergencyAmbulanceServicesReadyActivity) getActivity()).showInfoDialog(getString(R.string.emergency_log_no_active_call));
            } else {
                // Reads the photo back from the file given as EXTRA_OUTPUT; data is not used in
                // this branch.
                Uri fileuri = Uri.fromFile(outputCameraFile);
                try {
                    Bitmap photo = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), fileuri);
                    // Unlike the picker branch, a null bitmap here shows the upload-error dialog.
                    if (photo != null) {
                        Bitmap resizedbitmap = getResizedBitmap(photo, 1024);
                        String filename = saveImageToDisk(resizedbitmap, active_call_id);
                        sharefilename = filename;

                        long rowid = mAllMethods.insertEmergencyLogInDB(getActivity(), user_id, "5", String.valueOf(active_company_id), "3", filename, "1", "-1", "1", String.valueOf(active_call_id), "", null);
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
                        UploadTask mUpload = new UploadTask();
                        mUpload.execute(resizedbitmap);
                    } else {
                        ((EmergencyAmbulanceServicesReadyActivity) getActivity()).showInfoDialog(getString(R.string.emergency_picture_upload_error));
                    }
                } catch (IOException e) {
                    ((EmergencyAmbulanceServicesReadyActivity) getActivity()).showInfoDialog(getString(R.string.emergency_picture_upload_error));
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resolves a content Uri to a file path through the DATA column and decodes that file at full
     * size. It moves to the first row without checking the result, so the query must return at
     * least one row containing that column.
     */
    public static Bitmap getBitmapFromCameraData(Intent data, Context context) {
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();
        return BitmapFactory.decodeFile(picturePath);
    }

    /**
     * Chooses an unused file name for a message photo, starts writing the PNG and returns the name
     * at once, relative to the emergency photos folder and starting with '/'. A null bitmap
     * returns null and writes nothing.
     */
    private String saveImageToDisk(Bitmap bitmap, int call_id) {
        String imageName = null;
        if (bitmap == null) {
            return imageName;
        } else {
            final String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/emergencyphotos/";
            final File profilepicimagefile = new File(profilepicimagepath);
            profilepicimagefile.mkdirs();

            Random r = new Random();
            int Low = 10;
            int High = 1000;
            // nextInt(990) + 10 yields 10 to 999; e.g. user "42", call 7 and a draw of 315 give
            // "42_7_315.png".
            int random = r.nextInt(High - Low) + Low;
            String filePath = profilepicimagepath.toString() + "/" + user_id + "_" + String.valueOf(call_id) + "_" + String.valueOf(random) + ".png";
            File profilepicimagefilefull = new File(filePath);

            // Draws again until no file with that name exists, so the name chosen does not collide
            // with an earlier photo of the same call.
            if (profilepicimagefilefull.exists()) {
                do {
                    random = r.nextInt(High - Low) + Low;
                    filePath = profilepicimagepath.toString() + "/" + user_id + "_" + String.valueOf(call_id) + "_" + String.valueOf(random) + ".png";
                    profilepicimagefilefull = new File(filePath);

                } while (profilepicimagefilefull.exists());
            }

            final String finalfilePath = filePath;

            // doInBackground only passes the bitmap through; compressing and writing happen in
            // onPostExecute, which runs on the UI thread.
            AsyncTask<Bitmap, Void, Bitmap> mSave = new AsyncTask<Bitmap, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Bitmap... arg0) {

                    return arg0[0];
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {

                    FileOutputStream fileOutputStream;
                    try {

                        fileOutputStream = new FileOutputStream(finalfilePath);
                        BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        bos.flush();
                        bos.close();

                        // Rebinding once the file exists lets the type-3 row, which loads its
                        // picture from disk while binding, show the image instead of an empty
                        // view.
                        recyclerViewAdapter.notifyDataSetChanged();
                    } catch (FileNotFoundException e) {
                        Log.w("TAG", "Error saving image file: " + e.getMessage());
                    } catch (IOException e) {
                        Log.w("TAG", "Error saving image file: " + e.getMessage());
                    }

                }
            };

            mSave.execute(bitmap);
            // Returned before the save task has written the file; callers store and upload this
            // name straight away.
            imageName = "/" + user_id + "_" + String.valueOf(call_id) + "_" + String.valueOf(random) + ".png";
            return imageName;
        }
    }

    /**
     * Scales so the longer side equals maxSize, keeps the aspect ratio and truncates the other
     * side. 3000x2000 has ratio 1.5 and gives 1024x682; 2000x3000 gives 682x1024; a square takes
     * the else branch and becomes 1024x1024. Smaller images are enlarged the same way, e.g.
     * 500x400 becomes 1024x819.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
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
     * Posts the toast to the UI thread so it can be called from UploadTask's background thread as
     * well as from network callbacks.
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
     * Resends an existing message using only its stored text; coordinates and photos are not
     * included. The row is identified by the item's auto_id, captured before the request is
     * queued.
     */
    private void sendMessage(final EmergencyLogItem log) {
        int active_call_id = ((EmergencyAmbulanceServicesReadyActivity) getActivity()).active_call_id;
        int active_company_id = ((EmergencyAmbulanceServicesReadyActivity) getActivity()).active_company_id;

        if (active_call_id == -1) {
            ((EmergencyAmbulanceServicesReadyActivity) getActivity()).showInfoDialog(getString(R.string.emergency_log_no_active_call));
        } else {
            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("user_id", user_id);
            mParams.put("call_id", String.valueOf(active_call_id));
            mParams.put("message", log.getMessage());

            // hash1 is a fresh random value and hash2 is derived from it by AllMethods.LMhashNew;
            // both message requests and the photo upload send this pair.
            final String randomNumber = AllMethods.createRandomNumber();
            final String LHashNumber = AllMethods.LMhashNew(randomNumber);

            mParams.put("hash1", randomNumber);
            mParams.put("hash2", LHashNumber);

            final int updateautoid = log.getAuto_id();
            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_emergency_logmessage), mParams, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // On success the row is marked through the auto-id update; any other value
                        // marks it failed, so the resend icon shows again after the reload.
                        if (response.getInt("messagesuccess") == 1) {
                            mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirmAutoid(String.valueOf(updateautoid));
                        } else {
                            mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirm(String.valueOf(updateautoid), "0");
                            showToast(getString(R.string.emergency_log_send_message_fail));
                        }
                        reloadCommunicationList();
                    } catch (JSONException e) {
                        // A reply without an integer messagesuccess marks the row failed; the list
                        // is not reloaded on this path.
                        mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirm(String.valueOf(updateautoid), "0");
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only a toast is shown; the database and the list are left
                    // as they are.
                    showToast(getString(R.string.emergency_log_send_message_fail));
                }
            });
            // 10-second timeout with zero retries: a single attempt, so a timeout goes straight to
            // the error listener.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Sends the text box content, or the current location when sendlocation is set. The message is
     * stored locally and shown first, then posted; the reply decides whether the row's
     * sent-confirm becomes 1 or 0.
     */
    private void sendMessage() {
        int active_call_id = ((EmergencyAmbulanceServicesReadyActivity) getActivity()).active_call_id;
        int active_company_id = ((EmergencyAmbulanceServicesReadyActivity) getActivity()).active_company_id;

        if (active_call_id == -1) {
            ((EmergencyAmbulanceServicesReadyActivity) getActivity()).showInfoDialog(getString(R.string.emergency_log_no_active_call));
        } else {
            // An empty box is rejected only when no location is being sent; a location message may
            // carry an empty text.
            if ((message_edittext.getText().toString().equals("")) && (sendlocation == false)) {
                Toast.makeText(mActivity, getString(R.string.emergency_log_send_empty), Toast.LENGTH_SHORT).show();
            } else {

                String coordinates = null;
                if (sendlocation) {
                    // Builds "lat,lng" from the activity's set location, each part rounded by
                    // roundSixDecimals, e.g. "52.520066,13.404954";
                    // addShowLocationOnMapButtonDynamic later splits it on the comma.
                    coordinates = String.valueOf(roundSixDecimals(((EmergencyAmbulanceServicesReadyActivity) getActivity()).getSetLocation().getLatitude())) + "," + String.valueOf(roundSixDecimals(((EmergencyAmbulanceServicesReadyActivity) getActivity()).getSetLocation().getLongitude()));
                }
                // Stored as message type 2; the text is read again for the item and the request
                // parameters because the box is cleared only afterwards.
                long rowid = mAllMethods.insertEmergencyLogInDB(getActivity(), user_id, "5", String.valueOf(active_company_id), "2", message_edittext.getText().toString(), "1", "-1", "1", String.valueOf(active_call_id), "", coordinates);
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
                newlog.setCoordinates(coordinates);

                listItems.add(newlog);
                // Redraws at once so the new message appears before the server replies.
                recyclerViewAdapter.notifyDataSetChanged();

                Map<String, String> mParams = new HashMap<String, String>();
                mParams.put("user_id", user_id);
                mParams.put("call_id", String.valueOf(active_call_id));
                mParams.put("message", message_edittext.getText().toString());
                // The coordinates parameter is sent only for location messages.
                if (!TextUtils.isEmpty(coordinates)) {
                    mParams.put("coordinates", coordinates);
                }

                final String randomNumber = AllMethods.createRandomNumber();
                final String LHashNumber = AllMethods.LMhashNew(randomNumber);

                mParams.put("hash1", randomNumber);
                mParams.put("hash2", LHashNumber);

                // Local copy of the row id for the callbacks; it shadows the field that UploadTask
                // copies, so a text send and a photo upload do not overwrite each other's id.
                final long updaterowid = rowid;
                // Clearing the box also fires the TextWatcher, which animates the send button back
                // to disabled when text had been typed.
                message_edittext.setText("");
                CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_emergency_logmessage), mParams, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The location flag is reset only here, when a reply arrives.
                            sendlocation = false;
                            if (response.getInt("messagesuccess") == 1) {
                                mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirm(String.valueOf(updaterowid), "1");
                            } else {
                                mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirm(String.valueOf(updaterowid), "0");
                                showToast(getString(R.string.emergency_log_send_message_fail));
                            }
                            reloadCommunicationList();
                        } catch (JSONException e) {
                            mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirm(String.valueOf(updaterowid), "0");
                            reloadCommunicationList();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error arriving after the fragment was detached is ignored, since
                        // getString below needs an attached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        // Unlike the response path, the list is not reloaded here, so the failed
                        // state appears on the next reload.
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
     * Rebuilds the whole list from the database and installs a new adapter instead of notifying
     * the old one; it touches views, so background and listener callers post it with
     * runOnUiThread.
     */
    public void reloadCommunicationList() {
        listItems = new ArrayList<EmergencyLogItem>();

        getCommunications();

        // The adapter reads the outer listItems field, so creating it after getCommunications
        // makes it see the fresh list.
        recyclerViewAdapter = new RecyclerAdapter(getActivity());
        mRecycler.setAdapter(recyclerViewAdapter);
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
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
     * Loads the user's own photo from disk only; no download is made for it.
     */
    private void loadUserDetails() {
        user_bitmap = loadUserPhotoFromDisk(user_id);
    }

    /**
     * Takes the company from the first of the user's status-update rows and loads its profile
     * picture, from disk when cached and otherwise from the web service.
     */
    private void loadEmergencyServicesDetails() {
        Cursor mCursorObject = mDatabaseConnectionAPI.emergency_GetStatusUpdatesInitByUser(getActivity(), user_id, 5);
        if (mCursorObject != null) {
            if (mCursorObject.getCount() > 0) {
                mCursorObject.moveToFirst();
                // Column 3 of the first row holds the company id used in the picture file name
                // "user_<id>.png".
                final int active_company_id = mCursorObject.getInt(3);

                Bitmap bitmap = loadUserPhotoFromDisk(String.valueOf(active_company_id));
                if (bitmap == null) {
                    String imagepath = getString(R.string.ws_profilepic_image_url) + "user_" + String.valueOf(active_company_id) + ".png";
                    // The download URL uses the same "user_<id>.png" name as the cached file, so
                    // later starts find it on disk. Width and height 0 ask Volley not to scale,
                    // and no error listener is given, so a failed download leaves the picture
                    // null.
                    ImageRequest ir = new ImageRequest(imagepath, new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            emergencyservices_bitmap = response;
                            saveImageToDisk(response, String.valueOf(active_company_id));
                        }
                    }, 0, 0, null, null);
                    // 10-second timeout and no retries, as for the message requests.
                    ir.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    OsmandApplication.getInstance().addToRequestQueue(ir);
                } else {
                    emergencyservices_bitmap = bitmap;
                }
            }
            // Closed whether or not rows were found; a null cursor skips everything.
            mCursorObject.close();
        }
    }

    /**
     * Caches a profile picture as user_<id>.png in the user photos folder, replacing any earlier
     * copy, then rebuilds the list so bound rows pick up the new avatar. The parameter shadows the
     * user_id field.
     */
    private void saveImageToDisk(Bitmap bitmap, String user_id) {
        if (bitmap != null) {
            final String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/userphotos/";
            final File profilepicimagefile = new File(profilepicimagepath);
            profilepicimagefile.mkdirs();

            String filePath = profilepicimagepath.toString() + "/" + "user_" + user_id + ".png";
            File profilepicimagefilefull = new File(filePath);
            final String finalfilePath = filePath;

            AsyncTask<Bitmap, Void, Bitmap> mSave = new AsyncTask<Bitmap, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Bitmap... arg0) {
                    return arg0[0];
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {

                    FileOutputStream fileOutputStream;
                    try {
                        fileOutputStream = new FileOutputStream(finalfilePath);
                        BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        bos.flush();
                        bos.close();
                        // Runs in onPostExecute on the UI thread, where reloadCommunicationList
                        // has to run.
                        reloadCommunicationList();
                    } catch (FileNotFoundException e) {
                        Log.w("TAG", "Error saving image file: " + e.getMessage());
                    } catch (IOException e) {
                        Log.w("TAG", "Error saving image file: " + e.getMessage());
                    }
                }
            };
            mSave.execute(bitmap);
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreateView, so the database stops calling
        // NotificationUpdated once the fragment is destroyed.
        OsmandApplication.getInstance().getDatabase().unregisterNewNotificationListener(this);
        super.onDestroy();
    }

    /**
     * Returns the cached user_<id>.png decoded as ARGB_8888, or null when the file is missing or
     * cannot be opened. Each path calls reloadCommunicationList, the finally block included, so
     * each call also rebuilds the list.
     */
    private Bitmap loadUserPhotoFromDisk(String user_id) {
        Bitmap bitmap = null;
        final String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/userphotos/";
        final File profilepicimagefile = new File(profilepicimagepath);
        // Creates the folder on first use; mkdirs just returns false when it already exists.
        profilepicimagefile.mkdirs();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        String filePath = profilepicimagefile.toString() + "/" + "user_" + user_id + ".png";
        File profilepicimagefilefull = new File(filePath);
        if (profilepicimagefilefull.exists()) {
            try {
                bitmap = AllMethods.decodeBitmapFile(profilepicimagefilefull, options);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return bitmap;
            } finally {
                reloadCommunicationList();
            }
        } else {
            reloadCommunicationList();
        }
        return bitmap;
    }

    /**
     * Adds the user's log rows from the database to listItems, which the caller must already have
     * created. Each row is inserted at index 0, so the list ends up in reverse cursor order: rows
     * A, B, C become C, B, A.
     */
    private void getCommunications() {
        Cursor mCursorObject = mDatabaseConnectionAPI.emergency_GetUserLog(mActivity, user_id, "5");
        if (mCursorObject != null) {
            if (mCursorObject.getCount() > 0) {
                empty.setVisibility(View.GONE);

                mCursorObject.moveToFirst();
                do {
                    EmergencyLogItem newlog = new EmergencyLogItem();
                    // Columns 0 to 10 map to auto_id, service_type, userid, userid_ref,
                    // message_type, message, log_date, sent, status, sent_confirm and coordinates;
                    // row_id is not set, so the delete menu removes these items by auto_id unless
                    // that value is -1.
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
                } while (mCursorObject.moveToNext());
            } else {
                // Shown only for an empty result; a null cursor leaves the empty label as it was.
                empty.setVisibility(View.VISIBLE);
            }
            mCursorObject.close();
        }
    }

    /**
     * Decodes a message photo by the name saveImageToDisk returned; returns null when the file is
     * absent, for example before the save task has written it.
     */
    private Bitmap loadEmergencyPhotoFromDisk(String filename) {
        Bitmap bitmap = null;
        final String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/emergencyphotos/";
        final File profilepicimagefile = new File(profilepicimagepath);
        profilepicimagefile.mkdirs();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        String filePath = profilepicimagefile.toString() + "/" + filename;
        File profilepicimagefilefull = new File(filePath);
        if (profilepicimagefilefull.exists()) {
            try {
                bitmap = AllMethods.decodeBitmapFile(profilepicimagefilefull, options);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Adds a tappable map label with a pin icon to the bubble's dynamic area. A latitude of "-1"
     * adds nothing.
     */
    private void addShowLocationOnMapButtonDynamic(RelativeLayout message_dynamic, EmergencyLogItem mNotItem) {
        // Coordinates are stored as "lat,lng"; "52.520066,13.404954" splits into "52.520066" and
        // "13.404954".
        String[] latlngarray = mNotItem.getCoordinates().split(",");
        if (!latlngarray[0].equals("-1")) {
            TextView mButton = new TextView(mActivity);
            mButton.setText(getString(R.string.comm_message_view_location_on_map));
            mButton.setTextColor(Color.BLACK);
            mButton.setTextSize(16);
            Drawable imgpin = getResources().getDrawable(R.drawable.ic_action_gmarker_light);
            // setCompoundDrawables uses the drawable's own bounds, so they are set here to a 60x60
            // pixel square.
            imgpin.setBounds(0, 0, 60, 60);

            mButton.setCompoundDrawables(imgpin, null, null, null);
            // The item travels in the tag so the click handler reads the tapped row's data.
            mButton.setTag(mNotItem);

            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EmergencyLogItem mNotItem = (EmergencyLogItem) v.getTag();
                    String sharelocmessage = mNotItem.getMessage();
                    String[] latlngarray = mNotItem.getCoordinates().split(",");
                    // The popup text starts with a fixed prefix and a formatted receive message;
                    // the message text is appended only when it is not empty.
                    String popup_content = "2@@@" + MessageFormat.format(getText(R.string.usersharedloc_mapmessage_receive).toString(), getString(R.string.tow_services_title));
                    if ((sharelocmessage != null) && (!sharelocmessage.equals(""))) {
                        popup_content = popup_content + MessageFormat.format(getText(R.string.usersharedloc_mapmessage_receive_message).toString(), sharelocmessage);
                    }
                    OsmandSettings osmandSettings = ((OsmandApplication) mActivity.getApplication()).getSettings();
                    // Stores the target location, popup text and item in the application's
                    // settings before the map activity is brought to the front.
                    osmandSettings.setMapLocationToShow(Double.parseDouble(latlngarray[0]), Double.parseDouble(latlngarray[1]), 15, popup_content, popup_content, mNotItem);

                    MapActivity.launchMapActivityMoveToTop(mActivity);
                }
            });
            message_dynamic.addView(mButton);
        }
    }

    /**
     * Callback from the database listener registration; the reload is posted to the UI thread
     * because it replaces the adapter on the RecyclerView.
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

    /**
     * Binds listItems to three bubble layouts chosen by getItemViewType. It reads the fragment's
     * listItems, bitmaps and database directly, and a new instance is created on every reload.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MessagesViewHolder> {
        private Activity mActivity;
        /**
         * Type 0 is for sent items, 1 for received ones and 2 for status items (message_type 1).
         */
        private static final int TYPE_SEND = 0;
        private static final int TYPE_RECEIVE = 1;
        private static final int TYPE_STATUS = 2;

        public RecyclerAdapter(Activity activity) {
            mActivity = activity;
        }

        @Override
        public MessagesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            MessagesViewHolder mHolder = null;
            switch (i) {
                case TYPE_SEND:
                    // Sent items use comm_details_user_ref and received ones comm_details_user;
                    // inflating with a null parent means the root's layout parameters are not
                    // applied.
                    View v = mActivity.getLayoutInflater().inflate(R.layout.comm_details_user_ref, null);
                    mHolder = new MessagesViewHolder(v);
                    break;
                case TYPE_RECEIVE:
                    v = mActivity.getLayoutInflater().inflate(R.layout.comm_details_user, null);
                    mHolder = new MessagesViewHolder(v);
                    break;
                case TYPE_STATUS:
                    v = mActivity.getLayoutInflater().inflate(R.layout.emergency_status_update, null);
                    mHolder = new MessagesViewHolder(v);
                    break;
            }
            return mHolder;
        }

        /**
         * Fills a reused holder from listItems at position i; the three message types share the
         * timestamp and failure logic and differ in how the body is drawn.
         */
        @Override
        public void onBindViewHolder(MessagesViewHolder messagesViewHolder, int i) {
            final EmergencyLogItem mNotItem = listItems.get(i);
            final int message_type = mNotItem.getMessage_type();

            // sent == 1 marks the user's own messages; they get the user's avatar and may show the
            // failed label and resend icon.
            boolean output = (mNotItem.getSent() == 1);

            messagesViewHolder.message.setVisibility(View.VISIBLE);
            // The resend icon is hidden for each outgoing row here and shown again below only when
            // sent_confirm is 0.
            if (output) {
                messagesViewHolder.message_resend.setVisibility(View.GONE);
            }

            if (messagesViewHolder.profilePic != null) {
                messagesViewHolder.profilePic.setImageResource(R.drawable.ic_contact_picture_holo_light);
            }
            if (output) {
                if (messagesViewHolder.profilePic != null) {
                    messagesViewHolder.profilePic.setImageBitmap(user_bitmap);
                }
            } else {
                if (messagesViewHolder.profilePic != null) {
                    messagesViewHolder.profilePic.setImageBitmap(emergencyservices_bitmap);
                }
            }

            final int sent_confirm = mNotItem.getSent_confirm();
            String db_message = mNotItem.getMessage();
            // Status messages are stored as "backgroundColor@@@text[@@@textColor]"
            if ((message_type == 1) && (db_message.contains("@@@"))) {
                // Example: "#FF0000@@@Arrived@@@#FFFFFF" gives a red container, white text and
                // "Arrived" as the displayed message.
                String[] message_array = db_message.split("@@@");
                // A colour that does not parse, or a background that is not a GradientDrawable, is
                // ignored, so the text still shows with the layout's colours.
                try {
                    ((GradientDrawable) messagesViewHolder.message_container.getBackground()).setColor(Color.parseColor(message_array[0]));
                    if (message_array.length >= 3) {
                        messagesViewHolder.message.setTextColor(Color.parseColor(message_array[2]));
                    }
                } catch (Exception e) {

                }
                db_message = message_array[1];
            }

            final String coordinates = mNotItem.getCoordinates();

            // Clears any click listener left on the reused container; only the long-click menu is
            // attached.
            messagesViewHolder.message_container.setOnClickListener(null);
            messagesViewHolder.message_container.setTag(mNotItem);
            messagesViewHolder.message_container.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    final EmergencyLogItem item = (EmergencyLogItem) arg0.getTag();
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    // Menu entries are kept as string resource ids so the clicked index maps back
                    // to an action; the list holds one entry, delete.
                    final TIntArrayList list = new TIntArrayList();
                    list.add(R.string.comm_delete_message);
                    String[] items = new String[list.size()];
                    for (int i = 0; i < items.length; i++) {
                        items[i] = mActivity.getString(list.get(i));
                    }
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            int resId = list.get(which);
                            if (resId == R.string.comm_delete_message) {
                                // Items created locally still have auto_id -1 and are removed by
                                // their row id; the rest are removed by auto id.
                                if (mNotItem.getAuto_id() == -1) {
                                    mDatabaseConnectionAPI.emergency_DeleteLogByRowId(mActivity, user_id, String.valueOf(mNotItem.getRow_id()));
                                } else {
                                    mDatabaseConnectionAPI.emergency_DeleteLogByAutoId(mActivity, user_id, String.valueOf(item.getAuto_id()));

                                }
                                reloadCommunicationList();
                            }
                        }
                    });
                    builder.show();
                    return true;
                }
            });
            // Removes map labels or photos added for the item this holder showed before.
            messagesViewHolder.message_dynamic.removeAllViews();

            if (message_type == 1) {
                String message_text = "";
                if (!TextUtils.isEmpty(db_message)) {
                    message_text = db_message;
                }

                // The stored text is rendered as HTML, so markup in it is interpreted.
                messagesViewHolder.message.setText(Html.fromHtml(message_text));

                if (!TextUtils.isEmpty(coordinates)) {
                    addShowLocationOnMapButtonDynamic(messagesViewHolder.message_dynamic, mNotItem);
                }

                Date date = null;
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mNotItem.getLog_date());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Relative time to now with second granularity, e.g. a message logged five minutes
                // ago reads like "5 minutes ago".
                CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);

                // A failed outgoing message gets the failed label in the invalid colour before the
                // relative time; the span covers only the label's characters, and the resend icon
                // gets the item as its tag.
                if ((output) && (sent_confirm == 0)) {
                    String strTimeAgo = getString(R.string.comm_message_send_failed) + "   " + timeAgo.toString();
                    SpannableString spanString = new SpannableString(strTimeAgo);
                    spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_invalid)), 0, getString(R.string.comm_message_send_failed).length(), 0);
                    messagesViewHolder.timestamp.setText(spanString);
                    messagesViewHolder.message_resend.setVisibility(View.VISIBLE);
                    messagesViewHolder.message_resend.setTag(mNotItem);
                } else {
                    messagesViewHolder.timestamp.setText(timeAgo);
                }
            } else if (message_type == 2) {
                String message_text = "";
                if (!TextUtils.isEmpty(db_message)) {
                    message_text = db_message;
                }
                messagesViewHolder.message.setText(Html.fromHtml(message_text));

                if (!TextUtils.isEmpty(coordinates)) {
                    addShowLocationOnMapButtonDynamic(messagesViewHolder.message_dynamic, mNotItem);
                }

                Date date = null;
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mNotItem.getLog_date());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);

                if ((output) && (sent_confirm == 0)) {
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
                // The photo is decoded from disk on every bind, on the UI thread; it stays null
                // until the save task has written the file.
                Bitmap bitmap = loadEmergencyPhotoFromDisk(db_message);
                mImageView.setImageBitmap(bitmap);
                rLayout.addView(mImageView);
                messagesViewHolder.message_dynamic.addView(rLayout);

                Date date = null;
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mNotItem.getLog_date());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);

                if ((output) && (sent_confirm == 0)) {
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

        @Override
        public int getItemViewType(int position) {
            final int message_type = listItems.get(position).getMessage_type();
            // Status items (message_type 1) take the status layout whatever their sent flag;
            // otherwise sent == 1 picks TYPE_SEND and any other value TYPE_RECEIVE.
            return ((message_type == 1) ? TYPE_STATUS : ((listItems.get(position).getSent() == 1) ? TYPE_SEND : TYPE_RECEIVE));
        }

        /**
         * Holds the views of all three layouts; views a layout lacks are left null, which is why
         * profilePic and message_resend are checked for null.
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
                this.message = (TextView) messagesView.findViewById(R.id.message);
                this.timestamp = (TextView) messagesView.findViewById(R.id.timestamp);
                this.profilePic = (CircleImageView) messagesView.findViewById(R.id.profilePic);
                this.message_container = (RelativeLayout) messagesView.findViewById(R.id.message_container);
                this.message_dynamic = (RelativeLayout) messagesView.findViewById(R.id.message_dynamic);
                this.message_resend = (ImageView) messagesView.findViewById(R.id.message_resend);
                this.message_resend_progress_bar = (ProgressBar) messagesView.findViewById(R.id.message_resend_progress_bar);

                // Only layouts with a resend icon get the click listener, so onClick runs only for
                // those.
                if (message_resend != null) {
                    message_resend.setOnClickListener(this);
                }
            }

            /**
             * Plain accessors; the adapter and onClick use the fields directly.
             */
            public TextView getMessage() {
                return message;
            }

            public void setMessage(TextView message) {
                this.message = message;
            }

            public TextView getTimestamp() {
                return timestamp;
            }

            public void setTimestamp(TextView timestamp) {
                this.timestamp = timestamp;
            }

            public CircleImageView getProfilePic() {
                return profilePic;
            }

            public void setProfilePic(CircleImageView profilePic) {
                this.profilePic = profilePic;
            }

            public RelativeLayout getMessage_container() {
                return message_container;
            }

            public void setMessage_container(RelativeLayout message_container) {
                this.message_container = message_container;
            }

            public RelativeLayout getMessage_dynamic() {
                return message_dynamic;
            }

            public void setMessage_dynamic(RelativeLayout message_dynamic) {
                this.message_dynamic = message_dynamic;
            }

            public ImageView getMessage_resend() {
                return message_resend;
            }

            public void setMessage_resend(ImageView message_resend) {
                this.message_resend = message_resend;
            }

            public ProgressBar getMessage_resend_progress_bar() {
                return message_resend_progress_bar;
            }

            public void setMessage_resend_progress_bar(ProgressBar message_resend_progress_bar) {
                this.message_resend_progress_bar = message_resend_progress_bar;
            }

            /**
             * Swaps the resend icon for a progress bar and resends the item at this holder's
             * current adapter position; the bar goes away when a reply leads to a list reload.
             */
            @Override
            public void onClick(View v) {
                EmergencyLogItem mNotItem = listItems.get(getAdapterPosition());
                message_resend.setVisibility(View.GONE);
                message_resend_progress_bar.setVisibility(View.VISIBLE);
                sendMessage(mNotItem);
            }
        }
    }

    /**
     * Uploads one photo as a multipart POST on a background thread and records the server's answer
     * in the row the task was created for. An AsyncTask runs once, so a new task is made per
     * photo.
     */
    private class UploadTask extends AsyncTask<Bitmap, Void, Void> {
        private final long updaterowid = EmergencyAmbulanceServicesReadyHistoryFragment.this.updaterowid;
        private final String sharefilename = EmergencyAmbulanceServicesReadyHistoryFragment.this.sharefilename;

        @Override
        protected Void doInBackground(Bitmap... arg0) {
            // A null bitmap skips the upload, and the row keeps sent_confirm -1.
            if (arg0[0] != null) {
                Bitmap bitmap = arg0[0];

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The bitmap is encoded to PNG again in memory for the request body, apart from
                // the copy written to disk.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                InputStream in = new ByteArrayInputStream(stream.toByteArray());

                DefaultHttpClient httpclient = new DefaultHttpClient();
                try {
                    HttpPost httppost = new HttpPost(getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_emergency_logpicture));
                    // The call id is read from the activity when the upload runs, not when the
                    // photo was taken.
                    int active_call_id = ((EmergencyAmbulanceServicesReadyActivity) getActivity()).active_call_id;
                    int active_company_id = ((EmergencyAmbulanceServicesReadyActivity) getActivity()).active_company_id;

                    MultipartEntity reqEntity = new MultipartEntity();
                    reqEntity.addPart("user_id", user_id);
                    reqEntity.addPart("call_id", String.valueOf(active_call_id));
                    // filename is the name saveImageToDisk chose, so the server and the local row
                    // refer to the same picture; the file part itself is named with the current
                    // milliseconds.
                    reqEntity.addPart("filename", sharefilename);

                    final String randomNumber = AllMethods.createRandomNumber();
                    final String LHashNumber = AllMethods.LMhashNew(randomNumber);
                    reqEntity.addPart("hash1", randomNumber);
                    reqEntity.addPart("hash2", LHashNumber);

                    reqEntity.addPart("myFile", String.valueOf(System.currentTimeMillis()) + ".png", in);
                    httppost.setEntity(reqEntity);

                    try {
                        HttpResponse response = httpclient.execute(httppost);
                        String data = EntityUtils.toString(response.getEntity());

                        JSONObject jsonObj = new JSONObject(data);

                        // Without a messagesuccess key the row is marked failed but no toast is
                        // shown; any exception, including a reply that is not JSON, also marks it
                        // failed.
                        if (jsonObj.has("messagesuccess")) {
                            int messagesuccess = jsonObj.getInt("messagesuccess");
                            if (messagesuccess == 1) {
                                mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirm(String.valueOf(updaterowid), "1");
                            } else {
                                mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirm(String.valueOf(updaterowid), "0");
                                // showToast posts to the UI thread, which a toast raised from this
                                // background thread needs.
                                showToast(getString(R.string.emergency_log_send_message_fail));
                            }
                        } else {
                            mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirm(String.valueOf(updaterowid), "0");
                        }
                    } catch (Exception e) {
                        mDatabaseConnectionAPI.updateEmergencyLogMessageSentConfirm(String.valueOf(updaterowid), "0");
                        e.printStackTrace();
                    }
                } finally {
                    // Runs on success and failure alike: releases the connection manager and posts
                    // a reload so the row's new sent-confirm state is shown.
                    httpclient.getConnectionManager().shutdown();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadCommunicationList();
                        }
                    });
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (stream != null) {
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

        /**
         * No progress is published and nothing happens after completion; the UI is updated through
         * the runOnUiThread post in doInBackground.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
