/*
 * Base activity that makes itself the application-wide toast target whenever its window gains
 * focus, and shows flash ads as toasts. showFlashAd may be called from any thread because the
 * display is posted to the UI thread.
 */
package net.norlalix.plus.activities;

import android.app.Activity;
import android.util.Log;

import com.obterio.android.Toastable;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.parser.GetBillboardsListStores;

import net.norlalix.plus.OsmandApplication;

public class ToastableActivity extends Activity implements Toastable
{

    private static final String TAG =  ToastableActivity.class.getSimpleName();
    @Override
    public void showFlashAd(final GetBillboardsListStores showFlash)
    {
        Log.i(TAG,"SHOWFLASHAD()");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                new AllMethods().displayToast(ToastableActivity.this,showFlash);
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus)
        {
            Log.d(TAG,"SETTING CURRENT TOASTABLE TO ME!!");
            // Set only on gaining focus; losing focus leaves this static field pointing here until
            // another window claims it.
            OsmandApplication.currentToastable = this;
        }
    }

}
