/*
 * FragmentActivity counterpart of the plain toastable activity. On window focus it records itself
 * as the application's static toast target, and showFlashAd hands the ad to the toast helper on
 * the UI thread, so callers on background threads can use it.
 */
package net.norlalix.plus.activities;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.obterio.android.Toastable;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.parser.GetBillboardsListStores;

import net.norlalix.plus.OsmandApplication;

public class ToastableFragmentActivity extends FragmentActivity implements Toastable
{

    private static final String TAG =  ToastableFragmentActivity.class.getSimpleName();
    @Override
    public void showFlashAd(final GetBillboardsListStores showFlash)
    {
        Log.i(TAG,"SHOWFLASHAD()");
        // The toast touches views, which Android allows only on the UI thread, so the display is
        // posted there rather than run on the caller's thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                new AllMethods().displayToast(ToastableFragmentActivity.this,showFlash);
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
            OsmandApplication.currentToastable = this;
        }
    }

}
