/*
 * Shows the signed-in user's notifications from the local database as a swipeable, pull-to-refresh
 * list, and turns a tap into the matching screen: a map, a details page, a conversation, a store
 * page or an emergency screen. onCreate gets the database and user id and creates the adapter and
 * an empty list. onCreateView wires the views and runs the first load. loadNotifications reads
 * rows into the shared list mNotificationItems, which the inner adapter reads directly, and
 * reports the unseen count to the host activity. Each row is laid out by its type and subtype, and
 * profile pictures are read from external storage or fetched over the network and cached there.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.helper.FeedImageView;
import com.obterio.android.parser.NotificationItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.OsmandSettings;
import net.norlalix.plus.activities.MapActivity;

/**
 * Implements DatabaseConnectionAPI.NewNotificationListener so the database side can ask for a
 * reload through NotificationUpdated. The host activity is expected to implement
 * NewNotificationFragmentInteractor, because every load, swipe and click reports the unseen count
 * through it.
 */
public class CyprusNewNotificationFragment extends Fragment implements DatabaseConnectionAPI.NewNotificationListener {

    /**
     * Callback to the host activity. It receives the number of listed items whose seen flag is 0,
     * recomputed by getNewNotificationsCount after each load, swipe dismissal and click.
     */
    public interface NewNotificationFragmentInteractor {
        void updateNotificationCount(int count);
    }

    private RecyclerView mRecyclerView;
    private NotificationsAdapter mNotificationsAdapter;
    private OsmandApplication mApplication;
    private String userID;
    private SwipeRefreshLayout mSwipeRefresh;
    private AllMethods mAllMethods;
    private DatabaseConnectionAPI mDatabaseConnectionAPI;
    /**
     * The one list behind the adapter. The inner adapter reads this field on every call rather
     * than keeping its own copy, so replacing the reference in loadNotifications takes effect at
     * once. Positions in it must stay in step with the adapter notifications sent after each
     * change.
     */
    private List<NotificationItem> mNotificationItems;
    /**
     * Set in onAttach only when the host activity implements the interface; otherwise it stays
     * null, and the count updates in loadNotifications, onSwiped and the click handler need it to
     * be set.
     */
    private NewNotificationFragmentInteractor mActivity;

    /**
     * Holds the query result only while loadNotifications copies the rows; it is closed before
     * that method returns.
     */
    private Cursor newNotificationsCursor;
    private int newNotificationsCount;

    /**
     * Lets a view holder hand a click to the adapter's handler. It passes the view that was
     * clicked, whose id picks the branch, and the holder's adapter position, which indexes
     * mNotificationItems.
     */
    public interface INotificationClicksListener {
        void onNotificationClick(View caller, int adapterPosition);
    }

    /**
     * Factory for the fragment; it passes no arguments, and all state is loaded in onCreate and
     * onCreateView.
     */
    public static CyprusNewNotificationFragment newInstance() {
        return new CyprusNewNotificationFragment();
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process death.
     */
    public CyprusNewNotificationFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast throws ClassCastException when the host does not implement the interface;
            // the exception is printed and mActivity keeps its previous value.
            this.mActivity = (NewNotificationFragmentInteractor) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mApplication = OsmandApplication.getInstance();
        // The database handle comes from the application singleton, so every fragment instance
        // shares the same connection object.
        this.mDatabaseConnectionAPI = this.mApplication.getDatabase();
        this.mAllMethods = new AllMethods();
        // The user id is read once here and passed to each listing query and profile lookup for
        // the life of the fragment.
        this.userID = this.mAllMethods.getUserID(this.mApplication);
        // The adapter can be created before the list exists because it only touches
        // mNotificationItems when the RecyclerView asks it for items.
        this.mNotificationsAdapter = new NotificationsAdapter();
        // Starting with an empty list lets getItemCount and getNewNotificationsCount run before
        // the first load without a null list.
        mNotificationItems = new ArrayList<NotificationItem>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.cyprus_new_notification_layout, container, false);

        this.mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_notifications);
        // A pull runs the same synchronous load as creation; loadNotifications ends by calling
        // setRefreshing(false), which stops the spinner started by the pull.
        this.mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNotifications();
            }
        });

        // The spinner cycles through these three colours in order while a refresh runs.
        mSwipeRefresh.setColorSchemeResources(
                R.color.zoom_main_color,
                R.color.zoom_separator_color,
                R.color.top_item
        );

        this.mRecyclerView = (RecyclerView) view.findViewById(R.id.notifications_recycler);

        // use a linear layout manager
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());

        // specify an adapter
        mRecyclerView.setAdapter(mNotificationsAdapter);
        mRecyclerView.setLayoutManager(llm);

        // The first argument, 0, allows no drag directions, so items cannot be reordered.
        // ItemTouchHelper.LEFT allows only a right-to-left swipe to dismiss.
        final ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                // Fade the item out while it is swiped away
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    float width = viewHolder.itemView.getWidth();
                    // The alpha falls linearly with swipe distance. For example, with a row 1000
                    // px wide and dX of -250, alpha is 1 - 250/1000 = 0.75; at a full-width swipe
                    // it reaches 0.
                    float alpha = 1 - (Math.abs(dX)) / width;

                    viewHolder.itemView.setAlpha(alpha);
                    // The row is moved by hand here because the super call, which would normally
                    // translate it, is skipped in the swipe state.
                    viewHolder.itemView.setTranslationX(dX);
                } else {
                    // Idle and drag states keep the default drawing of ItemTouchHelper.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false refuses any move, which matches the zero drag flags given to the
                // callback.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The item is read before it is removed, so its auto id is still available for the
                // database updates.
                NotificationItem notificationItem = mNotificationItems.get(viewHolder.getAdapterPosition());
                int autoID = notificationItem.getAuto_id();
                // Both flags are written by the item's auto id, so a swiped notification is stored
                // as dismissed and also as seen.
                mDatabaseConnectionAPI.updateNotificationDismiss(String.valueOf(autoID));
                mDatabaseConnectionAPI.updateNotificationSeenAutoId(String.valueOf(notificationItem.getAuto_id()));

                // getAdapterPosition still returns the old index here, because the RecyclerView
                // does not learn of the removal until notifyItemRemoved. So the remove and the
                // notify use the same position.
                mNotificationItems.remove(viewHolder.getAdapterPosition());
                mNotificationsAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                // The count is recomputed from the list that remains; removing an unseen item
                // lowers it by one.
                mActivity.updateNotificationCount(getNewNotificationsCount());
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        // Attaching connects the swipe callback to this RecyclerView's touch events and item
        // drawing.
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        // The first load runs during view creation, so the list is filled before the view is
        // returned.
        loadNotifications();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void NotificationUpdated() {
        // Runs when the database side reports a change; it reloads the same way a pull-to-refresh
        // does.
        this.loadNotifications();
    }


    /**
     * Queries the listing, copies each row into a NotificationItem, merges the result into
     * mNotificationItems, closes the cursor, stops the refresh spinner and reports the unseen
     * count. Items already listed but missing from a later result are not removed here; only a
     * swipe removes an item.
     */
    public void loadNotifications() {
        // The numeric arguments are passed through to the query unchanged; the row layout it
        // returns must match the fixed column indexes read below.
        this.newNotificationsCursor = this.mDatabaseConnectionAPI.zoomers_GetUserNotificationsListing(this.mApplication, 1, this.userID, 0);

        final List<NotificationItem> newNotifications = new ArrayList<>();

        // Reset on each load. The count reported at the end comes from getNewNotificationsCount,
        // not from this field.
        this.newNotificationsCount = 0;
        // With a null or empty cursor, the current list is kept, the spinner is stopped and the
        // count is reported again.
        if (this.newNotificationsCursor != null && this.newNotificationsCursor.getCount() > 0) {
            this.newNotificationsCursor.moveToFirst();

            while (!this.newNotificationsCursor.isAfterLast()) {
                NotificationItem notificationItem = new NotificationItem();
                // Columns are read by fixed position: 0 to 5 for id, type, subtype, title,
                // description and seen, 9 to 11 for date, message and referenced user id, and 14
                // for that user's name. Reordering the query's columns would put values in the
                // wrong fields.
                notificationItem.setAuto_id(this.newNotificationsCursor.getInt(0));
                notificationItem.setType(this.newNotificationsCursor.getInt(1));
                notificationItem.setSubtype(this.newNotificationsCursor.getInt(2));
                notificationItem.setSeen(this.newNotificationsCursor.getInt(5));
                notificationItem.setUserid_ref(this.newNotificationsCursor.getInt(11));
                notificationItem.setTitle(this.newNotificationsCursor.getString(3));
                notificationItem.setDescription(this.newNotificationsCursor.getString(4));
                notificationItem.setNotification_date(this.newNotificationsCursor.getString(9));
                notificationItem.setMessage(this.newNotificationsCursor.getString(10));
                notificationItem.setUserid_ref_name(this.newNotificationsCursor.getString(14));

                newNotifications.add(notificationItem);

                this.newNotificationsCursor.moveToNext();
            }

            // removeAll compares with NotificationItem.equals. The fetched items that are not
            // listed yet are added, whether or not any fetched item was already listed.
            if (mNotificationItems != null && mNotificationItems.size() > 0){
                // Keep only the notifications that are not listed yet
                newNotifications.removeAll(mNotificationItems);
                // Example: listed [A, B] and fetched [C, A, D, B]. removeAll leaves [C, D]. C is
                // inserted at index 0 and D at index 1, giving [C, D, A, B], so new items appear
                // at the top in the order they were fetched.
                if (!newNotifications.isEmpty()) {

                    for (final NotificationItem item : newNotifications) {
                        // indexOf looks the item up in the filtered new list, so it gives the
                        // item's rank among the new items rather than its place in the full query
                        // result.
                        mNotificationItems.add(newNotifications.indexOf(item), item);

                        // runOnUiThread runs the action at once on the main thread or posts it
                        // there from any other thread. Each notifyItemInserted uses the same index
                        // as the matching add.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mNotificationsAdapter != null) {
                                    mNotificationsAdapter.notifyItemInserted(newNotifications.indexOf(item));
                                }
                            }
                        });
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Jumps to the top so the newly inserted items are in view.
                            mRecyclerView.scrollToPosition(0);
                        }
                    });


                }
            } else {
                // With nothing listed yet, the fetched list replaces the field outright. The
                // adapter reads the field on every call, so it sees the new items after
                // notifyDataSetChanged.
                mNotificationItems = newNotifications;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mNotificationsAdapter.notifyDataSetChanged();
                    }
                });
            }

        }
        if (this.newNotificationsCursor != null) {
            // Closed after every row has been copied into plain objects; later code reads only the
            // copies.
            this.newNotificationsCursor.close();
        }
        // The refresh spinner is stopped after every load, even when nothing was fetched.
        this.mSwipeRefresh.setRefreshing(false);
        // Reported after every load, including one that fetched nothing, so the host always gets
        // the current count.
        this.mActivity.updateNotificationCount(getNewNotificationsCount());
    }

    /**
     * Counts listed items whose seen flag equals 0. For example, seen flags 0, 1 and 0 give 2. An
     * empty list gives 0.
     */
    public int getNewNotificationsCount() {
        int newNotifs = 0;
        for (NotificationItem notification : mNotificationItems) {
            if (notification.getSeen() == 0) {
                newNotifs++;
            }
        }
        return newNotifs;
    }

    /**
     * Binds mNotificationItems to rows. The item's type is the view type, so each holder is built
     * once for one type and only reused for rows of that same type. Clicks on any part of a row go
     * to one handler created in onCreateViewHolder.
     */
    public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationsViewHolder> {

        /**
         * Reassigned to the item of the most recent bind. Async callbacks must not read it, which
         * is why onBindViewHolder captures a final refUserId for them.
         */
        public NotificationItem notificationItem;
        private SimpleDateFormat sdf;

        public NotificationsAdapter() {
        }

        // Create new views (invoked by the layout manager)
        @Override
        public NotificationsViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cyprus_notification_item2, parent, false);

            // viewType is captured by the click listener. Because holders are reused only for rows
            // of the same type, it equals the type of whatever item the holder later shows.
            NotificationsViewHolder vh = new NotificationsViewHolder(view, viewType, new INotificationClicksListener() {
                @Override
                public void onNotificationClick(View caller, int adapterPosition) {
                    // The adapter position is used as an index into the shared list, so the list
                    // and the adapter notifications must stay in step.
                    NotificationItem notifItem = mNotificationItems.get(adapterPosition);

                    int clickedViewType = viewType;
                    int subType = notifItem.getSubtype();

                    // Update the notification seen in the database, every click counts
                    mDatabaseConnectionAPI.updateNotificationSeenAutoId(String.valueOf(notifItem.getAuto_id()));
                    // Marking the item as seen in memory as well lets the count drop at once
                    // without a reload. The row itself is faded by the holder's onClick after this
                    // handler returns.
                    notifItem.setSeen(1);
                    mActivity.updateNotificationCount(getNewNotificationsCount());

                    // The location button built by addShowLocationDynamicButton carries the id
                    // dynamic_notification_message, so this case catches that button. Clicks on
                    // the title, text, picture or whole row fall to the default branch.
                    switch(caller.getId()) {
                        case R.id.dynamic_notification_message: {
                            switch (viewType) {

                                case 2:
                                    // The description "-1,-1" means no location was shared, and
                                    // the click then opens nothing.
                                    if (!notifItem.getDescription().equals("-1,-1")){
                                        // The description is "latitude,longitude". For example,
                                        // "35.1,33.3" gives latitude 35.1 and longitude 33.3 for
                                        // the map call.
                                        String[] latlngarray = notifItem.getDescription().split(",");
                                        // The popup text starts with a fixed prefix, followed by a
                                        // localized line naming the user who shared the location.
                                        String popup_content = "2@@@"+MessageFormat.format(getText(R.string.usersharedloc_mapmessage_receive).toString(), notifItem.getUserid_ref_name());
                                        String sharelocmessage = notifItem.getMessage();
                                        // A non-empty message gets its own formatted line appended
                                        // to the popup text; a null or empty message adds nothing.
                                        if (sharelocmessage != null && !sharelocmessage.equals("")){
                                            popup_content += MessageFormat.format(getText(R.string.usersharedloc_mapmessage_receive_message).toString(), sharelocmessage);
                                        }
                                        OsmandSettings osmandSettings = ((OsmandApplication)getActivity().getApplication()).getSettings();
                                        // Saves the point, zoom level 15 and popup text in
                                        // settings for the map screen to read, then brings that
                                        // screen to the front.
                                        osmandSettings.setMapLocationToShow(Double.parseDouble(latlngarray[0]), Double.parseDouble(latlngarray[1]), 15, popup_content, popup_content, notifItem);
                                        MapActivity.launchMapActivityMoveToTop(getActivity());
                                    }
                                    break;

                                case 3:
                                    // For type 3, subtype 1 opens a store page through an
                                    // ACTION_VIEW intent, and subtype 2 asks the dashboard
                                    // activity to open its download-files screen. That cast
                                    // requires the host to be a CyprusDashboardActivity.
                                    if (subType == 1) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obterio.android"));
                                        startActivity(intent);
                                    } else if (subType == 2) {
                                        ((CyprusDashboardActivity) getActivity()).openDownloadFilesFragment();
                                    }
                                    break;

                                // For the location button, types 14 and 20 open the map in the
                                // same way as type 2.
                                case 14:
                                    // SHOW MAP
                                    if (!notifItem.getDescription().equals("-1,-1")) {
                                        String[] latlngarray = notifItem.getDescription().split(",");
                                        String popup_content = "2@@@"+MessageFormat.format(getText(R.string.usersharedloc_mapmessage_receive).toString(), notifItem.getUserid_ref_name());
                                        String sharelocmessage = notifItem.getMessage();
                                        if (sharelocmessage != null && !sharelocmessage.equals("")){
                                            popup_content += MessageFormat.format(getText(R.string.usersharedloc_mapmessage_receive_message).toString(), sharelocmessage);
                                        }
                                        OsmandSettings osmandSettings = ((OsmandApplication)getActivity().getApplication()).getSettings();
                                        osmandSettings.setMapLocationToShow(Double.parseDouble(latlngarray[0]), Double.parseDouble(latlngarray[1]), 15, popup_content, popup_content, notifItem);
                                        MapActivity.launchMapActivityMoveToTop(getActivity());
                                    }
                                    break;

                                case 20:
                                    // SHOW MAP
                                    if (!notifItem.getDescription().equals("-1,-1")) {
                                        String[] latlngarray = notifItem.getDescription().split(",");
                                        String popup_content = "2@@@"+MessageFormat.format(getText(R.string.usersharedloc_mapmessage_receive).toString(), notifItem.getUserid_ref_name());
                                        String sharelocmessage = notifItem.getMessage();
                                        if (sharelocmessage != null && !sharelocmessage.equals("")){
                                            popup_content += MessageFormat.format(getText(R.string.usersharedloc_mapmessage_receive_message).toString(), sharelocmessage);
                                        }
                                        OsmandSettings osmandSettings = ((OsmandApplication)getActivity().getApplication()).getSettings();
                                        osmandSettings.setMapLocationToShow(Double.parseDouble(latlngarray[0]), Double.parseDouble(latlngarray[1]), 15, popup_content , popup_content, notifItem);
                                        MapActivity.launchMapActivityMoveToTop(getActivity());
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }

                            break;

                        default:
                            // Every click not on the location button is handled by type: a details
                            // page, a conversation, an emergency screen or the map.
                            switch (viewType) {
                            case 1:
                                    if (subType == 1) {
                                        // Subtype 1 opens billboard details; subtype 2 opens deal
                                        // details. Both pass the title as the item id, the
                                        // description as its name and the auto id, and both record
                                        // an ad click. That call needs the title to parse as an
                                        // integer, or Integer.valueOf throws
                                        // NumberFormatException.
                                        Intent mIntent = new Intent(getActivity(), CyprusBillboardDetailsActivity.class);
                                        mIntent.putExtra(getResources().getString(R.string.intent_billboard_billboardid), notifItem.getTitle());
                                        mIntent.putExtra(getResources().getString(R.string.intent_billboard_name), notifItem.getDescription());
                                        mIntent.putExtra(getResources().getString(R.string.intent_billboard_autoid), notifItem.getAuto_id());

                                        startActivity(mIntent);
                                        // Set the ads view
                                        new AllMethods().setClickForAdvertisements(getActivity(), Integer.valueOf(notifItem.getTitle()));
                                    } else if (subType == 2) {
                                        // Launch deal activity
                                        Intent mIntent = new Intent(getActivity(), CyprusDealDetailsActivity.class);
                                        mIntent.putExtra(getResources().getString(R.string.intent_deal_dealid), notifItem.getTitle());
                                        mIntent.putExtra(getResources().getString(R.string.intent_deal_name), notifItem.getDescription());
                                        mIntent.putExtra(getResources().getString(R.string.intent_billboard_autoid), notifItem.getAuto_id());

                                        // Set the ads view
                                        new AllMethods().setClickForAdvertisements(getActivity(), Integer.valueOf(notifItem.getTitle()));
                                        // For deals the ad click is recorded before the details
                                        // screen starts; for billboards it is recorded after.
                                        startActivity(mIntent);
                                    }

                                break;

                            case 2: {
                                    Intent mIntent = new Intent(getActivity(), CyprusCommunicationActivity.class);
                                    // Opens the conversation with the referenced user, whose id is
                                    // passed as a string extra.
                                    mIntent.putExtra(getResources().getString(R.string.intent_comm_pk), String.valueOf(notifItem.getUserid_ref()));
                                    startActivity(mIntent);
                                break;
                            }

                            case 3:
                                if (subType == 1) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obterio.android"));
                                    startActivity(intent);
                                } else if (subType == 2) {
                                    ((CyprusDashboardActivity) getActivity()).openDownloadFilesFragment();
                                }
                                break;

                            case 11: {
                                    Intent intent = new Intent(getActivity(), CyprusCommunicationActivity.class);
                                    // Type 11 opens the same conversation screen as type 2, keyed
                                    // by the referenced user id.
                                    intent.putExtra(getResources().getString(R.string.intent_comm_pk), String.valueOf(notifItem.getUserid_ref()));
                                    startActivity(intent);
                                break;
                            }

                            case 14:
                                if (subType == 1) {
                                    // Subtype 1 opens one emergency screen and subtype 5 another;
                                    // both ask that screen to show its history tab. Other subtypes
                                    // do nothing.
                                    Intent emergIntent = new Intent(getActivity(), EmergencyServicesReadyActivity.class);
                                    getString(R.string.emergency_notmessage_display);
                                    emergIntent.putExtra(getResources().getString(R.string.intent_emergency_show_history_tab), true);
                                    // FLAG_ACTIVITY_CLEAR_TOP makes an instance of that activity
                                    // already in the task come to the front, with the activities
                                    // above it finished.
                                    emergIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(emergIntent);
                                } else if (subType == 5) {
                                    Intent emergIntent = new Intent(getActivity(), EmergencyAmbulanceServicesReadyActivity.class);
                                    getString(R.string.ambulanceemergency_notmessage_display);
                                    emergIntent.putExtra(getResources().getString(R.string.intent_emergency_show_history_tab), true);
                                    emergIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(emergIntent);
                                }
                                break;

                            // "-1,-1" means no location was shared, and nothing opens. Otherwise the
                            // description must hold two comma-separated numbers.
                            case 20: {
                                    if (notifItem.getDescription().equals("-1,-1")) {
                                        break;
                                    }
                                    // Same parsing and map launch as the location-button branch
                                    // for types 2, 14 and 20.
                                    String[] latlngarray = notifItem.getDescription().split(",");
                                    String popup_content = "2@@@"+MessageFormat.format(getText(R.string.usersharedloc_mapmessage_receive).toString(), notifItem.getUserid_ref_name());
                                    String sharelocmessage = notifItem.getMessage();
                                    if (sharelocmessage != null && !sharelocmessage.equals("")){
                                        popup_content += MessageFormat.format(getText(R.string.usersharedloc_mapmessage_receive_message).toString(), sharelocmessage);
                                    }
                                    OsmandSettings osmandSettings = ((OsmandApplication)getActivity().getApplication()).getSettings();
                                    osmandSettings.setMapLocationToShow(Double.parseDouble(latlngarray[0]), Double.parseDouble(latlngarray[1]), 15, popup_content , popup_content, notifItem);
                                    MapActivity.launchMapActivityMoveToTop(getActivity());
                                break;
                            }

                            default:
                                break;
                        }

                            break;
                    }


                }
            });

            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the item's type as the view type, so onCreateViewHolder and the click
            // handler both branch on the same notification type.
            return mNotificationItems.get(position).getType();
        }

        /**
         * Shows a seen row: each view gets alpha 0.3, and text views get the bold default
         * typeface. Per-type code in onBindViewHolder may then set the title's typeface again.
         */
        private void fadeNotification(View... views) {
            for (View view : views) {
                // A null is skipped because dynamicButton is only created for some view types;
                // holders of other types pass null here.
                if (view == null){
                    continue;
                }
                view.setAlpha(0.3f);
                if (view instanceof TextView) {
                    ((TextView)view).setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        }

        /**
         * Shows an unseen row at full alpha 1. Text views get the same bold default typeface as in
         * fadeNotification, so the two methods differ only in alpha.
         */
        private void boldNotification(View... views) {
            for (View view : views) {
                if (view == null){
                    continue;
                }
                view.setAlpha(1f);
                if (view instanceof TextView) {
                    ((TextView)view).setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        }
        @Override
        public void onBindViewHolder(final NotificationsViewHolder holder,final int position) {
            // Stores the bound item in the adapter field; everything below reads it through this
            // field or through the final locals.
            notificationItem = mNotificationItems.get(position);
            // Keep the user id of this item for image requests that finish after later binds
            final String refUserId = String.valueOf(notificationItem.getUserid_ref());
            // The tag marks which user's picture this holder should show. A network image that
            // arrives after the holder has been rebound to another user fails the tag check and is
            // not applied.
            holder.profilePic.setTag(refUserId);

            // Default text for every type; the type-specific code below may replace it.
            holder.titleText.setText(notificationItem.getMessage());
            holder.notificationText.setText(notificationItem.getDescription());

            final int type = notificationItem.getType();
            final int subtype = notificationItem.getSubtype();
            int seen = notificationItem.getSeen();

            // Seen state decides alpha first, before the per-type code sets images, texts and
            // visibility.
            if (seen == 1) {
                fadeNotification(holder.profilePic, holder.dynamicButton, holder.notificationText, holder.titleText);
            } else {
                boldNotification(holder.profilePic, holder.dynamicButton, holder.notificationText, holder.titleText);
            }
            try {
                java.text.DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The date must match the pattern "yyyy-MM-dd HH:mm:ss". It is shown relative to
                // now with a minimum resolution of 60000 ms, so differences under a minute are not
                // shown in seconds.
                CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(dateFormat.parse(notificationItem.getNotification_date()).getTime(), System.currentTimeMillis(), 60000);
                holder.timestampText.setText(timeAgo);
            } catch (ParseException e) {
                // On a parse failure the timestamp view keeps the text it already had.
                Log.e("CyprusNewNotificationFragment", "Couldn't parse date");
                e.printStackTrace();
            }


            // Lays out the row by type. Types and subtypes not listed keep the default texts set
            // above.
            switch (type) {
                case 1:
                    if (subtype == 1) {
                        // Billboards and deals show a fixed icon and hide the location button; a
                        // subtype other than 1 or 2 leaves the picture and button as they were.
                        holder.profilePic.setImageResource(R.drawable.ads_details_morefromadvertiser_billboard);
                        holder.dynamicButton.setVisibility(View.GONE);
                    } else if (subtype == 2) {
                        holder.profilePic.setImageResource(R.drawable.ads_details_morefromadvertiser_deal);
                        holder.dynamicButton.setVisibility(View.GONE);
                    }
                    holder.notificationText.setText(notificationItem.getDescription());
                    // The title is the referenced user's name, a space and a localized phrase,
                    // followed by the message in double quotes only when the message is not empty.
                    String descr = notificationItem.getUserid_ref_name()+" "+getString(R.string.notification_send_offer_by_zoomer);
                    if (!TextUtils.isEmpty(notificationItem.getMessage())){
                        descr += "\""+notificationItem.getMessage()+"\"";
                    }
                    holder.titleText.setText(descr);
                    break;

                case 2:
                    if (subtype == 1) {
                        // The referenced user's row supplies three strings, from columns 9, 10 and
                        // 11. If no row is found, all three stay null.
                        Cursor mZoomerCursor = mDatabaseConnectionAPI.zoomers_GetUserRef(getActivity(), userID, String.valueOf(notificationItem.getUserid_ref()));
                        String profile_pic = null;
                        String facebook_id = null;
                        String profile_pic_remove = null;
                        if (mZoomerCursor.getCount() > 0){
                            mZoomerCursor.moveToFirst();
                            facebook_id = mZoomerCursor.getString(9);
                            profile_pic = mZoomerCursor.getString(10);
                            profile_pic_remove = mZoomerCursor.getString(11);
                        }
                        mZoomerCursor.close();
                        boolean showpic = true;
                        // Only the exact string "1" in column 11 hides the picture. Null, empty or
                        // any other value keeps it shown.
                        if (!TextUtils.isEmpty(profile_pic_remove)){
                            if (profile_pic_remove.equals("1")){
                                showpic = false;
                            }
                        }

                        if (showpic) {
                            // Get profile picture
                            if (!TextUtils.isEmpty(profile_pic) || !TextUtils.isEmpty(facebook_id)) {
                                // When either string from columns 9 and 10 is non-empty, only the
                                // disk cache is tried; no network request is made on this path.
                                Bitmap userbitmap = loadUserPhotoFromDisk(String.valueOf(notificationItem.getUserid_ref()));
                                holder.profilePic.setImageBitmap(userbitmap);
                            } else {
                                // The placeholder is shown first, so the row has an image while
                                // the cache is checked or the request is pending.
                                holder.profilePic.setImageResource(R.drawable.ic_contact_picture_holo_light);
                                Bitmap usbitmap = loadUserPhotoFromDisk(String.valueOf(notificationItem.getUserid_ref()));
                                if (usbitmap == null) {
                                    // The URL is the resource prefix followed by "user_", the id
                                    // and ".png". For example, user id 42 gives the prefix
                                    // followed by "user_42.png", the same file name the disk cache
                                    // uses.
                                    String imagepath = getString(R.string.ws_profilepic_image_url) + "user_" + String.valueOf(notificationItem.getUserid_ref()) + ".png";
                                    // maxWidth and maxHeight of 0 mean the bitmap is decoded at
                                    // full size. The null decode config uses the library default,
                                    // and with no error listener a failed request leaves the
                                    // placeholder in place.
                                    ImageRequest ir = new ImageRequest(imagepath,
                                            new Response.Listener<Bitmap>() {
                                                @Override
                                                public void onResponse(Bitmap response) {
                                                    // Set the bitmap to image
                                                    if (refUserId.equals(holder.profilePic.getTag())) {
                                                        // Only applied if the holder still shows the same
                                                        // user; see the tag set at the start of the bind.
                                                        holder.profilePic.setImageBitmap(response);
                                                    }
                                                    // The picture is cached whether or not it was shown,
                                                    // so a later bind can load it from disk without a
                                                    // request.
                                                    saveImageToDisk(response, refUserId);
                                                }
                                            }, 0, 0, null,
                                            null);
                                    // A 10000 ms timeout, 0 retries and a backoff multiplier of 1,
                                    // so each picture is requested at most once per bind.
                                    ir.setRetryPolicy(new DefaultRetryPolicy(
                                            10000,
                                            0,
                                            1));
                                    // The request goes on the application's shared Volley queue,
                                    // and its response is delivered on the main thread.
                                    OsmandApplication.getInstance().addToRequestQueue(ir);
                                } else {
                                    holder.profilePic.setImageBitmap(usbitmap);
                                }
                            }
                        }
                        holder.titleText.setText(notificationItem.getMessage());
                        // For this type the title's style follows the seen flag: bold while
                        // unseen, normal once seen.
                        if (seen == 0) {
                            holder.titleText.setTypeface(null, Typeface.BOLD);
                        } else {
                            holder.titleText.setTypeface(null, Typeface.NORMAL);
                        }
                        // Any description other than "-1,-1" is treated as a shared location: a
                        // fixed text is shown and the map button is made visible.
                        if (!notificationItem.getDescription().equals("-1,-1")) {
                            holder.notificationText.setText(getString(R.string.notification_location_shared));
                            holder.dynamicButton.setVisibility(View.VISIBLE);
                        }else{
                            holder.titleText.setText(notificationItem.getMessage());
                            holder.dynamicButton.setVisibility(View.GONE);
                            // Without a location, the row shows the sender's name plus a localized
                            // phrase, and the button stays hidden.
                            holder.notificationText.setText(notificationItem.getUserid_ref_name()+" "+getString(R.string.comm_receiver_user_send_message_noloc));
                        }
                    }
                    break;

                case 3:
                    if (subtype == 1) {
                        // Subtype 1 shows a fixed title with the description. Subtype 2 formats
                        // the title and description into a question and relabels the button.
                        holder.titleText.setText(getString(R.string.newappversion_title));
                        holder.notificationText.setText(notificationItem.getDescription());
                        holder.dynamicButton.setVisibility(View.VISIBLE);
                    } else if (subtype == 2) {
                        // MessageFormat fills placeholder {0} with the title and {1} with the
                        // description.
                        holder.titleText.setText(MessageFormat.format(getString(R.string.download_files_question),notificationItem.getTitle(), notificationItem.getDescription()));
                        holder.notificationText.setText("");
                        holder.dynamicButton.setText(getString(R.string.c_downloadfiles_popup_title));
                        holder.dynamicButton.setVisibility(View.VISIBLE);
                    }
                    break;

                case 11:
                    if (subtype == 1) {
                        Cursor mZoomerCursor = mDatabaseConnectionAPI.zoomers_GetUserRef(getActivity(), userID, String.valueOf(notificationItem.getUserid_ref()));
                        String profile_pic = null;
                        String facebook_id = null;
                        String profile_pic_remove = null;
                        if (mZoomerCursor.getCount() > 0){
                            mZoomerCursor.moveToFirst();
                            facebook_id = mZoomerCursor.getString(9);
                            profile_pic = mZoomerCursor.getString(10);
                            profile_pic_remove = mZoomerCursor.getString(11);
                        }
                        mZoomerCursor.close();
                        boolean showpic = true;
                        if (!TextUtils.isEmpty(profile_pic_remove)){
                            if (profile_pic_remove.equals("1")){
                                showpic = false;
                            }
                        }
                        // The placeholder is set before the visibility check here, so a hidden
                        // picture still shows the placeholder rather than a stale image from a
                        // reused holder.
                        holder.profilePic.setImageResource(R.drawable.ic_contact_picture_holo_light);

                        if (showpic) {
                            // Get profile picture
                            if (!TextUtils.isEmpty(profile_pic) || !TextUtils.isEmpty(facebook_id)) {
                                Bitmap userbitmap = loadUserPhotoFromDisk(String.valueOf(notificationItem.getUserid_ref()));
                                holder.profilePic.setImageBitmap(userbitmap);
                            } else {
                                holder.profilePic.setImageResource(R.drawable.ic_contact_picture_holo_light);
                                Bitmap usbitmap = loadUserPhotoFromDisk(String.valueOf(notificationItem.getUserid_ref()));
                                if (usbitmap == null) {
                                    String imagepath = getString(R.string.ws_profilepic_image_url) + "user_" + String.valueOf(notificationItem.getUserid_ref()) + ".png";
                                    ImageRequest ir = new ImageRequest(imagepath,
                                            new Response.Listener<Bitmap>() {
                                                @Override
                                                public void onResponse(Bitmap response) {
                                                    // Set the bitmap to image
                                                    if (refUserId.equals(holder.profilePic.getTag())) {
                                                        holder.profilePic.setImageBitmap(response);
                                                    }
                                                    saveImageToDisk(response, refUserId);
                                                }
                                            }, 0, 0, null,
                                            null);
                                    ir.setRetryPolicy(new DefaultRetryPolicy(
                                            10000,
                                            0,
                                            1));
                                    OsmandApplication.getInstance().addToRequestQueue(ir);
                                } else {
                                    holder.profilePic.setImageBitmap(usbitmap);
                                }
                            }
                        }
                        // This layout hides the title and builds the content inside the dynamic
                        // layout instead.
                        holder.titleText.setVisibility(View.GONE);
                        holder.notificationText.setText("");
                        // The holder is reused for other rows of this type, so views added by the
                        // previous bind are removed before building again.
                        holder.dynamicMessageLayout.removeAllViews();
                        // Subtype 1 builds the image, title, message and "view" and "website"
                        // buttons from the "@@@"-separated message.
                        addPushMessageDynamicFields(holder.dynamicMessageLayout, notificationItem);
                    } else if (subtype == 2) {
                        Cursor mZoomerCursor = mDatabaseConnectionAPI.zoomers_GetUserRef(getActivity(), userID, String.valueOf(notificationItem.getUserid_ref()));
                        String profile_pic = null;
                        String facebook_id = null;
                        String profile_pic_remove = null;
                        if (mZoomerCursor.getCount() > 0){
                            mZoomerCursor.moveToFirst();
                            facebook_id = mZoomerCursor.getString(9);
                            profile_pic = mZoomerCursor.getString(10);
                            profile_pic_remove = mZoomerCursor.getString(11);
                        }
                        mZoomerCursor.close();
                        boolean showpic = true;
                        if (!TextUtils.isEmpty(profile_pic_remove)){
                            if (profile_pic_remove.equals("1")){
                                showpic = false;
                            }
                        }
                        holder.profilePic.setImageResource(R.drawable.ic_contact_picture_holo_light);

                        if (showpic) {
                            // Get profile picture
                            if (!TextUtils.isEmpty(profile_pic) || !TextUtils.isEmpty(facebook_id)) {
                                Bitmap userbitmap = loadUserPhotoFromDisk(String.valueOf(notificationItem.getUserid_ref()));
                                holder.profilePic.setImageBitmap(userbitmap);
                            } else {
                                holder.profilePic.setImageResource(R.drawable.ic_contact_picture_holo_light);
                                Bitmap usbitmap = loadUserPhotoFromDisk(String.valueOf(notificationItem.getUserid_ref()));
                                if (usbitmap == null) {
                                    String imagepath = getString(R.string.ws_profilepic_image_url) + "user_" + String.valueOf(notificationItem.getUserid_ref()) + ".png";
                                    ImageRequest ir = new ImageRequest(imagepath,
                                            new Response.Listener<Bitmap>() {
                                                @Override
                                                public void onResponse(Bitmap response) {
                                                    // Set the bitmap to image
                                                    if (refUserId.equals(holder.profilePic.getTag())) {
                                                        holder.profilePic.setImageBitmap(response);
                                                    }
                                                    saveImageToDisk(response, refUserId);
                                                }
                                            }, 0, 0, null,
                                            null);
                                    ir.setRetryPolicy(new DefaultRetryPolicy(
                                            10000,
                                            0,
                                            1));
                                    OsmandApplication.getInstance().addToRequestQueue(ir);
                                } else {
                                    holder.profilePic.setImageBitmap(usbitmap);
                                }
                            }
                        }
                        holder.titleText.setVisibility(View.GONE);
                        holder.notificationText.setText("");
                        holder.dynamicMessageLayout.removeAllViews();
                        // Subtype 2 builds the same content but with a single button labelled from
                        // the message's custom-question field.
                        addPushMessageDynamicFieldsType2(holder.dynamicMessageLayout, notificationItem);
                    }
                    break;

                case 14: {
                    // Type 14 has no picture-hiding check. It always tries the disk cache and then
                    // the network, with the same tag check and caching as the other types.
                    Bitmap bitmap = loadUserPhotoFromDisk(String.valueOf(notificationItem.getUserid_ref()));
                    if (bitmap == null) {
                        String imagepath = getString(R.string.ws_profilepic_image_url) + "user_" + String.valueOf(notificationItem.getUserid_ref()) + ".png";
                        ImageRequest ir = new ImageRequest(imagepath,
                                new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap response) {
                                        // Set the bitmap to image
                                        if (refUserId.equals(holder.profilePic.getTag())) {
                                            holder.profilePic.setImageBitmap(response);
                                        }
                                        saveImageToDisk(response, refUserId);
                                    }
                                }, 0, 0, null,
                                null);
                        ir.setRetryPolicy(new DefaultRetryPolicy(
                                10000,
                                0,
                                1));
                        OsmandApplication.getInstance().addToRequestQueue(ir);
                    } else {
                        holder.profilePic.setImageBitmap(bitmap);
                    }

                    // The title is a fixed localized string, and its style follows the seen flag.
                    holder.titleText.setText(getString(R.string.emergency_notmessage_display));
                    if (seen == 0) {
                        holder.titleText.setTypeface(null, Typeface.BOLD);
                    } else {
                        holder.titleText.setTypeface(null, Typeface.NORMAL);
                    }
                    holder.notificationText.setText("");
                    // The map button is shown only when the description holds a location other
                    // than "-1,-1".
                    if (!notificationItem.getDescription().equals("-1,-1")) {
                        holder.dynamicButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.dynamicButton.setVisibility(View.GONE);
                    }
                    break;
                }

                case 20:
                    if (subtype == 1) {
                        // Type 20 subtype 1 loads the picture like type 2 but sets no placeholder
                        // on the network path, so the image set when the holder was created shows
                        // until a response arrives.
                        Cursor mZoomerCursor = mDatabaseConnectionAPI.zoomers_GetUserRef(getActivity(), userID, String.valueOf(notificationItem.getUserid_ref()));
                        String profile_pic = null;
                        String facebook_id = null;
                        String profile_pic_remove = null;
                        if (mZoomerCursor.getCount() > 0){
                            mZoomerCursor.moveToFirst();
                            facebook_id = mZoomerCursor.getString(9);
                            profile_pic = mZoomerCursor.getString(10);
                            profile_pic_remove = mZoomerCursor.getString(11);
                        }
                        mZoomerCursor.close();
                        boolean showpic = true;
                        if (!TextUtils.isEmpty(profile_pic_remove)){
                            if (profile_pic_remove.equals("1")){
                                showpic = false;
                            }
                        }

                        if (showpic) {
                            // Get profile picture
                            if (!TextUtils.isEmpty(profile_pic) || !TextUtils.isEmpty(facebook_id)) {
                                Bitmap userbitmap = loadUserPhotoFromDisk(String.valueOf(notificationItem.getUserid_ref()));
                                holder.profilePic.setImageBitmap(userbitmap);
                            } else {
                                Bitmap usbitmap = loadUserPhotoFromDisk(String.valueOf(notificationItem.getUserid_ref()));
                                if (usbitmap == null) {
                                    String imagepath = getString(R.string.ws_profilepic_image_url) + "user_" + String.valueOf(notificationItem.getUserid_ref()) + ".png";
                                    ImageRequest ir = new ImageRequest(imagepath,
                                            new Response.Listener<Bitmap>() {
                                                @Override
                                                public void onResponse(Bitmap response) {
                                                    // Set the bitmap to image
                                                    if (refUserId.equals(holder.profilePic.getTag())) {
                                                        holder.profilePic.setImageBitmap(response);
                                                    }
                                                    saveImageToDisk(response, refUserId);
                                                }
                                            }, 0, 0, null,
                                            null);
                                    ir.setRetryPolicy(new DefaultRetryPolicy(
                                            10000,
                                            0,
                                            1));
                                    OsmandApplication.getInstance().addToRequestQueue(ir);
                                } else {
                                    holder.profilePic.setImageBitmap(usbitmap);
                                }
                            }
                        }
                        // The message is the title; the description is not shown as text and only
                        // decides whether the map button appears.
                        holder.titleText.setText(notificationItem.getMessage());
                        if (seen == 0) {
                            holder.titleText.setTypeface(null, Typeface.BOLD);
                        } else {
                            holder.titleText.setTypeface(null, Typeface.NORMAL);
                        }
                        holder.notificationText.setText("");
                        if (!notificationItem.getDescription().equals("-1,-1")) {
                            holder.dynamicButton.setVisibility(View.VISIBLE);
                        } else {
                            holder.dynamicButton.setVisibility(View.GONE);
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        private void setAnimation(View viewToAnimate, int position) {
        }


        /**
         * Returns the cached picture for a user from the userphotos folder on external storage, or
         * null when the file is absent or cannot be opened. The file name "user_<id>.png" matches
         * the one written by saveImageToDisk.
         */
        private Bitmap loadUserPhotoFromDisk(String user_id) {
            Bitmap bitmap = null;
            String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/userphotos/";
            File profilepicimagefile = new File(profilepicimagepath);
            // mkdirs creates any missing folders and simply returns false when they already exist.
            profilepicimagefile.mkdirs();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_8888 keeps full colour and an alpha channel for the decoded picture.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            String filePath = profilepicimagefile.toString() + "/user_" + user_id + ".png";
            File file = new File(filePath);
            // A missing file returns null, which is what callers check before sending a network
            // request.
            if (file.exists()) {
                try {
                    bitmap = AllMethods.decodeBitmapFile(file, options);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        /**
         * Builds the location button for a holder, adds it to the given layout and returns it for
         * the holder to keep. It is created once per holder, when the holder is made.
         */
        private Button addShowLocationDynamicButton(RelativeLayout relativeLayout) {
            Button mButton = new Button(getActivity());
            mButton.setText(getString(R.string.comm_message_view_location_on_map));
            mButton.setTextColor(getResources().getColor(R.color.color_black));
            mButton.setTextSize(16);
            Drawable imgpin = getResources().getDrawable(R.drawable.ic_action_gmarker_light);
            // setCompoundDrawables draws a drawable only within its bounds, so the pin is given a
            // 60x60 size here.
            imgpin.setBounds(0, 0, 60, 60);
            mButton.setCompoundDrawables(imgpin, null, null, null);
            // Sharing the id of the dynamic layout is what routes a click on this button to the
            // location-button branch of the click handler.
            mButton.setId(R.id.dynamic_notification_message);

            relativeLayout.addView(mButton);

            return mButton;
        }

        private void addShowLocationOnMapButtonDynamic(RelativeLayout message_dynamic, final NotificationItem mNotItem, final int zoomlevel) {
            String[] latlngarray = mNotItem.getDescription().split(",");

            if (!latlngarray[0].equals("-1")) {
                TextView mButton = new TextView(getActivity());
                mButton.setText(getString(R.string.comm_message_view_location_on_map));
                mButton.setTextColor(getResources().getColor(R.color.color_black));
                mButton.setTextSize(16);
                Drawable imgpin = getResources().getDrawable(R.drawable.ic_action_gmarker_light);
                imgpin.setBounds(0, 0, 60, 60);
                mButton.setCompoundDrawables(imgpin, null, null, null);
                mButton.setTag(mNotItem);
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NotificationItem mNotItem = (NotificationItem) v.getTag();
                        String sharelocmessage = mNotItem.getMessage();
                        String[] latlngarray = mNotItem.getDescription().split(",");
                        String popup_content = "2@@@"+MessageFormat.format(getText(R.string.usersharedloc_mapmessage_receive).toString(), mNotItem.getUserid_ref_name());
                        sharelocmessage = mNotItem.getMessage();
                        if (sharelocmessage != null && !sharelocmessage.equals("")){
                            popup_content += MessageFormat.format(getText(R.string.usersharedloc_mapmessage_receive_message).toString(), sharelocmessage);
                        }
                        OsmandSettings osmandSettings = ((OsmandApplication)getActivity().getApplication()).getSettings();
                        osmandSettings.setMapLocationToShow(Double.parseDouble(latlngarray[0]), Double.parseDouble(latlngarray[1]), zoomlevel, popup_content, popup_content, mNotItem);
                        MapActivity.launchMapActivityMoveToTop(getActivity());
                        loadNotifications();
                    }
                });
                message_dynamic.addView(mButton);
            }
        }

        /**
         * Writes a picture to "user_<id>.png" in the userphotos folder on a background AsyncTask,
         * so the main thread does not block on the write. A null bitmap writes nothing.
         */
        private void saveImageToDisk(final Bitmap bitmap, final String user_id) {
            if (bitmap != null) {
                String profilepicimagepath = Environment.getExternalStorageDirectory() + "/zoomcy/images/userphotos/";
                File profilepicimagefile = new File(profilepicimagepath);
                profilepicimagefile.mkdirs();

                final String filePath = profilepicimagepath.toString() + "/user_" + user_id + ".png";
                File file = new File(filePath);
                AsyncTask<Bitmap, Void, Bitmap> resizeTask = new AsyncTask<Bitmap, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Bitmap... params) {
                        // try-with-resources closes the file stream even when the write throws;
                        // the buffered stream is flushed and closed first.
                        try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
                            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
                            // PNG is lossless, so the quality value of 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                            bos.flush();
                            bos.close();

                        } catch (IOException e) {
                            // A write failure is only logged; the next bind just finds no cached
                            // file and asks the network again.
                            Log.w("TAG", "Error saving image file: " + e.getMessage());
                        }
                        return params[0];
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                    }

                };
                // The task writes the bitmap captured from the enclosing method; the array
                // argument is only returned unchanged.
                resizeTask.execute(new Bitmap[]{bitmap});
            }
        }

        /**
         * Builds a message card from the "@@@"-separated message: title at index 0, body at 1,
         * image name at 3 and message id at 8. Any of the first three set to "-1" is left out.
         * Java's split drops trailing empty fields, so the message needs a non-empty field at
         * index 8 or the array access throws.
         */
        private void addPushMessageDynamicFields(RelativeLayout message_dynamic, final NotificationItem mNotItem) {
            // Title,Message,Text_to_Question,Image_URL,Link,Last_Update,Unsubscribe_Text,Promo_Custom_Question,Promo_Message_ID
            String[] latlngarray = mNotItem.getDescription().split(",");
            final String[] msgarray = mNotItem.getMessage().split("@@@");
            final String title = msgarray[0];
            final String message = msgarray[1];
            final String field2 = msgarray[2];
            final String image = msgarray[3];
            final String field4 = msgarray[4];
            final String promo_message_id = msgarray[8];

            RelativeLayout.LayoutParams lLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout lLayout = new LinearLayout(getActivity());
            lLayout.setOrientation(LinearLayout.VERTICAL);
            lLayout.setLayoutParams(lLayoutParams);
            RelativeLayout rLayout = new RelativeLayout(getActivity());
                /* Image Dynamic - start*/
            if (!image.equals("-1")) {
                // The image is loaded through the application's shared image loader and memory
                // cache, using the resource prefix followed by the image name as its URL.
                FeedImageView mFeedImageView = new FeedImageView(getActivity());
                mFeedImageView.setImageUrl(getString(R.string.ws_pushmessage_image_url)+image,image, OsmandApplication.getInstance().getImageLoader(), OsmandApplication.getInstance().getLruBitmapCache(),"" ,false);
                rLayout.addView(mFeedImageView);
            }
            // The image container is added even when it is empty, so the title and body always sit
            // below the same slot.
            lLayout.addView(rLayout);

            if (!title.equals("-1")) {
                TextView mTitleTextView = new TextView(getActivity());
                mTitleTextView.setText(title);
                mTitleTextView.setTextColor(getResources().getColor(R.color.color_black));
                mTitleTextView.setTextSize(14);
                // "#E6FFFFFF" is white with alpha 0xE6 (230 of 255, about 90 percent opaque).
                mTitleTextView.setBackgroundColor(Color.parseColor("#E6FFFFFF"));
                mTitleTextView.setPadding(10, 5, 10, 5);
                lLayout.addView(mTitleTextView);
            }
            if (!message.equals("-1")) {
                TextView mTitleTextView = new TextView(getActivity());
                mTitleTextView.setTextColor(getResources().getColor(R.color.color_black));
                mTitleTextView.setTextSize(14);
                mTitleTextView.setPadding(5, 10, 5, 0);
                // The body is parsed as HTML, so markup in the message is rendered rather than
                // shown as text.
                mTitleTextView.setText(Html.fromHtml(message));
                lLayout.addView(mTitleTextView);
            }


                /* PROMOTION MESSAGE BUTTONS DYNAMIC - start */
            RelativeLayout rButtonsLayout = new RelativeLayout(getActivity());

            // The "view" button is pinned to the right of its row and the "website" link to the
            // left, inside one RelativeLayout.
            RelativeLayout.LayoutParams mViewTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mViewTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mViewTextViewParams.setMargins(0, 10, 0, 10);
            TextView mViewTextView = new TextView(getActivity());
            mViewTextView.setText(getString(R.string.comm_view));
            mViewTextView.setTextColor(Color.parseColor("#a6a7a8"));
            mViewTextView.setTextSize(14);
            mViewTextView.setPadding(25, 15, 25, 15);
            mViewTextView.setBackgroundResource(R.drawable.comm_viewconversation_button);
            mViewTextView.setLayoutParams(mViewTextViewParams);
            mViewTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(getActivity(), MessageFullScreenActivity.class);
                    // Opens the full-screen message by the notification's auto id, passed as a
                    // string.
                    mIntent.putExtra(getResources().getString(R.string.intent_pushmessage_noteid), String.valueOf(mNotItem.getAuto_id()));
                    startActivity(mIntent);
                }
            });
            rButtonsLayout.addView(mViewTextView);

            RelativeLayout.LayoutParams mWebsiteTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mWebsiteTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mWebsiteTextViewParams.setMargins(0, 10, 0, 10);
            TextView mWebsiteTextView = new TextView(getActivity());
            mWebsiteTextView.setText(getString(R.string.comm_website));
            mWebsiteTextView.setTextColor(Color.parseColor("#2c3eae"));
            mWebsiteTextView.setTextSize(14);
            mWebsiteTextView.setPadding(0, 15, 25, 15);
            mWebsiteTextView.setLayoutParams(mWebsiteTextViewParams);
            mWebsiteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(getActivity(), WebViewActivity.class);
                    // The web page address is the domain resource, "links/promolink/", the message
                    // id, "/" and the current user id, read again from the application context at
                    // click time.
                    mIntent.putExtra("url", getString(R.string.ws_domain)+"links/promolink/"+promo_message_id+"/"+mAllMethods.getUserID(getActivity().getApplicationContext()));
                    getActivity().startActivity(mIntent);
                }
            });
            rButtonsLayout.addView(mWebsiteTextView);

            lLayout.addView(rButtonsLayout);
            message_dynamic.addView(lLayout);
                /* PROMOTION MESSAGE BUTTONS DYNAMIC - end */
        }

        /**
         * Same card as addPushMessageDynamicFields, but with one left-aligned button whose label
         * is field 7 of the message and which opens the web page. It needs the same nine fields.
         */
        private void addPushMessageDynamicFieldsType2(RelativeLayout message_dynamic, final NotificationItem mNotItem) {
            // Title,Message,Text_to_Question,Image_URL,Link,Last_Update,Unsubscribe_Text,Promo_Custom_Question,Promo_Message_ID
            String[] latlngarray = mNotItem.getDescription().split(",");
            final String[] msgarray = mNotItem.getMessage().split("@@@");
            final String title = msgarray[0];
            final String message = msgarray[1];
            final String field2 = msgarray[2];
            final String image = msgarray[3];
            final String field4 = msgarray[4];
            final String custom_question = msgarray[7];
            final String promo_message_id = msgarray[8];

            RelativeLayout.LayoutParams lLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout lLayout = new LinearLayout(getActivity());
            lLayout.setOrientation(LinearLayout.VERTICAL);
            lLayout.setLayoutParams(lLayoutParams);
            RelativeLayout rLayout = new RelativeLayout(getActivity());

                /* Image Dynamic - start*/
            if (!image.equals("-1")) {
                FeedImageView mFeedImageView = new FeedImageView(getActivity());
                mFeedImageView.setImageUrl(getString(R.string.ws_pushmessage_image_url)+image,image, OsmandApplication.getInstance().getImageLoader(), OsmandApplication.getInstance().getLruBitmapCache(),"" ,false);
                rLayout.addView(mFeedImageView);
            }
            lLayout.addView(rLayout);
            if (!title.equals("-1")) {
                TextView mTitleTextView = new TextView(getActivity());
                mTitleTextView.setText(title);
                mTitleTextView.setTextColor(getResources().getColor(R.color.color_black));
                mTitleTextView.setTextSize(14);
                mTitleTextView.setBackgroundColor(Color.parseColor("#E6FFFFFF"));
                mTitleTextView.setPadding(10, 5, 10, 5);
                lLayout.addView(mTitleTextView);
            }
            if (!message.equals("-1")) {
                TextView mTitleTextView = new TextView(getActivity());
                mTitleTextView.setTextColor(getResources().getColor(R.color.color_black));
                mTitleTextView.setTextSize(14);
                mTitleTextView.setPadding(5, 10, 5, 0);
                mTitleTextView.setText(Html.fromHtml(message));
                lLayout.addView(mTitleTextView);
            }

            RelativeLayout rButtonsLayout = new RelativeLayout(getActivity());
            /* COMMUNICATION MESSAGE BUTTONS DYNAMIC - start */
            RelativeLayout.LayoutParams mViewTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mViewTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mViewTextViewParams.setMargins(0, 20, 0, 10);
            TextView mViewTextView = new TextView(getActivity());
            // The label comes straight from field 7; the "-1" check applied to other fields is not
            // made here.
            mViewTextView.setText(custom_question);
            mViewTextView.setTextColor(Color.parseColor("#a6a7a8"));
            mViewTextView.setTextSize(14);
            mViewTextView.setPadding(25, 15, 25, 15);
            mViewTextView.setBackgroundResource(R.drawable.comm_viewconversation_button);
            mViewTextView.setLayoutParams(mViewTextViewParams);
            mViewTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(getActivity(), WebViewActivity.class);
                    mIntent.putExtra("url", getString(R.string.ws_domain)+"links/promolink/"+promo_message_id+"/"+mAllMethods.getUserID(getActivity().getApplicationContext()));
                    getActivity().startActivity(mIntent);
                }
            });
            rButtonsLayout.addView(mViewTextView);
            /* COMMUNICATION MESSAGE BUTTONS DYNAMIC - end */

            lLayout.addView(rButtonsLayout);
            message_dynamic.addView(lLayout);
        }

        @Override
        public int getItemCount() {
            // Returns the size of the shared list; an empty list gives 0.
            return mNotificationItems.size() > 0 ? mNotificationItems.size() : 0;
        }

        // Provide a reference to the views for each data item
        public class NotificationsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * The views each row binds. dynamicMessageLayout holds either the location button or
             * the message card, depending on the view type.
             */
            public CircleImageView profilePic;
            public TextView titleText;
            public TextView notificationText;
            public TextView timestampText;
            public RelativeLayout dynamicMessageLayout;

            /**
             * Receives every click from this holder; it is the handler built in
             * onCreateViewHolder.
             */
            public INotificationClicksListener mListener;
            /**
             * Set only for view types 1, 2, 3, 14 and 20. It stays null for every other type,
             * which is why fade and bold skip null views.
             */
            public Button dynamicButton;

            /**
             * Finds the row's views, makes the holder the click listener for the title, picture,
             * text and whole row, and for some types adds the location button once. Bind-time code
             * only shows, hides or relabels that button.
             */
            public NotificationsViewHolder(View v, int viewType, INotificationClicksListener listener) {
                super(v);

                mListener = listener;

                // Find title text and attach listener
                titleText = (TextView) v.findViewById(R.id.notification_title_text);
                titleText.setOnClickListener(this);

                // Find image (profile pic) and attach listener
                profilePic = (CircleImageView) v.findViewById(R.id.notification_profile_pic);
                profilePic.setOnClickListener(this);

                // Find timestamp text
                timestampText = (TextView) v.findViewById(R.id.notification_timestamp);

                // Find notification text and attach listener
                notificationText = (TextView) v.findViewById(R.id.notification_text);
                notificationText.setOnClickListener(this);

                // Find dynamic message layout
                dynamicMessageLayout = (RelativeLayout) v.findViewById(R.id.dynamic_notification_message);
                v.setOnClickListener(this);

                // Choices made here last for the holder's life, because a holder is only reused
                // for rows of the same view type.
                switch (viewType) {
                    case 1:
                    case 2:
                        // Set views so that we know which icons we want to display
                        profilePic.setImageResource(R.drawable.ic_contact_picture_holo_light);
                        // Types 1 and 2 start with the contact placeholder; bind then sets the
                        // real picture and button visibility.
                        dynamicButton = addShowLocationDynamicButton(dynamicMessageLayout);
                        dynamicButton.setOnClickListener(this);
                        break;
                    case 3:
                        // Set views so that we know which icons we want to display
                        profilePic.setImageResource(R.drawable.icon);
                        // Type 3 shows the app icon and a bold title.
                        titleText.setTypeface(null, Typeface.BOLD);
                        dynamicButton = addShowLocationDynamicButton(dynamicMessageLayout);
                        dynamicButton.setOnClickListener(this);
                        break;
                    case 14:
                        // Type 14 gets the button but no starting image; bind sets the picture
                        // from cache or network.
                        dynamicButton = addShowLocationDynamicButton(dynamicMessageLayout);
                        dynamicButton.setOnClickListener(this);
                        break;
                    case 20:
                        // Set views so that we know which icons we want to display
                        profilePic.setImageResource(R.drawable.ic_contact_picture_holo_light);
                        // Type 20 starts with the contact placeholder and gets the location
                        // button.
                        dynamicButton = addShowLocationDynamicButton(dynamicMessageLayout);
                        dynamicButton.setOnClickListener(this);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The adapter position, not the bind-time position, is passed, so a row that
                    // has moved since it was bound still maps to the right item.
                    mListener.onNotificationClick(v, getAdapterPosition());
                }

                // The row is faded immediately to show it as read, since the click handler changes
                // the item but sends the adapter no notification.
                fadeNotification(profilePic, dynamicButton, titleText, notificationText);
            }
        }

    }

}
