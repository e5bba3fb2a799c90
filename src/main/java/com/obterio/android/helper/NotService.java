/*
 * Shows an incoming message as a full-screen overlay window above other apps and the lock screen,
 * for as long as the service runs. onCreate inflates the layout, attaches two touch listeners and
 * adds the view to the window. Each start intent then fills in the sender, time, photo and text.
 * Both listeners share the drag fields: a drag moves the card along one locked axis and fades it,
 * and a long enough drag stops the service. A tap on the message unlocks, wakes the screen and
 * opens a follow-up screen, and onDestroy removes the overlay and restores the keyguard.
 */
package com.obterio.android.helper;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterio.android.R;
import com.obterio.android.activities.CyprusCommunicationActivity;
import com.obterio.android.activities.EmergencyServicesReadyActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class NotService extends Service{
    private final static String TAG = NotService.class.getSimpleName();
    /**
     * Root of the inflated layout; onCreate adds it to the window and removeNow takes it off
     * again.
     */
    View mView;
    /**
     * Raw screen coordinates: First is where ACTION_DOWN landed and Last is the most recent event.
     * Last minus First is the total drag that both listeners use for the tap test and the fade.
     */
    int 					recButtonFirstX, recButtonLastX, recButtonFirstY, recButtonLastY;
    /**
     * Axis lock for the current gesture: -1 means not chosen yet, 0 horizontal and 1 vertical. It
     * is set on the first move past the threshold and reset on ACTION_UP.
     */
    int dragdirection = -1;
	/**
	 * Resting position of the container. Whichever listener sees a touch first captures it, using
	 * -1 as the not-yet value. ACTION_UP snaps the card back to it, and nothing resets it
	 * afterwards.
	 */
	float					firstTimeX = -1f, firstTimeY = -1f;
	/**
	 * True while a one-finger drag beyond the 5 px threshold is moving the card; false for small
	 * movement or multi-touch.
	 */
	boolean					touchconsumedbyMove = false;
	private TextView message_datetime;
	private TextView message_sender;
	private TextView message;
	private ImageView zoomer_img;
	/**
	 * Kept from the latest start intent so that a tap can pass it on to the chat screen.
	 */
	private String ref_sender_id;
	/**
	 * Chooses how the text is shown and which screen a tap opens. It must be present in the intent
	 * because equals is called on it.
	 */
	private String message_type;
	private RelativeLayout notification_header;
	private RelativeLayout notification_footer;
	private RelativeLayout notification_content;
	private RelativeLayout notification_container;
	private RelativeLayout notification_parent;
	/**
	 * Created only when the message is tapped; onDestroy re-enables the keyguard through it.
	 */
	private KeyguardManager.KeyguardLock keyguardLock;

	@Override
	public void onStart(Intent intent, int startid){
			Log.d(TAG, "SERVICE onSTART");
			// onCreate has already built the views, so each start only replaces what they show.
			String ref_display_name = intent.getStringExtra("ref_display_name");
			ref_sender_id = intent.getStringExtra("ref_sender_id");
			String ref_message = intent.getStringExtra("ref_message");
			String ref_datetime = intent.getStringExtra("ref_datetime");
			message_type = intent.getStringExtra("message_type");

			/** Datetime setup **/
            message_datetime.setText(ref_datetime);
        	
        	/** display name setup **/
			message_sender.setText(ref_display_name);

        	/** User Photo Setup **/
			Bitmap bitmap = loadUserPhotoFromDisk(ref_sender_id);
			// The bitmap is null when no photo file exists for this sender.
			zoomer_img.setImageBitmap(bitmap);
        	
        	/** Message Content **/
        	if(message_type.equals("14")){
        		// For type "14", text holding "@@@" shows only the second piece: "a@@@b@@@c" shows
        		// "b". "a@@@" splits into one piece because trailing empties are dropped, and
        		// index 1 then throws ArrayIndexOutOfBoundsException.
        		if(ref_message.contains("@@@")){
        			String[] message_array = ref_message.split("@@@");
        			message.setText(message_array[1]);
        		}else{
        			message.setText(ref_message);
        		}
        	}else{
        		message.setText(ref_message);
        	}
	}
	
	/**
	 * Builds the path user_<id>.png under zoomcy/images/userphotos on external storage and creates
	 * the folder if needed. It decodes the file through AllMethods.decodeBitmapFile and returns
	 * null if the file is missing or that call throws FileNotFoundException. A null id becomes
	 * user_null.png through string concatenation.
	 */
	private Bitmap loadUserPhotoFromDisk(String user_id){
	    Bitmap internal_bitmap = null;
		/* START - User image photo */
	    String profilepicimagepath = Environment.getExternalStorageDirectory()+ "/zoomcy/images/userphotos/";
	    final File profilepicimagefile = new File(profilepicimagepath);												            
		profilepicimagefile.mkdirs();
		
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		String filePath = profilepicimagefile.toString() + "/user_" + user_id + ".png";
		final File internal_file = new File(filePath);
		
	    if(internal_file.exists()){
			try {
				internal_bitmap = AllMethods.decodeBitmapFile(internal_file, options);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
	    }
	    return internal_bitmap;
	}
				    

            
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses any bind.
        return null;
    }
    @Override
    public void onCreate(){
        super.onCreate();
        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Set the view
        mView = inflater.inflate(R.layout.service_notification, null);
        // Find views by their ids
    	message_sender = (TextView)mView.findViewById(R.id.message_sender);
    	message = (TextView)mView.findViewById(R.id.message);
    	message_datetime = (TextView)mView.findViewById(R.id.message_datetime);
    	
		zoomer_img  = (ImageView)mView.findViewById(R.id.zoomer_img);
        
		notification_container = (RelativeLayout) mView.findViewById(R.id.notification_container);
		notification_parent = (RelativeLayout) mView.findViewById(R.id.notification_parent);
		
        notification_header = (RelativeLayout) mView.findViewById(R.id.notification_header);
        notification_footer = (RelativeLayout) mView.findViewById(R.id.notification_footer);
        notification_content = (RelativeLayout) mView.findViewById(R.id.notification_content);
        
	    Display display = mWindowManager.getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics ();
	    display.getMetrics(outMetrics);
	    
	    
	    // These lines turn pixels into dp and back into pixels, truncated to int: 1080 px at
	    // density 3 gives 360 dp, then 1080 px again.
	    float density  = getResources().getDisplayMetrics().density;
	    float dpHeight = outMetrics.heightPixels / density;
	    float dpWidth  = outMetrics.widthPixels / density;
	    int screen_width_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpWidth, getResources().getDisplayMetrics());
	    int screen_height_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight, getResources().getDisplayMetrics());


	    // Drag distances over which the content fades out completely
	    final float constant_y = screen_height_pixels/2-400;
	    // Full width minus 500 px: 1080 gives 580, so a 290 px sideways drag leaves alpha at 0.5.
	    final float constant_x = screen_width_pixels-500;
	    
	    // Initialize mWindowManager parameters
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(
        		WindowManager.LayoutParams.MATCH_PARENT,
        		WindowManager.LayoutParams.MATCH_PARENT,
        		0,
        		0,
        		WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
        		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
        		WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
        		PixelFormat.RGBA_8888);
        
        // Drag handler for the whole card area. The swipe callbacks are empty, so only onTouch
        // does any work.
        notification_parent.setOnTouchListener(new OnSwipeTouchListener(this.getApplicationContext()) {
               
        	public void onSwipeRight() {        	}
        	public void onSwipeLeft() {        	}
        	public void onSwipeTop() { }
        	public void onSwipeBottom() { }
        	
        	public boolean onTouch(View v, MotionEvent event) {
        		int deltaX;
           		int deltaY;
        	 	if (firstTimeX == -1){
	           		firstTimeX =  notification_container.getX();
	           		firstTimeY =  notification_container.getY();
	           	 }
           		// These totals come from the fields as the previous event left them. On MOVE they
           		// therefore trail the finger by one event; on DOWN they are stale but not used.
           		int totalDeltaX = recButtonLastX - recButtonFirstX;
           		int totalDeltaY = recButtonLastY - recButtonFirstY;
        		switch (event.getActionMasked()) {
        			case MotionEvent.ACTION_DOWN:
           				recButtonLastX = (int)event.getRawX();
           				recButtonLastY = (int)event.getRawY();
           				recButtonFirstX = recButtonLastX;
           				recButtonFirstY = recButtonLastY;
        		  		// Header and footer stay hidden for the whole drag.
        		  		notification_header.setVisibility(View.GONE);
           				notification_footer.setVisibility(View.GONE);
        		break;
        		case MotionEvent.ACTION_UP:
        			// The card snaps back to its resting spot, gets full opacity and its header
        			// and footer again, and the axis is freed for the next gesture.
        			notification_container.setX(firstTimeX);
		           	notification_container.setY(firstTimeY);
        			notification_content.setAlpha(1);
        			notification_header.setVisibility(View.VISIBLE);
           			notification_footer.setVisibility(View.VISIBLE);
           			dragdirection = -1;
           		break;
        		case MotionEvent.ACTION_MOVE:
           		   	// The per-event step moves the card, while the running totals set the fade.
           		   	deltaX = (int) event.getRawX() - recButtonLastX;
           		   	deltaY = (int) event.getRawY() - recButtonLastY;
           			recButtonLastX = (int)event.getRawX();
           			recButtonLastY = (int)event.getRawY();

           			// Less than 5 px of total movement on both axes still counts as a tap, so the
           			// card does not move.
           			if (Math.abs(totalDeltaX) < 5 && Math.abs(totalDeltaY) < 5){
           				touchconsumedbyMove = false;
           				break;
           			}

		           	if (dragdirection == -1){
		           		// A tie goes vertical: dx=6 and dy=6 lock the axis to 1.
		           		if (Math.abs(deltaX) > Math.abs(deltaY)) dragdirection = 0;
		           		else dragdirection = 1;
		           	}
           			// Only one-finger drags move the card.
           			if (event.getPointerCount() == 1){
           				touchconsumedbyMove = true;
           				float newalpha = 1;
           				if (dragdirection == 0){
           					//noinspection ResourceType
           					notification_container.setX(notification_container.getX() + deltaX);
           					// Alpha falls linearly with horizontal distance. Once it is past
           					// constant_x it goes negative, the content is hidden and stopSelf
           					// leads to onDestroy removing the overlay.
           					newalpha = 1-Math.abs(totalDeltaX)/constant_x;
           					if (newalpha < 0){
           						notification_content.setAlpha(0);
           						stopSelf();
           					}else{
           						//noinspection ResourceType
           						notification_content.setAlpha(newalpha);
           					}
                      	}else{
                      		// Vertical counterpart, scaled by constant_y instead.
                      		notification_container.setY(notification_container.getY() + deltaY);
                      		newalpha = 1-Math.abs(totalDeltaY)/constant_y;
            				if (newalpha < 0){
            					notification_content.setAlpha(0);
            					stopSelf();
            				}else{
            					//noinspection ResourceType
            					notification_content.setAlpha(newalpha);
            				}
        					
                      	}
                  	}else{
                  		touchconsumedbyMove = false;
        			}
        			break;
        		}
        		// The inherited gestureDetector's result decides whether the event is reported as
        		// consumed.
        		return gestureDetector.onTouchEvent(event);
           }
        });

        // Touch listener for the message content; a tap opens the related screen
        notification_content.setOnTouchListener(new OnSwipeTouchListener(this.getApplicationContext()) {

            public void onSwipeRight() {        	}
            public void onSwipeLeft() {        	}
            public void onSwipeTop() { }
            public void onSwipeBottom() { }
            
            // Repeats the card's drag and fade logic on the same shared fields, and adds tap
            // handling on ACTION_UP.
            @Override
        	public boolean onTouch(View v, MotionEvent event) {
            	int deltaX;
            	int deltaY;
        	 	if (firstTimeX == -1){
	           		firstTimeX =  notification_container.getX();
	           		firstTimeY =  notification_container.getY();
	           	 }
           		int totalDeltaX = recButtonLastX - recButtonFirstX;
           		int totalDeltaY = recButtonLastY - recButtonFirstY;
        		switch (event.getActionMasked()) {
        			case MotionEvent.ACTION_DOWN:
        			recButtonLastX = (int)event.getRawX();
           			recButtonLastY = (int)event.getRawY();
           			recButtonFirstX = recButtonLastX;
           			recButtonFirstY = recButtonLastY;
           			notification_header.setVisibility(View.GONE);
           			notification_footer.setVisibility(View.GONE);
        			break;
           			
        			case MotionEvent.ACTION_UP:
        				notification_container.setX(firstTimeX);
       					notification_container.setY(firstTimeY);
       					notification_content.setAlpha(1);
       					notification_header.setVisibility(View.VISIBLE);
       					notification_footer.setVisibility(View.VISIBLE);
       					dragdirection = -1;
            			// A tap is under 5 px total on both axes, measured up to the last MOVE. A
            			// DOWN followed straight by UP has a total of 0 and counts as a tap.
            			if (Math.abs(totalDeltaX) < 5 && Math.abs(totalDeltaY) < 5){
    		            		
        		            	// Disables the keyguard through the legacy KeyguardLock. It is
        		            	// stored in the field so that onDestroy can re-enable it.
        		            	KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        		            	keyguardLock =  keyguardManager.newKeyguardLock("MyKeyguardLock");
        		            	keyguardLock.disableKeyguard();
        		            	
        		            	PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        		            	// Full wake lock that turns the screen on. ON_AFTER_RELEASE keeps
        		            	// it lit a little longer after the release below.
        		            	PowerManager.WakeLock wakeLock=powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "MyWakeLock");
        		            	wakeLock.acquire();
        		            	
        		            	// stopSelf returns normally, so the activity launch and the
        		            	// release below still run.
        		            	stopSelf();
        		            	
        		                // Type "14" opens the emergency screen with the history-tab extra
        		                // set to true. Any other type opens the chat screen keyed by the
        		                // sender id.
        		                if(message_type.equals("14")){
        							Intent mIntent = new Intent(getApplicationContext(), EmergencyServicesReadyActivity.class);
        							mIntent.putExtra(NotService.this.getResources().getString(R.string.intent_emergency_show_history_tab), true);
        							// NEW_TASK is required when starting an activity from a
        							// Service context.
        							mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        							startActivity(mIntent);
        		                }else{
        		                	Intent mIntent = new Intent(getApplicationContext(), CyprusCommunicationActivity.class);
		        		            mIntent.putExtra(NotService.this.getString(R.string.intent_comm_pk), ref_sender_id);
		        		            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        		            startActivity(mIntent);
        		                }
        		                wakeLock.release();
        					}
        					break;
        		  case MotionEvent.ACTION_MOVE:
           		   	deltaX = (int) event.getRawX() - recButtonLastX;
           		   	deltaY = (int) event.getRawY() - recButtonLastY;
           			recButtonLastX = (int)event.getRawX();
           			recButtonLastY = (int)event.getRawY();
           			
           			if (Math.abs(totalDeltaX) < 5 && Math.abs(totalDeltaY) < 5){
           				touchconsumedbyMove = false;
           				break;
           			}
           			
		           	if (dragdirection == -1){
		           		if (Math.abs(deltaX) > Math.abs(deltaY)) dragdirection = 0;
		           		else dragdirection = 1;
		           	}
           			if (event.getPointerCount() == 1){
           				touchconsumedbyMove = true;
           				float newalpha = 1;
           				if (dragdirection == 0){
           					//noinspection ResourceType
           					notification_container.setX(notification_container.getX() + deltaX);
           					// Same linear fade as the card listener, scaled by constant_x.
           					newalpha = 1-Math.abs(totalDeltaX)/constant_x;
           					if (newalpha < 0){
           						notification_content.setAlpha(0);
           						stopSelf();
           					}else{
           						//noinspection ResourceType
           						notification_content.setAlpha(newalpha);
           					}
                      	}else{
                      		notification_container.setY(notification_container.getY() + deltaY);
                      		newalpha = 1-Math.abs(totalDeltaY)/constant_y;
            				if (newalpha < 0){
            					notification_content.setAlpha(0);
            					stopSelf();
            				}else{
            					//noinspection ResourceType
            					notification_content.setAlpha(newalpha);
            				}
        					
                      	}
                  	}else{
                  		touchconsumedbyMove = false;
        			}
           			break;
        		}
        		return gestureDetector.onTouchEvent(event);
          }
      });
  
      //Add the view to the window.
      mWindowManager.addView(mView, mLayoutParams);
    }

    /** Called when the overlay is no longer needed. */
    @Override
    public void onDestroy() {
      super.onDestroy();
      // Takes the overlay off the screen before the keyguard is restored.
      removeNow();
      // Non-null only if a tap disabled the keyguard during this service's life.
      if (keyguardLock != null) {
          keyguardLock.reenableKeyguard();
      }
    }

    /**
     * removeView throws IllegalArgumentException if mView is no longer attached. It must run at
     * most once per addView, and onDestroy already calls it.
     */
    public void removeNow(){
        if (mView != null) {
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(mView);
        } 
    }
}
