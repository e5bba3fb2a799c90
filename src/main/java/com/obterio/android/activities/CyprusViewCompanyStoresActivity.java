/*
 * Shows one company's stores for a deal, with the company and deal text taken from the launching
 * intent's extras. Non-empty company phone, email and website entries become underlined links that
 * open the dialer, an email chooser or a viewer, and empty ones are hidden. Tapping the company
 * header shows or hides the company details. Stores for the ad id are read from the application's
 * database, and each one gets an inflated row in the stores container plus a CompanyStore entry in
 * listStores at the same index. Tapping a row opens a dialog that sends that store's coordinates
 * and name to the map screen for directions, a waypoint or a plain map view.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.CommonUtilities;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.parser.CompanyStore;

import gnu.trove.list.array.TIntArrayList;

import java.util.ArrayList;
import java.util.List;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.TargetPointsHelper;
import net.norlalix.plus.activities.MapActivity;
import net.norlalix.plus.activities.MapActivityActions;
import net.norlalix.plus.activities.ToastableActivity;

public class CyprusViewCompanyStoresActivity extends ToastableActivity{

    /**
     * Stores query result; it is read only inside onCreate and closed there once every row has
     * been built.
     */
    Cursor mCursorCompanyStores;
    String ad_id,deal_name,billboarddeal,company_name,company_description,company_telephone,company_email,company_website;
    /**
     * Parsed stores in cursor order; a row's tag is its index here, so rows and entries must be
     * added together and never reordered.
     */
    List<CompanyStore> listStores;
    private Activity mActivity;
    private LinearLayout zoom_deal_details_linear_companyinfo_container,
            zoom_storescontainer_linear;
    private RelativeLayout zoom_deal_details_relative_companyinfo;
    private ImageButton zoom_deal_details_relative_companyinfo_expandcollapse;
    /**
     * Tracks the company details panel; it starts false, so the first tap on the header shows the
     * container.
     */
    private boolean companyinfo_expanded = false;
    AllMethods mAllMethods;
    DatabaseConnectionAPI mDatabaseConnectionAPI;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((OsmandApplication) getApplication()).applyTheme(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.cyprus_view_company_stores);
        listStores = new ArrayList<>();

        mActivity = this;
        mAllMethods=new AllMethods();
        mDatabaseConnectionAPI= ((OsmandApplication) getApplication()).getDatabase();


        // All eight values come from the intent extras; description, telephone, email and website
        // have isEmpty called on them directly, so the caller must supply each key, empty when
        // there is no value.
        ad_id=getIntent().getExtras().getString("ad_id");
        deal_name=getIntent().getExtras().getString("deal_name");
        billboarddeal=getIntent().getExtras().getString("billboarddeal");
        company_name=getIntent().getExtras().getString("company_name");
        company_description=getIntent().getExtras().getString("company_description");
        company_telephone=getIntent().getExtras().getString("company_telephone");
        company_email=getIntent().getExtras().getString("company_email");
        company_website=getIntent().getExtras().getString("company_website");



        ((TextView)findViewById(R.id.zoom_view_stores_dealname_textview)).setText(deal_name);


        //setting company info
        ((TextView)findViewById(R.id.zoom_deal_details_relative_companyinfo_name)).setText(company_name);

        // An empty description hides its text view instead of leaving a blank line.
        if(company_description.isEmpty())
        {
            ((TextView) findViewById(R.id.zoom_deal_details_companyinfo_text_description)).setVisibility(View.GONE);
        }
        else
        {
            ((TextView) findViewById(R.id.zoom_deal_details_companyinfo_text_description)).setText(company_description);
        }

        if(company_telephone.isEmpty())
        {
            ((RelativeLayout) findViewById(R.id.zoom_deal_details_companyinfo_group_telephone)).setVisibility(View.GONE);
        }
        else
        {
            // The number is underlined so it reads as a link, and the whole visible text is
            // spanned from 0 to its length.
            TextView companyPhoneText = (TextView) findViewById(R.id.zoom_deal_details_companyinfo_telephone);
            SpannableString spanString = new SpannableString(company_telephone);
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            companyPhoneText.setText(spanString);
            companyPhoneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + company_telephone));
                    startActivity(callIntent);
                }
            });
        }


        if(company_email.isEmpty())
        {
            ((RelativeLayout) findViewById(R.id.zoom_deal_details_companyinfo_group_email)).setVisibility(View.GONE);
        }
        else
        {
            TextView companyEmailText = (TextView) findViewById(R.id.zoom_deal_details_companyinfo_email);
            SpannableString spanString = new SpannableString(company_email);
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            companyEmailText.setText(spanString);
            companyEmailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message/rfc822 type limits the chooser to apps that handle email, and
                    // the address goes in EXTRA_EMAIL as a one-element array.
                    Intent callIntent = new Intent(Intent.ACTION_SEND);
                    callIntent.setType("message/rfc822");
                    callIntent.putExtra(Intent.EXTRA_EMAIL,new String[] { company_email});
                    startActivity(Intent.createChooser(callIntent, "Send Email"));
                }
            });
        }

        if(company_website.isEmpty())
        {
            ((RelativeLayout) findViewById(R.id.zoom_deal_details_companyinfo_group_website)).setVisibility(View.GONE);
        }
        else
        {
            TextView companyWebsiteText = (TextView) findViewById(R.id.zoom_deal_details_companyinfo_website);
            SpannableString spanString = new SpannableString(company_website);
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            companyWebsiteText.setText(spanString);
            companyWebsiteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callIntent = new Intent(Intent.ACTION_VIEW);
                    // A website stored without a scheme gets http added, so that a browser can
                    // match the intent.
                    Uri websiteUri = Uri.parse(company_website);
                    if (websiteUri.getScheme() == null) {
                        websiteUri = Uri.parse("http://" + company_website);
                    }
                    callIntent.setData(websiteUri);
                    startActivity(callIntent);
                }
            });
        }





        // These views are looked up once here because the header listener and the store loop below
        // both use them.
        zoom_deal_details_relative_companyinfo = (RelativeLayout) findViewById(R.id.zoom_deal_details_relative_companyinfo);
        zoom_deal_details_linear_companyinfo_container = (LinearLayout) findViewById(R.id.zoom_deal_details_linear_companyinfo_container);
        zoom_deal_details_relative_companyinfo_expandcollapse = (ImageButton) findViewById(R.id.zoom_deal_details_relative_companyinfo_expandcollapse);
        zoom_storescontainer_linear = (LinearLayout) findViewById(R.id.zoom_storescontainer_linear);

        zoom_deal_details_relative_companyinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips companyinfo_expanded, toggles the container between VISIBLE and
                // GONE, and swaps the arrow drawable to match.
                if(companyinfo_expanded == false)
                {
                    zoom_deal_details_linear_companyinfo_container.setVisibility(View.VISIBLE);
                    companyinfo_expanded = true;
                    zoom_deal_details_relative_companyinfo_expandcollapse.setBackgroundResource(R.drawable.c_poifilter_expand_arrow);
                }
                else
                {
                    zoom_deal_details_linear_companyinfo_container.setVisibility(View.GONE);
                    companyinfo_expanded = false;
                    zoom_deal_details_relative_companyinfo_expandcollapse.setBackgroundResource(R.drawable.c_poifilter_collapse_arrow);
                }

            }
        });

        // Rows are fetched by ad id, and columns are then read by position, so the query's column
        // order is part of this code's contract.
        mCursorCompanyStores = mDatabaseConnectionAPI.getStoresByAdID(mActivity, ad_id);
        // pos counts rows added so far and becomes each row's tag, matching the index of the store
        // just added to listStores.
        int pos=0;
        // With a null cursor or zero rows nothing is added and the stores container stays empty.
        if (mCursorCompanyStores != null && mCursorCompanyStores.getCount() > 0) {
        // The cursor is moved to the first row before the do-while so the body runs on it, and the
        // loop ends when moveToNext returns false.
        mCursorCompanyStores.moveToFirst();
        do {

            // Only ad id, location id, name and coordinates are kept in the store object; the
            // other columns feed the row's views directly.
            CompanyStore mStore=new CompanyStore();
            mStore.setAds_id(mCursorCompanyStores.getString(1));
            mStore.setLocationId(mCursorCompanyStores.getString(17));

            mStore.setName(mCursorCompanyStores.getString(2));
            mStore.setLatitude(mCursorCompanyStores.getString(9));
            mStore.setLongitude(mCursorCompanyStores.getString(10));
            listStores.add(mStore);

            // The row is inflated with no parent and attached later with addView, after all its
            // listeners and visibilities are set.
            View mView= getLayoutInflater().inflate(R.layout.cyprus_view_company_stores_row,null);
            ((TextView)mView.findViewById(R.id.zoom_view_companystores_row_txt_title)).setText(mCursorCompanyStores.getString(2));

            // Column 3 is the base address; column 4 is put in front of it and columns 5 and 6 are
            // added after it, each only when non-empty. For example, 4 "Unit 2", 3 "Main St 5", 5
            // "Floor 1" and 6 "" give "Unit 2, Main St 5, Floor 1".
            String address =mCursorCompanyStores.getString(3);

            if(!mCursorCompanyStores.getString(4).isEmpty())
            {
                address = mCursorCompanyStores.getString(4) + ", " + address;
            }
            if(!mCursorCompanyStores.getString(5).isEmpty())
            {
                address = address + ", " + mCursorCompanyStores.getString(5);
            }
            if(!mCursorCompanyStores.getString(6).isEmpty())
            {
                address = address + ", " + mCursorCompanyStores.getString(6);
            }

            // The district name for the integer id in column 8 goes on a second line under the
            // address.
            address =address+ "\n" + CommonUtilities.getDistrictById(mActivity, mCursorCompanyStores.getInt(8));

            ((TextView) mView.findViewById(R.id.zoom_view_companystores_row_txt_sub_title)).setText(address);

            String loc_comments=mCursorCompanyStores.getString(16);

            // Location comments are shown only when present and non-empty; otherwise the view
            // keeps its layout visibility.
            if(loc_comments!=null && !loc_comments.isEmpty())
            {
                ((TextView) mView.findViewById(R.id.zoom_view_companystores_text_locationcomments)).setText(loc_comments);
                ((TextView) mView.findViewById(R.id.zoom_view_companystores_text_locationcomments)).setVisibility(View.VISIBLE);
            }

            // Store phone, fax and email groups are made visible only when their column has text,
            // so the row layout must start with them hidden.
            String telephones = mCursorCompanyStores.getString(12);
            if(telephones!=null && !telephones.isEmpty())
            {
                TextView companyPhoneText = (TextView) mView.findViewById(R.id.zoom_deal_details_companyinfo_telephone);
                SpannableString spanString = new SpannableString(telephones);
                spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                companyPhoneText.setText(spanString);
                companyPhoneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        // The whole column text goes after tel:, so a value holding several
                        // numbers is passed to the dialer as one string.
                        callIntent.setData(Uri.parse("tel:" + telephones));
                        startActivity(callIntent);
                    }
                });
                ((RelativeLayout) mView.findViewById(R.id.zoom_deal_details_companyinfo_group_telephone)).setVisibility(View.VISIBLE);

            }


            String fax = mCursorCompanyStores.getString(13);
            if(fax!=null && !fax.isEmpty())
            {
            ((TextView)mView.findViewById(R.id.zoom_deal_details_companyinfo_fax)).setText(fax);
            ((RelativeLayout)mView.findViewById(R.id.zoom_deal_details_companyinfo_group_fax)).setVisibility(View.VISIBLE);
            }


            // The email column has isEmpty called without a null check, so the query must return
            // it as a string, empty when there is no value.
            final String email = mCursorCompanyStores.getString(14);
            if (!email.isEmpty()) {
                TextView companyEmailText = (TextView) mView.findViewById(R.id.zoom_deal_details_companyinfo_email);
                SpannableString spanString = new SpannableString(email);
                spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                companyEmailText.setText(spanString);
                companyEmailText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent callIntent = new Intent(Intent.ACTION_SEND);
                        callIntent.setType("message/rfc822");
                        callIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                        startActivity(Intent.createChooser(callIntent, "Send Email"));
                    }
                });
                ((RelativeLayout) mView.findViewById(R.id.zoom_deal_details_companyinfo_group_email)).setVisibility(View.VISIBLE);
            }

            // The offer-active label shows only when column 11 holds exactly the text "true".
            if(mCursorCompanyStores.getString(11).equals("true"))
            {
                ((TextView)mView.findViewById(R.id.zoom_view_companystores_text_offeractive)).setVisibility(View.VISIBLE);

            }



            // the tag holds the row's index into listStores
            RelativeLayout zoom_view_companystores_row_list_container = (RelativeLayout) mView.findViewById(R.id.zoom_view_companystores_row_list_container);
            zoom_view_companystores_row_list_container.setTag(pos);
                        zoom_view_companystores_row_list_container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The tag set at 289 gives this row's index, which selects the
                                // matching CompanyStore in listStores.
                                int clickpos=(Integer)v.getTag();

                                final AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
                                // The list holds string resource ids in the same order as the
                                // dialog items, so the clicked position maps straight back to an
                                // action.
                                final TIntArrayList list = new TIntArrayList();
                                list.add(R.string.get_directions);
                                TargetPointsHelper targetPointsHelper = ((OsmandApplication) mActivity.getApplication()).getTargetPointsHelper();
                                // When a navigation target already exists, the second item adds
                                // this store as an intermediate point; otherwise it offers it as
                                // the destination.
                                if (targetPointsHelper.getPointToNavigate() != null) {
                                    list.add(R.string.context_menu_item_intermediate_point);
                                } else {
                                    list.add(R.string.context_menu_item_destination_point);
                                }
                                list.add(R.string.show_poi_on_map);
                                String[] items = new String[list.size()];
                                for (int i = 0; i < items.length; i++) {
                                    items[i] = mActivity.getString(list.get(i));
                                }
                                bld.setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The chosen item's resource id is compared against the
                                        // ids, so the order of items does not affect which action
                                        // runs.
                                        int id = list.get(which);
                                        if (id == R.string.get_directions) {
                                            // Latitude and longitude are kept as strings and
                                            // parsed with Double.valueOf only at click time.
                                            MapActivityActions.directionsToDialogAndLaunchMap(mActivity, Double.valueOf(listStores.get(clickpos).getLatitude()), Double.valueOf(listStores.get(clickpos).getLongitude()), listStores.get(clickpos).getName());
                                        } else if (id == R.string.context_menu_item_intermediate_point || id == R.string.context_menu_item_destination_point) {
                                            MapActivityActions.addWaypointDialogAndLaunchMap(mActivity, Double.valueOf(listStores.get(clickpos).getLatitude()), Double.valueOf(listStores.get(clickpos).getLongitude()), listStores.get(clickpos).getName());
                                        } else if (id == R.string.show_poi_on_map) {
                                            ((OsmandApplication) mActivity.getApplication()).getSettings().setMapLocationToShow(Double.valueOf(listStores.get(clickpos).getLatitude()), Double.valueOf(listStores.get(clickpos).getLongitude()), ((OsmandApplication) mActivity.getApplication()).getSettings().getLastKnownMapZoom(), listStores.get(clickpos).getName(), listStores.get(clickpos).getName(), listStores.get(clickpos));
                                            // After the map location and store are stored in
                                            // settings, the map activity is brought to the front
                                            // to show them at the last known zoom.
                                            MapActivity.launchMapActivityMoveToTop(mActivity);
                                        }
                                    }
                                });
                                // The dialog title is the tapped store's name.
                                bld.setTitle(listStores.get(clickpos).getName());
                                bld.show();

                            }
                        });



                        // The row is attached and pos is advanced together, keeping tags in step
                        // with listStores.
                        zoom_storescontainer_linear.addView(mView);
                        pos++;
                    } while (mCursorCompanyStores.moveToNext());
        }
        // The cursor is closed once the loop finishes, since every value it holds has been copied
        // into views or store objects.
        mCursorCompanyStores.close();
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button finishes this activity, and the call still passes on to the
        // superclass for its return value.
        if (item.getItemId() == android.R.id.home) {

            CyprusViewCompanyStoresActivity.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }





}
