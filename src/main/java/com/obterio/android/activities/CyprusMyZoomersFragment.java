/*
 * Shows the current user's zoomers in a list read from the local database, and a tap on a row
 * opens a menu to mark or unmark the zoomer as a favourite or to remove them. Each menu action
 * first changes the in-memory list and the local database, then posts the change to the server
 * through the app-wide Volley request queue. onResume reloads the list from a cursor and installs
 * a new ZoomAdapter. The adapter reads the shared listZoomers field on every call, so code that
 * replaces or edits that list only needs to call notifyDataSetChanged. Rows pick their title and
 * subtitle from display name, username and email, and load a profile picture from external storage
 * by the zoomer's pk.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CircleImageView;
import com.obterio.android.helper.CustomRequest;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.helper.GeneralPostDataParser;
import com.obterio.android.parser.GetZoomersData;
import com.obterio.android.parser.ReturnsFlag;

import gnu.trove.list.array.TIntArrayList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norlalix.plus.OsmandApplication;

import org.json.JSONObject;

/**
 * Must be hosted by CyprusMyZoomersActivity, because both onCreateView and the empty-view click
 * cast getActivity() to that class.
 */
public class CyprusMyZoomersFragment extends Fragment {

    public ListView mListView;
    /**
     * Null until onResume first runs. refreshZoomersList and the menu actions call
     * notifyDataSetChanged on it, so they rely on onResume having run.
     */
    public ZoomAdapter mZoomAdapter = null;
    Activity mActivity;
    /**
     * Set in getUserZoomers from the application instance. The add, remove and favourite methods
     * reuse it for their local writes.
     */
    DatabaseConnectionAPI mDatabaseConnectionAPI;
    Cursor mCursorObject;
    /**
     * Replaced by a new list on each getUserZoomers call. The adapter and the click handlers index
     * into whichever list it holds at that moment.
     */
    List<GetZoomersData> listZoomers;
    AllMethods mAllMethods;
    GeneralPostDataParser mGeneralPostDataParser;
    ReturnsFlag mReturnsFlag;
    /**
     * The current user's ID from AllMethods.getUserID. It is sent as user_id with every request
     * and passed to the local database calls.
     */
    String user_id = "";
    private TextView zoomers_download_message;
    private TextView empty;

    public CyprusMyZoomersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cyprus_myzoomers_list_view, container, false);

        // The cast throws ClassCastException if any other activity hosts this fragment.
        mActivity = (CyprusMyZoomersActivity) getActivity();

        mAllMethods = new AllMethods();
        user_id = mAllMethods.getUserID(mActivity);

        mGeneralPostDataParser = new GeneralPostDataParser();
        mReturnsFlag = new ReturnsFlag();

        zoomers_download_message = (TextView) view.findViewById(R.id.zoomers_download_message);
        empty = (TextView) view.findViewById(R.id.empty);
        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, final int position,
                                    long rowId) {

                // The row index is captured as a final copy so the dialog's listener can reach the
                // same item after this click handler returns.
                final int pos = position;

                final GetZoomersData mGetZoomersData = listZoomers.get(pos);

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                // Holds string resource IDs in menu order, so the dialog's which index maps back
                // to an action by ID rather than by a fixed position. For example, a zoomer with
                // favorite "0" gets add-as-favourite at index 0 and remove-as-my-zoomer at index
                // 1.
                final TIntArrayList list = new TIntArrayList();
                // Only the exact value "0" offers adding. Any other value offers removal from
                // favourites.
                if (mGetZoomersData.getFavorite().equals("0")) {
                    list.add(R.string.zoomer_add_as_favorite);
                } else {
                    list.add(R.string.zoomer_remove_from_favorite);
                }

                list.add(R.string.zoomer_remove_asmyzoomer);

                // Turns each resource ID into its text, in the same order, for the dialog items.
                String[] items = new String[list.size()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = mActivity.getString(list.get(i));
                }
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        int id = list.get(which);

                        // Each favourite branch first updates the list entry and refreshes the
                        // adapter so the star changes at once, then writes locally and posts to
                        // the server.
                        if (id == R.string.zoomer_add_as_favorite) {
                            //Make favorite ON locally
                            listZoomers.get(pos).setFavorite("1");
                            mZoomAdapter.notifyDataSetChanged();
                            addZoomerToFavorite(listZoomers.get(pos));
                        } else if (id == R.string.zoomer_remove_from_favorite) {
                            //Make favorite OFF locally
                            listZoomers.get(pos).setFavorite("0");
                            mZoomAdapter.notifyDataSetChanged();
                            //Send OFF request to server
                            removeZoomerFromFavorites(listZoomers.get(pos));
                        } else if (id == R.string.zoomer_remove_asmyzoomer) {

                            // The item is read at pos before listZoomers.remove(pos). In the
                            // reverse order the zoomer that shifted into pos would be passed
                            // instead.
                            removeAsMyZoomer(listZoomers.get(pos));

                            listZoomers.remove(pos);
                            mZoomAdapter.notifyDataSetChanged();
                        }

                    }
                });
                builder.show();

            }
        });

        // Tapping the empty-list message calls setCurrentItem(1, false) on the host activity.
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CyprusMyZoomersActivity) getActivity()).setCurrentItem(1, false);
            }
        });
        return view;
    }

    /**
     * Stores flag "1" for this zoomer in the local database, then posts user_id, the zoomer's pk
     * as user_ref and a hash1/hash2 pair to the add-favourite endpoint. hash1 is a fresh value
     * from createRandomNumber and hash2 is LMhashNew of it, so each request carries a new pair.
     */
    private void addZoomerToFavorite(GetZoomersData mGetZoomersData) {

        mDatabaseConnectionAPI.zoomers_AddRemoveToFavorites(mActivity, user_id, mGetZoomersData.getPk(), "1");

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("user_id", user_id);
        mParams.put("user_ref", mGetZoomersData.getPk());

        String key = AllMethods.createRandomNumber();
        String f = AllMethods.LMhashNew(key);
        mParams.put("hash1", key);
        mParams.put("hash2", f);

        // The response and error listeners take no action, so the local change made above stands
        // whatever the server replies.
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_addzoomerasfavorite), mParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Volley's DefaultRetryPolicy with a 10000 ms timeout and 0 retries, so a request that
        // times out is sent only once.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Mirrors addZoomerToFavorite with flag "0" and the remove-favourite endpoint. This request is
     * queued without a setRetryPolicy call.
     */
    private void removeZoomerFromFavorites(GetZoomersData mGetZoomersData) {

        mDatabaseConnectionAPI.zoomers_AddRemoveToFavorites(mActivity, user_id, mGetZoomersData.getPk(), "0");

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("user_id", user_id);
        mParams.put("user_ref", mGetZoomersData.getPk());

        String key = AllMethods.createRandomNumber();
        String f = AllMethods.LMhashNew(key);
        mParams.put("hash1", key);
        mParams.put("hash2", f);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_removezoomerasfavorite), mParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);


    }

    /**
     * Deletes the zoomer's row from the db_zoomers table by users_zoomers_id, then asks the server
     * to disconnect the pair using the same parameters as the favourite calls. getUsersZoomersId
     * must hold a decimal integer string, or Integer.valueOf throws NumberFormatException before
     * any request is sent.
     */
    private void removeAsMyZoomer(GetZoomersData mGetZoomersData) {

        String table = getString(R.string.db_zoomers);
        mDatabaseConnectionAPI.onDeleteSet(table, "users_zoomers_id", Integer.valueOf(mGetZoomersData.getUsersZoomersId()));

        //Send request to disconnect
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("user_id", user_id);
        mParams.put("user_ref", mGetZoomersData.getPk());

        String key = AllMethods.createRandomNumber();
        String f = AllMethods.LMhashNew(key);
        mParams.put("hash1", key);
        mParams.put("hash2", f);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, getString(R.string.ws_zoomerusers_url) + getString(R.string.ws_removeasmyzoomer), mParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);


    }

    /**
     * Reloads listZoomers from the database and notifies the existing adapter, which sees the new
     * list because it reads the field on each call. Calling this before onResume has created the
     * adapter throws NullPointerException.
     */
    public void refreshZoomersList() {
        String searchQuery = null;
        getUserZoomers(searchQuery);
        mZoomAdapter.notifyDataSetChanged();

    }

    /**
     * The list is loaded before the adapter is created, so getCount never sees a null list. The
     * adapter is rebuilt on every resume, so changes made elsewhere show up.
     */
    @Override
    public void onResume() {
        String searchQuery = null;
        getUserZoomers(searchQuery);

        mZoomAdapter = new ZoomAdapter(mActivity);
        mListView.setAdapter(mZoomAdapter);

        super.onResume();
    }

    /**
     * Builds a fresh list from the cursor, copying columns 1 and 3 to 11 into each GetZoomersData.
     * The empty message is shown only when the cursor has no rows.
     */
    public void getUserZoomers(String searchQuery) {

        mDatabaseConnectionAPI = OsmandApplication.getInstance().getDatabase();
        mCursorObject = mDatabaseConnectionAPI.zoomers_GetUserZoomersListing(mActivity, 1, null, user_id);

        listZoomers = new ArrayList<GetZoomersData>();

        if (mCursorObject.getCount() > 0) {
            // moveToFirst is needed because the do-while reads the current row before advancing.
            // The count check above guarantees at least one row.
            mCursorObject.moveToFirst();

            empty.setVisibility(View.GONE);

            do {
                GetZoomersData zoomer = new GetZoomersData();

                zoomer.setUsersZoomersId(mCursorObject.getString(1));
                zoomer.setPk(mCursorObject.getString(3));
                zoomer.setFavorite(mCursorObject.getString(4));
                zoomer.setModified(mCursorObject.getString(5));

                zoomer.setUsername(mCursorObject.getString(6));
                zoomer.setEmail(mCursorObject.getString(7));
                zoomer.setDisplayName(mCursorObject.getString(8));

                zoomer.setFacebookID(mCursorObject.getString(9));
                zoomer.setProfilePic(mCursorObject.getString(10));
                zoomer.setProfilePicRemove(mCursorObject.getString(11));
                listZoomers.add(zoomer);

            } while (mCursorObject.moveToNext());
        } else {

            empty.setVisibility(View.VISIBLE);
        }

        // Closed once every row has been copied into GetZoomersData objects, so nothing reads the
        // cursor later.
        mCursorObject.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Serves rows straight from the fragment's listZoomers field, so count and items always follow
     * the current list.
     */
    public class ZoomAdapter extends BaseAdapter {
        Context mContex;
        LayoutInflater inf;

        public ZoomAdapter(Context mContext) {

        }

        public int getCount() {
            return listZoomers.size();
        }

        public Object getItem(int position) {
            return listZoomers.get(position);
        }

        /**
         * The position serves as the ID, so an ID changes whenever rows before it are removed.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            GetZoomersData mGetZoomersData = listZoomers.get(position);

            TextView zoomers_row_title;
            TextView zoomers_row_subtitle;
            ImageView zoomers_row_favorite;
            CircleImageView zoomerIcon;

            // A newly inflated row gets a ZoomersViewHolder in its tag. A recycled row reuses the
            // cached views and skips findViewById.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.cyprus_myzoomers_list_row, null);

                zoomers_row_title = (TextView) convertView.findViewById(R.id.zoomers_row_title);
                zoomers_row_subtitle = (TextView) convertView.findViewById(R.id.zoomers_row_subtitle);
                zoomers_row_favorite = (ImageView) convertView.findViewById(R.id.zoomers_row_favorite);
                zoomerIcon = (CircleImageView) convertView.findViewById(R.id.zoomerIcon);

                ZoomersViewHolder viewHolder = new ZoomersViewHolder(zoomers_row_title, zoomers_row_subtitle, zoomers_row_favorite, zoomerIcon);
                convertView.setTag(viewHolder);
            } else {
                ZoomersViewHolder viewHolder = (ZoomersViewHolder) convertView.getTag();

                zoomers_row_title = viewHolder.getTextViewTitle();
                zoomers_row_subtitle = viewHolder.getTextViewSubTitle();
                zoomers_row_favorite = viewHolder.getZoomers_row_favorite();
                zoomerIcon = viewHolder.getZoomerIcon();
            }

            //Set data

            String displayname = mGetZoomersData.getDisplayName();
            // A null username becomes "" so the equals checks below cannot throw. The display name
            // stays nullable and is tested for null first.
            String username = mGetZoomersData.getUsername() == null ? "" : mGetZoomersData.getUsername();
            String email = mGetZoomersData.getEmail();
            String favorite = mGetZoomersData.getFavorite();

            // Null and empty display names take the same path. With no username, the email alone
            // is the title and the subtitle is hidden. Otherwise the username is the title and the
            // email is the subtitle.
            if (displayname == null) {

                if (username.equals("")) {

                    zoomers_row_title.setText(email);
                    zoomers_row_title.setVisibility(View.VISIBLE);
                    zoomers_row_subtitle.setVisibility(View.GONE);

                } else {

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

                    } else {

                        zoomers_row_title.setText(username);
                        zoomers_row_subtitle.setText(email);
                        zoomers_row_title.setVisibility(View.VISIBLE);
                        zoomers_row_subtitle.setVisibility(View.VISIBLE);
                    }

                } else {

                    // With a display name, the subtitle is the email alone, or for username ann
                    // and email E it reads "ann (E)".
                    zoomers_row_title.setText(displayname);
                    zoomers_row_title.setVisibility(View.VISIBLE);
                    zoomers_row_subtitle.setVisibility(View.VISIBLE);

                    if (username.equals("")) {

                        zoomers_row_subtitle.setText(email);

                    } else {

                        zoomers_row_subtitle.setText(username + " (" + email + ")");
                    }

                }

            }


            // "1" marks a favourite, as the menu above stores it.
            if ("1".equals(favorite)) {

                // The filled icon. Every other value, including null, falls to the outline icon in
                // the else branch.
                zoomers_row_favorite.setImageResource(R.drawable.ic_action_fav_dark_enable);

            } else {

                zoomers_row_favorite.setImageResource(R.drawable.ic_action_fav_dark_border);
            }


            //HANDLE PHOTO

            boolean showpic = true;


            // A profile-pic-remove flag of "1" hides any picture. The isEmpty test guards the
            // equals call against null.
            if (!TextUtils.isEmpty(mGetZoomersData.getProfilePicRemove()) && mGetZoomersData.getProfilePicRemove().equals("1")) {

                showpic = false;
            }

            // The placeholder is set first on every bind, so a recycled row never keeps the
            // previous zoomer's photo when no bitmap is loaded below.
            zoomerIcon.setImageResource(R.drawable.ic_contact_picture_holo_light);

            if (showpic) {

                // A photo is looked up on disk only when the zoomer has a profile picture or a
                // Facebook ID. The file is keyed by pk in both cases.
                if (TextUtils.isEmpty(mGetZoomersData.getProfilePic()) && TextUtils.isEmpty(mGetZoomersData.getFacebookID())) {

                    zoomerIcon.setImageResource(R.drawable.ic_contact_picture_holo_light);

                } else {

                    Bitmap bitmap = loadUserPhotoFromDisk(mGetZoomersData.getPk());
                    // A missing or unreadable file yields null, which leaves the placeholder in
                    // place.
                    if (bitmap != null) {
                        zoomerIcon.setImageBitmap(bitmap);
                    }

                }
            }


            return convertView;
        }
    }

    /**
     * Looks for user_<id>.png under zoomcy/images/userphotos on external storage and decodes it as
     * ARGB_8888. The parameter is the zoomer's pk, not the fragment's user_id field that it
     * shadows. Returns null when the file does not exist or when decodeBitmapFile throws
     * FileNotFoundException.
     */
    private Bitmap loadUserPhotoFromDisk(String user_id) {
        Bitmap mBitmap = null;

        String AppProfilePicImagePATH = Environment.getExternalStorageDirectory() + "/zoomcy/images/userphotos/";
        File AppProfilePicImageDirectory = new File(AppProfilePicImagePATH);
        // mkdirs creates the folder on first use. If it cannot, the exists check below fails and
        // null is returned.
        AppProfilePicImageDirectory.mkdirs();

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

        String AppProfilePicImagePAT = AppProfilePicImageDirectory.toString() + "/" + "user_" + user_id + ".png";

        File file = new File(AppProfilePicImagePAT);
        if (file.exists()) {
            try {

                mBitmap = AllMethods.decodeBitmapFile(file, opt);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }

        return mBitmap;
    }


    /**
     * Caches a row's four child views in the row's tag, so getView reaches them without searching
     * the layout again.
     */
    private static class ZoomersViewHolder {
        private TextView zoomers_row_title;
        private TextView zoomers_row_subtitle;
        private ImageView zoomers_row_favorite;
        private CircleImageView zoomerIcon;

        public ZoomersViewHolder() {
        }

        /**
         * The favourite view is set through its setter and the other three are assigned directly,
         * with the same effect.
         */
        public ZoomersViewHolder(TextView zoomers_row_title, TextView zoomers_row_subtitle, ImageView zoomers_row_favorite, CircleImageView zoomerIcon) {
            this.zoomers_row_title = zoomers_row_title;
            this.zoomers_row_subtitle = zoomers_row_subtitle;
            this.setZoomers_row_favorite(zoomers_row_favorite);
            this.zoomerIcon = zoomerIcon;
        }

        public CircleImageView getZoomerIcon() {
            return zoomerIcon;
        }

        public void setZoomerIcon(CircleImageView image) {
            this.zoomerIcon = image;
        }

        public TextView getTextViewTitle() {
            return zoomers_row_title;
        }

        public void setTextViewTitle(TextView zoomers_row_title) {
            this.zoomers_row_title = zoomers_row_title;
        }

        public TextView getTextViewSubTitle() {
            return zoomers_row_subtitle;
        }

        public void setTextViewSubTitle(TextView zoomers_row_subtitle) {
            this.zoomers_row_subtitle = zoomers_row_subtitle;
        }

        public ImageView getZoomers_row_favorite() {
            return zoomers_row_favorite;
        }

        public void setZoomers_row_favorite(ImageView zoomers_row_favorite) {
            this.zoomers_row_favorite = zoomers_row_favorite;
        }
    }
}
