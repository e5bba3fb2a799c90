/*
 * Shows two tabbed lists, the saved favourite points of the "Others" group and the .gpx route
 * files in the tracks folder. The user can open an entry on the map, delete several entries at
 * once, or export and import favourites as a GPX file. onCreate wires the click listeners and
 * tabs, and onResume loads both lists. The adapters read the activity's list fields on every call,
 * so replacing a list and calling notifyDataSetChanged is how the screen refreshes. A long click
 * starts selection mode: setVisibleCustomActionBar(true) creates fresh selection lists, and
 * ActionModeCallback keeps the action mode in mActionMode; while that mode is open, plain clicks
 * toggle rows instead of leaving for the map.
 */
package com.obterio.android.activities;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.obterio.android.R;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.norlalix.access.AccessibleToast;
import net.norlalix.data.FavouritePoint;
import net.norlalix.plus.FavouritesDbHelper;
import net.norlalix.plus.GPXUtilities;
import net.norlalix.plus.GPXUtilities.GPXFile;
import net.norlalix.plus.GPXUtilities.WptPt;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.OsmandSettings;
import net.norlalix.plus.activities.MapActivity;
import net.norlalix.plus.activities.ToastableActivity;

/**
 * Acts as its own tab listener, so each tab change flips the ViewSwitcher between the points
 * layout and the routes layout.
 */
public class CyprusFavoritesActivity extends ToastableActivity implements  ActionBar.TabListener
{
	public static String ACTIVE_TAB = "activeTab";
	public static final int EXPORT_ID = 0;
	public static final int IMPORT_ID= 1;
	public static final int DELETE_ID= 2;
	
	ViewSwitcher mSwitcher;
	LinearLayout mLinearLayoutListPoints;
	LinearLayout mLinearLayoutListRoutes;
	AdapterListRoutes mAdapterListRoutes;
	AdapterListPoints mAdapterListPoints;
	TextView mTextViewDone;
	
	ListView mListViewPoints;
	ListView mListViewRoutes;
	
	ImageView mImageViewDelete;
	
	ActionBar.Tab mActionBarTabPoints;
	ActionBar.Tab mActionBarTabRoutes;
	
	OsmandApplication mApplication;
	
	OsmandSettings objOsmandSettings;

	List<String>listGPXFile;
	List<FavouritePoint>listFavourite;
	
	/**
	 * Set by ActionModeCallback.onCreateActionMode and cleared when the mode ends; null means no
	 * selection is in progress.
	 */
	ActionMode mActionMode;
	private FavouritesDbHelper objFavouriteHelper;

	Activity mActivity;
	/**
	 * Rows picked for deletion. These lists are created anew by setVisibleCustomActionBar(true) on
	 * each long click and are null before the first one, so the click handlers touch them only
	 * while mActionMode is non-null.
	 */
	List<FavouritePoint> listDeleteFavourite;
	List<String> listDeleteGPXFile;
	/**
	 * True while selection mode is on; both adapters show row checkboxes only when it is set, and
	 * long clicks do nothing while it is set.
	 */
	boolean isDeleteON=false;
	/**
	 * Tracks folder, resolved once here and scanned by getGPXFile.
	 */
	File fileTracks; 
	/**
	 * All favourite groups by name; only the "Others" group is listed.
	 */
	Map<String, List<FavouritePoint>> mapFavoriteGroups;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((OsmandApplication) getApplication()).applyTheme(this);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.cyprus_favorites);
		
		this.onTitleChanged(getString(R.string.favorites_title),-7829368);
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		this.mActivity = this;
		this.mApplication = ((OsmandApplication) getApplication());
		this.objOsmandSettings=mApplication.getSettings();
		this.fileTracks=this.mApplication.getAppPath("tracks/");
		listFavourite = new ArrayList<FavouritePoint>();
		mSwitcher = (ViewSwitcher) findViewById(R.id.cyprus_favorites_switcher);
		mLinearLayoutListPoints = (LinearLayout) findViewById(R.id.cyprus_favorites_linear_points);
		mLinearLayoutListRoutes = (LinearLayout) findViewById(R.id.cyprus_favorites_linear_routes);
		mListViewPoints = (ListView) findViewById(R.id.cyprus_favorites_list_points);
		mListViewPoints.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
				// Only the first long click starts selection mode; further rows are picked with
				// plain clicks or the checkboxes.
				if(!isDeleteON)
				{
					// The selection lists must exist before the first row is added.
					// startActionMode runs onCreateActionMode at once, so mActionMode is already
					// set when invalidate puts the count in the title.
					setVisibleCustomActionBar(true);
					isDeleteON=true;
					listDeleteFavourite.add(listFavourite.get(position));
					mAdapterListPoints.notifyDataSetChanged();
					mActivity.startActionMode(new ActionModeCallback() );
					mActionMode.invalidate();
				}
				return true;
			}
		});
		
		mListViewPoints.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// While a selection is open, a click toggles the row: a selected point is removed
				// and any other point is added; invalidate then updates the count and may close
				// the mode when the count drops to zero.
				if (mActionMode != null) {
					if (listDeleteFavourite.contains(listFavourite.get(position))) {
						listDeleteFavourite.remove(listFavourite.get(position));
					} else {
						listDeleteFavourite.add(listFavourite.get(position));
					}
					mAdapterListPoints.notifyDataSetChanged();
					mActionMode.invalidate();
				} else {
					// Otherwise the point's position, the last map zoom and its name go to the map
					// settings, and the map activity is brought to the front while this screen
					// finishes.
					mApplication.getSettings().setMapLocationToShow(
							listFavourite.get(position).getLatitude(), 
							listFavourite.get(position).getLongitude(), 
							mApplication.getSettings().getLastKnownMapZoom(),
							listFavourite.get(position).getName(),
							listFavourite.get(position).getName(),
							listFavourite.get(position));

					MapActivity.launchMapActivityMoveToTop(mActivity);
					finish();
				}
			}
		});

		mListViewRoutes = (ListView) findViewById(R.id.cyprus_favorites_list_routes);
		mListViewRoutes.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				if (!isDeleteON) {
					setVisibleCustomActionBar(true);
					isDeleteON = true;
					listDeleteGPXFile.add(listGPXFile.get(position));
					mAdapterListRoutes.notifyDataSetChanged();
					mActivity.startActionMode(new ActionModeCallback());
					mActionMode.invalidate();
				}
				return true;
			}
		});

		mListViewRoutes.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (mActionMode != null) {
					if (listDeleteGPXFile.contains(listGPXFile.get(position))) {
						listDeleteGPXFile.remove(listGPXFile.get(position));
					} else {
						listDeleteGPXFile.add(listGPXFile.get(position));
					}
					mAdapterListRoutes.notifyDataSetChanged();
					mActionMode.invalidate();
				}else{
					// Stores only the file name, as listed by getGPXFile, as the current GPX path
					// before opening the map.
					objOsmandSettings.CURRENT_GPX_PATH.set(listGPXFile.get(position));
					MapActivity.launchMapActivityMoveToTop(mActivity);
					finish();
				}
			}
		});

		// Adding the first tab selects it, so onTabSelected runs here before onResume has created
		// any adapter; the null checks in setVisibleCustomActionBar cover that case.
		mActionBarTabPoints=getActionBar().newTab();
		mActionBarTabPoints.setText(getString(R.string.favorites_points));
		mActionBarTabPoints.setTabListener(this);
		getActionBar().addTab(mActionBarTabPoints);
		
		mActionBarTabRoutes=getActionBar().newTab();
		mActionBarTabRoutes.setText(getString(R.string.favorites_routes));
		mActionBarTabRoutes.setTabListener(this);
		getActionBar().addTab(mActionBarTabRoutes);
		
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() {
		// Both lists are reloaded on every resume, so changes made while this screen was paused
		// show up.
		getFavouritePoints();
		mAdapterListPoints = new AdapterListPoints();
		mListViewPoints.setAdapter(mAdapterListPoints);
		this.listGPXFile = this.getGPXFile();
		// A routes adapter is made only when files exist. With no files, an adapter from an
		// earlier resume is refreshed to show the now empty list, and if there is none the list
		// keeps no adapter.
		if (listGPXFile.size() != 0) {
			mAdapterListRoutes = new AdapterListRoutes();
			mListViewRoutes.setAdapter(mAdapterListRoutes);
		} else if (mAdapterListRoutes != null) {
			mAdapterListRoutes.notifyDataSetChanged();
		}
		super.onResume();
	}
	
	/**
	 * Replaces listFavourite with the "Others" group, or with an empty list when that group is
	 * absent, and keeps the helper for later delete, export and import calls.
	 */
	public void getFavouritePoints(){
		this.objFavouriteHelper = mApplication.getFavorites();
		this.mapFavoriteGroups=objFavouriteHelper.getFavoriteGroups();
		listFavourite = mapFavoriteGroups.get("Others");
		if(this.listFavourite==null){
			this.listFavourite = new ArrayList<FavouritePoint>();
		}
	}
	/**
	 * Deletes every selected point through the helper, then reloads the group so the adapter,
	 * which reads listFavourite each time, shows what remains.
	 */
	public void deletePoint(){
		for(int i=0;i<listDeleteFavourite.size();i++){
			this.objFavouriteHelper.deleteFavourite(listDeleteFavourite.get(i));
		}
		this.getFavouritePoints();
		mAdapterListPoints.notifyDataSetChanged();
	}
	/**
	 * Builds each path from the tracks folder, a slash and the selected file name, deletes the
	 * file, then rescans the folder so the routes adapter sees the new listGPXFile.
	 */
	public void deleteRoutes(){
		File mFileDeleteGPX;
		for(int i=0;i<listDeleteGPXFile.size();i++){
			System.out.println("path..."+this.mApplication.getAppPath("tracks/")+"/"+listDeleteGPXFile.get(i));
			mFileDeleteGPX=new File(this.mApplication.getAppPath("tracks/")+"/"+listDeleteGPXFile.get(i));
			mFileDeleteGPX.delete();
		}
		this.listGPXFile=this.getGPXFile();
		this.mAdapterListRoutes.notifyDataSetChanged();
	}
	/**
	 * Returns the names of .gpx files in the tracks folder in descending name order. A missing or
	 * unreadable folder, or a failed listing, gives an empty list rather than null.
	 */
	public List<String> getGPXFile(){
		List<String> mListRoute=new ArrayList<String>();
		if (fileTracks != null && fileTracks.canRead()) {
			File[] files = fileTracks.listFiles();
			if (files != null) {
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(final File object1, final File object2) {
						// Reverses natural name order: comparing "b.gpx" with "a.gpx", compareTo
						// is positive and the result is -1, so "b.gpx" comes first; equal names
						// give 0.
						return ((object1.getName().compareTo(object2.getName()) > 0) ? -1:((object1.getName().equals(object2.getName())) ? 0 : 1));
					};
				});
				for (File f : files) {
					// Filtering after the sort keeps the descending order; the suffix check is
					// case-sensitive, so "x.GPX" is left out.
					if (f.getName().endsWith(".gpx")) {
						mListRoute.add(f.getName());
					}
				}
			}
		}
		return mListRoute;
	}
	/**
	 * With false, ends selection mode and drops the action mode; with true, starts empty selection
	 * lists. Either way both adapters redraw, so the checkboxes appear or vanish.
	 */
	public void setVisibleCustomActionBar(boolean Visible){
		if(!Visible){
			isDeleteON=false;
			if(mActionMode!=null){
				mActionMode.finish();
			}
			mActionMode=null;
		}else{
			listDeleteGPXFile=new ArrayList<String>();
			listDeleteFavourite= new ArrayList<FavouritePoint>();
		}
		if(mAdapterListRoutes!=null){
			mAdapterListRoutes.notifyDataSetChanged();
		}
		if(mAdapterListPoints!=null){
			mAdapterListPoints.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		// The switcher is stepped back or forward only when it is not already showing this tab's
		// layout, so selecting the current side again does not flip it.
		if(tab==mActionBarTabPoints){
			if(mSwitcher.getCurrentView()!=mLinearLayoutListPoints){
				mSwitcher.showPrevious();
			}
		}else{
			if(mSwitcher.getCurrentView()!=mLinearLayoutListRoutes){
				mSwitcher.showNext();
			}
			
		}
		// Switching tabs cancels any open selection.
		this.setVisibleCustomActionBar(false);
	}
	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction fragmentTransaction) {}
	@Override
	public void onTabReselected(Tab tab, FragmentTransaction fragmentTransaction) {}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, EXPORT_ID, 0, R.string.export_fav);
		menu.add(0, IMPORT_ID, 0, R.string.import_fav);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button closes this screen, then falls through to the superclass result rather
		// than returning true.
		if(item.getItemId()==android.R.id.home){
			finish();
		}else if(item.getItemId()==EXPORT_ID){
			export();
			return true;
		}
		else if(item.getItemId()==IMPORT_ID){
			importFile();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public OsmandApplication getMyApplication() {
		return (OsmandApplication) getApplication();
	}

	public void showProgressBar() {
		setProgressBarIndeterminateVisibility(true);
	}

	public void hideProgressBar() {
		setProgressBarIndeterminateVisibility(false);
	}
	private void export() {
		// Export target is favourites.gpx in the app folder; importFile reads the same path.
		final File tosave = getMyApplication().getAppPath("favourites.gpx");
		// The emptiness check looks only at the shown "Others" list, and a missing parent folder
		// is reported instead of attempting the write.
		if(mAdapterListPoints.isEmpty()) {
			AccessibleToast.makeText(this, R.string.no_fav_to_save, Toast.LENGTH_LONG).show();
		} else if (!tosave.getParentFile().exists()) {
			AccessibleToast.makeText(this, R.string.sd_dir_not_accessible, Toast.LENGTH_LONG).show();
		} else {
			final AsyncTask<Void, Void, String> exportTask = new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					// Runs off the UI thread; a null result means success, and any other string is
					// a warning shown as it is.
					return objFavouriteHelper.exportFavorites();
				}
				@Override
				protected void onPreExecute() {
					showProgressBar();
				}
				@Override
				protected void onPostExecute(String warning) {
					hideProgressBar();
					if(warning == null) {
						AccessibleToast.makeText(CyprusFavoritesActivity.this, MessageFormat.format(getString(R.string.fav_saved_sucessfully), tosave.getAbsolutePath()), Toast.LENGTH_LONG).show();
					} else {
						AccessibleToast.makeText(CyprusFavoritesActivity.this, warning, Toast.LENGTH_LONG).show();
					}
				}
			};
			// An existing file is overwritten only after the user confirms; No simply closes the
			// dialog.
			if(tosave.exists()) {
				AlertDialog.Builder bld = new AlertDialog.Builder(this);
				bld.setPositiveButton(R.string.default_buttons_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exportTask.execute(new Void[]{});
					}
				});
				bld.setNegativeButton(R.string.default_buttons_no, null);
				bld.setMessage(R.string.fav_export_confirmation);
				bld.show();
			} else {
				exportTask.execute(new Void[]{});
			}
		}
	}
	private void importFile() {
		final File tosave = getMyApplication().getAppPath("favourites.gpx");
		if(!tosave.exists()) {
			AccessibleToast.makeText(this, MessageFormat.format(getString(R.string.fav_file_to_load_not_found), tosave.getAbsolutePath()), Toast.LENGTH_LONG).show();
		} else {
			new AsyncTask<Void, FavouritePoint, String>(){
				@Override
				protected String doInBackground(Void... params) {
					// Keys of the form name_category for points already stored: a point "Cafe" in
					// "Food" gives "Cafe_Food". The set stays empty when the shown list is empty.
					Set<String> existedPoints = new LinkedHashSet<String>();
					if(!mAdapterListPoints.isEmpty()) {
						for(FavouritePoint fp : objFavouriteHelper.getFavouritePoints()) {
							existedPoints.add(fp.getName() + "_" + fp.getCategory());
						}
					}
					// A non-null loading warning stops the import before any point is added.
					GPXFile res = GPXUtilities.loadGPXFile(getMyApplication(), tosave, false);
					if(res.warning != null) {
						return res.warning;
					}
					for(WptPt p : res.points) {
						// A waypoint is skipped when either its bare name or its name_category key
						// is already in the set; a null name or category becomes an empty string
						// only after this check.
						if ((!existedPoints.contains(p.name)) && (!existedPoints.contains(p.name + "_" + p.category))) {
							String name = p.name;
							String category = p.category != null ? p.category : "";
							if (name == null) {
								name = "";
							}
							// without a category, a "name_category" point name is split at the last underscore
							if ("".equals(category.trim())) {
								// For example, "Old_Port_Sights" becomes name "Old_Port" and
								// category "Sights"; a name with no underscore keeps an empty
								// category.
								int c = name.lastIndexOf('_');
								if(c != -1) {
									category = name.substring(c + 1);
									name = name.substring(0, c);
								}
							}
							FavouritePoint fp = new FavouritePoint(p.lat, p.lon, name, category);
							// Only points the helper accepts are published as progress.
							if(objFavouriteHelper.addFavourite(fp)) {
								publishProgress(fp);
							}
						}
					}
					return null;
				}
				@Override
				protected void onProgressUpdate(FavouritePoint... values) {
					for(FavouritePoint point : values) {
					}
				}
				@Override
				protected void onPreExecute() {
					showProgressBar();
				}
				@Override
				protected void onPostExecute(String warning) {
					hideProgressBar();
					if(warning == null) {
						// After a successful import the group is reloaded, so new "Others" points
						// appear.
						getFavouritePoints();
						mAdapterListPoints.notifyDataSetChanged();
						AccessibleToast.makeText(CyprusFavoritesActivity.this, R.string.fav_imported_sucessfully, Toast.LENGTH_SHORT).show();
					} else {
						AccessibleToast.makeText(CyprusFavoritesActivity.this, warning, Toast.LENGTH_LONG).show();
					}
				}
			}.execute(new Void[]{});
		}
	} 

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the selected tab index; restoring it selects that tab, which runs onTabSelected
		// and moves the switcher to the matching list.
		outState.putInt("currentTab", getActionBar().getSelectedNavigationIndex());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		getActionBar().setSelectedNavigationItem(savedInstanceState.getInt("currentTab"));
		super.onRestoreInstanceState(savedInstanceState);
	}
		
	/**
	 * Routes list adapter; it reads listGPXFile on every call.
	 */
	public class AdapterListRoutes extends BaseAdapter{
		
		@Override
		public int getCount() {
			return listGPXFile.size();
		}

		@Override
		public Object getItem(int position) {
			return listGPXFile.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they shift whenever the list changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			HolderView holder;
			// Row views are reused; the holder kept in the tag avoids looking up the children
			// again.
			if(convertView==null){
				holder = new HolderView();
				convertView = getLayoutInflater().inflate(R.layout.cyprus_poi_row_filter_list, null);
				convertView.setTag(holder);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.cyprus_poi_row_filter_list_txt_title);
				holder.imgEdit = (ImageView) convertView.findViewById(R.id.cyprus_poi_row_filter_list_img_left);
				holder.cbDelete=(CheckBox) convertView.findViewById(R.id.cyprus_poi_row_filter_list_cb_delete);
			}else{
				holder = (HolderView) convertView.getTag();
			}
			
			// The display name drops every ".gpx" substring, so "ride.gpx" shows as "ride".
			holder.txtTitle.setText(listGPXFile.get(position).replace(".gpx", ""));
			holder.imgEdit.setImageResource(R.drawable.c_route_list);
			// The listener is replaced before setChecked below, so a reused checkbox reports to
			// this row's position. Because setChecked passes the state already in
			// listDeleteGPXFile, the contains checks leave the selection unchanged.
			holder.cbDelete.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						if(!listDeleteGPXFile.contains(listGPXFile.get(position))){
							listDeleteGPXFile.add(listGPXFile.get(position));
						}
					}else{
						if(listDeleteGPXFile.contains(listGPXFile.get(position))){
							listDeleteGPXFile.remove(listGPXFile.get(position));
						}
					}
					mActionMode.invalidate();
				}
			});
			
			// Checkboxes show only in selection mode and mirror the selection list.
			if(isDeleteON){
				holder.cbDelete.setVisibility(View.VISIBLE);
				holder.cbDelete.setChecked(listDeleteGPXFile.contains(listGPXFile.get(position)));
			}else{
				holder.cbDelete.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Points list adapter; it follows the routes adapter's pattern, adds coordinates as a subtitle
	 * and puts the icon view on the right.
	 */
	public class AdapterListPoints extends BaseAdapter{
		@Override
		public int getCount() {
			return listFavourite.size();
		}
		@Override
		public Object getItem(int position) {
			return listFavourite.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			HolderView holder;
			if(convertView==null){
				holder = new HolderView();
				convertView = getLayoutInflater().inflate(R.layout.cyprus_poi_row_filter_list, null);
				convertView.setTag(holder);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.cyprus_poi_row_filter_list_txt_title);
				holder.txtSubTitle = (TextView) convertView.findViewById(R.id.cyprus_poi_row_filter_list_txt_sub_title);
				holder.imgEdit = (ImageView) convertView.findViewById(R.id.cyprus_poi_row_filter_list_img_right);
				holder.cbDelete=(CheckBox) convertView.findViewById(R.id.cyprus_poi_row_filter_list_cb_delete);
			}else{
				holder = (HolderView) convertView.getTag();
			}
			holder.txtTitle.setText(listFavourite.get(position).getName());
			holder.txtSubTitle.setVisibility(View.VISIBLE);
			// Subtitle is latitude, " , ", then longitude, for example "34.7 , 33.0".
			holder.txtSubTitle.setText(listFavourite.get(position).getLatitude()+" , "+listFavourite.get(position).getLongitude());
			// As in the routes adapter, the listener is set before setChecked so the reused
			// checkbox updates this row's point.
			holder.cbDelete.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						if(!listDeleteFavourite.contains(listFavourite.get(position))){
							listDeleteFavourite.add(listFavourite.get(position));
						}
					}else{
						if(listDeleteFavourite.contains(listFavourite.get(position))){
							listDeleteFavourite.remove(listFavourite.get(position));
						}
					}
					mActionMode.invalidate();
				}
			});
			
			if(isDeleteON){
				holder.cbDelete.setVisibility(View.VISIBLE);
				holder.cbDelete.setChecked(listDeleteFavourite.contains(listFavourite.get(position)));
			}else{
				holder.cbDelete.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Row view cache kept in each row's tag; routes rows leave txtSubTitle unset.
	 */
	public class HolderView{
		CheckBox cbDelete;
		TextView txtTitle;
		TextView txtSubTitle;
		TextView txtSelected;
		ImageView imgEdit;
	}
	
	/**
	 * Drives the contextual bar for deleting the selected rows of whichever tab is showing.
	 */
	private final class ActionModeCallback implements ActionMode.Callback {
		 private String selected = "";
		 @Override
		 public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			 // Stored so the list click handlers and checkbox listeners can invalidate or finish
			 // this mode.
			 mActionMode = mode;
			 return true;
		 }
		 
		 @Override
		 public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			 // The menu is rebuilt on each invalidate and titled with the count for the visible
			 // list, so three checked points give the count 3. A count of zero finishes the mode,
			 // so unchecking the last row leaves selection.
			 menu.clear();
			 if(mSwitcher.getCurrentView() == mLinearLayoutListPoints){
				 selected = MessageFormat.format(mActivity.getText(R.string.poi_filter_selected_count).toString(), String.valueOf(listDeleteFavourite.size()));
				 if(listDeleteFavourite.size()==0){
					 mActionMode.finish();
				 }
			 }else{
				 selected = MessageFormat.format(mActivity.getText(R.string.poi_filter_selected_count).toString(), String.valueOf(listDeleteGPXFile.size()));
				 if(listDeleteGPXFile.size()==0){
					 mActionMode.finish();
				 }
			 }
			 mode.setTitle(selected);
			 // onActionItemClicked matches the Delete item by this literal title, so both strings
			 // must stay equal.
			 menu.add("Delete").setIcon(R.drawable.ic_action_gdiscard_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			 return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if(item.getTitle().equals("Delete")){
				if(mSwitcher.getCurrentView() == mLinearLayoutListPoints){
					deletePoint();
				}else{
					deleteRoutes();
				}
				// After deleting, the mode ends and the checkboxes hide.
				setVisibleCustomActionBar(false);
				return true;
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Also runs when the user dismisses the bar or when onPrepareActionMode finishes it,
			// so the flag and field are reset here as well; the selection lists keep their
			// contents until the next long click.
			isDeleteON=false;
			mActionMode=null;
			if(mAdapterListRoutes!=null){
				mAdapterListRoutes.notifyDataSetChanged();
			}
			if(mAdapterListPoints!=null){
				mAdapterListPoints.notifyDataSetChanged();
			}
		}

	}
}
