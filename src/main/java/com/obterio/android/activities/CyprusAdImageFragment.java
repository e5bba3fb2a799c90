/*
 * Fragment that shows one ad image from a list and opens the full-screen viewer when the image is
 * tapped. The constructor stores the image source, folder and this image's position, and marks the
 * instance retained so those fields survive configuration changes. onCreateView passes them to
 * FeedImageView along with the shared image loader and bitmap cache from the application
 * singleton.
 */
package com.obterio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterio.android.R;
import com.obterio.android.helper.FeedImageView;

import java.util.ArrayList;

import net.norlalix.plus.OsmandApplication;

public class CyprusAdImageFragment extends Fragment {
	private FeedImageView image;
	private String url, filename, imagefolder;
	private boolean	fromdisk;
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private int position;

	public CyprusAdImageFragment() {}

	public CyprusAdImageFragment(boolean fromdisk, String url, String filename, String imagefolder, ArrayList<String> imagePaths, 
			int position) {
		setRetainInstance(true);
		this.fromdisk = fromdisk;
		this.url = url;
		this.filename = filename;
		this.imagefolder = imagefolder;
		this.imagePaths = imagePaths;
		this.position = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.cyprus_adimage_fragment, container, false);
		image=(FeedImageView) v.findViewById(R.id.image);
		// Both branches attach the same listener. Only the last setImageUrl argument differs, and
		// it carries the fromdisk value.
		if(fromdisk){
			image.setImageUrl(url, filename, OsmandApplication.getInstance().getImageLoader() , OsmandApplication.getInstance().getLruBitmapCache(), imagefolder, true);
			image.setOnClickListener(new OnImageClickListener(position));//fullscreen if downloaded
		}else{
			image.setImageUrl(url, filename, OsmandApplication.getInstance().getImageLoader() , OsmandApplication.getInstance().getLruBitmapCache(), imagefolder, false);
			image.setOnClickListener(new OnImageClickListener(position));
		}
		return v;
	}

	/**
	 * Launching fullscreen image on tap of each image
	 * */
	class OnImageClickListener implements View.OnClickListener{
		/**
		 * Index into imagePaths of the image this listener belongs to.
		 */
		int _postion;
		// constructor
		public OnImageClickListener(int position){
			this._postion = position;
		}
		/**
		 * Sends this image's position and the whole path list, so the viewer can start at the
		 * tapped image while still having all of them.
		 */
		@Override
		public void onClick(View v) {
			// launch full screen activity
			Intent i = new Intent(getActivity(), CyprusFullscreenViewActivity.class);
			i.putExtra("position", _postion);
			i.putStringArrayListExtra("image_list", imagePaths);
			getActivity().startActivity(i);
		}
	}
}
