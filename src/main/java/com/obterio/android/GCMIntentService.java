/*
 * Receives push messages as a GCM listener service, parses the JSON string in each message's
 * "message" extra and dispatches on its "type" field to one handler per message kind. Most
 * handlers store a row in the notification table through the application's database, post a system
 * notification whose tap opens the matching screen, and then fire the database's
 * notification-updated listener. A few act at once instead: they open the dialer, open an offer
 * screen, or save company-link settings. The static mNotUsers and unique_id give each sender its
 * own notification id for ad, earthquake and new-location messages. Reply, emergency and
 * push-message notifications all use NOTIFICATION_ID and so replace one another.
 */
package com.obterio.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.obterio.android.activities.CyprusBillboardDetailsActivity;
import com.obterio.android.activities.CyprusCommunicationActivity;
import com.obterio.android.activities.CyprusDealDetailsActivity;
import com.obterio.android.activities.EmergencyAmbulanceServicesReadyActivity;
import com.obterio.android.activities.EmergencyServicesReadyActivity;
import com.obterio.android.activities.MessageFullScreenActivity;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.helper.NotService;
import com.obterio.android.parser.GetBillboardsListStores;
import com.obterio.android.parser.GetSharedLocationData;
import com.obterio.android.parser.GetSharedLocationDataPushMessage;
import com.obterio.android.parser.NotificationItem;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.OsmandSettings;
import net.norlalix.plus.activities.MapActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GcmListenerService {
 
    private static final String TAG = "GCMIntentService";
    /**
     * Fixed notification id used by the reply, emergency and push-message handlers, so each of
     * those notifications replaces whatever is showing under this id. It is also the seed for the
     * per-sender ids, which start one above it.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Fetched again from the system inside each handler just before use, so it carries nothing
     * from one message to the next.
     */
    private NotificationManager mNotificationManager;

    /**
     * Maps a sender id to the notification id used for that sender. It is static, so it lasts only
     * as long as the process; after a restart the numbering starts again from NOTIFICATION_ID + 1.
     */
    public static Map<String,String> mNotUsers = new HashMap<String, String>();
    /**
     * Last id handed out to a new sender. It starts at NOTIFICATION_ID and is incremented before
     * use, so no sender shares the fixed id.
     */
    static int unique_id = NOTIFICATION_ID;
    
    NotificationCompat.Builder builder;

    public GCMIntentService() {
    }

    public GCMIntentService(String name) {
    }
    
    @Override
    public void onDeletedMessages() {
    	
    }

    @Override
    public void onMessageSent(String msgId) {
    	
    }

    @Override
    public void onSendError(String msgId, String error) {
   	
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
    	// The payload is a JSON string in the "message" extra. A message without that extra is
    	// ignored silently, with nothing stored or shown.
    	String message = data.getString("message");
        if (message != null) {
            try {

            	// Parsing fails with JSONException on malformed text, which is caught below, so a
            	// bad payload is only logged.
            	JSONObject mainData = new JSONObject(message);
            	// Every type needs a "data" object: getJSONObject throws when it is missing or not
            	// an object, and processing stops even for types that read only top-level fields.
            	// The object is turned back into a string because the Gson-based handlers parse
            	// text, while types 3, 5, 10, 14 and 300 read their fields from the top-level
            	// object instead.
            	message = mainData.getJSONObject("data").toString();
            	// The type is compared as text through toString, so a numeric 1 and the string "1"
            	// both match. Any type not listed in this chain is dropped without a log entry.
            	if(mainData.get("type").toString().equalsIgnoreCase("1"))
        		{
            		processOfFlash(message,GCMIntentService.this);
        		}
            	else if(mainData.get("type").toString().equalsIgnoreCase("3"))
        		{
            		// ACTION_DIAL only opens the dialer with the number filled in. The user must
            		// still press call, so no call-phone permission is involved.
            		Intent callIntent = new Intent(Intent.ACTION_DIAL);
					// A service is not an activity context, so Android requires NEW_TASK to start
					// an activity from here.
					callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The number is read from the top-level object, not from "data", and trimmed
					// so that stray spaces do not end up in the tel: URI.
					callIntent.setData(Uri.parse("tel:"+mainData.get("number").toString().trim()));
					startActivity(callIntent);
        		}
            	else if(mainData.get("type").toString().equalsIgnoreCase("4"))
        		{
            		processOfShareLocation_reply(message);
        		}else if(mainData.get("type").toString().equalsIgnoreCase("5"))
				{
					processOfReceiveOffertoShow(mainData);
				}
				else if(mainData.get("type").toString().equalsIgnoreCase("10"))
				{
					processOfReceiveAdFromZoomer(mainData);
				}
            	else if(mainData.get("type").toString().equalsIgnoreCase("0"))
        		{
            		processOfShareLocationNew(message);
        		}
				else if(mainData.get("type").toString().equalsIgnoreCase("11"))
				{
					processOfPushMessage(message);
				}
				else if(mainData.get("type").toString().equalsIgnoreCase("14"))
				{
					processOfEmergencyMesage(mainData);
				}
				else if(mainData.get("type").toString().equalsIgnoreCase("20"))
				{
					processOfEarthquakeMesage(message);
				}
				else if(mainData.get("type").toString().equalsIgnoreCase("300"))
				{
					linkwithCompany_updateSettings(mainData);
				}
            } 
            catch (JSONException e1) {
				// Reached for malformed JSON or a missing "data", "type" or "number" key. Nothing
				// is stored or shown, and the only trace is this stack trace. Handlers that take
				// the JSONObject catch their own JSONExceptions.
				e1.printStackTrace();
			}
        }
    }

    protected void onRegistered(Context mContext, String deviceID) {
    	
    	// Takes the registration token. It is logged in full at debug level.
    	Log.d(TAG, "ONREGISTERED( "+deviceID+" )");

        
    	// The token is kept in a static field on the application class so that other code can read
    	// it without asking GCM again.
    	OsmandApplication.regId = deviceID;
    	AllMethods mAllMethods = new AllMethods();
    	// The token is then sent to the server together with the application and the caller's
    	// context.
    	mAllMethods.updateDeviceIDOnServer((OsmandApplication) getApplication(),deviceID,mContext);
    }

    protected void onUnregistered(Context mContext, String arg1) {
    	Log.d(TAG, "onUnregistered("+arg1+")");
    }

    protected void onError(Context arg0, String arg1) {
   	
    }

    public void processOfFlash(String message, Context context)
    {
    	GetBillboardsListStores newFlashAd;
		try
		{
			Gson gson = new Gson();

			// The "data" object text is mapped onto the flash-ad model. Malformed JSON makes Gson
			// throw, and the generic catch returns without doing anything further.
			newFlashAd = gson.fromJson(message, GetBillboardsListStores.class);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
		
		// Gson returns null for empty input, so this guard keeps the ad processing from receiving
		// a null model.
		if(newFlashAd != null)
		{
			AllMethods mAllMethods = new AllMethods();
			mAllMethods.processNewFlashAd(newFlashAd,context); 
		}
		else
			Log.e(TAG,"NEWFLASHAD IS NULL");
    }

	public void processOfReceiveAdFromZoomer(JSONObject mainData)
	{
		try
		{
			// Every key below is required. A missing key throws JSONException before anything is
			// written, so no partial row is stored.
			String title = mainData.get("title").toString();
			String adid = mainData.get("adid").toString();
			// lat and lng must be present, but their values are not used here
			mainData.get("lat").toString();
			mainData.get("lng").toString();
			String ad_type = mainData.get("subtype").toString();
			String usermessage = mainData.get("usermessage").toString();
			String sender_id = mainData.get("sender_id").toString();
			String sender_name = mainData.get("sender_name").toString();


			// The stored row has type 1, and the subtype column holds the raw ad subtype. The
			// title column receives the ad id and the description column receives the title, which
			// is the mapping readers of this table get.
			ContentValues mContentValues = new ContentValues();
			mContentValues.put(getString(R.string.db_notification_userid), new AllMethods().getUserID(getApplicationContext()));
			mContentValues.put(getString(R.string.db_notification_type), Integer.valueOf(1));
			mContentValues.put(getString(R.string.db_notification_subtype), ad_type);
			mContentValues.put(getString(R.string.db_notification_title), adid);
			mContentValues.put(getString(R.string.db_notification_description), title);
			mContentValues.put(getString(R.string.db_notification_message), usermessage);
			mContentValues.put(getString(R.string.db_notification_userid_ref), sender_id);
			mContentValues.put(getString(R.string.db_notification_userid_ref_name), sender_name);

			// Timestamp in 24-hour device-local time with seconds, the same format every handler
			// here writes into the notification table.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String currentDateandTime = sdf.format(new Date());

			mContentValues.put(getString(R.string.db_notification_notification_date), currentDateandTime);

			DatabaseConnectionAPI connectionapi = ((OsmandApplication)getApplication()).getDatabase();
			// The returned row id is passed to the details screen, which lets that screen refer
			// back to this stored notification.
			long rowid = connectionapi.onInsertProject(getString(R.string.db_notification),mContentValues);

			// The same text is used for the collapsed line and the expanded big-text view.
			String notify_data = sender_name+" "+getString(R.string.notification_send_offer_by_zoomer);
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// Subtype "1" gives a billboard notification and "2" a deal notification. For any
			// other subtype the row is still stored and the listener still fires, but no
			// notification is posted.
			if(ad_type.equals("1"))
			{
				// Creates an explicit intent for an Activity in your app
			    Intent mIntent = new Intent(getApplicationContext(), CyprusBillboardDetailsActivity.class);
				mIntent.putExtra(getResources().getString(R.string.intent_billboard_billboardid), adid);
				mIntent.putExtra(getResources().getString(R.string.intent_billboard_name), title);
				// Passed as a long extra under the billboard row-id key.
				mIntent.putExtra(getResources().getString(R.string.intent_billboard_rowid), rowid);

				mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				int sender_key;

				// Worked example: with an empty map and unique_id at 1, a first offer from sender
				// "42" raises unique_id to 2 and maps "42" to "2". A sender "57" then gets 3, and
				// a later message from "42" reuses 2, replacing that sender's earlier
				// notification. The map is shared with the earthquake and new-location handlers,
				// so the same sender id shares one slot across all three kinds.
				if(mNotUsers.containsKey(sender_id))
				{
					sender_key = Integer.valueOf(mNotUsers.get(sender_id));
				}
				else
				{
					unique_id++;
					sender_key = unique_id;
					mNotUsers.put(sender_id, String.valueOf(unique_id));
				}

				// The sender key doubles as the request code, so each sender gets a separate
				// pending intent. FLAG_UPDATE_CURRENT replaces the extras of an existing one, so a
				// tap on a sender's notification opens their latest ad.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, sender_key, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		        NotificationCompat.Builder mBuilder =
		    	        new NotificationCompat.Builder(this)
		    	        .setSmallIcon(R.drawable.icon_white)
		    	        .setContentTitle(getString(R.string.dashboard_title))
		                .setStyle(new NotificationCompat.BigTextStyle()
		                   .bigText(notify_data))
		    	        .setContentText(notify_data);
		        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		        mBuilder.setSound(soundUri);
		        mBuilder.setContentIntent(pendingIntent);
				Notification note = mBuilder.build();
				// Assigning the flag makes the notification dismiss itself when tapped.
				note.flags = Notification.FLAG_AUTO_CANCEL;
		        // Posting under the sender key replaces that sender's previous notification
		        // instead of stacking a new one.
		        mNotificationManager.notify(sender_key, note);
			}
			else if(ad_type.equals("2"))
			{
				// The deal screen gets the deal id and name under the deal keys, but the row id
				// goes under the billboard row-id key.
				Intent mIntent = new Intent(getApplicationContext(), CyprusDealDetailsActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.putExtra(getResources().getString(R.string.intent_deal_dealid), adid);
				mIntent.putExtra(getResources().getString(R.string.intent_deal_name), title);
				mIntent.putExtra(getResources().getString(R.string.intent_billboard_rowid), rowid);
				mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				int sender_key;
				if(mNotUsers.containsKey(sender_id))
				{
					sender_key = Integer.valueOf(mNotUsers.get(sender_id));
				}
				else
				{
					unique_id++;
					sender_key = unique_id;
					mNotUsers.put(sender_id, String.valueOf(unique_id));
				}

				PendingIntent pendingIntent = PendingIntent.getActivity(this, sender_key, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder mBuilder =
						new NotificationCompat.Builder(this)
								.setSmallIcon(R.drawable.icon_white)
								.setContentTitle(getString(R.string.dashboard_title))
								.setStyle(new NotificationCompat.BigTextStyle()
										.bigText(notify_data))
								.setContentText(notify_data);
				Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				mBuilder.setSound(soundUri);
				mBuilder.setContentIntent(pendingIntent);
				Notification note = mBuilder.build();
				note.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(sender_key, note);
			}

			// Fires after the insert whether or not a notification was posted, so any list of
			// notifications reloads.
			connectionapi.executeNotificationUpdatedListener();
			
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}	
	}

	public void processOfReceiveOffertoShow(JSONObject mainData)
	{
		try
		{
			// No row is stored and no notification is posted. The offer screen opens immediately
			// over whatever the user is doing.
			String title = mainData.get("title").toString();
			String dealid = mainData.get("dealid").toString();
			String latitude = mainData.get("lat").toString();
			String longitude = mainData.get("lng").toString();
			String ad_type = mainData.get("adtype").toString();
			
			// Here "0" opens a billboard and "1" a deal, so this numbering differs from the one in
			// processOfReceiveAdFromZoomer. Any other value does nothing.
			if(ad_type.equals("0"))
			{
				Intent mIntent = new Intent(this, CyprusBillboardDetailsActivity.class);
				mIntent.putExtra(getResources().getString(R.string.intent_billboard_billboardid), dealid);
				mIntent.putExtra(getResources().getString(R.string.intent_billboard_name), title);
				// Billboard coordinates are parsed into Double extras, while the deal branch below
				// passes them as the raw strings. A non-numeric value throws
				// NumberFormatException, which the JSONException handler does not catch.
				mIntent.putExtra(getResources().getString(R.string.intent_billboard_lat), Double.valueOf(latitude));
				mIntent.putExtra(getResources().getString(R.string.intent_billboard_lon), Double.valueOf(longitude));
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mIntent);
				// The click is recorded only after the screen is started. The id must be a decimal
				// integer, for example "17" becomes 17, or parseInt throws.
				new AllMethods().setClickForAdvertisements(this, Integer.parseInt(dealid));
			}
			else if(ad_type.equals("1"))
			{
				Intent mIntent = new Intent(this, CyprusDealDetailsActivity.class);
				mIntent.putExtra(getResources().getString(R.string.intent_deal_dealid), dealid);
				mIntent.putExtra(getResources().getString(R.string.intent_deal_name), title);
				mIntent.putExtra(getResources().getString(R.string.intent_deal_lat), latitude);
				mIntent.putExtra(getResources().getString(R.string.intent_deal_lon), longitude);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mIntent);
				new AllMethods().setClickForAdvertisements(this, Integer.parseInt(dealid));
			}
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
	}
	
	public void processOfShareLocation_reply(String message)
	{
		Log.d(TAG,"MESSAGE reply : "+message);
		GetSharedLocationData newShareLocation;
		try
		{
			Gson gson = new Gson();

			// Replies arrive in the same shape as new shared locations and are parsed into the
			// same model.
			newShareLocation = gson.fromJson(message, GetSharedLocationData.class);
		}
		catch(Exception e)
		{
			Log.e(TAG,"ERROR ON RECEVING MESSAGE!");
			e.printStackTrace();
			return;
		}
		
		String current_loggedin_user = new AllMethods().getUserID(getApplicationContext());
		DatabaseConnectionAPI mDatabaseAPI = ((OsmandApplication)getApplication()).getDatabase();
		// The latitude is kept as text because "-1" marks a message sent without a location.
		String lat = newShareLocation.getLatitude();
		
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(getString(R.string.db_notification_userid), current_loggedin_user);
		// Stored as type 2 with subtype 1, the same pair processOfShareLocationNew writes, so
		// replies and new shares appear alike in the table.
		mContentValues.put(getString(R.string.db_notification_type), Integer.valueOf(2));
		mContentValues.put(getString(R.string.db_notification_subtype), Integer.valueOf(1));
		mContentValues.put(getString(R.string.db_notification_description), newShareLocation.getLatitude()+","+newShareLocation.getLongitude());
		mContentValues.put(getString(R.string.db_notification_message), newShareLocation.getMessage());
		mContentValues.put(getString(R.string.db_notification_userid_ref), newShareLocation.getSender_id());
		mContentValues.put(getString(R.string.db_notification_userid_ref_name), newShareLocation.getSender_display_name());
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDateandTime = sdf.format(new Date());
		
		mContentValues.put(getString(R.string.db_notification_notification_date), currentDateandTime);
		
		long rowid = ((OsmandApplication)getApplication()).getDatabase().onInsertProject(getString(R.string.db_notification),mContentValues);
		
		
		String notify_data,popup_content;
		Intent mIntent;
		// When the sender shared no position, a tap opens the conversation with that sender, and
		// the map settings are left untouched.
		if(lat.equals("-1"))
		{
			// Creates an explicit intent for an Activity in your app
			notify_data = newShareLocation.getSender_display_name()+" "+getString(R.string.comm_receiver_user_send_message_noloc);
		    mIntent = new Intent(getApplicationContext(), CyprusCommunicationActivity.class);
			mIntent.putExtra(getString(R.string.intent_comm_pk),newShareLocation.getSender_id());
		}
		else
		{
			// Creates an explicit intent for an Activity in your app
		    notify_data = newShareLocation.getSender_display_name()+" "+getString(R.string.share_location_desc_reply_notification);

		     // The popup text starts with the literal marker "2@@@", followed by the formatted
		     // reply string with the sender's display name substituted.
		     popup_content = "2@@@"+MessageFormat.format(this.getText(R.string.usersharedloc_mapmessage_receive_reply).toString(), newShareLocation.getSender_display_name());
		     String sharelocmessage =  newShareLocation.getMessage();
		     // A null or empty personal message adds nothing, so the popup carries only the reply
		     // line.
		     if(sharelocmessage != null && !sharelocmessage.equals(""))
		    	 popup_content += MessageFormat.format(this.getText(R.string.usersharedloc_mapmessage_receive_message).toString(), newShareLocation.getMessage());
		    
	        // This in-memory copy of the stored row, carrying its row id, goes to the map settings
	        // along with the location.
	        NotificationItem newnotification = new NotificationItem();
	        newnotification.setRow_id(rowid);
	        newnotification.setType(NotificationItem.TYPE_SEND_RECEIVE_MSG);
	        newnotification.setSubtype(1);
	        newnotification.setUserid_ref(Integer.valueOf(newShareLocation.getSender_id()));
	        newnotification.setDescription(newShareLocation.getLatitude()+","+newShareLocation.getLongitude());
	        newnotification.setNotification_date(currentDateandTime);
	        newnotification.setMessage(newShareLocation.getMessage());
	        newnotification.setUserid_ref_name(newShareLocation.getSender_display_name());
		    
			OsmandSettings osmandSettings = ((OsmandApplication)getApplication()).getSettings();
			// The location must parse as decimal numbers. The map is set to show it at zoom level
			// 15 with the popup before MapActivity opens.
			osmandSettings.setMapLocationToShow(Double.parseDouble(newShareLocation.getLatitude()), Double.parseDouble(newShareLocation.getLongitude()), 15, popup_content, popup_content, newnotification);
			mIntent = new Intent(getApplicationContext(), MapActivity.class);
		    // CLEAR_TOP brings an existing MapActivity to the front and removes any activities
		    // above it instead of stacking another map.
		    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    mIntent.putExtra(getString(R.string.intent_latitude),newShareLocation.getLatitude());
			mIntent.putExtra(getString(R.string.intent_longitude),newShareLocation.getLongitude());
			// This extra carries the sender name, while the earthquake and new-location handlers
			// put the display name under the same key.
			mIntent.putExtra(getString(R.string.intent_sender_name),newShareLocation.getSender_name());
			
		}
		
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Request code 0 with FLAG_UPDATE_CURRENT: a later reply reuses this pending intent and
		// swaps in its extras.
		PendingIntent pendingIntent =
		PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
        NotificationCompat.Builder mBuilder =
    	        new NotificationCompat.Builder(this)
    	        .setSmallIcon(R.drawable.icon_white)
    	        .setContentTitle(getString(R.string.dashboard_title))
                .setStyle(new NotificationCompat.BigTextStyle()
                   .bigText(notify_data))
    	        .setContentText(notify_data);
	        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	        mBuilder.setSound(soundUri);
	        mBuilder.setContentIntent(pendingIntent);
			Notification note = mBuilder.build();
			note.flags = Notification.FLAG_AUTO_CANCEL;
	        // Uses the fixed id, so a new reply replaces the previous one and also replaces any
	        // emergency or push-message notification showing under that id.
	        mNotificationManager.notify(NOTIFICATION_ID, note);
        
        // Lets listeners reload the notification list now that the new row is stored.
        mDatabaseAPI.executeNotificationUpdatedListener();
	}
	

	public void processOfEmergencyMesage(JSONObject mainData)
	{
		AllMethods mAllMethods = new AllMethods();
		String current_loggedin_user = mAllMethods.getUserID(getApplicationContext());
		DatabaseConnectionAPI mDatabaseAPI = ((OsmandApplication)getApplication()).getDatabase();
		
		try
		{
			
			// All nine keys are read from the top-level object. A missing one throws before either
			// database write.
			String service_type = mainData.get("service_type").toString();
			String message_type = mainData.get("message_type").toString();
			String coordinates = mainData.get("coordinates").toString();
			String message = mainData.get("message").toString();
			String company_id = mainData.get("sender_id").toString();
			String company_name = mainData.get("sender_name").toString();
			String status = mainData.get("status").toString();
			String call_id = mainData.get("call_id").toString();
			String reg_number = mainData.get("reg_number").toString();
			
			// The emergency log is written before the notification row and receives the raw
			// coordinates, including an empty value.
			mAllMethods.insertEmergencyLogInDB(getApplicationContext(), current_loggedin_user, service_type, company_id, message_type, message, "0", "0", status, call_id, reg_number, coordinates);
			
			
			ContentValues mContentValues = new ContentValues();
			mContentValues.put(getString(R.string.db_notification_userid), current_loggedin_user);
			// Type 14 matches the push type that routed here, and the subtype column holds the
			// service type.
			mContentValues.put(getString(R.string.db_notification_type), Integer.valueOf(14));
			mContentValues.put(getString(R.string.db_notification_subtype), service_type);
			// The notification centre takes "-1,-1" as no position, the emergency log an empty value.
			mContentValues.put(getString(R.string.db_notification_description), coordinates.isEmpty() ? "-1,-1" : coordinates);
			mContentValues.put(getString(R.string.db_notification_message), message);
			mContentValues.put(getString(R.string.db_notification_userid_ref), company_id);
			mContentValues.put(getString(R.string.db_notification_userid_ref_name), company_name);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
			String currentDateandTime = sdf.format(new Date());
			
			mContentValues.put(getString(R.string.db_notification_notification_date), currentDateandTime);
			
			// The row id is not needed because the emergency screens are opened on their history
			// tab instead of on a single row.
			mDatabaseAPI.onInsertProject(getString(R.string.db_notification),mContentValues);
		
			String notify_data = "";
		    // For a service type other than "1" or "5", this empty intent and the empty text are
		    // what the notification gets.
		    Intent mIntent = new Intent();
		    
		    // Service type "1" opens the general emergency screen and "5" the ambulance screen,
		    // each with its own message text.
		    if(service_type.equals("1"))
			{
		    	mIntent = new Intent(getApplicationContext(), EmergencyServicesReadyActivity.class);
		    	notify_data = getString(R.string.emergency_notmessage_display);
			}
		    else if(service_type.equals("5"))
		    {
		    	mIntent = new Intent(getApplicationContext(), EmergencyAmbulanceServicesReadyActivity.class);
		    	notify_data = getString(R.string.ambulanceemergency_notmessage_display);
		    }
			
		    // Opens the screen on its history tab, where the new log entry is expected to appear.
		    mIntent.putExtra(getResources().getString(R.string.intent_emergency_show_history_tab), true);
		    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    
		    mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		    // Request code 0 matches the reply and push-message handlers. The target screens
		    // differ, so Android keeps these as separate pending intents.
		    PendingIntent pendingIntent =
		    PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    
	        NotificationCompat.Builder mBuilder =
	    	        new NotificationCompat.Builder(this)
	    	        .setSmallIcon(R.drawable.icon_white)
	    	        .setContentTitle(getString(R.string.dashboard_title))
	                .setStyle(new NotificationCompat.BigTextStyle()
	                   .bigText(notify_data))
	    	        .setContentText(notify_data);
	        
	        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	        mBuilder.setSound(soundUri);
	        mBuilder.setContentIntent(pendingIntent);
	        Notification note = mBuilder.build();
			note.flags = Notification.FLAG_AUTO_CANCEL;
	        // Shares the fixed id, so an emergency notification replaces a reply or push message
	        // still showing, and the reverse.
	        mNotificationManager.notify(NOTIFICATION_ID, note);
	        
			((OsmandApplication)getApplication()).getSettings();

			// Notifies listeners after the log, the row and the notification are all in place.
			mDatabaseAPI.executeNotificationUpdatedListener();
            
		}	
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}	
	}
	
	public void processOfEarthquakeMesage(String message)
	{
		GetSharedLocationData newShareLocation;
		try
		{
			Gson gson = new Gson();

			newShareLocation = gson.fromJson(message, GetSharedLocationData.class);
		}
		catch(Exception e)
		{
			Log.e(TAG,"ERROR ON RECEVING MESSAGE!");
			e.printStackTrace();
			return;
		}
		
		String current_loggedin_user = new AllMethods().getUserID(getApplicationContext());
		DatabaseConnectionAPI mDatabaseAPI = ((OsmandApplication)getApplication()).getDatabase();
		String lat = newShareLocation.getLatitude();
		
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(getString(R.string.db_notification_userid), current_loggedin_user);
		// Stored as type 20 with subtype 1, so earthquake rows can be told apart from shared
		// locations in the table.
		mContentValues.put(getString(R.string.db_notification_type), Integer.valueOf(20));
		mContentValues.put(getString(R.string.db_notification_subtype), Integer.valueOf(1));
		mContentValues.put(getString(R.string.db_notification_description), newShareLocation.getLatitude()+","+newShareLocation.getLongitude());
		mContentValues.put(getString(R.string.db_notification_message), newShareLocation.getMessage());
		mContentValues.put(getString(R.string.db_notification_userid_ref), newShareLocation.getSender_id());
		mContentValues.put(getString(R.string.db_notification_userid_ref_name), newShareLocation.getSender_display_name());
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDateandTime = sdf.format(new Date());
		
		mContentValues.put(getString(R.string.db_notification_notification_date), currentDateandTime);
		
		long rowid = mDatabaseAPI.onInsertProject(getString(R.string.db_notification),mContentValues);
		String notify_data,popup_content;
		Intent mIntent;
		
		OsmandSettings osmandSettings = ((OsmandApplication)getApplication()).getSettings();
		
		// As with shared locations, a latitude of "-1" means there is no position, and a tap then
		// opens the conversation with the sender.
		if(lat.equals("-1"))
		{
			// Creates an explicit intent for an Activity in your app
			notify_data = newShareLocation.getSender_display_name()+" "+getString(R.string.comm_receiver_user_send_message_noloc);
		    mIntent = new Intent(getApplicationContext(), CyprusCommunicationActivity.class);
			mIntent.putExtra(getString(R.string.intent_comm_pk),newShareLocation.getSender_id());
		}
		else
		{
			// Creates an explicit intent for an Activity in your app
		    notify_data = newShareLocation.getSender_display_name()+" "+getString(R.string.share_location_desc_reply_notification);
		    
		     // Same layout as the reply popup, but built from the receive string instead of the
		     // reply string.
		     popup_content = "2@@@"+MessageFormat.format(this.getText(R.string.usersharedloc_mapmessage_receive).toString(), newShareLocation.getSender_display_name());
		     String sharelocmessage =  newShareLocation.getMessage();
		     if(sharelocmessage != null && !sharelocmessage.equals(""))
		    	 popup_content += MessageFormat.format(this.getText(R.string.usersharedloc_mapmessage_receive_message).toString(), newShareLocation.getMessage());
		    
	        NotificationItem newnotification = new NotificationItem();
	        newnotification.setRow_id(rowid);
	        // The item type 20 matches the type written to the database row.
	        newnotification.setType(20);
	        newnotification.setSubtype(1);
	        newnotification.setUserid_ref(Integer.valueOf(newShareLocation.getSender_id()));
	        newnotification.setDescription(newShareLocation.getLatitude()+","+newShareLocation.getLongitude());
	        newnotification.setNotification_date(currentDateandTime);
	        newnotification.setMessage(newShareLocation.getMessage());
	        newnotification.setUserid_ref_name(newShareLocation.getSender_display_name());
		    
			// Zoom 9 shows a wider area than the zoom 15 used for shared locations.
			osmandSettings.setMapLocationToShow(Double.parseDouble(newShareLocation.getLatitude()), Double.parseDouble(newShareLocation.getLongitude()), 9, popup_content, popup_content, newnotification);
			mIntent = new Intent(getApplicationContext(), MapActivity.class);
		    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    mIntent.putExtra(getString(R.string.intent_latitude),newShareLocation.getLatitude());
			mIntent.putExtra(getString(R.string.intent_longitude),newShareLocation.getLongitude());
			mIntent.putExtra(getString(R.string.intent_sender_name),newShareLocation.getSender_display_name());
			
		}
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Draws from the same sender map as the ad and new-location handlers, so the worked
		// example in processOfReceiveAdFromZoomer applies here too.
		int sender_key;
		if(mNotUsers.containsKey(newShareLocation.getSender_id()))
		{
			sender_key = Integer.valueOf(mNotUsers.get(newShareLocation.getSender_id()));
		}
		else
		{
			unique_id++;
			sender_key = unique_id;
			mNotUsers.put(newShareLocation.getSender_id(), String.valueOf(unique_id));
		}	

		// The sender key is the request code, so each sender keeps a separate pending intent whose
		// extras a newer message replaces.
		PendingIntent pendingIntent =
		PendingIntent.getActivity(this, sender_key, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
        NotificationCompat.Builder mBuilder =
    	        new NotificationCompat.Builder(this)
    	        .setSmallIcon(R.drawable.icon_white)
    	        .setContentTitle(getString(R.string.dashboard_title))
                .setStyle(new NotificationCompat.BigTextStyle()
                   .bigText(notify_data))
    	        .setContentText(notify_data);
    	        
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(soundUri);
        mBuilder.setContentIntent(pendingIntent);
		Notification note = mBuilder.build();
		note.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(sender_key, note);
        
        
        // Fired last, after the row and the notification exist.
        mDatabaseAPI.executeNotificationUpdatedListener();
        
	}

	public void processOfShareLocationNew(String message)
	{
		Log.d(TAG,"MESSAGE : "+message);
		GetSharedLocationData newShareLocation;
		try
		{
			Gson gson = new Gson();

			// The message takes the same shape as a reply but is handled as a new share, with the
			// text and notification keyed per sender.
			newShareLocation = gson.fromJson(message, GetSharedLocationData.class);
		}
		catch(Exception e)
		{
			Log.e(TAG,"ERROR ON RECEVING MESSAGE!");
			e.printStackTrace();
			return;
		}
		
		String current_loggedin_user = new AllMethods().getUserID(getApplicationContext());
		DatabaseConnectionAPI mDatabaseAPI = ((OsmandApplication)getApplication()).getDatabase();
		String lat = newShareLocation.getLatitude();
		
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(getString(R.string.db_notification_userid), current_loggedin_user);
		// Same type and subtype as replies, so only the popup text and the notification handling
		// differ from processOfShareLocation_reply.
		mContentValues.put(getString(R.string.db_notification_type), Integer.valueOf(2));
		mContentValues.put(getString(R.string.db_notification_subtype), Integer.valueOf(1));
		mContentValues.put(getString(R.string.db_notification_description), newShareLocation.getLatitude()+","+newShareLocation.getLongitude());
		mContentValues.put(getString(R.string.db_notification_message), newShareLocation.getMessage());
		mContentValues.put(getString(R.string.db_notification_userid_ref), newShareLocation.getSender_id());
		mContentValues.put(getString(R.string.db_notification_userid_ref_name), newShareLocation.getSender_display_name());
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDateandTime = sdf.format(new Date());
		
		mContentValues.put(getString(R.string.db_notification_notification_date), currentDateandTime);
		
		long rowid = mDatabaseAPI.onInsertProject(getString(R.string.db_notification),mContentValues);
		String notify_data,popup_content;
		Intent mIntent;
		
		OsmandSettings osmandSettings = ((OsmandApplication)getApplication()).getSettings();
		
		// Without a position, a tap opens the conversation with this sender, keyed by the sender
		// id.
		if(lat.equals("-1"))
		{
			// Creates an explicit intent for an Activity in your app
			notify_data = newShareLocation.getSender_display_name()+" "+getString(R.string.comm_receiver_user_send_message_noloc);
		    mIntent = new Intent(getApplicationContext(), CyprusCommunicationActivity.class);
			mIntent.putExtra(getString(R.string.intent_comm_pk),newShareLocation.getSender_id());
		}
		else
		{
			// Creates an explicit intent for an Activity in your app
		    notify_data = newShareLocation.getSender_display_name()+" "+getString(R.string.share_location_desc_reply_notification);
		    
		     // The receive string is used instead of the reply string. A non-empty personal
		     // message is appended just as for replies.
		     popup_content = "2@@@"+MessageFormat.format(this.getText(R.string.usersharedloc_mapmessage_receive).toString(), newShareLocation.getSender_display_name());
		     String sharelocmessage =  newShareLocation.getMessage();
		     if(sharelocmessage != null && !sharelocmessage.equals(""))
		    	 popup_content += MessageFormat.format(this.getText(R.string.usersharedloc_mapmessage_receive_message).toString(), newShareLocation.getMessage());
		    
	        NotificationItem newnotification = new NotificationItem();
	        newnotification.setRow_id(rowid);
	        newnotification.setType(NotificationItem.TYPE_SEND_RECEIVE_MSG);
	        newnotification.setSubtype(1);
	        newnotification.setUserid_ref(Integer.valueOf(newShareLocation.getSender_id()));
	        newnotification.setDescription(newShareLocation.getLatitude()+","+newShareLocation.getLongitude());
	        newnotification.setNotification_date(currentDateandTime);
	        newnotification.setMessage(newShareLocation.getMessage());
	        newnotification.setUserid_ref_name(newShareLocation.getSender_display_name());
		    
			// Zoom 15, the same as replies. The location must parse as decimal numbers.
			osmandSettings.setMapLocationToShow(Double.parseDouble(newShareLocation.getLatitude()), Double.parseDouble(newShareLocation.getLongitude()), 15, popup_content, popup_content, newnotification);
			mIntent = new Intent(getApplicationContext(), MapActivity.class);
		    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    mIntent.putExtra(getString(R.string.intent_latitude),newShareLocation.getLatitude());
			mIntent.putExtra(getString(R.string.intent_longitude),newShareLocation.getLongitude());
			mIntent.putExtra(getString(R.string.intent_sender_name),newShareLocation.getSender_display_name());
			
		}
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Per-sender id from the shared map, so each sender's latest share replaces only their own
		// notification.
		int sender_key;
		if(mNotUsers.containsKey(newShareLocation.getSender_id()))
		{
			sender_key = Integer.valueOf(mNotUsers.get(newShareLocation.getSender_id()));
		}
		else
		{
			unique_id++;
			sender_key = unique_id;
			mNotUsers.put(newShareLocation.getSender_id(), String.valueOf(unique_id));
		}	

		PendingIntent pendingIntent =
		PendingIntent.getActivity(this, sender_key, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// Built without the big-text style, so only the short line is shown. setAutoCancel here
		// has the same effect as the flag assignment used elsewhere.
		Notification note = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.icon_white)
            .setContentTitle(getString(R.string.dashboard_title))
            .setContentText(notify_data)
            .setAutoCancel(true)
			.setSound(soundUri)
            .setContentIntent(pendingIntent)
            .build();
        mNotificationManager.notify(sender_key, note);

        // The message is also shown over the screen; tapping it opens the conversation
        Intent notIntent = new Intent(getApplicationContext(), NotService.class);
        // The overlay service receives its data under literal keys, not string resources, so any
        // rename must be made on both sides.
        notIntent.putExtra("ref_display_name", newShareLocation.getSender_display_name());
        notIntent.putExtra("ref_sender_id", newShareLocation.getSender_id());
        notIntent.putExtra("ref_message", newShareLocation.getMessage());
        notIntent.putExtra("ref_datetime", currentDateandTime);
        // Marks the overlay content as message type "0" for the service.
        notIntent.putExtra("message_type", "0");
        startService(notIntent);
        
        
        // Fires only after the notification is posted and the overlay service is asked to start.
        mDatabaseAPI.executeNotificationUpdatedListener();
        
	}
	
	public void processOfPushMessage(String message)
	{
		Log.d(TAG,"MESSAGE : "+message);
		GetSharedLocationDataPushMessage newShareLocation;
		try
		{
			Gson gson = new Gson();

			// Push messages use their own model, which also carries a subtype.
			newShareLocation = gson.fromJson(message, GetSharedLocationDataPushMessage.class);
		}
		catch(Exception e)
		{
			Log.e(TAG,"ERROR ON RECEVING MESSAGE!");
			e.printStackTrace();
			return;
		}
		
		String current_loggedin_user = new AllMethods().getUserID(getApplicationContext());
		DatabaseConnectionAPI mDatabaseAPI = ((OsmandApplication)getApplication()).getDatabase();
		
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(getString(R.string.db_notification_userid), current_loggedin_user);
		mContentValues.put(getString(R.string.db_notification_type), Integer.valueOf(11));
		// Unlike the fixed subtypes elsewhere, the subtype stored here comes from the payload.
		mContentValues.put(getString(R.string.db_notification_subtype), newShareLocation.getSubtype());
		mContentValues.put(getString(R.string.db_notification_description), newShareLocation.getLatitude()+","+newShareLocation.getLongitude());
		mContentValues.put(getString(R.string.db_notification_message), newShareLocation.getMessage());
		mContentValues.put(getString(R.string.db_notification_userid_ref), newShareLocation.getSender_id());
		mContentValues.put(getString(R.string.db_notification_userid_ref_name), newShareLocation.getSender_display_name());
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDateandTime = sdf.format(new Date());
		
		mContentValues.put(getString(R.string.db_notification_notification_date), currentDateandTime);
		
		long rowid = mDatabaseAPI.onInsertProject(getString(R.string.db_notification),mContentValues);
		String notify_data;
		Intent mIntent;

		// Reuses the no-location message text, so a push reads as a plain message from the sender.
		notify_data = newShareLocation.getSender_display_name()+" "+getString(R.string.comm_receiver_user_send_message_noloc);
		mIntent = new Intent(getApplicationContext(), MessageFullScreenActivity.class);
		// The row id is passed as text so the full-screen view can load this one stored message.
		mIntent.putExtra(getString(R.string.intent_pushmessage_note_rowid),String.valueOf(rowid));
		
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Request code 0 with FLAG_UPDATE_CURRENT: a newer push overwrites the stored row-id
		// extra, so tapping always opens the latest message.
		PendingIntent pendingIntent =
		PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
        NotificationCompat.Builder mBuilder =
    	        new NotificationCompat.Builder(this)
    	        .setSmallIcon(R.drawable.icon_white)
    	        .setContentTitle(getString(R.string.dashboard_title))
                .setStyle(new NotificationCompat.BigTextStyle()
                   .bigText(notify_data))
    	        .setContentText(notify_data);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(soundUri);
        mBuilder.setContentIntent(pendingIntent);
		Notification note = mBuilder.build();
		note.flags = Notification.FLAG_AUTO_CANCEL;
        // Uses the fixed id, so only the most recent push message, reply or emergency notification
        // is shown at a time.
        mNotificationManager.notify(NOTIFICATION_ID, note);
        
        
        mDatabaseAPI.executeNotificationUpdatedListener();
	}
	
	
	public void linkwithCompany_updateSettings(JSONObject mainData)
	{
		AllMethods mAllMethods = new AllMethods();
		try {
			
			// The preferences file is named by the user-id key resource, the same file other
			// settings of the logged-in user are expected in.
			SharedPreferences mInitialSharedPreferences = getSharedPreferences(getString(R.string.pref_key_user_id), Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mInitialSharedPreferences.edit();

			// Both values must be decimal integers, for example "30" becomes 30. Otherwise
			// parseInt throws NumberFormatException, which the JSONException handler does not
			// catch.
			mEditor.putInt(getString(R.string.pref_user_linkwithcompany_interval), Integer.parseInt(mainData.get("usermobilelink_interval").toString()));
			mEditor.putInt(getString(R.string.pref_user_linkwithcompany_priority), Integer.parseInt(mainData.get("usermobilelink_priority").toString()));
			// Flags that new link settings arrived from the server.
			mEditor.putBoolean(getString(R.string.pref_user_linkwithcompany_updated), true);

			// commit writes synchronously, so the values are stored before the server is told the
			// settings are synchronized.
			mEditor.commit();
			mAllMethods.companyLinkSettingsSynchronized_updateServer(getApplicationContext());
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
 
}
