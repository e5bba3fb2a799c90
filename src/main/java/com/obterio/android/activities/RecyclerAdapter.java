/*
 * Binds a list of pharmacies to RecyclerView rows. onCreateViewHolder inflates each row and
 * PharmacyViewHolder caches its views; onBindViewHolder fills name, address and optional location
 * comments and wires the call button to the dialer. A tap on the row is passed to an optional
 * OnItemClickListener with the adapter position. The caller can map that position back to its
 * Pharmacy with getPharmacyClicked.
 */
package com.obterio.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obterio.android.R;
import com.obterio.android.helper.Pharmacy;

import java.util.List;

/**
 * RecyclerView adapter for pharmacy rows. The activity is kept to launch the dialer.
 */
class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.PharmacyViewHolder> {

    private Activity mActivity;

    /**
     * Used as given, not copied, so changes made by the caller show up after a notify call.
     */
    private List<Pharmacy> pharmaciesList;
    private Integer district;

    OnItemClickListener mItemClickListener;

    public RecyclerAdapter(Activity activity, Integer district, List<Pharmacy> pharmaciesList){
        this.mActivity = activity;
        this.pharmaciesList = pharmaciesList;
        this.district = district;
    }

    @Override
    public PharmacyViewHolder onCreateViewHolder(ViewGroup parent, int i){
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacy_list_item, parent, false);
        return new PharmacyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PharmacyViewHolder pharmacyViewHolder, final int i){
        pharmacyViewHolder.pharmacist.setText(pharmaciesList.get(i).getPharmacyName());
        pharmacyViewHolder.pharmacistAddress.setText(pharmaciesList.get(i).getAddress());

        // Location comments compare against the literal text "null"; rows with that value hide the
        // comments view.
        if(!pharmaciesList.get(i).getLocationComments().equals("null")) {
            pharmacyViewHolder.location_comments.setText(pharmaciesList.get(i).getLocationComments());
            pharmacyViewHolder.location_comments.setVisibility(View.VISIBLE);
        } else {
            pharmacyViewHolder.location_comments.setVisibility(View.GONE);
        }

        pharmacyViewHolder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the position captured at bind time. ACTION_DIAL with a "tel:" URI opens the
                // dialer with the number filled in but does not place the call.
                String phone = pharmaciesList.get(i).getWorkTelephone().toString();
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                mActivity.startActivity(i);

            }
        });
    }

    public class PharmacyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView pharmacist;
        public TextView pharmacistAddress;
        public TextView location_comments;
        public ImageButton call;

        public PharmacyViewHolder(View pharmacyView) {
            super(pharmacyView);
            pharmacist = (TextView)  pharmacyView.findViewById(R.id.pharmacist);
            pharmacistAddress = (TextView) pharmacyView.findViewById(R.id.pharmacist_address);
            location_comments = (TextView) pharmacyView.findViewById(R.id.location_comments);
            call = (ImageButton) pharmacyView.findViewById(R.id.call_button);

            // The whole row is the click target. The call button has its own listener set in
            // onBindViewHolder.
            pharmacyView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, row taps do nothing.
            if(mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view , int position);
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Pairs with onItemClick: pass it the position received there.
     */
    public Pharmacy getPharmacyClicked(int position) {
        return pharmaciesList.get(position);
    }

    @Override
    public int getItemCount(){
        return pharmaciesList.size();
    }
}
