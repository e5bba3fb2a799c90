package com.obterio.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterio.android.R;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.helper.Pharmacy;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import net.norlalix.plus.OsmandApplication;

/**
 * A fragment representing a list of pharmacies.
 * Activities containing this fragment MUST implement the {@link OnPharmacyListInteractionListener}
 * interface.
 */
public class CyprusPharmaciesListFragment extends Fragment {

    // the fragment initialization parameters
    private static final String DAY = "Day";
    private String day;
    /**
     * Static, so every instance shares one district. newInstance sets it, and onCreate sets it
     * again from the arguments, which survive recreation.
     */
    private static Integer mDistrict;
    private static final String DISTRICT = "mDistrict";
    private OnPharmacyListInteractionListener mListener;
    private List<Pharmacy> mPharmacyList;
    private RecyclerAdapter recyclerViewAdapter;
    private int overallYScroll=0;
    private DatabaseConnectionAPI mDbHelper;
    private String title;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param day today| tomorrow | in 2 days.
     * @param district district to list the pharmacies for.
     * @return A new instance of fragment CyprusPharmaciesListFragment.
     */
    public static CyprusPharmaciesListFragment newInstance(String day, Integer district) {
        CyprusPharmaciesListFragment fragment = new CyprusPharmaciesListFragment();
        Bundle args = new Bundle();
        args.putString(DAY, day);
        // Unboxes the Integer, so a null district throws NullPointerException here.
        args.putInt(DISTRICT, district);
        mDistrict = district;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CyprusPharmaciesListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            title = getArguments().getString(DAY);
            day = title;
            mDistrict = getArguments().getInt(DISTRICT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int viewType = -1;
        View v = inflater.inflate(R.layout.fragment_cyprus_pharmacies_list, container, false);

        RecyclerView recyclerView = (RecyclerView)v.findViewById(R.id.pharmacies_recycler);

        // use a linear layout manager
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(llm);
        String dayToDisplay = null;
        Calendar c = Calendar.getInstance();
        // The shift query receives the day as this yyyy-MM-dd string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // day must not be null, because a switch on a null String throws NullPointerException, and
        // it stays null when no arguments were set. Only the exact labels "Today", "Tomorrow" and
        // "In 2 days" match; any other label lists today.
        switch (day) {
            case "Today":
                viewType = 0;
                break;
            case "Tomorrow":
                viewType = 1;
                break;
            case "In 2 days":
                viewType = 2;
                break;
            default:
                break;
        }

        switch (viewType) {
            case 0:
                dayToDisplay = sdf.format(c.getTime());
                break;
            case 1:
                // Calendar.add rolls over months and years, so adding 2 to the last day of a month
                // gives the 2nd of the next month.
                c.add(Calendar.DAY_OF_MONTH, 1);
                dayToDisplay = sdf.format(c.getTime());
                break;
            case 2:
                c.add(Calendar.DAY_OF_MONTH, 2);
                dayToDisplay = sdf.format(c.getTime());
                break;
            default:
                dayToDisplay = sdf.format(c.getTime());

        }

        mPharmacyList = getPharmacies(dayToDisplay, mDistrict);
        recyclerViewAdapter = new RecyclerAdapter(getActivity(), mDistrict, mPharmacyList);
        recyclerView.setAdapter(recyclerViewAdapter);

        recyclerViewAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Log.i("Clicked view " + v.getId() + "position ", String.valueOf(position));
                mListener.onPharmacySelected(recyclerViewAdapter.getPharmacyClicked(position));
            }
        });

        return v;
    }

    public void onButtonPressed(Pharmacy pharmacy) {
        if (mListener != null) {
            mListener.onPharmacySelected(pharmacy);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time when the host activity does not implement the listener, and
            // names the activity in the message.
            mListener = (OnPharmacyListInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPharmacyListInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached activity; onButtonPressed
        // checks for null for this reason.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     */
    public interface OnPharmacyListInteractionListener {
        void onPharmacySelected(Pharmacy pharmacy);
        void onScrollChanged(int y_scroll);
    }

    /**
     * Needs an attached activity whose application is an OsmandApplication. The database is looked
     * up again on every call.
     */
    private List<Pharmacy> getPharmacies(String day, Integer mDistrict){

        mDbHelper = ((OsmandApplication)getActivity().getApplication()).getDatabase();

        return mDbHelper.getPharmacyShiftsByDistrict(day, mDistrict);

    }

}
