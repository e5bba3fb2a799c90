/*
 * Shows the info page with two buttons. Cancel closes the host activity. Start begins location
 * updates and shows the waiting dialog, and the host activity's updateLocation moves on to the
 * radar page once an accurate fix arrives.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obterio.android.R;

public class CyprusMyZoomersRadarInfoFragment extends Fragment{

	private Button button_cancel;
	private Button button_start;
	Activity mActivity;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.cyprus_myzoomers_radar_info, container, false);
		mActivity  = (CyprusMyZoomersRadarInfoActivity) getActivity();
		button_cancel = (Button)rootView.findViewById(R.id.button_cancel);
		button_start = (Button)rootView.findViewById(R.id.button_start);
        
        button_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CyprusMyZoomersRadarInfoActivity)getActivity()).closeActivity();	
			}
		});
        
        // Start only requests updates and waits. Nothing is polled until the host accepts a fix
        // and starts the radar fragment. Both calls cast the host, so this fragment works only
        // inside CyprusMyZoomersRadarInfoActivity.
        button_start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((CyprusMyZoomersRadarInfoActivity) getActivity()).startLocationService();
                ((CyprusMyZoomersRadarInfoActivity) getActivity()).showLocationSearchDialog();
            }
        });

		return rootView;
	}

}
