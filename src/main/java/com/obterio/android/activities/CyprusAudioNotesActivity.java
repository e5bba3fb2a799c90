/*
 * Lists the audio, photo and video recordings kept by the enabled notes plugin and lets the user
 * open them, show them on the map or delete them. onResume reloads listRecording through
 * getAudioVideoRecordings and builds a new adapter, so the list is current each time the screen
 * returns. A long press starts a multi-select delete mode: setVisibleCustomActionBar(true) creates
 * a fresh selection list, isDeleteON makes the adapter show checkboxes, and ActionModeCallback
 * keeps mActionMode and titles the bar with the selection count. A plain tap toggles the row's
 * selection while the action mode exists, and otherwise opens a dialog of actions for that
 * recording.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obterio.android.R;

import gnu.trove.list.array.TIntArrayList;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.OsmandPlugin;
import net.norlalix.plus.OsmandSettings;
import net.norlalix.plus.activities.MapActivity;
import net.norlalix.plus.activities.ToastableActivity;
import net.norlalix.plus.audionotes.AudioVideoNotesPlugin;
import net.norlalix.plus.audionotes.AudioVideoNotesPlugin.Recording;

public class CyprusAudioNotesActivity extends ToastableActivity {

	public static String ACTIVE_TAB = "activeTab";
	/**
	 * True while multi-select delete mode is on; the adapter reads it on every bind to decide
	 * whether row checkboxes are shown.
	 */
	boolean isDeleteON = false;
	List<Recording> listRecording;
	AdapterListRecordings mAdapterListRecordings;
	ListView mListViewRecordings;
	ActionMode mActionMode;
	/**
	 * Recordings marked for deletion. It is replaced by a new empty list each time delete mode
	 * starts, so selections never carry over from one session to the next.
	 */
	List<Recording> listDeleteRecording;
	ImageView mImageViewDelete;
	TextView mTextViewDone;
	OsmandApplication mApplication;
	/**
	 * Assigned only as a side effect of getAudioVideoRecordings, and only when the notes plugin is
	 * among the enabled plugins.
	 */
	AudioVideoNotesPlugin audionotesplugin;
	Activity mActivity;
	OsmandSettings objOsmandSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((OsmandApplication) getApplication()).applyTheme(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.cyprus_audionotes);
		onTitleChanged(getString(R.string.audionotes_title), Color.GRAY);

		mActivity = this;
		mApplication = (OsmandApplication) getApplication();
		objOsmandSettings = mApplication.getSettings();

		mListViewRecordings = (ListView) findViewById(R.id.cyprus_audionotes_list);

		mListViewRecordings.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int p, long id) {
				// Only the first long press starts delete mode, and the pressed row becomes the
				// first selection. Later long presses are consumed with no effect.
				if(!isDeleteON){
					// Must come before the add below, because this call creates the empty
					// selection list.
					setVisibleCustomActionBar(true);
					isDeleteON = true;
					listDeleteRecording.add(listRecording.get(p));
					mAdapterListRecordings.notifyDataSetChanged();
					// startActionMode runs onCreateActionMode, which stores mActionMode, before it
					// returns. The invalidate that follows triggers onPrepareActionMode, which
					// titles the bar with a count of 1.
					mActivity.startActionMode(new ActionModeCallback());
					mActionMode.invalidate();
				}
				return true;
			}

		});

		mListViewRecordings.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				// While the action mode exists, a tap adds or removes the row from the selection
				// instead of opening the dialog. contains and remove depend on how Recording
				// defines equality.
				if(mActionMode != null){
					if(listDeleteRecording.contains(listRecording.get(position))){
						listDeleteRecording.remove(listRecording.get(position));
					}else{
						listDeleteRecording.add(listRecording.get(position));
					}
					mAdapterListRecordings.notifyDataSetChanged();
					mActionMode.invalidate();
				}else{
					final int pos = position;
					
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					// Holds the string resource ids in the same order as the dialog labels, so the
					// clicked index maps back to an action by its id. Example: a photo gives
					// [show, show_location, delete], so which=1 shows the location.
					final TIntArrayList list = new TIntArrayList();
					if (listRecording.get(position).isPhoto()) {
						list.add(R.string.recording_context_menu_show);
					} else {
						list.add(R.string.recording_context_menu_play);
					}
					list.add(R.string.show_location);

					list.add(R.string.default_buttons_delete);
					String[] values = new String[list.size()];
					for (int i = 0; i < values.length; i++) {
						values[i] = mActivity.getString(list.get(i));
					}
					builder.setItems(values, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int itemId = list.get(which);
							
							if(itemId == R.string.show_location){
								// Stores the recording's coordinates, the last known zoom and its
								// description in settings as the point for the map to show. It
								// then brings the map screen to the front and closes this list.
								mApplication
								.getSettings()
								.setMapLocationToShow(listRecording.get(pos).getLatitude(), listRecording.get(pos).getLongitude(),
										mApplication.getSettings().getLastKnownMapZoom(), listRecording.get(pos).getDescription(mActivity),
										listRecording.get(pos).getDescription(mActivity), listRecording.get(pos));
								
								MapActivity.launchMapActivityMoveToTop(mActivity);
								
								finish();
								
							}else if (itemId == R.string.recording_context_menu_show || itemId == R.string.recording_context_menu_play) {
								audionotesplugin.playRecording(mActivity, listRecording.get(pos));
							} else if (itemId == R.string.default_buttons_delete) {
								// After a single delete the list is reloaded from the plugin. The
								// adapter reads listRecording directly, so it shows the new
								// contents once notified.
								audionotesplugin.deleteRecording(listRecording.get(pos));
								getAudioVideoRecordings();
								mAdapterListRecordings.notifyDataSetChanged();
							}
						}

					});
					builder.show();
				}
			}
		});

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {

		// Reload has to happen before the adapter is created, because getCount reads
		// listRecording.
		getAudioVideoRecordings();

		mAdapterListRecordings = new AdapterListRecordings();
		mListViewRecordings.setAdapter(mAdapterListRecordings);
		super.onResume();
	}

	/**
	 * Walks the enabled plugins, keeps the one with the notes id and takes its sorted recordings.
	 * If none matches, listRecording becomes an empty list and audionotesplugin keeps whatever
	 * value it had before.
	 */
	public void getAudioVideoRecordings() {
		List<Recording> listRecordingTmp = new ArrayList<Recording>();
		List<OsmandPlugin> ListOAps = OsmandPlugin.getEnabledPlugins();
		for (OsmandPlugin objOsmandPlugin : ListOAps) {
			if ("osmand.audionotes".equals(objOsmandPlugin.getId())) {
				audionotesplugin = (AudioVideoNotesPlugin) objOsmandPlugin;
				listRecordingTmp = audionotesplugin.getRecordingsSortedPublic();
			}
		}
		listRecording = listRecordingTmp;
	}

	/**
	 * Deletes each selected recording through the plugin, then reloads and redraws the list. The
	 * selection list itself is left as it is.
	 */
	public void deleteRecording() {
		for (int i = 0; i < listDeleteRecording.size(); i++) {
			audionotesplugin.deleteRecording(listDeleteRecording.get(i));
		}
		getAudioVideoRecordings();
		mAdapterListRecordings.notifyDataSetChanged();
	}

	/**
	 * With false it ends delete mode: it clears the flag and finishes and drops the action mode.
	 * With true it only prepares a new empty selection list. In both cases visible rows are
	 * redrawn, if the adapter exists yet, so checkboxes appear or disappear.
	 */
	public void setVisibleCustomActionBar(boolean isVisible) {
		if (!isVisible) {
			isDeleteON = false;
			if (mActionMode != null) {
				mActionMode.finish();
			}
			mActionMode = null;
		} else {
			listDeleteRecording = new ArrayList<Recording>();
		}
		if (mAdapterListRecordings != null) {
			mAdapterListRecordings.notifyDataSetChanged();
		}
	}

	/**
	 * Keeps the shared mActionMode field in step with the contextual bar's life, and rebuilds its
	 * single Delete item on each invalidate.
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
			// The menu is cleared and rebuilt on every invalidate, so repeated calls never add a
			// second Delete item.
			menu.clear();

			selected = MessageFormat
					.format(mActivity.getText(R.string.poi_filter_selected_count).toString(), String.valueOf(listDeleteRecording.size()));

			// Deselecting the last row ends the action mode. This runs onDestroyActionMode, which
			// leaves delete mode.
			if (listDeleteRecording.size() == 0) {
				mActionMode.finish();
			}
			mode.setTitle(selected);
			menu.add("Delete").setIcon(R.drawable.action_discard).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean result = false;
			// The item is matched by its literal title, so this string must stay identical to the
			// one added in onPrepareActionMode.
			if (item.getTitle().equals("Delete")) {
				deleteRecording();
				setVisibleCustomActionBar(false);
				result = true;
			}
			return result;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Runs however the mode ends, through Delete or by dismissing the bar. That is why the
			// flag and field are reset here and the rows are redrawn without checkboxes.
			isDeleteON = false;
			mActionMode = null;
			mAdapterListRecordings.notifyDataSetChanged();
		}
	}

	/**
	 * Reads listRecording live instead of holding its own copy, so callers must notify it after
	 * they replace that list.
	 */
	public class AdapterListRecordings extends BaseAdapter {

		@Override
		public int getCount() {
			return listRecording.size();
		}

		@Override
		public Object getItem(int position) {
			return listRecording.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, final ViewGroup parent) {

			HolderView objHolderView;

			// Inflates a row only when no recycled view is passed in. The HolderView tag caches
			// the child lookups so they can be reused.
			if (view == null) {

				objHolderView = new HolderView();

				view = getLayoutInflater().inflate(R.layout.cyprus_audionotes_row_filter_list, null);
				view.setTag(objHolderView);

				objHolderView.txtTitle = (TextView) view.findViewById(R.id.cyprus_audionotes_row_filter_list_txt_title);
				objHolderView.txtSubTitle = (TextView) view.findViewById(R.id.cyprus_audionotes_row_filter_list_txt_sub_title);
				objHolderView.imgEdit = (ImageView) view.findViewById(R.id.cyprus_audionotes_row_filter_list_img_left);
				objHolderView.cbDelete = (CheckBox) view.findViewById(R.id.cyprus_audionotes_row_filter_list_cb_delete);

			} else {
				objHolderView = (HolderView) view.getTag();
			}
			if (listRecording.get(position).isPhoto()) {
				objHolderView.imgEdit.setImageResource(R.drawable.map_note_photo);
			} else if (listRecording.get(position).isVideo()) {
				objHolderView.imgEdit.setImageResource(R.drawable.map_note_video);
			} else {
				objHolderView.imgEdit.setImageResource(R.drawable.map_note_audio);
			}

			objHolderView.txtTitle.setText(listRecording.get(position).getDescription(mActivity));

			objHolderView.txtSubTitle.setVisibility(View.VISIBLE);
			objHolderView.txtSubTitle.setText(listRecording.get(position).getLatitude() + " , " + listRecording.get(position).getLongitude());

			// The listener is replaced on every bind so that a recycled checkbox refers to this
			// row's position. The contains checks keep the selection free of duplicates when
			// setChecked below fires it again.
			objHolderView.cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (!listDeleteRecording.contains(listRecording.get(position))) {
							listDeleteRecording.add(listRecording.get(position));
						}
					} else {
						if (listDeleteRecording.contains(listRecording.get(position))) {
							listDeleteRecording.remove(listRecording.get(position));
						}
					}
					mActionMode.invalidate();
				}
			});

			// The checkbox state comes from the selection list on each bind, so a recycled row
			// never shows another row's tick.
			if (isDeleteON) {
				objHolderView.cbDelete.setVisibility(View.VISIBLE);
				objHolderView.cbDelete.setChecked(listDeleteRecording.contains(listRecording.get(position)));
			} else {
				objHolderView.cbDelete.setVisibility(View.GONE);
			}

			return view;
		}

	}

	public class HolderView {
		TextView txtTitle;
		TextView txtSubTitle;
		ImageView imgEdit;
		CheckBox cbDelete;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home button closes the screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
