package com.obterio.android.helper;

import android.app.Activity;
import android.content.Context;

import com.obterio.android.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds the form parameters for each web-service call and hands them to AllMethods. Each endpoint
 * path is read from a string resource, so it needs a Context or Activity to resolve.
 */
public class GeneralPostDataParser {
    /**
     * Every method except postSuggestedBusinness replaces this list with a new one. It therefore
     * holds only the parameters of the most recent call made through this instance.
     */
    List<NameValuePair> nameValuePairs;

    public Object getCheck(Object objectMain, Activity mActivity, AllMethods mAllMethods) throws Exception {
        // Sends no parameter list (null), so the request carries only what objectMain and the
        // endpoint imply.
        return mAllMethods.postHttp(mActivity.getString(R.string.ws_chkdate), null, objectMain, mActivity);
    }

    /**
     * Posts the sender's name, message and position to the share-location endpoint.
     */
    public Object sendpushmessage(String user_id, String user_name, String Message, String latitude, String longitude,
                                  Activity mActivity, AllMethods mAllMethods) throws Exception {
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("username", user_name));
        nameValuePairs.add(new BasicNameValuePair("message", Message));
        nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
        nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
        // Unlike most calls here, a fresh Object is passed where the others take a caller-supplied
        // objectMain.
        return mAllMethods.postHttp(mActivity.getString(R.string.ws_sharelocation), nameValuePairs, new Object(), mActivity);
    }

    /**
     * Same keys as sendpushmessage plus shareloc_id, which ties the reply to an earlier shared
     * location.
     */
    public Object sendpushmessage_reply(String user_id, String user_name, String Message, String latitude,
                                        String longitude, int shareloc_id, Activity mActivity, AllMethods mAllMethods) throws Exception {
        nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("username", user_name));
        nameValuePairs.add(new BasicNameValuePair("message", Message));
        nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        // String concatenation turns the int into its decimal text, e.g. 42 becomes "42".
        nameValuePairs.add(new BasicNameValuePair("shareloc_id", shareloc_id + ""));
        nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
        nameValuePairs.add(new BasicNameValuePair("longitude", longitude));

        // Also passes a fresh Object instead of a caller-supplied objectMain.
        return mAllMethods.postHttp(mActivity.getString(R.string.ws_sharelocation_reply), nameValuePairs, new Object(), mActivity);
    }

    public Object CheckUniqueID(String uqiue_id, Object objectMain, Activity mActivity, AllMethods mAllMethods) throws Exception {
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("unique_id", uqiue_id));
        return mAllMethods.postHttp(mActivity.getString(R.string.ws_chkuser), nameValuePairs, objectMain, mActivity);
    }

    public Object authentication(String username, String password, Object objectMain, Activity mActivity, AllMethods mAllMethods) throws Exception {
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("user_name", username));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        return mAllMethods.postHttp(mActivity.getString(R.string.ws_authentication), nameValuePairs, objectMain, mActivity);
    }

    /**
     * Takes a plain Context rather than an Activity, so it can be called from a service or from
     * application code.
     */
    public Object getMapFiles(Object objectMain, Context mActivity, AllMethods mAllMethods) throws Exception {
        return mAllMethods.postHttp(mActivity.getString(R.string.ws_getmapfiles), null, objectMain, mActivity);
    }

    public Object getPharmacyShifts(String date_from, String date_to, Object objectMain, Context mActivity, AllMethods mAllMethods) throws Exception {
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("date_from", date_from));
        nameValuePairs.add(new BasicNameValuePair("date_to", date_to));
        return mAllMethods.postHttp(mActivity.getString(R.string.ws_getpharmacyshifts), nameValuePairs, objectMain, mActivity);
    }

    public Object getBillboardsAds(String user_id, String location, Object objectMain, Activity mActivity, AllMethods mAllMethods) throws Exception {
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        nameValuePairs.add(new BasicNameValuePair("location", location));
        return mAllMethods.postHttp(mActivity.getString(R.string.ws_getBillboards), nameValuePairs, objectMain, mActivity);

    }

    public Object sendMessageToAdmin(String Subject, String message, String path1, String path2,
                                     Object objectMain, Activity mActivity, AllMethods mAllMethods) throws Exception {

        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("subject", Subject));
        nameValuePairs.add(new BasicNameValuePair("message", message));
        // The two path strings are sent as ordinary form values under photos1 and photos2, exactly
        // as given.
        nameValuePairs.add(new BasicNameValuePair("photos1", path1));
        nameValuePairs.add(new BasicNameValuePair("photos2", path2));

        return mAllMethods.postHttp(mActivity.getString(R.string.ws_sendmessagetoadmin), nameValuePairs, objectMain, mActivity);
    }

    public Object getAdTypes(String user_id, Object objectMain, Activity mActivity, AllMethods mAllMethods) throws Exception {

        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        return mAllMethods.postHttp(mActivity.getString(R.string.ws_getadtypes), nameValuePairs, objectMain, mActivity);
    }

    /**
     * The ads_id argument is sent under the key "Cat_id", not "ads_id".
     */
    public Object updateUserCategories(String user_id, String ads_id,
                                       Object objectMain, Activity mActivity, AllMethods mAllMethods) throws Exception {

        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        nameValuePairs.add(new BasicNameValuePair("Cat_id", ads_id));

        return mAllMethods.postHttp(mActivity.getString(R.string.ws_updateusercategories), nameValuePairs, objectMain, mActivity);
    }

    /**
     * Hits the same endpoint as getradiostations. This one passes null for the parameter list,
     * while getradiostations passes an empty list.
     */
    public Object geteRadioStations(Object objectMain, Activity mActivity, AllMethods mAllMethods) throws Exception {

        return mAllMethods.postHttp(mActivity.getString(R.string.ws_getradiostations), null, objectMain, mActivity);

    }

    public Object postInquiry(String user_id, String ads_id, String ads_type,
                              String inquirytype, String details, String image1, String image2, String name, String email, String telephone, Object objectMain, Activity mActivity, AllMethods mAllMethods) throws Exception {

        nameValuePairs = new ArrayList<NameValuePair>();

        // The user id goes under "Fk_user_id". The contact details go under user_-prefixed keys
        // rather than the argument names.
        nameValuePairs.add(new BasicNameValuePair("Fk_user_id", user_id));
        nameValuePairs.add(new BasicNameValuePair("ads_id", ads_id));
        nameValuePairs.add(new BasicNameValuePair("ads_type", ads_type));
        nameValuePairs.add(new BasicNameValuePair("inquirytype", inquirytype));
        nameValuePairs.add(new BasicNameValuePair("details", details));
        nameValuePairs.add(new BasicNameValuePair("image1", image1));
        nameValuePairs.add(new BasicNameValuePair("image2", image2));
        nameValuePairs.add(new BasicNameValuePair("user_fullname", name));
        nameValuePairs.add(new BasicNameValuePair("user_email", email));
        nameValuePairs.add(new BasicNameValuePair("user_telephone", telephone));


        return mAllMethods.postHttp(mActivity.getString(R.string.ws_postInquiry), nameValuePairs, objectMain, mActivity);
    }

    /**
     * Uses the same endpoint as sendMessageToAdmin but sends user_id, message, user_name and
     * user_email instead of subject and photo paths.
     */
    public Object postContact(String user_id, String details, String user_name, String user_email, Object objectMain, Activity mActivity, AllMethods mAllMethods) throws Exception {
        nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        nameValuePairs.add(new BasicNameValuePair("message", details));
        nameValuePairs.add(new BasicNameValuePair("user_name", user_name));
        nameValuePairs.add(new BasicNameValuePair("user_email", user_email));


        return mAllMethods.postHttp(mActivity.getString(R.string.ws_sendmessagetoadmin), nameValuePairs, objectMain, mActivity);
    }

    public Object postSuggestedBusinness(String title, String details, String address1, String address2,
                                         String city, String postcode, String image1, String image2,
                                         String latitude, String longitude, String Fk_user_id, String catergoryID
            , Object objectMain, Activity mActivity, AllMethods mAllMethods) throws Exception {
        // A local list is built here, so the shared field keeps whatever the previous call left in
        // it.
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("title", title));
        nameValuePairs.add(new BasicNameValuePair("details", details));
        nameValuePairs.add(new BasicNameValuePair("address1", address1));
        nameValuePairs.add(new BasicNameValuePair("address2", address2));
        nameValuePairs.add(new BasicNameValuePair("city", city));
        nameValuePairs.add(new BasicNameValuePair("postcode", postcode));
        nameValuePairs.add(new BasicNameValuePair("image1", image1));
        nameValuePairs.add(new BasicNameValuePair("image2", image2));
        nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
        nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
        nameValuePairs.add(new BasicNameValuePair("Fk_user_id", Fk_user_id));
        // The catergoryID argument is sent as "Fk_category_id".
        nameValuePairs.add(new BasicNameValuePair("Fk_category_id", catergoryID));


        return mAllMethods.postHttp(mActivity.getString(R.string.ws_suggestbusiness), nameValuePairs, objectMain, mActivity);
    }

    /**
     * The profile fields are always sent. isCreate only decides the endpoint and which identifier
     * is added: user_id is ignored when creating, and uniqueId is ignored when updating. Key names
     * differ from setuserdetails, e.g. "username", "gender" and "postal_code" here versus "name",
     * "sex" and "zipcode" there.
     */
    public Object createuser(boolean isCreate, String user_id, String name, String age, String district, String sex, String email_id,
                             String zipcode, String maritalstatus, String children,
                             String children_ages, String noOfChildrens, String nationality, String tourist_status, String language,
                             String latitude, String longitude, String device_id, String uniqueId,
                             Object objectMain, Activity mActivity, AllMethods mAllMethods) throws Exception {
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("username", name));
        nameValuePairs.add(new BasicNameValuePair("age", age));
        nameValuePairs.add(new BasicNameValuePair("district", district));
        nameValuePairs.add(new BasicNameValuePair("gender", sex));
        nameValuePairs.add(new BasicNameValuePair("email_id", email_id));
        nameValuePairs.add(new BasicNameValuePair("language", language));
        nameValuePairs.add(new BasicNameValuePair("postal_code", zipcode));
        nameValuePairs.add(new BasicNameValuePair("maritalstatus", maritalstatus));
        nameValuePairs.add(new BasicNameValuePair("children", children));
        nameValuePairs.add(new BasicNameValuePair("children_ages", children_ages));
        nameValuePairs.add(new BasicNameValuePair("no_of_children", noOfChildrens));
        nameValuePairs.add(new BasicNameValuePair("nationality", nationality));
        nameValuePairs.add(new BasicNameValuePair("tourist_status", tourist_status));
        nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
        nameValuePairs.add(new BasicNameValuePair("longitude", longitude));

        nameValuePairs.add(new BasicNameValuePair("deviceid", device_id));

        // New users are identified by their unique id, existing ones by their user id
        String url;
        if (isCreate) {
            nameValuePairs.add(new BasicNameValuePair("unique_id", uniqueId));
            url = mActivity.getString(R.string.ws_createuser);
        } else {
            nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
            url = mActivity.getString(R.string.ws_setuserdetails);
        }

        return mAllMethods.postHttp(url, nameValuePairs, objectMain, mActivity);

    }

    /**
     * Posts to the same endpoint that createuser uses in update mode, but under a different set of
     * key names.
     */
    public Object setuserdetails(String user_id, String name, String age, String sex, String location,
                                 String language, String zipcode, String maritalstatus, String children,
                                 String children_ages, String noOfChildrens, String latitude,
                                 String longitude, String device_id, String ethnicity, String home,
                                 String sizeOfHousehold, String educationLevel, String noOfVehicle,
                                 String hobbies, String sports, String favTeam, String favColor,
                                 String favFood, String favHoliday, Object objectMain, Activity mActivity, AllMethods mAllMethods)
            throws Exception {
        nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        nameValuePairs.add(new BasicNameValuePair("name", name));
        nameValuePairs.add(new BasicNameValuePair("age", age));
        nameValuePairs.add(new BasicNameValuePair("sex", sex));
        nameValuePairs.add(new BasicNameValuePair("location", location));
        nameValuePairs.add(new BasicNameValuePair("language", language));
        nameValuePairs.add(new BasicNameValuePair("zipcode", zipcode));
        nameValuePairs.add(new BasicNameValuePair("maritalstatus", maritalstatus));
        nameValuePairs.add(new BasicNameValuePair("children", children));
        nameValuePairs.add(new BasicNameValuePair("children_ages", children_ages));
        nameValuePairs.add(new BasicNameValuePair("no_of_children", noOfChildrens));
        nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
        nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
        nameValuePairs.add(new BasicNameValuePair("deviceid", device_id));
        nameValuePairs.add(new BasicNameValuePair("ethnicity", ethnicity));
        nameValuePairs.add(new BasicNameValuePair("home", home));
        nameValuePairs.add(new BasicNameValuePair("size_of_household", sizeOfHousehold));
        nameValuePairs.add(new BasicNameValuePair("education_level", educationLevel));
        nameValuePairs.add(new BasicNameValuePair("no_of_vehicle", noOfVehicle));
        nameValuePairs.add(new BasicNameValuePair("hobbies", hobbies));
        nameValuePairs.add(new BasicNameValuePair("sports", sports));
        nameValuePairs.add(new BasicNameValuePair("fav_team", favTeam));
        nameValuePairs.add(new BasicNameValuePair("fav_color", favColor));
        nameValuePairs.add(new BasicNameValuePair("fav_food", favFood));
        nameValuePairs.add(new BasicNameValuePair("fav_holiday", favHoliday));

        return mAllMethods.postHttp(mActivity.getString(R.string.ws_setuserdetails), nameValuePairs, objectMain, mActivity);

    }

    public Object getuserdetails(String user_id, Object objectMain, Activity mActivity, AllMethods mAllMethods)
            throws Exception {
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("user_id", user_id));


        return mAllMethods.postHttp(mActivity.getString(R.string.ws_getuserdetails), nameValuePairs, objectMain,mActivity);

    }

    /**
     * Sends an empty parameter list rather than null.
     */
    public Object getradiostations(Object objectMain, Activity mActivity, AllMethods mAllMethods)
            throws Exception {
        nameValuePairs = new ArrayList<NameValuePair>();

        return mAllMethods.postHttp(mActivity.getString(R.string.ws_getradiostations), nameValuePairs, objectMain, mActivity);
    }

    public Object addAsMyZoomer(String user_id, String user_ref, Object objectMain, Activity mActivity,
                                AllMethods mAllMethods) throws Exception {

        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        nameValuePairs.add(new BasicNameValuePair("user_ref", user_ref));
        // Uses postHttpZoomerUsers rather than postHttp, as getUserZoomersRadar does.
        return mAllMethods.postHttpZoomerUsers(mActivity.getString(R.string.ws_addasmyzoomer), nameValuePairs, objectMain, mActivity);
    }

    public Object getUserZoomersRadar(String user_id, String latitude,
                                      String longitude, Object objectMain, Activity mActivity,
                                      AllMethods mAllMethods) throws Exception {

        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
        nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
        return mAllMethods.postHttpZoomerUsers(mActivity.getString(R.string.ws_getzoomersradar), nameValuePairs,
                objectMain, mActivity);
    }
}
