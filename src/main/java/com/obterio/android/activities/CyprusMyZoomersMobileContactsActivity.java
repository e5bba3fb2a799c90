/*
 * Lets the user pick device contacts by email address and send them as invitations to a web
 * service. onCreate reads every distinct email from the phone's contacts into listContactsOriginal
 * and shows it through ZoomAdapter, which draws from listContacts, a search-filtered list that
 * shares the same ContactClass objects. Ticking a row, by tapping it or its checkbox, goes through
 * selectContact, which adds or removes a round thumbnail in a strip and records the pick in
 * listContactImageSelected. The Done menu item asks for confirmation, then addOrInviteContacts
 * posts the chosen emails. A successful reply is stored, marks the activity result and clears
 * every pick through clearValues.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CommonUtilities;
import com.obterio.android.helper.CustomRequest;
import com.obterio.android.helper.GeneralPostDataParser;
import com.obterio.android.parser.GetZoomersList;
import com.obterio.android.parser.ReturnsFlag;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.ToastableFragmentActivity;

import org.json.JSONObject;

public class CyprusMyZoomersMobileContactsActivity extends ToastableFragmentActivity {
	
	Activity mActivity;
	public ZoomAdapter mZoomAdapter;
	
	GeneralPostDataParser mGeneralPostDataParser;
	ProgressDialog mProgressDialog;
	GetZoomersList mGetZoomersList;
	AllMethods mAllMethods;
	
	String user_id = "";
	ReturnsFlag mReturnsFlag;
	/**
	 * Becomes true after a successful invite and is returned to the caller by closeActivity under
	 * the key "result".
	 */
	boolean addedZoomer;
	
	private LinearLayout zoom_invite_linear_button;
	
	/**
	 * Every distinct email found in the contacts, in query order; search filtering never changes
	 * it, so its indexes are the stable keys for selections.
	 */
	public ArrayList<ContactClass> listContactsOriginal = new ArrayList<ContactClass>();
	/**
	 * Rows currently shown: the subset of listContactsOriginal whose name matches the search text.
	 * It holds the same instances, so a checked flag set through one list is seen through the
	 * other.
	 */
	public ArrayList<ContactClass> listContacts = new ArrayList<ContactClass>();
	public ArrayList<ContactClass> listContacts_selected = new ArrayList<ContactClass>();
	
	private LinearLayout selected_contacts_dynamic;
	/**
	 * Maps an index in listContactsOriginal to the id of its thumbnail in
	 * selected_contacts_dynamic. The id is set to that same index, so key and value are equal.
	 */
	public HashMap<Integer, Integer> listContactImageSelected;
	
	private ListView mListView;
    private EditText listview_search;
	private TextView empty;
    /**
     * Length of the raw search text, untrimmed, used to skip names shorter than the query.
     */
    int textlength = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((OsmandApplication)getApplication()).applyTheme(this);
    	// ActionBar
    	getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
		
		setContentView(R.layout.mobcontacts_list_fragment);
		
		mActivity = this;
		
		addedZoomer = false;
		mAllMethods = new AllMethods();
    	user_id = mAllMethods.getUserID(mActivity);
    	mGeneralPostDataParser = new GeneralPostDataParser();
    	mReturnsFlag = new ReturnsFlag();
    	
    	mProgressDialog = new ProgressDialog(this);
    	mProgressDialog.setIndeterminate(true);
    	mProgressDialog.setMessage(getString(R.string.progress_loading));
    	
    	mGetZoomersList = new GetZoomersList();
		listContacts_selected = new ArrayList<ContactClass>(listContactsOriginal);
		listContactImageSelected = new HashMap<Integer, Integer>();
		listview_search = (EditText) findViewById(R.id.listview_search);
		empty = (TextView)findViewById(R.id.empty);
		
		zoom_invite_linear_button = (LinearLayout) findViewById(R.id.zoom_invite_linear_button);
		selected_contacts_dynamic = (LinearLayout) findViewById(R.id.selected_contacts_dynamic);
	
		mListView = (ListView) findViewById(R.id.list);
		
		// A row tap flips the contact's flag, updates the strip, then sets the row's checkbox from
		// the view holder so the box matches without rebinding the row.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				ContactClass contact = (ContactClass)mZoomAdapter.getItem(position);
				contact.ischecked = !contact.ischecked;
                selectContact(contact, position);
                ContactViewHolder viewHolder = (ContactViewHolder) item.getTag();
                viewHolder.getCheckBox().setChecked(contact.ischecked);
			}
		});
		
		listview_search.addTextChangedListener(new TextWatcher() {

		    public void afterTextChanged(Editable s) {
		    }

		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }

		    // Rebuilds listContacts from the full list on every keystroke with a case-insensitive
		    // substring match. For example, "an" keeps "Daniel" because "DANIEL" contains "AN",
		    // and drops "Al" because its 2 letters are not at least the query's length. A contact
		    // with no name is treated as "" and so appears only while the query is empty.
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		        textlength = listview_search.getText().length();
		        listContacts.clear();
		        for (int i = 0; i < listContactsOriginal.size(); i++) {
		            String name = listContactsOriginal.get(i).name == null ? "" : listContactsOriginal.get(i).name;
		            if (textlength <= name.length()) {
		            	if(name.toUpperCase().contains(listview_search.getText().toString().toUpperCase().trim())) {
		            		listContacts.add(listContactsOriginal.get(i));
		            	}
		            }
		        }
		        // Setting the adapter again makes the list redraw from the rebuilt listContacts.
		        mListView.setAdapter(mZoomAdapter);
		    }
		});

		// Fills listContactsOriginal. It must run before listContacts is copied from it on the
		// next line.
		getNameEmailDetails();

		listContacts = new ArrayList<ContactClass>(listContactsOriginal);
		mZoomAdapter = new ZoomAdapter(mActivity);
		mListView.setAdapter(mZoomAdapter);
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * The incoming position may be an index into the filtered list, so it is replaced by the
	 * contact's index in the full list. indexOf finds it by identity, because ContactClass does
	 * not override equals. The containsKey checks keep a contact from getting two thumbnails and
	 * make unticking an unselected contact do nothing.
	 */
	private void selectContact(ContactClass contact, int position) {
		// keyed by the index in the full list, which a search filter does not change
		position = listContactsOriginal.indexOf(contact);
		if (contact.ischecked) {
			if (!listContactImageSelected.containsKey(position)) {
				ImageView mImageView = new ImageView(mActivity);
				
				// Thumbnails are square, one list-item height on each side, so the strip lines up
				// with the rows.
				RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
																	getListPreferredItemHeight(),
																	getListPreferredItemHeight());
				
				mImageView.setLayoutParams(mLayoutParams);
				mImageView.setPadding(5, 5, 5, 5);
				mImageView.setId(position);
				
				listContactImageSelected.put(position, mImageView.getId());
				
				int photoid = contact.photoid;

				Bitmap bitmap = CommonUtilities.queryContactImage(mActivity, photoid);
				if (bitmap != null) {
					Bitmap finalbitmap = CommonUtilities.getRoundedCornerBitmap(bitmap, 30);
					mImageView.setImageBitmap(finalbitmap);
				}
				else {
					mImageView.setImageResource(R.drawable.ic_contact_picture_holo_light);
				}
				
				mImageView.setTag(position);
				// Tapping a thumbnail scrolls the list to that contact's current row, found by
				// mapping the stored full-list index back into listContacts.
				mImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int pos = Integer.parseInt(v.getTag().toString());
						mListView.smoothScrollToPosition(listContacts.indexOf(listContactsOriginal.get(pos)));
					}
				});
				
				selected_contacts_dynamic.addView(mImageView);
			}
		}
		else {
			if (listContactImageSelected.containsKey(position)) {
				int imgid = listContactImageSelected.get(position).intValue();
				selected_contacts_dynamic.removeView(selected_contacts_dynamic.findViewById(imgid));
				listContactImageSelected.remove(position);
			}
		}
	}
	
	/**
	 * Resolves the theme's list item height and converts it to pixels with the display metrics.
	 * For example, a 64dp value on a display of density 2.0 gives 128.
	 */
	private int getListPreferredItemHeight() {
		TypedValue typedValue = new TypedValue();
		mActivity.getTheme().resolveAttribute(
				android.R.attr.listPreferredItemHeight, typedValue, true);
		final DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// Now use the metrics and typedValue to calculate the
		// dimension in pixels.
		return (int) typedValue.getDimension(metrics);
	}
	
	public void enableAddedZoomerFlag() {
		this.addedZoomer = true;
	}
	
	/**
	 * Always reports RESULT_OK; whether anything was added travels in the boolean extra.
	 */
	public void closeActivity() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", addedZoomer);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
	}
	
	/**
	 * Queries the email data rows and keeps one entry per address, compared in lower case. Each
	 * kept address is appended to listContactsOriginal as an unchecked ContactClass, and the kept
	 * addresses are returned in the same order.
	 */
	public ArrayList<String> getNameEmailDetails() {
        ArrayList<String> emlRecs = new ArrayList<String>();
        HashSet<String> emlRecsHS = new HashSet<String>();
        Context context = mActivity;
        ContentResolver cr = context.getContentResolver();
        String[] PROJECTION = new String[] { 
        		ContactsContract.RawContacts._ID, 
                ContactsContract.Contacts.DISPLAY_NAME, 
                ContactsContract.Contacts.PHOTO_ID, 
                ContactsContract.CommonDataKinds.Email.DATA, 
                ContactsContract.CommonDataKinds.Email.CONTACT_ID, };
        // Sorts rows whose display name has no '@' before those whose name contains one, then by
        // name, then by email; the case-insensitive collation applies to the email term.
        String order = "CASE WHEN " + ContactsContract.Contacts.DISPLAY_NAME 
                      + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " 
                      + ContactsContract.Contacts.DISPLAY_NAME 
                      + ", " 
                      + ContactsContract.CommonDataKinds.Email.DATA
                      + " COLLATE NOCASE";
        // Skips rows whose email is the empty string.
        String filter = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, filter, null, order);
        if (cur.moveToFirst()) {
           do {
			// Column indexes follow PROJECTION: 1 is the display name, 2 the photo id, 3 the
			// email.
			String name = cur.getString(1);
			String emlAddr = cur.getString(3);
			int photoId = cur.getInt(2);
			// keep unique only
			if (emlRecsHS.add(emlAddr.toLowerCase())) {
				emlRecs.add(emlAddr);
				listContactsOriginal.add(new ContactClass(name, emlAddr, photoId, false, -1));
			}
           } while (cur.moveToNext());
        }
        
        cur.close();
        return emlRecs;
	}
     
    // Progress dialog
    protected void showProgressLoading() {
		// The guard keeps a second request from calling show on a dialog that is already visible.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	protected void stopProgressLoading() {
		mProgressDialog.dismiss();
	}
     
    @Override
    public void onDestroy() {
        // Dismisses a dialog still shown by an unfinished request before the window goes away.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }
     
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.mobile_contacts_menu, menu);
    	return super.onCreateOptionsMenu(menu);
    }
     
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
         
        //return false when not processed otherwise true
         
        switch (item.getItemId()) {
        // The action-bar home button closes with a result instead of only navigating back.
        case android.R.id.home:
			closeActivity();
    		break;
        case R.id.menu_done:
        	showConfirmDialog();
            break;
         
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }    

    /**
     * Sending happens only after the user presses "Yes"; "No" just cancels the dialog and keeps
     * the picks.
     */
    private void showConfirmDialog() {
    	String finaltext = getString(R.string.addzoomers_invite_mobile_contacts);
    	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    	builder.setMessage(finaltext)
    	       .setCancelable(false)
    	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   addOrInviteContacts();
    	           }
    	       })
    	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();
	}
    
	/**
	 * Draws each row from listContacts, so the row count and positions follow the current search
	 * filter.
	 */
	public class ZoomAdapter extends BaseAdapter {
		
		LayoutInflater inf;
		Context mContex;
		
		public ZoomAdapter(Context mContext) {
			mContex = mContext;
		}

		@Override
		public int getCount() {
			return listContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return listContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position in the filtered list, not a stable contact id.
			return position;
		}

		@Override
		public View getView(final int position, View vi, ViewGroup parent) {
			ContactClass contact = listContacts.get(position);
			
			ContactViewHolder viewHolder = null;
			
			ImageView zoomerIcon;
			TextView zoomers_row_title;
			TextView zoomers_row_subtitle;
			CheckBox myzoomersmobilecontacts_checkbox;
			
			// A new row is inflated only when there is no recycled view. Its views are kept in a
			// ContactViewHolder, and the checkbox listener is attached once here.
			if(vi==null) {
				vi = mActivity.getLayoutInflater().inflate(
						R.layout.cyprus_myzoomers_invite_list_row, null);
				
				zoomerIcon = (ImageView) vi.findViewById(R.id.zoomerIcon);
				zoomers_row_title = (TextView) vi.findViewById(R.id.zoomers_row_title);
				zoomers_row_subtitle = (TextView) vi.findViewById(R.id.zoomers_row_subtitle);
				myzoomersmobilecontacts_checkbox = (CheckBox) vi.findViewById(R.id.myzoomersmobilecontacts_checkbox);
				
				vi.setTag(new ContactViewHolder(zoomers_row_title, zoomers_row_subtitle, 
											zoomerIcon, myzoomersmobilecontacts_checkbox));
				
				myzoomersmobilecontacts_checkbox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						// The tag holds the position of the row currently bound. It is refreshed
						// on every bind, which lets one listener serve a recycled row. The
						// position indexes listContacts and is passed on, and selectContact maps
						// it to the full list.
						int pos = Integer.parseInt(v.getTag().toString());
						ContactClass contact = listContacts.get(pos);
						contact.ischecked = cb.isChecked();
						
						selectContact(contact, pos);
					}
				});
				
			} else {
				viewHolder = (ContactViewHolder) vi.getTag();
				
				myzoomersmobilecontacts_checkbox = viewHolder.getCheckBox();
				zoomers_row_title = viewHolder.getTextViewTitle();
				zoomers_row_subtitle = viewHolder.getTextViewSubTitle();
				zoomerIcon = viewHolder.getImageViewIcon();
			}
			
			// Must run on every bind, recycled or new, or the checkbox would act on the row it was
			// first created for.
			myzoomersmobilecontacts_checkbox.setTag(position);
			
			String displayname = contact.name;
			// With username empty, a missing or blank display name shows only the email as title
			// with the subtitle hidden. Otherwise the name is the title and the email is the
			// subtitle.
			String username = "";
			String email = contact.email;
			int photoid = contact.photoid;

			Bitmap bitmap = CommonUtilities.queryContactImage(mActivity, photoid);
			if (bitmap != null) {
				Bitmap finalbitmap = CommonUtilities.getRoundedCornerBitmap(bitmap, 30);
				zoomerIcon.setImageBitmap(finalbitmap);
			}
			else {
				zoomerIcon.setImageResource(R.drawable.ic_contact_picture_holo_light);
			}

			if (displayname == null) {
				if (username.equals("")) {
					zoomers_row_title.setText(email);
					zoomers_row_title.setVisibility(View.VISIBLE);
					zoomers_row_subtitle.setVisibility(View.GONE);
				}
				else {
					zoomers_row_title.setText(username);
					zoomers_row_subtitle.setText(email);

					zoomers_row_title.setVisibility(View.VISIBLE);
					zoomers_row_subtitle.setVisibility(View.VISIBLE);
				}
			} else {
				if (displayname.equals("")) {
					if (username.equals("")) {
						zoomers_row_title.setText(email);

						zoomers_row_title.setVisibility(View.VISIBLE);
						zoomers_row_subtitle.setVisibility(View.GONE);
					}
					else {
						zoomers_row_title.setText(username);
						zoomers_row_subtitle.setText(email);

						zoomers_row_title.setVisibility(View.VISIBLE);
						zoomers_row_subtitle.setVisibility(View.VISIBLE);
					}
				} else {
					zoomers_row_title.setText(displayname);

					zoomers_row_title.setVisibility(View.VISIBLE);
					zoomers_row_subtitle.setVisibility(View.VISIBLE);
					
					if (username.equals("")) {
						zoomers_row_subtitle.setText(email);
					}
					else {
						zoomers_row_subtitle.setText(username+"("+email+")");
					}
				}
			}
			
			// Set from the model on each bind, so a recycled row never keeps the previous
			// contact's tick.
			myzoomersmobilecontacts_checkbox.setChecked(contact.ischecked);

			return vi;
		}
	}
	
	/**
	 * Caches a row's four child views on the row's tag, so a recycled row needs no more
	 * findViewById calls.
	 */
	private static class ContactViewHolder {
		private CheckBox checkBox;
		private TextView textViewTitle;
		private TextView textViewSubTitle;
		private ImageView imageviewIcon;

		public ContactViewHolder() {}
		
		public ContactViewHolder(TextView viewTitle, 
							  TextView viewSubTitle, 
							  ImageView viewIcon, 
							  CheckBox viewCheckBox) {
			this.checkBox = viewCheckBox;
			this.textViewTitle = viewTitle;
			this.textViewSubTitle = viewSubTitle;
			this.imageviewIcon = viewIcon;
		}
		
		public CheckBox getCheckBox() {
			return checkBox;
		}

		public void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}

		public TextView getTextViewTitle() {
			return textViewTitle;
		}

		public void setTextViewTitle(TextView textView) {
			this.textViewTitle = textView;
		}

		public TextView getTextViewSubTitle() {
			return textViewSubTitle;
		}

		public void setTextViewSubTitle(TextView textView) {
			this.textViewSubTitle = textView;
		}

		public ImageView getImageViewIcon() {
			return imageviewIcon;
		}

		public void setImageViewIcon(ImageView imageView) {
			this.imageviewIcon = imageView;
		}
		
	}

	/**
	 * Collects the email of every selected contact, joined by commas. With nothing selected it
	 * sends nothing and shows no progress.
	 */
	private void addOrInviteContacts() {
		String emaillist = "";
		// Map keys are positions in listContactsOriginal, whatever the filter, and HashMap
		// order is not pick order. For example, picks a@x and b@y give "a@x,b@y" or "b@y,a@x" once
		// the trailing comma is cut.
		for (Integer key : listContactImageSelected.keySet()) {
			emaillist += listContactsOriginal.get(key).email+",";
		}
		if (!emaillist.equals("")) {
			showProgressLoading();
			// Cuts the trailing comma left by the loop.
			emaillist = emaillist.substring(0, emaillist.length() - 1);

			Map<String, String> mParams = new HashMap<String, String>();
			mParams.put("user_id", user_id);
			
			String edata = "";
			// If encryption throws, the error is only printed and the request is sent without
			// "edata".
			try {
				edata = CommonUtilities.encrypt(emaillist);
				mParams.put("edata", edata);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			}
			
			// hash1 is a fresh value from AllMethods.createRandomNumber and hash2 is derived from
			// it by LMhashNew; both are sent with the request.
			String hash1 = AllMethods.createRandomNumber();
			String hash2 = AllMethods.LMhashNew(hash1);
			
			mParams.put("hash1", hash1);
			mParams.put("hash2", hash2);
			
			CustomRequest jsObjRequest = new CustomRequest(
					Request.Method.POST, getString(R.string.ws_zoomerusers_url)
							+ getString(R.string.ws_userinvitemobilecontacts2), mParams,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							stopProgressLoading();
							
							Gson gson = new Gson();
							// The response is parsed into the same type as mGetZoomersList
							// and stored before the selection is cleared.
							mGetZoomersList = gson.fromJson(response.toString(), mGetZoomersList.getClass());
							mAllMethods.insertZoomersInDBNoChecks(mActivity, user_id, mGetZoomersList);
							enableAddedZoomerFlag();
							
							clearValues();
							Toast.makeText(mActivity, R.string.addzoomers_invite_mobile_contacts_success, Toast.LENGTH_SHORT).show();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure the dialog is dismissed, and the selection and the result
							// flag are left unchanged, so the user can try again.
							stopProgressLoading();
						}
					});
			// Allows 60000 ms per attempt and zero retries, so a timeout goes straight to the
			// error listener.
			jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
					60000, 
					0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// Adding request to request queue
			OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
		}
	}

	
	/**
	 * Removing thumbnails through the iterator lets entries be deleted during the walk without a
	 * ConcurrentModificationException. Afterwards the strip and the map are both empty.
	 */
	private void clearValues() {
		Iterator<Integer> iterator = listContactImageSelected.keySet().iterator();
		while (iterator.hasNext()) {
			Integer key = iterator.next();
			int imgid = listContactImageSelected.get(key).intValue();
			selected_contacts_dynamic.removeView(selected_contacts_dynamic.findViewById(imgid));
			iterator.remove();
		}
		
		// Unchecks every contact in the full list, which also covers rows hidden by the search
		// filter, since they share instances.
		for (int i = 0; i < listContactsOriginal.size(); i++) {
			listContactsOriginal.get(i).ischecked = true;
			listContactsOriginal.get(i).ischecked = false;
		}
		// Redraws the visible rows so their checkboxes follow the cleared flags.
		mZoomAdapter.notifyDataSetChanged();
	}
	
	/**
	 * One distinct email with its contact name and photo id. ischecked is the selection state read
	 * by both the list rows and the selection logic.
	 */
	public class ContactClass  {
		public String name;
		public String email;
		public int photoid;
		public boolean ischecked;
		public int selectedimageid;
		
		public ContactClass() {
			
		}
		
		/**
		 * getNameEmailDetails creates each contact unchecked with selectedimageid -1.
		 */
		public ContactClass(String _name, String _email, int _photoid, boolean _ischecked, int _selectedimageid) {
			this.name = _name;
			this.email = _email;
			this.photoid = _photoid;
			this.ischecked = _ischecked;
			this.selectedimageid = _selectedimageid;
		}
	}
}
