/*
 * Removes a displayed flash message overlay from the window and then advances the shared flash
 * message queue in OsmandApplication. The shown message is taken out of the queue and, if others
 * remain, the head of the queue is shown through currentToastable.
 */
package com.obterio.android.helper;

import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.obterio.android.parser.GetBillboardsListStores;

import net.norlalix.plus.OsmandApplication;

class RemoveWindow implements Runnable{

	final AllMethods allMethods;
	final WindowManager windowManager;
	final RelativeLayout layout;
	final GetBillboardsListStores showFlash;
	RemoveWindow(AllMethods allMethods, WindowManager windowManager,
			RelativeLayout layout, GetBillboardsListStores showFlash) {
			this.allMethods = allMethods;
			this.windowManager = windowManager;
			this.layout = layout;
			this.showFlash = showFlash;
	}
		

	@Override
	public void run() {
		// A failed removal, such as a view that is not attached, is only logged, and queue
		// handling still runs.
		try {
			windowManager.removeView(layout);
		} catch (Exception e) {
			try{
			Log.e("ALL-METH", "NOT ABLE TO REMOVE VIEW!");
			e.printStackTrace();
			}catch(Exception e1){
				Log.e("ALL-METH", "ERROR IN REMOTEVIEW");
				e1.printStackTrace();
				return;
			}
		}
		try{
		// A message that is not in the queue ends the run here, so it never triggers the next one.
		if(OsmandApplication.mFlashMessageQueue.contains(showFlash)){
			Log.d("ALL-METH","REMOVING FROM QUEUE!");
			OsmandApplication.mFlashMessageQueue.remove(showFlash);
			OsmandApplication.printQueue();
		}else{
			Log.d("ALL-METH","QUEUE DOE'S NOT CONTAIN: "+showFlash.getAdtitle());
			return;
		}
		// show the next queued flash message, if any
		if(!OsmandApplication.mFlashMessageQueue.isEmpty()){
			Log.d("ALL-METH","MORE MESSAGES In QUEUE!");
			OsmandApplication.printQueue();
			// The next message is read with get, not removed, so it stays at the head while it is
			// shown.
			GetBillboardsListStores geBillboardsList = OsmandApplication.mFlashMessageQueue.get(0);
			OsmandApplication.currentToastable.showFlashAd(geBillboardsList);
		}
	}catch(Exception e){
		Log.e("ALL-METH", "ERROR IN REMOTEVIEW");
		e.printStackTrace();
	}
	
		
	}

}
