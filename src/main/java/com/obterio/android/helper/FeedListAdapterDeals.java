/*
 * Binds a list of deal feed items to recycled list rows, filling each row's company name, relative
 * post time, offer text, category icon, company picture and ad image. getView inflates a row once
 * and caches its views in an AdsViewHolder stored as the row's tag, then fills the fields on every
 * call. Category icons are read only from files on external storage. Company pictures come from
 * disk first and otherwise from a Volley request whose result is written back to the same disk
 * folder. The image loader and bitmap cache come from the application object and are shared with
 * every other user of that object.
 */
package com.obterio.android.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.gms.analytics.Tracker;
import com.obterio.android.R;
import com.obterio.android.parser.FeedItem;
import com.obterio.android.volley.LruBitmapCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.norlalix.plus.OsmandApplication;

/**
 * ListView adapter whose rows are filled from the FeedItem list given at construction.
 */
public class FeedListAdapterDeals extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<FeedItem> feedItems;
	/**
	 * Both shared helpers are read once here and fetched again in getView if they are still null
	 * at that point.
	 */
	com.android.volley.toolbox.ImageLoader imageLoader = OsmandApplication.getInstance().getImageLoader();
	LruBitmapCache lruBitmapCache = OsmandApplication.getInstance().getLruBitmapCache();
	private Tracker mTracker;
	
	/**
	 * Keeps the caller's list rather than a copy, so getCount and getView see later changes to it.
	 */
	public FeedListAdapterDeals(Activity activity, List<FeedItem> feedItems) {
		this.activity = activity;
		this.feedItems = feedItems;
		mTracker = OsmandApplication.getInstance().getDefaultTracker();
	}

	@Override
	public int getCount() {
		return feedItems.size();
	}

	@Override
	public Object getItem(int location) {
		return feedItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		// A row's id is its position, so ids are not stable when the list is reordered.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(imageLoader == null){
			imageLoader = OsmandApplication.getInstance().getImageLoader();
		}
		
		if(lruBitmapCache == null){
			lruBitmapCache = OsmandApplication.getInstance().getLruBitmapCache();
		}
		
		TextView name;
		TextView timestamp;
		TextView txtOfferDescr;
		FeedImageView feedImageView;
		// A position outside the list throws here before any view work.
		FeedItem item = feedItems.get(position);

		if (convertView == null) {
			if(inflater == null){
				inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			
			// A null parent inflates the row without parent layout params.
			convertView = inflater.inflate(R.layout.cyprus_offers_list_item, null);
			
			name = (TextView) convertView.findViewById(R.id.name);
			timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			txtOfferDescr = (TextView) convertView.findViewById(R.id.txtOfferDescr);
			feedImageView = (FeedImageView) convertView.findViewById(R.id.feedImage1);
			
			// The holder is stored only when the row is first inflated; the else branch relies on
			// every recycled row carrying one.
			convertView.setTag(new AdsViewHolder(name, timestamp, txtOfferDescr, feedImageView));
			
		} else {
			AdsViewHolder viewHolder = (AdsViewHolder) convertView.getTag();
		    name = viewHolder.getName();
		    timestamp = viewHolder.getTimestamp();
		    txtOfferDescr = viewHolder.getOfferDescr();
		    feedImageView = viewHolder.getFeedImageView();
		}
		
		// The holder does not carry the profile picture, so it is looked up on every bind.
		CircleImageView profilePic = (CircleImageView) convertView.findViewById(R.id.profilePic);
		// The placeholder goes in first so a recycled row does not show the previous company's
		// picture while a download is pending.
		profilePic.setImageResource(R.drawable.ic_contact_picture_holo_light);
		// user profile pic
		loadCompanyImageFromDiskOrWeb(activity.getString(R.string.ws_company_image_url), item.getProfilePic(), profilePic);
		
		ImageView imgCategory = (ImageView) convertView.findViewById(R.id.imgCategory);
		
		Bitmap deal_adtypecat_image = null;
		boolean founddealtype = false;
		
		int catid = item.getCategoryId();
		
		// Linear search of the shared ad type list for the first entry whose pk equals the item's
		// category id.
		for(int j = 0; j < OsmandApplication.listAdTypes.size(); j++){
			if(OsmandApplication.listAdTypes.get(j).getPk() == catid){
				deal_adtypecat_image = loadCategoryBitmapFromDisk(OsmandApplication.listAdTypes.get(j).getImage());
				founddealtype = true;
				break;
			}
		}
		// A match whose file is missing on disk yields a null bitmap, which also leaves the icon
		// empty.
		if(founddealtype){
			imgCategory.setImageBitmap(deal_adtypecat_image);
		}else{
			// Cleared explicitly so a recycled row does not keep another category's icon.
			imgCategory.setImageDrawable(null);
		}
		
		// offer description
		if (!TextUtils.isEmpty(item.getOfferDescr())) {
			txtOfferDescr.setText(item.getOfferDescr());
			txtOfferDescr.setVisibility(View.VISIBLE);
		} else {
			txtOfferDescr.setVisibility(View.GONE);
		}

		// company
		name.setText(item.getName());
		
	    Date date = null;
		try {
			// The server time must match this pattern exactly; a ParseException leaves date null
			// and the label blank.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getTimeStamp());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (date != null) {
			// The last argument is a one second minimum resolution, so recent posts can show a
			// span counted in seconds.
			CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), 1000);
			timestamp.setText(timeAgo);
		} else {
			timestamp.setText("");
		}

		// Reset to the placeholder before the new image is requested, again for recycled rows.
		feedImageView.setImageResource(R.drawable.ic_contact_picture_holo_light);
		
		if (item.getImage() != null) {
			int adtypeid = item.getAdtypeId();
			String imagepath = "";
			// Ad type 0 takes images from the billboard base URL; every other type takes them from
			// the popup base URL.
			if(adtypeid == 0){
				imagepath = activity.getString(R.string.ws_billboards_image_url);
			}else{
				imagepath = activity.getString(R.string.ws_popups_image_url);
			}
			
			// The cache key is the ad type id followed by the file name, so ad type 2 with "a.jpg"
			// gives "2a.jpg" and the same file name under two types gets two separate entries.
			feedImageView.setImageUrl(imagepath + item.getImage(), String.valueOf(adtypeid) + item.getImage(), imageLoader, lruBitmapCache, "ads", true);
			
			feedImageView.setVisibility(View.VISIBLE);
		} else {
			feedImageView.setVisibility(View.GONE);
		}
		

		return convertView;
	}
	
	/**
	 * Returns the decoded category icon, or null when the file is absent or cannot be opened. The
	 * folder is created first, so the existence check runs against a real directory.
	 */
	private Bitmap loadCategoryBitmapFromDisk(String imagename){
		Bitmap bitmap = null;
		String profilepicimagepath = Environment.getExternalStorageDirectory()
				+ "/zoomcy/images/adtype/black/";
		
		File profilepicimagefile = new File(profilepicimagepath);
		profilepicimagefile.mkdirs();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		String filePath = profilepicimagefile.toString() + "/" + imagename;
		File file = new File(filePath);
		if(file.exists()){
			try {
				bitmap = AllMethods.decodeBitmapFile(file,
						options);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Shows a company picture from the company folder if the file exists; otherwise it downloads
	 * path plus filename and saves the result under the same name, so the next bind reads it from
	 * disk.
	 */
	private void loadCompanyImageFromDiskOrWeb(String path, final String filename, final CircleImageView profilePic) {
		

		String profilepicimagepath = Environment.getExternalStorageDirectory()
				+ "/zoomcy/images/company/";
		
		File profilepicimagefile = new File(profilepicimagepath);
		profilepicimagefile.mkdirs();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		
		String filePath = profilepicimagefile.toString() + "/" + filename;
		File file = new File(filePath);
		// The view is tagged with the file it currently wants. A late response for a row that has
		// since been recycled for another company fails the check in onResponse.
		profilePic.setTag(filename);
		if(file.exists()){
			try {
				Bitmap bitmap = AllMethods.decodeBitmapFile(file,
						options);
				profilePic.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			// Retrieves an image specified by the URL, displays it in the UI.
			ImageRequest ir = new ImageRequest(path + filename, new Response.Listener<Bitmap>() {
			            @Override
			            public void onResponse(Bitmap response) {
			            	if (TextUtils.equals(filename, (String) profilePic.getTag())) {
			            		profilePic.setImageBitmap(response);
			            	}
			            	// Saved even when the view has moved on, since the file is still valid
			            	// for its own company.
			            	saveProfileImageToDisk(response, filename);
			            }
			        }, 0, 0, null, null);
			
			// Ten second timeout, no retries, backoff multiplier 1.
			ir.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1));
			OsmandApplication.getInstance().addToRequestQueue(ir);
		}
	}
	
	/**
	 * Writes a downloaded company picture as a JPEG at quality 50 into the folder the loader
	 * checks. A null bitmap is ignored.
	 */
	private void saveProfileImageToDisk(Bitmap bitmap, final String filename){
		if(bitmap != null){
			// save to disk
			
			final String profilepicimagepath = Environment.getExternalStorageDirectory()
					+ "/zoomcy/images/company/";
			
			File profilepicimagefile = new File(profilepicimagepath);
			profilepicimagefile.mkdirs();
			new AsyncTask<Bitmap, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Bitmap... params) {
					// The bitmap is passed straight through, so the file write below runs in
					// onPostExecute.
					return params[0];
				}
				@Override
				protected void onPostExecute(Bitmap res) {
					try
					{
						// The directory string already ends in a slash, so the joined path
						// contains a double slash, which the file system treats as one.
						String filePath = profilepicimagepath.toString()
								+ "/" + filename;
						
						FileOutputStream fileOutputStream = new FileOutputStream(filePath);
			            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
			            // The finally block closes the stream even when compress or flush throws.
			            try {
			            	res.compress(Bitmap.CompressFormat.JPEG, 50, bos);
			            	bos.flush();
			            } finally {
			            	bos.close();
			            }
					}catch (FileNotFoundException e) {
						// Write failures are only logged, so the picture is downloaded again on a
						// later bind.
						Log.w("TAG", "Error saving image file: " + e.getMessage());
					} catch (IOException e) {
						Log.w("TAG", "Error saving image file: " + e.getMessage());
					}
				}
			}.execute(bitmap);
		}
	}
	
	private void loadAdImageFromDiskOrWeb(String path, final String adtypeid, final String filename, final FeedImageView feedImageView) {
		
		if(imageLoader.isCached(path + filename, 1024, 1024)){
			
		}
		
		String profilepicimagepath = Environment.getExternalStorageDirectory()
				+ "/zoomcy/images/ads/";
		
		File profilepicimagefile = new File(profilepicimagepath);
		profilepicimagefile.mkdirs();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		
		String filePath = profilepicimagefile.toString() + "/" + adtypeid + filename;
		File file = new File(filePath);
		if(file.exists()){
			try {
				Bitmap bitmap = AllMethods.decodeBitmapFile(file,
						options);
				feedImageView.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			// Retrieves an image specified by the URL, displays it in the UI.
			ImageRequest ir = new ImageRequest(path + filename, new Response.Listener<Bitmap>() {
			            @Override
			            public void onResponse(Bitmap response) {
			            	feedImageView.setImageBitmap(response);
			            	saveAdImageToDisk(response, adtypeid + filename);
			            }
			        }, 0, 0, null, null);
			
			ir.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1));
			OsmandApplication.getInstance().addToRequestQueue(ir);
		}
	}
	
	private void saveAdImageToDisk(Bitmap bitmap, final String filename){
		if(bitmap != null) {
			// save to disk
			
			final String profilepicimagepath = Environment.getExternalStorageDirectory()
					+ "/zoomcy/images/ads/";
			
			File profilepicimagefile = new File(profilepicimagepath);
			profilepicimagefile.mkdirs();
			new AsyncTask<Bitmap, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Bitmap... params) {
					return params[0];
				}
				@Override
				protected void onPostExecute(Bitmap res) {
					try {
						String filePath = profilepicimagepath.toString()
								+ "/" + filename;
						
						FileOutputStream fileOutputStream = new FileOutputStream(filePath);
			            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
			            res.compress(Bitmap.CompressFormat.JPEG, 50, bos);
			            bos.flush();
			            bos.close();
						
					} catch (FileNotFoundException e) {
						Log.w("TAG", "Error saving image file: " + e.getMessage());
					} catch (IOException e) {
						Log.w("TAG", "Error saving image file: " + e.getMessage());
					}
				}
			}.execute(bitmap);
		}
	}

	/**
	 * Holds the views found once when a row is inflated, so recycled rows skip the findViewById
	 * lookups for these fields.
	 */
	private static class AdsViewHolder {
		private CircleImageView profilePic;
		private TextView name;
	    private TextView timestamp;
	    private TextView txtOfferDescr;
	    private FeedImageView feedImageView;

	    public AdsViewHolder() {
	    }

	    public AdsViewHolder(TextView name, TextView timestamp, TextView txtOfferDescr, FeedImageView feedImageView) {
	        this.name = name;
	        this.timestamp = timestamp;
	        this.txtOfferDescr = txtOfferDescr;
	        this.feedImageView = feedImageView;
	    }

		public CircleImageView getProfilePic() {
			return profilePic;
		}

		public void setProfilePic(CircleImageView profilePic) {
			this.profilePic = profilePic;
		}

		public TextView getName() {
			return name;
		}

		public void setName(TextView name) {
			this.name = name;
		}

		public TextView getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(TextView timestamp) {
			this.timestamp = timestamp;
		}

		public TextView getOfferDescr() {
			return txtOfferDescr;
		}

		public void setOfferDescr(TextView txtOfferDescr) {
			this.txtOfferDescr = txtOfferDescr;
		}

		public FeedImageView getFeedImageView() {
			return feedImageView;
		}

		public void setFeedImageView(FeedImageView feedImageView) {
			this.feedImageView = feedImageView;
		}
	}
}
