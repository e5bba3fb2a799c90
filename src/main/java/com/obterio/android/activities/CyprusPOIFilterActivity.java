/*
 * Lets the user choose which point-of-interest categories and subtypes the map filter accepts, and
 * lists the saved user-defined filters so they can be applied or deleted. Two action-bar tabs flip
 * a ViewSwitcher between a category grid and the filter list. Both adapters, the list listeners
 * and the action-mode callback share the same fields: the filter being edited (looked up by
 * strFilterId), the list of custom filters, the filters marked for deletion and the delete-mode
 * flags. Every edit is written to the filter and saved through the helper, then the grid is
 * refreshed. The bottom buttons save the filter, or end the activity with a result intent saying
 * whether points of interest should be shown on the map.
 */
package com.obterio.android.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.obterio.android.R;

import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.norlalix.access.AccessibleToast;
import net.norlalix.data.AmenityType;
import net.norlalix.osm.MapRenderingTypes;
import net.norlalix.plus.OsmAndFormatter;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.PoiFilter;
import net.norlalix.plus.PoiFiltersHelper;
import net.norlalix.plus.SpecialPhrases;
import net.norlalix.plus.activities.ToastableActivity;
import net.norlalix.plus.render.RenderingIcons;

/**
 * Listens to its own two tabs. onCreate sets up data and views before adding the tabs, because
 * adding the first tab selects it and runs onTabSelected, which uses the switcher and both
 * adapters.
 */
public class CyprusPOIFilterActivity extends ToastableActivity implements ActionBar.TabListener {
	OsmandApplication mApplication;
	Activity mActivity;
	GridView mGridViewPOIFilter;
	/**
	 * Categories kept by getAmenityTypeAndRemoveUnusable; a grid position is an index into this
	 * array.
	 */
	AmenityType[] arryAmenityData;
	/**
	 * Filter being edited. It is fetched again from the helper whenever the filter tab is
	 * selected, and the adapters check it for null.
	 */
	private PoiFilter objPoiFilter;
	private PoiFiltersHelper objPoiFilterHelper;
	AdapterGridView mAdapterGridView;
	AdapterListView mAdapterListView;

	Button mButtonbtnSelectAll, mButtonSaveCustom, mButtonShowOnMap,
			mButtonbtnClearAll;

	LinearLayout mLinearLayoutGrid, mLinearLayoutList,
			mLinearLayoutBottomButton;

	ListView mListViewPOICustom;
	TextView mTextViewDone, mTextViewSelectedDeleteData;
	ImageView mImageViewDelete;
	/**
	 * True while the custom list is in multi-select delete mode; the list adapter shows row
	 * checkboxes only then.
	 */
	boolean isDeleteON = false;

	/**
	 * Custom filters shown in the list, and the subset marked for deletion. The delete list is
	 * created anew on each long press that starts delete mode.
	 */
	List<PoiFilter> listCustomFilters, listDeleteFilters;
	ViewSwitcher mSwitcher;
	ActionBar.Tab mActionBarTabPOIFilter, mActionBarTabPOICustom;
	/**
	 * Id of the filter being edited. "user_custom_id" marks the unsaved working filter, which the
	 * save button stores as a new filter instead of updating.
	 */
	String strFilterId;

	/**
	 * Set in ActionModeCallback.onCreateActionMode and cleared in onDestroyActionMode; a non-null
	 * value means list taps toggle deletion.
	 */
	ActionMode mActionMode;

	/**
	 * Row child views cached in the row's tag so a recycled row skips findViewById. Grid rows fill
	 * only the two text fields.
	 */
	public class HolderView {
		TextView txtTitle, txtSelected;
		ImageView imgEdit, imgFilterLeft;
		CheckBox cbDelete;
	}

	/**
	 * One grid cell per kept category; getItem and getItemId both return the position.
	 */
	public class AdapterGridView extends BaseAdapter {
		public int getCount() {
			return arryAmenityData.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView viewList;
			if (convertView == null) {
				viewList = new HolderView();
				convertView = getLayoutInflater().inflate(
						R.layout.cyprus_poi_row_filter_grid, null);
				convertView.setTag(viewList);
				viewList.txtTitle = (TextView) convertView
						.findViewById(R.id.cyprus_poi_row_filter_grid_txt_title);
				viewList.txtSelected = (TextView) convertView
						.findViewById(R.id.cyprus_poi_row_filter_grid_txt_selected);
			} else {
				viewList = (HolderView) convertView.getTag();
			}
			// The sustenance category gets its own caption, and the key "foodandbar" is used for
			// its icon lookup.
			AmenityType model = arryAmenityData[position];
			String strPOIName = OsmAndFormatter.toPublicString(model, mApplication);
			if(strPOIName.equalsIgnoreCase(getString(R.string.amenity_type_sustenance))){
				viewList.txtTitle.setText("Food & Bar");
				strPOIName = "foodandbar";
			}
			else {
				viewList.txtTitle.setText(strPOIName);
			}
			String selectedCount = "";
			// Icons are looked up by the lowercased display name; names with no big icon fall back
			// to the sustenance icon.
			if (RenderingIcons.containsBigIcon(strPOIName.toLowerCase())) {
				viewList.txtTitle
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								RenderingIcons.getBigIcon(mApplication,
										strPOIName.toLowerCase()), null, null);
			} else {
				viewList.txtTitle
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								RenderingIcons
										.getBigIcon(
												mApplication,
												getString(
														R.string.amenity_type_sustenance)
														.toLowerCase()), null,
								null);
			}
			// count stays 0 and the text stays empty when there is no filter, so the cell shows as
			// unselected.
			int count =0;
			if (objPoiFilter != null) {
				// A null accepted set means the whole category is accepted. A set, for example 3
				// of 12 subtypes, gives "3 of 12 selected".
				if (objPoiFilter.getAcceptedSubtypes(model) != null) {
					count =objPoiFilter.getAcceptedSubtypes(model).toArray().length;
					selectedCount = String.valueOf(count) + " of "
							+ String.valueOf(MapRenderingTypes.getDefault()
									.getAmenitySubCategories(model).toArray().length)
							+ " selected";
				} else {
					selectedCount = "All Selected";
				}
			}
			// Unselected look only when nothing is accepted and the category is not wholly
			// accepted. An empty accepted set also lands here.
			if (count == 0 && !selectedCount.equalsIgnoreCase("All Selected")) {
				viewList.txtSelected.setVisibility(View.INVISIBLE);
				convertView.setBackgroundResource(R.drawable.poi_unselect_bg);
			} else {
				viewList.txtSelected.setVisibility(View.VISIBLE);
				convertView.setBackgroundResource(R.drawable.poi_select_bg);
			}
			viewList.txtSelected.setText(selectedCount);
			return convertView;
		}
	}

	/**
	 * One row per entry of listCustomFilters; the row shows its name, icon and, in delete mode, a
	 * checkbox.
	 */
	public class AdapterListView extends BaseAdapter {
		public int getCount() {
			return listCustomFilters.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			HolderView viewList;
			if (convertView == null) {
				viewList = new HolderView();
				convertView = getLayoutInflater().inflate(
						R.layout.cyprus_poi_row_filter_list, null);
				convertView.setTag(viewList);
				viewList.txtTitle = (TextView) convertView
						.findViewById(R.id.cyprus_poi_row_filter_list_txt_title);
				viewList.imgEdit = (ImageView) convertView
						.findViewById(R.id.cyprus_poi_row_filter_list_img_right);
				viewList.cbDelete = (CheckBox) convertView
						.findViewById(R.id.cyprus_poi_row_filter_list_cb_delete);
				viewList.imgFilterLeft = (ImageView) convertView
						.findViewById(R.id.cyprus_poi_row_filter_list_img_left);
			} else {
				viewList = (HolderView) convertView.getTag();
			}
			// Captured as final so the checkbox listener acts on this row's filter.
			final PoiFilter mPoiFilter = listCustomFilters.get(position);
			viewList.txtTitle
					.setText(listCustomFilters.get(position).getName());
			// The icon key is the filter's simplified id, falling back to the "user_defined" icon.
			if (RenderingIcons.containsBigIcon(listCustomFilters.get(position)
					.getSimplifiedId())) {
				viewList.imgFilterLeft
						.setImageDrawable(RenderingIcons.getBigIcon(
								mApplication, listCustomFilters.get(position)
										.getSimplifiedId()));
			} else {
				viewList.imgFilterLeft.setImageDrawable(RenderingIcons
						.getBigIcon(mApplication,
								"user_defined"));
			}
			viewList.imgEdit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			// The listener is replaced before setChecked runs below, so a recycled checkbox never
			// reports its new state to the filter of the row it showed before.
			viewList.cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checking adds the filter once, with no duplicates; unchecking removes it.
					// The invalidate call refreshes the count in the title and ends the mode when
					// nothing is left.
					if (isChecked) {
						if (!listDeleteFilters.contains(mPoiFilter)) {
							listDeleteFilters.add(mPoiFilter);
						}
					} else {
						if (listDeleteFilters.contains(mPoiFilter)) {
							listDeleteFilters.remove(mPoiFilter);
						}
					}
					mActionMode.invalidate();
				}
			});
			// The checkbox mirrors delete-list membership, so rows stay correct after
			// notifyDataSetChanged.
			if (isDeleteON) {
				viewList.cbDelete.setVisibility(View.VISIBLE);
				viewList.cbDelete
						.setChecked(listDeleteFilters.contains(mPoiFilter));
			} else {
				viewList.cbDelete.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.cyprus_poi_filter2);
		
		onTitleChanged(getString(R.string.poi_title), Color.GRAY);
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mActivity = this;
		mApplication = (OsmandApplication) getApplication();
		getAmenityTypeAndRemoveUnusable();
		objPoiFilterHelper = ((OsmandApplication) getApplication())
				.getPoiFilters();
		// Opens the filter last used for the map; with none, the unsaved working filter id is
		// used.
		strFilterId = mApplication.getSettings().getPoiFilterForMap();
		if(strFilterId == null){
			strFilterId = "user_custom_id";
		}
		objPoiFilter = objPoiFilterHelper.getFilterById(strFilterId);
		// Must run after objPoiFilterHelper is set, since it reads that helper's user-defined
		// filters.
		getCustomListFilter();
		mSwitcher = (ViewSwitcher) findViewById(R.id.cyprus_poi_filter_switcher);
		mButtonbtnSelectAll = (Button) findViewById(R.id.cyprus_poi_filter_btn_selectall);

		mButtonSaveCustom = (Button) findViewById(R.id.cyprus_poi_filter_btn_filter_save_custom_filter);
		mButtonShowOnMap = (Button) findViewById(R.id.cyprus_poi_filter_btn_filter_show_on_map);
		mButtonbtnClearAll = (Button) findViewById(R.id.cyprus_poi_filter_btn_clearall);

		mLinearLayoutGrid = (LinearLayout) findViewById(R.id.cyprus_poi_filter_linearPOIGrid);

		mLinearLayoutList = (LinearLayout) findViewById(R.id.cyprus_poi_filter_linearPOIList);
		mLinearLayoutBottomButton = (LinearLayout) findViewById(R.id.cyprus_poi_filter_linearBottomButton);
		mListViewPOICustom = (ListView) findViewById(R.id.cyprus_poi_filter_list);
		mAdapterListView = new AdapterListView();
		mListViewPOICustom.setAdapter(mAdapterListView);
		// A long press starts delete mode with the pressed filter already marked. startActionMode
		// calls onCreateActionMode, which sets mActionMode before the invalidate that shows the
		// count. Returning true consumes the press so no click follows.
		mListViewPOICustom
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int position, long arg3) {

						if (!isDeleteON) {
							PoiFilter mPoiFilter = listCustomFilters
									.get(position);
							listDeleteFilters = new ArrayList<PoiFilter>();
							listDeleteFilters.add(mPoiFilter);
							isDeleteON = true;
							mAdapterListView.notifyDataSetChanged();
							mActivity.startActionMode(new ActionModeCallback());
							mActionMode.invalidate();
						}
						return true;
					}
				});

		// In delete mode a tap toggles the filter's mark. Otherwise it makes that filter the one
		// being edited and switches to the first tab, whose onTabSelected reloads it and shows the
		// grid.
		mListViewPOICustom
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						if (mActionMode != null) {
							PoiFilter mPoiFilter = listCustomFilters
									.get(position);
							if (listDeleteFilters.contains(mPoiFilter)) {
								listDeleteFilters.remove(mPoiFilter);
							} else {
								listDeleteFilters.add(mPoiFilter);
							}
							mActionMode.invalidate();
							mAdapterListView.notifyDataSetChanged();
						} else {
							PoiFilter mPoiFilter = listCustomFilters
									.get(position);
							strFilterId = mPoiFilter.getFilterId();
							objPoiFilter = objPoiFilterHelper
									.getFilterById(strFilterId);
							getActionBar().setSelectedNavigationItem(0);
						}
					}
				});

		mGridViewPOIFilter = (GridView) findViewById(R.id.cyprus_poi_filter_grid);
		mAdapterGridView = new AdapterGridView();
		mGridViewPOIFilter.setAdapter(mAdapterGridView);
		// A cell tap opens the subtype dialog for that category.
		mGridViewPOIFilter
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						showDialog(arryAmenityData[position]);
					}
				});

		super.onCreate(savedInstanceState);
		mActionBarTabPOIFilter = getActionBar().newTab();
		mActionBarTabPOIFilter.setText(getString(R.string.poi_filter));

		mActionBarTabPOIFilter
				.setTabListener(this);
		getActionBar().addTab(mActionBarTabPOIFilter);

		mActionBarTabPOICustom = getActionBar().newTab();
		mActionBarTabPOICustom.setText(getString(R.string.poi_filter_history));

		mActionBarTabPOICustom
				.setTabListener(this);
		getActionBar().addTab(mActionBarTabPOICustom);
	}

	/**
	 * Keeps the categories whose localized display name matches none of the listed excluded names,
	 * compared without regard to case. Kept entries are packed from index 0 in their original
	 * order. It needs mApplication to be set first.
	 */
	public void getAmenityTypeAndRemoveUnusable() {
		AmenityType[] arryTempAmenityData = AmenityType.getCategories();
		arryAmenityData = new AmenityType[15];
		int pos = 0;
		for (int i = 0; i < arryTempAmenityData.length; i++) {
			AmenityType model = arryTempAmenityData[i];
			String strPOIName = OsmAndFormatter.toPublicString(model, mApplication);
			if (!strPOIName.equalsIgnoreCase(getString(R.string.amenity_type_other))
					&& !strPOIName.equalsIgnoreCase(getString(R.string.amenity_type_military))
					&& !strPOIName
							.equalsIgnoreCase(getString(R.string.amenity_type_geocache))
					&& !strPOIName.equalsIgnoreCase(getString(R.string.amenity_type_manmade))
					&& !strPOIName.equalsIgnoreCase(getString(R.string.amenity_type_user_defined))
					&& !strPOIName.equalsIgnoreCase(getString(R.string.amenity_type_wikiosm))
					&& !strPOIName
							.equalsIgnoreCase(getString(R.string.amenity_type_administrative))
					&& !strPOIName.equalsIgnoreCase(getString(R.string.amenity_type_office))) {
				Log.d("POI Filter", pos + ":" + i);
				arryAmenityData[pos] = arryTempAmenityData[i];
				pos++;
			}
		}
	}

	/**
	 * Works out which button was pressed by comparing the view with the stored button references.
	 */
	public void onButtonClick(View view) {
		if (view == mButtonSaveCustom) {
			if(strFilterId.equalsIgnoreCase("user_custom_id")){
				savePoiFilter();
			}else{
				if(objPoiFilterHelper.editPoiFilter(objPoiFilter)){
					AccessibleToast
					.makeText(
							mActivity,
							MessageFormat
									.format("update",objPoiFilter.getName()),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (view == mButtonShowOnMap) {
			// Turns on the map overlay for points of interest, saves this filter id for the map,
			// and returns RESULT_OK with the intent_is_poi extra set to true.
			mApplication.getSettings().SHOW_POI_OVER_MAP.set(true);
			mApplication.getSettings().setPoiFilterForMap(strFilterId);
			Intent mIntentBackToMap = new Intent();
			mIntentBackToMap.putExtra(getString(R.string.intent_is_poi), true);
			setResult(android.app.Activity.RESULT_OK, mIntentBackToMap);
			finish();
		} else if (view == mButtonbtnSelectAll) {
			// A null subtype set accepts each category whole; the filter is saved and the grid
			// redrawn.
			for (int i = 0; i < arryAmenityData.length; i++) {
				objPoiFilter.selectSubTypesToAccept(arryAmenityData[i], null);
				objPoiFilterHelper.editPoiFilter(objPoiFilter);
				mAdapterGridView.notifyDataSetChanged();
			}
		} else if (view == mButtonbtnSelectAll) {
			for (int i = 0; i < arryAmenityData.length; i++) {
				objPoiFilter.selectSubTypesToAccept(arryAmenityData[i], null);
				objPoiFilterHelper.editPoiFilter(objPoiFilter);
				mAdapterGridView.notifyDataSetChanged();
			}
		} else if (view == mButtonbtnClearAll) {
			// Clears the filter, turns off the map overlay and returns RESULT_OK with
			// intent_is_poi set to false.
			objPoiFilter.clearFilter();
			mApplication.getSettings().SHOW_POI_OVER_MAP.set(false);
			Intent mIntentBackToMap = new Intent();
			mIntentBackToMap.putExtra(getString(R.string.intent_is_poi), false);
			setResult(android.app.Activity.RESULT_OK, mIntentBackToMap);
			finish();
		}
	}

	/**
	 * Rebuilds the list from the helper's user-defined filters, skipping standard ones. Callers
	 * must call notifyDataSetChanged on the list adapter afterwards.
	 */
	public void getCustomListFilter() {
		listCustomFilters = new ArrayList<PoiFilter>();
		for (int i = 0; i < objPoiFilterHelper.getUserDefinedPoiFilters().size(); i++) {
			PoiFilter poi = objPoiFilterHelper.getUserDefinedPoiFilters()
					.get(i);
			if(!poi.isStandardFilter()){
				listCustomFilters.add(poi);
			}
		}
	}

	/**
	 * Builds a multi-choice dialog of the category's subtypes. The list joins the known
	 * subcategories with any accepted subtypes not among them, so no accepted subtype is left out
	 * of the list.
	 */
	private void showDialog(final AmenityType amenity) {
		AlertDialog.Builder mBuilderSubCategory = new AlertDialog.Builder(this);
		ScrollView mScrollView = new ScrollView(this);
		ListView mListViewSubCategory = new ListView(this);
		final LinkedHashSet<String> setSubCategories = new LinkedHashSet<String>(
				MapRenderingTypes.getDefault().getAmenitySubCategories(amenity));
		Set<String> setAcceptedCategories = null;
		if (objPoiFilter != null) {
			setAcceptedCategories = objPoiFilter.getAcceptedSubtypes(amenity);
		}
		if (setAcceptedCategories != null) {
			for (String s : setAcceptedCategories) {
				if (!setSubCategories.contains(s)) {
					setSubCategories.add(s);
				}
			}
		}
		// Sorted by display phrase with a SECONDARY-strength collator, so case differences are
		// ignored but accents still count.
		final String[] arrSubCategory = setSubCategories.toArray(new String[0]);
		final Collator collator = Collator.getInstance();
		collator.setStrength(Collator.SECONDARY);
		Arrays.sort(arrSubCategory, 0, arrSubCategory.length,
				new Comparator<String>() {
					public int compare(String object1, String object2) {
						String v1 = SpecialPhrases.getSpecialPhrase(object1).replace('_', ' ');
						String v2 = SpecialPhrases.getSpecialPhrase(object2).replace('_', ' ');
						return collator.compare(v1, v2);
					}
				});

		// Parallel arrays that share arrSubCategory's indices. With a null accepted set every box
		// starts ticked.
		final String[] arrVisibleNames = new String[arrSubCategory.length];
		final boolean[] arrIsSelected = new boolean[arrSubCategory.length];
		for (int i = 0; i < arrSubCategory.length; i++) {
			arrVisibleNames[i] = SpecialPhrases.getSpecialPhrase(arrSubCategory[i]).replace('_', ' ');
			if (setAcceptedCategories == null) {
				arrIsSelected[i] = true;
			} else {
				arrIsSelected[i] = setAcceptedCategories
						.contains(arrSubCategory[i]);
			}
		}

		// The list view is placed in the dialog's view, while the items shown come from
		// setMultiChoiceItems below.
		mScrollView.addView(mListViewSubCategory);
		mBuilderSubCategory.setView(mScrollView);
		// Close applies the ticks. All ticked saves a null set, meaning the whole category; none
		// ticked rejects the type; otherwise the subset is stored. For example, 2 of 5 ticked
		// stores those 2 names.
		mBuilderSubCategory.setNegativeButton(mActivity.getText(R.string.close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LinkedHashSet<String> setAccepted = new LinkedHashSet<String>();
						for (int i = 0; i < arrIsSelected.length; i++) {
							if (arrIsSelected[i]) {
								setAccepted.add(arrSubCategory[i]);
							}
						}
						if (setSubCategories.size() == setAccepted.size()) {
							objPoiFilter.selectSubTypesToAccept(amenity, null);
						} else if (setAccepted.size() == 0) {
							objPoiFilter.setTypeToAccept(amenity, false);
						} else {
							objPoiFilter.selectSubTypesToAccept(amenity,
									setAccepted);
						}
						objPoiFilterHelper.editPoiFilter(objPoiFilter);
						mAdapterGridView.notifyDataSetChanged();
					}
				});
		// Rejects the whole category whatever the ticks are, then saves and redraws.
		mBuilderSubCategory.setNeutralButton(
				mActivity.getText(R.string.poi_filter_clearall), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,
							int which) {
						objPoiFilter.setTypeToAccept(amenity, false);
						objPoiFilterHelper.editPoiFilter(objPoiFilter);
						mAdapterGridView.notifyDataSetChanged();
					};
				});

		// Accepts the whole category whatever the ticks are, then saves and redraws.
		mBuilderSubCategory.setPositiveButton(
				mActivity.getText(R.string.default_buttons_selectall),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						objPoiFilter.selectSubTypesToAccept(amenity, null);
						objPoiFilterHelper.editPoiFilter(objPoiFilter);
						mAdapterGridView.notifyDataSetChanged();
					}
				});
		// Ticking only updates arrIsSelected; nothing reaches the filter until Close is pressed.
		mBuilderSubCategory.setMultiChoiceItems(arrVisibleNames,
				arrIsSelected, new DialogInterface.OnMultiChoiceClickListener() {
			        public void onClick(DialogInterface dialog, int item, boolean isChecked) {
			            arrIsSelected[item] = isChecked;
			        }
			    });
		mBuilderSubCategory.show();
	}

	/**
	 * Asks for a name and creates a new filter that copies the current filter's accepted types. It
	 * then reloads the custom list and switches to the custom tab.
	 */
	public void savePoiFilter() {
		AlertDialog.Builder mBuilderSavePOI = new AlertDialog.Builder(this);
		mBuilderSavePOI.setTitle(R.string.edit_filter_save_as_menu_item);
		
		final EditText mEditTextPOIFilterName = new EditText(this);
		LinearLayout mLinearLayoutSavePOI = new LinearLayout(this);
		mLinearLayoutSavePOI.setPadding(5, 3, 5, 0);
		mLinearLayoutSavePOI.addView(mEditTextPOIFilterName, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mBuilderSavePOI.setView(mLinearLayoutSavePOI);
		mBuilderSavePOI.setNegativeButton(R.string.default_buttons_cancel,
				null);
		mBuilderSavePOI.setPositiveButton(
				R.string.default_buttons_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						PoiFilter nFilter = new PoiFilter(
								mEditTextPOIFilterName.getText()
										.toString(), null, objPoiFilter
										.getAcceptedTypes(),
										(OsmandApplication) CyprusPOIFilterActivity.this
										.getApplication());
						// The toast appears only when creation succeeds, but the list is rebuilt
						// and shown either way.
						if(objPoiFilterHelper.createPoiFilter(nFilter)){
							AccessibleToast
							.makeText(
									mActivity,
									MessageFormat
											.format(mActivity
													.getText(
															R.string.edit_filter_create_message)
													.toString(),
													mEditTextPOIFilterName
													.getText()
													.toString()),
													Toast.LENGTH_SHORT)
													.show();
						}
						getCustomListFilter();
						mSwitcher.showNext();
						mAdapterListView.notifyDataSetChanged();
						mActionBarTabPOICustom.select();
					}
				});
		mBuilderSavePOI.create().show();
	}
	
	/**
	 * Removes each marked filter through the helper. listCustomFilters is not touched here, so the
	 * caller must rebuild it.
	 */
	public void deletePOIFilterList(){
		for (int i = 0; i < listDeleteFilters.size(); i++) {
			objPoiFilterHelper.removePoiFilter(listDeleteFilters.get(i));
		}
	}

	public void setVisibleCustomActionBar(boolean isVisible) {
		getActionBar().setDisplayShowCustomEnabled(isVisible);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The filter tab reloads the edited filter, brings the grid to the front and shows the
		// bottom buttons. It also leaves delete mode and ends any action mode.
		if (tab == mActionBarTabPOIFilter) {
			objPoiFilter = objPoiFilterHelper.getFilterById(strFilterId);
			// The switcher holds the two layouts; flipping only when the grid is not current stops
			// it moving away from the grid.
			if(mSwitcher.getCurrentView() != mLinearLayoutGrid){
			mSwitcher.showPrevious();
			}
			mLinearLayoutBottomButton.setVisibility(View.VISIBLE);
			setVisibleCustomActionBar(false);
			isDeleteON = false;
			if(mActionMode != null){
				mActionMode.finish();
			}
			mAdapterGridView.notifyDataSetChanged();
			mAdapterListView.notifyDataSetChanged();
			
		} else {
			// The custom tab shows the list only if it is not already current and hides the bottom
			// buttons, which act only on the grid.
			if(mSwitcher.getCurrentView() != mLinearLayoutList){
			mSwitcher.showNext();
			}
			mLinearLayoutBottomButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the selected tab index so onRestoreInstanceState can reselect the same tab.
		outState.putInt("currentTab",
				getActionBar().getSelectedNavigationIndex());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		getActionBar().setSelectedNavigationItem(
				savedInstanceState.getInt("currentTab"));
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes the activity; the item is still passed on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	 /**
	  * Drives the delete-mode action bar: its title shows the marked count, and a single Delete
	  * item removes the marked filters.
	  */
	 private final class ActionModeCallback implements ActionMode.Callback {

	        private String selected = "";

	        @Override
	        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	            mActionMode = mode;
	            return true;
	        }

	        @Override
	        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	            // The menu is rebuilt on each invalidate. An empty selection ends the mode, so
	            // unmarking the last filter leaves delete mode.
	            menu.clear();
	            if (listDeleteFilters.size() == 0) {
	                mActionMode.finish();
	            }
	            selected = MessageFormat.format(mActivity.getText(R.string.poi_filter_selected_count).toString(),String.valueOf(listDeleteFilters.size()));
	            mode.setTitle(selected);
	            menu.add("Delete").setIcon(
	            	R.drawable.action_discard).setShowAsAction(
	                    MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	            return true;
	        }

	        @Override
	        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	        	
	        	boolean resultReturn = false;
	            // The Delete item is recognized by its title text, which must match the text
	            // passed to menu.add.
	            if (item.getTitle().equals("Delete")) {
	            	// Deletes through the helper, then rebuilds the list so the removed filters
	            	// disappear from it.
	            	deletePOIFilterList();
	                getCustomListFilter();
	                isDeleteON = false;
	               mActionMode.finish();
	               mAdapterListView.notifyDataSetChanged();
	               resultReturn = true;
	            }
	            return resultReturn;
	        }

	        @Override
	        public void onDestroyActionMode(ActionMode mode) {
	            // Runs however the mode ends (Delete, back or a tab switch), resetting delete mode
	            // and hiding the checkboxes.
	            isDeleteON = false;
	            mActionMode = null;
	            mAdapterListView.notifyDataSetChanged();
	        }
	    }
}
