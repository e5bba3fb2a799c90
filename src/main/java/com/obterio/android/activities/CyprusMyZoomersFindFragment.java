/*
 * Lets the user search other users by free text, lists the matches and adds a chosen one as a
 * friend. searchByText posts the trimmed query with user_id and a hash pair, parses the JSON reply
 * with Gson into mGetZoomersRadarList, then shows or hides the list. ZoomAdapter and addAsMyZoomer
 * both index into that shared field by position, so a row's position is only meaningful for the
 * most recent search result. Adding is optimistic: the row is marked as a friend at once, the
 * server reply is stored in the local database and the host activity refreshes its list, and an
 * error reverts the mark. onCreateView must run before any search, since it sets user_id and binds
 * the views.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.Gson;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CircleImageView;
import com.obterio.android.helper.CustomRequest;
import com.obterio.android.helper.GeneralPostDataParser;
import com.obterio.android.parser.GetZoomersList;
import com.obterio.android.parser.GetZoomersRadarData;
import com.obterio.android.parser.GetZoomersRadarList;
import com.obterio.android.parser.ReturnsFlag;

import java.util.HashMap;
import java.util.Map;

import net.norlalix.plus.OsmandApplication;

import org.json.JSONObject;

public class CyprusMyZoomersFindFragment extends Fragment {
    private EditText findzoomers_search_edittext;
    private Button findzoomers_search_button;
    private ListView findzoomers_listview;
    private RelativeLayout findzoomers_zoomersrandar_container;
    private RelativeLayout findzoomers_zoomersmobilecontact_container;
    private TextView zoom_clearresults_button;
    private TextView zoom_searching_notification_text;
    /**
     * Filled from AllMethods in onCreateView and sent as user_id with both the search and the add
     * request.
     */
    String user_id = "";
    AllMethods mAllMethods;
    GeneralPostDataParser mGeneralPostDataParser;
    Activity mActivity;
    /**
     * Holds the current search results. Each successful search replaces the whole object, and the
     * adapter reads this field on every call instead of keeping its own copy.
     */
    GetZoomersRadarList mGetZoomersRadarList;
    /**
     * Stays null until the first search returns at least one zoomer. Later searches reuse the same
     * adapter through notifyDataSetChanged.
     */
    public ZoomAdapter mZoomAdapter;
    ReturnsFlag mReturnsFlag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cyprus_myzoomers_findzoomers,
                container, false);

        // The cast fails if the host is any other activity. The click handlers below rely on the
        // same host type to call its navigation and refresh methods.
        mActivity = (CyprusMyZoomersActivity) getActivity();

        // Starts as an empty instance because searchByText uses its getClass() as the Gson target
        // type, so the field must be non-null before the first search.
        mGetZoomersRadarList = new GetZoomersRadarList();
        mAllMethods = new AllMethods();
        user_id = mAllMethods.getUserID(mActivity);

        mGeneralPostDataParser = new GeneralPostDataParser();
        // Reset here so that when the view is recreated, the first non-empty result builds a new
        // adapter and attaches it to the newly inflated ListView.
        mZoomAdapter = null;
        mReturnsFlag = new ReturnsFlag();

        findzoomers_search_edittext = (EditText) view
                .findViewById(R.id.findzoomers_search_edittext);
        findzoomers_search_button = (Button) view
                .findViewById(R.id.findzoomers_search_button);
        findzoomers_listview = (ListView) view
                .findViewById(R.id.findzoomers_listview);
        zoom_clearresults_button = (TextView) view
                .findViewById(R.id.zoom_clearresults_button);

        zoom_searching_notification_text = (TextView) view
                .findViewById(R.id.zoom_searching_notification_text);

        SpannableString spanString = new SpannableString(getResources()
                .getString(R.string.zoomer_find_by_text_clear_results));
        // Underlines the whole label, from index 0 to its length, so the plain TextView reads as a
        // link.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        zoom_clearresults_button.setText(spanString);

        findzoomers_zoomersrandar_container = (RelativeLayout) view
                .findViewById(R.id.findzoomers_zoomersrandar_container);

        findzoomers_zoomersmobilecontact_container = (RelativeLayout) view
                .findViewById(R.id.findzoomers_zoomersmobilecontact_container);

        // Radar navigation is delegated to the host activity.
        findzoomers_zoomersrandar_container
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CyprusMyZoomersActivity) getActivity())
                                .goZoomersRadarActivity();
                    }

                });

        findzoomers_search_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchByText();
            }

        });

        // Clearing only hides the list and the button and empties the field. The previous results
        // stay in mGetZoomersRadarList until the next search replaces them.
        zoom_clearresults_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zoom_clearresults_button.setVisibility(View.GONE);
                findzoomers_listview.setVisibility(View.GONE);
                findzoomers_search_edittext.setText("");
            }

        });

        findzoomers_zoomersmobilecontact_container
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CyprusMyZoomersActivity) getActivity())
                                .goZoomersContactActivity();
                    }

                });

        return view;
    }

    private void searchByText() {
        // Trimming makes whitespace-only input count as empty, which shows a toast and sends no
        // request.
        if (findzoomers_search_edittext.getText().toString().trim()
                .equals("")) {
            ((OsmandApplication) ((CyprusMyZoomersActivity) getActivity())
                    .getApplication()).showToastMessage(
                    R.string.zoomer_find_by_text_empty_message,
                    new Object[] {});
        } else {

            // Shown while the request is in flight. Both the success and the error listener hide
            // it again.
            zoom_searching_notification_text.setVisibility(View.VISIBLE);
            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("user_id", user_id);
            mParams.put("query", findzoomers_search_edittext.getText()
                    .toString().trim());

            // Request signature: random number and its hash
            String randomNumber = AllMethods.createRandomNumber();
            String LHashNumber = AllMethods.LMhashNew(randomNumber);
            mParams.put("hash1", randomNumber);
            mParams.put("hash2", LHashNumber);

            // The endpoint is the concatenation of two string resources: the service base URL and
            // the search path.
            CustomRequest jsObjRequest = new CustomRequest(
                    Method.POST,
                    getString(R.string.ws_zoomerusers_url)
                            + getString(R.string.ws_getzoomerssearch2),
                    mParams, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            Gson gson = new Gson();
                            // Gson builds a fresh result object from the whole JSON reply and
                            // reassigns the shared field, so the adapter sees the new rows on its
                            // next getCount or getView.
                            mGetZoomersRadarList = gson.fromJson(
                                    response.toString(),
                                    mGetZoomersRadarList.getClass());

                            zoom_searching_notification_text
                                    .setVisibility(View.GONE);

                            // For example, 3 matches show the list and the clear button; the
                            // adapter is created on the first such result and only notified
                            // afterwards. Zero matches hide both.
                            if (mGetZoomersRadarList.getZoomers().size() > 0) {
                                zoom_clearresults_button
                                        .setVisibility(View.VISIBLE);
                                findzoomers_listview.setVisibility(View.VISIBLE);

                                if (mZoomAdapter == null) {
                                    mZoomAdapter = new ZoomAdapter(mActivity);
                                    findzoomers_listview.setAdapter(mZoomAdapter);
                                } else {
                                    mZoomAdapter.notifyDataSetChanged();
                                }
                            } else {
                                zoom_clearresults_button.setVisibility(View.GONE);
                                findzoomers_listview.setVisibility(View.GONE);
                                // Notifying even while the list is hidden keeps the adapter's
                                // count in step with the new empty result before the list is shown
                                // again.
                                if (mZoomAdapter != null) {
                                    mZoomAdapter.notifyDataSetChanged();
                                }
                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed search only hides the notification. Any earlier results and
                            // their visibility stay as they were.
                            zoom_searching_notification_text
                                    .setVisibility(View.GONE);
                        }
                    });

            // A 10 second timeout with 0 retries sends the POST exactly once. The backoff
            // multiplier only matters for retries, so here it has no effect.
            int socketTimeout = 10000; // 10 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsObjRequest.setRetryPolicy(policy);

            OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Marks the row at pos as a friend ("1") and redraws the list before the request is sent, so
     * the button switches at once. pos must index the current mGetZoomersRadarList.
     */
    private void addAsMyZoomer(final int pos) {
        String user_ref = mGetZoomersRadarList.getZoomers().get(pos).getPk();
        // Holding the item itself, not its position, lets the error listener revert the same
        // person even if a newer search has replaced the list by then.
        final GetZoomersRadarData addedZoomer = mGetZoomersRadarList.getZoomers().get(pos);
        mGetZoomersRadarList.getZoomers().get(pos).setZoomerFriend("1");
        mZoomAdapter.notifyDataSetChanged();

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("user_id", user_id);
        mParams.put("user_ref", user_ref);

        String randomNumber = AllMethods.createRandomNumber();
        String LHashNumber = AllMethods.LMhashNew(randomNumber);
        mParams.put("hash1", randomNumber);
        mParams.put("hash2", LHashNumber);

        CustomRequest jsObjRequest = new CustomRequest(Method.POST,
                getString(R.string.ws_zoomerusers_url)
                        + getString(R.string.ws_addasmyzoomer2), mParams,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Gson gson = new Gson();
                        // These locals are not the mGetZoomersRadarList field, so the add response,
                        // parsed as GetZoomersList, never replaces the search results shown in the
                        // list.
                        GetZoomersList mGetZoomersList = new GetZoomersList();
                        GetZoomersList mGetZoomersList2 = gson.fromJson(
                                response.toString(),
                                mGetZoomersList.getClass());

                        // The parsed reply is written to the local database for this user_id, and
                        // the host's list is then refreshed from it.
                        mAllMethods.insertZoomersInDBNoChecks(
                                mActivity,
                                user_id,
                                mGetZoomersList2);

                        // isAdded guards against the reply arriving after the fragment has left
                        // its activity, when getActivity() would return null. Any exception thrown
                        // by the refresh is swallowed.
                        if (CyprusMyZoomersFindFragment.this.isAdded()) {
                            try {
                                ((CyprusMyZoomersActivity) getActivity())
                                        .refreshMyZoomerList();
                            } catch (Exception e) {
                            }

                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reverts the optimistic mark, so the row shows its add button again.
                        addedZoomer.setZoomerFriend("0");
                        if (mZoomAdapter != null) {
                            mZoomAdapter.notifyDataSetChanged();
                        }
                    }
                });

        int socketTimeout = 10000; // 10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);

        OsmandApplication.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Binds rows straight from the outer mGetZoomersRadarList field. It must only be attached once
     * that field holds a parsed zoomer list.
     */
    public class ZoomAdapter extends BaseAdapter {
        Context mContex;
        LayoutInflater inf;

        public ZoomAdapter(Context mContext) {
            mContex = mContext;
        }


        @Override
        public int getCount() {
            return mGetZoomersRadarList.getZoomers().size();
        }

        @Override
        public Object getItem(int position) {
            return mGetZoomersRadarList.getZoomers().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids are not stable across searches.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Fetched before the branch and made final so that both the image callback and the
            // identity check in it refer to this exact item.
            final GetZoomersRadarData mGetZoomersRadarData = mGetZoomersRadarList
                    .getZoomers().get(position);
            TextView zoomers_row_title;
            TextView zoomers_row_subtitle;
            Button zoomers_radar_add_button;
            Button zoomers_radar_alreadyadded_button;
            TextView zoomer_distance;

            // A fresh row is inflated, its views are looked up once and cached in a
            // ZoomersViewHolder stored as the row's tag.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(
                        R.layout.cyprus_myzoomers_radar_list_row,
                        null);

                zoomers_row_title = (TextView) convertView
                        .findViewById(R.id.zoomers_row_title);
                zoomers_row_subtitle = (TextView) convertView
                        .findViewById(R.id.zoomers_row_subtitle);
                zoomers_radar_add_button = (Button) convertView
                        .findViewById(R.id.zoomers_radar_add_button);
                zoomers_radar_alreadyadded_button = (Button) convertView
                        .findViewById(R.id.zoomers_radar_alreadyadded_button);
                zoomer_distance = (TextView) convertView.findViewById(R.id.zoomer_distance);

                // Final so the image listener below can reach it after getView returns.
                final CircleImageView zoomerIcon = (CircleImageView) convertView.findViewById(R.id.zoomerIcon);


                convertView.setTag(new ZoomersViewHolder(zoomers_row_title, zoomers_row_subtitle,
                        zoomers_radar_add_button, zoomers_radar_alreadyadded_button, zoomer_distance, zoomerIcon));

                // The placeholder is set first, so the row never shows a stale picture while the
                // new one loads or when there is none.
                zoomerIcon.setImageResource(R.drawable.ic_contact_picture_holo_light);
                // The icon is tagged with this item under key R.id.zoomerIcon. The image callback
                // compares by identity, so if the row has been rebound to another person before
                // the download finishes, the late bitmap is dropped.
                zoomerIcon.setTag(R.id.zoomerIcon, mGetZoomersRadarData);

                // The picture is skipped only when ProfilePicRemove is exactly "1". A null or
                // empty value still allows it.
                boolean showpic = true;
                if(!TextUtils.isEmpty(mGetZoomersRadarData.getProfilePicRemove())
                        && mGetZoomersRadarData.getProfilePicRemove().equals("1")){
                    showpic = false;
                }
                if(showpic) {
                    String imagepath = "";
                    // Source order is: an uploaded profile picture appended to the base URL
                    // resource, then the Facebook ID picture, then nothing, which leaves the
                    // placeholder.
                    if(!TextUtils.isEmpty(mGetZoomersRadarData.getProfilePic())) {
                        imagepath = mActivity.getResources().getString(R.string.ws_profilepic_image_url)
                                + mGetZoomersRadarData.getProfilePic();
                    } else if(!TextUtils.isEmpty(mGetZoomersRadarData.getFacebookID())) {
                        imagepath = "https://graph.facebook.com/" + mGetZoomersRadarData.getFacebookID() + "/picture?type=large";
                    }
                    if(!imagepath.equals("")) {
                        // A maxWidth and maxHeight of 0 ask Volley to decode the image at full
                        // size. With no error listener, a failed download simply leaves the
                        // placeholder.
                        ImageRequest ir = new ImageRequest(imagepath,
                                new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap response) {
                                        if (zoomerIcon.getTag(R.id.zoomerIcon) == mGetZoomersRadarData) {
                                            zoomerIcon.setImageBitmap(response);
                                        }
                                    }
                                }, 0, 0, null,
                                null);
                        // Same single-attempt, 10 second policy as the JSON requests.
                        ir.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
                        OsmandApplication.getInstance().addToRequestQueue(ir);
                    }
                }

            } else {
                // A recycled row reuses its cached views and then runs the same placeholder, tag
                // and image-loading steps as a new row, so the old person's picture and tag are
                // replaced.
                ZoomersViewHolder viewHolder = (ZoomersViewHolder) convertView.getTag();
                zoomers_row_title = viewHolder.getTextViewTitle();
                zoomers_row_subtitle = viewHolder.getTextViewSubTitle();
                zoomers_radar_add_button = viewHolder.getAddButton();
                zoomers_radar_alreadyadded_button = viewHolder.getAlreadyAddedButton();
                zoomer_distance = viewHolder.getZoomerDistance();

                final CircleImageView zoomerIcon = viewHolder.getZoomerIcon();

                // Resetting the image and the tag here is what stops a recycled row from keeping
                // the previous occupant's picture or accepting that person's pending bitmap.
                zoomerIcon.setImageResource(R.drawable.ic_contact_picture_holo_light);
                zoomerIcon.setTag(R.id.zoomerIcon, mGetZoomersRadarData);

                boolean showpic = true;
                if(!TextUtils.isEmpty(mGetZoomersRadarData.getProfilePicRemove())
                        && mGetZoomersRadarData.getProfilePicRemove().equals("1")){
                    showpic = false;
                }
                if(showpic) {
                    String imagepath = "";
                    if(!TextUtils.isEmpty(mGetZoomersRadarData.getProfilePic())) {
                        imagepath = mActivity.getResources().getString(R.string.ws_profilepic_image_url)
                                + mGetZoomersRadarData.getProfilePic();
                    } else if(!TextUtils.isEmpty(mGetZoomersRadarData.getFacebookID())) {
                        imagepath = "https://graph.facebook.com/" + mGetZoomersRadarData.getFacebookID() + "/picture?type=large";
                    }
                    if(!imagepath.equals("")) {
                        ImageRequest ir = new ImageRequest(imagepath,
                                new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap response) {
                                        if (zoomerIcon.getTag(R.id.zoomerIcon) == mGetZoomersRadarData) {
                                            zoomerIcon.setImageBitmap(response);
                                        }
                                    }
                                }, 0, 0, null,
                                null);
                        ir.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
                        OsmandApplication.getInstance().addToRequestQueue(ir);
                    }
                }
            }

            // Title and subtitle come from these values. With displayname "D", username "U" and
            // email "E", the title is "D" and the subtitle is "U (E)". With no display name and
            // username "U", the title is "U" and the subtitle is "E". With neither, the title is
            // "E" and the subtitle is hidden.
            String displayname = mGetZoomersRadarData.getDisplayName();
            String username = mGetZoomersRadarData.getUsername();
            String email = mGetZoomersRadarData.getEmail();
            String distance = mGetZoomersRadarData.getDistance();
            String added = mGetZoomersRadarData.getZoomerFriend();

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

            } else if (displayname.equals("")) {
                if (username.equals("")) {
                    zoomers_row_title.setText(email);

                    zoomers_row_subtitle.setVisibility(View.GONE);

                    zoomers_row_title.setVisibility(View.VISIBLE);
                    zoomers_row_subtitle.setVisibility(View.GONE);

                } else {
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

                } else {
                    zoomers_row_subtitle.setText(username + " (" + email + ")");
                }
            }

            // Only "0" shows the add button. Any other value, including the "1" set by
            // addAsMyZoomer, shows the already-added button.
            if (added.equals("0")) {
                zoomers_radar_alreadyadded_button.setVisibility(View.GONE);
                zoomers_radar_add_button.setVisibility(View.VISIBLE);
            } else {
                zoomers_radar_add_button.setVisibility(View.GONE);
                zoomers_radar_alreadyadded_button.setVisibility(View.VISIBLE);
            }

            // The distance is displayed exactly as the server string, without formatting.
            zoomer_distance.setText(distance);

            // The listener is replaced on every bind so that it captures this call's position.
            // Otherwise a recycled row would keep adding the person it showed before.
            zoomers_radar_add_button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    addAsMyZoomer(position);
                }

            });

            return convertView;
        }
    }

    /**
     * Caches a row's child views in the row tag, so recycled rows skip the findViewById lookups.
     */
    private static class ZoomersViewHolder {
        private TextView zoomers_row_title;
        private TextView zoomers_row_subtitle;
        private Button zoomers_radar_add_button;
        private Button zoomers_radar_alreadyadded_button;
        private TextView zoomer_distance;
        private CircleImageView zoomerIcon;

        public ZoomersViewHolder() {
        }

        /**
         * The last parameter becomes the cached zoomerIcon.
         */
        public ZoomersViewHolder(TextView zoomers_row_title, TextView zoomers_row_subtitle,
                                 Button zoomers_radar_add_button, Button zoomers_radar_alreadyadded_button,
                                 TextView zoomer_distance, CircleImageView image) {
            this.zoomers_row_title = zoomers_row_title;
            this.zoomers_row_subtitle = zoomers_row_subtitle;
            this.zoomers_radar_add_button = zoomers_radar_add_button;
            this.zoomers_radar_alreadyadded_button = zoomers_radar_alreadyadded_button;
            this.zoomer_distance = zoomer_distance;
            this.zoomerIcon = image;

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

        public Button getAddButton() {
            return zoomers_radar_add_button;
        }

        public void setAddButton(Button zoomers_radar_add_button) {
            this.zoomers_radar_add_button = zoomers_radar_add_button;
        }

        public Button getAlreadyAddedButton() {
            return zoomers_radar_alreadyadded_button;
        }

        public void setAlreadyAddedButton(Button zoomers_radar_alreadyadded_button) {
            this.zoomers_radar_alreadyadded_button = zoomers_radar_alreadyadded_button;
        }

        public TextView getZoomerDistance() {
            return zoomer_distance;
        }

        public void setZoomerDistance(TextView zoomer_distance) {
            this.zoomer_distance = zoomer_distance;
        }
    }
}
