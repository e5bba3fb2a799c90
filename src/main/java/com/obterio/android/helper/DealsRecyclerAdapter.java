/*
 * Displays a list of FeedItem offers in a RecyclerView, rendering every position as an offer card
 * except the last, which becomes a button that opens the marketplace activity. onCreateViewHolder
 * gives each holder an IViewHolderClicks callback. The holders forward clicks with their current
 * adapter position, and the callback either shares the offer or opens its billboard or deal detail
 * screen, sending analytics events through the shared Tracker. onBindViewHolder fills the title,
 * status text and image, and it installs a save-button listener that toggles the offer's favourite
 * state through DatabaseConnectionAPI for the user ID given at construction.
 */
package com.obterio.android.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obterio.android.R;
import com.obterio.android.activities.CyprusBillboardDetailsActivity;
import com.obterio.android.activities.CyprusDealDetailsActivity;
import com.obterio.android.parser.FeedItem;
import com.obterio.android.volley.LruBitmapCache;

import java.util.List;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.OsmandIntents;

public class DealsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Image loader and bitmap cache come from the application singleton at construction;
     * onBindViewHolder fetches them again if either is null.
     */
    com.android.volley.toolbox.ImageLoader imageLoader = OsmandApplication.getInstance().getImageLoader();
    LruBitmapCache lruBitmapCache = OsmandApplication.getInstance().getLruBitmapCache();
    private Tracker mTracker;

    private static final int TYPE_DEAL = 1;
    private static final int TYPE_MORE = 2;
    private List<FeedItem> items;
    private Context mContext;
    private DatabaseConnectionAPI mDatabaseConnectionApi;
    /**
     * Parsed once in the constructor and used as the user key for every favourite lookup and
     * change.
     */
    private int mUserId;
    private int itemLayout;

    /**
     * Integer.valueOf throws NumberFormatException if userid is null or not a decimal integer, so
     * the adapter cannot be built without a numeric user ID. The items list is kept by reference,
     * so changes to it appear once the owner notifies the adapter.
     */
    public DealsRecyclerAdapter(List<FeedItem> items, Context context, DatabaseConnectionAPI DatabaseConnectionApi, String userid) {
        this.items = items;
        mContext = context;
        mDatabaseConnectionApi=DatabaseConnectionApi;
        mUserId=Integer.valueOf(userid);
        mTracker=OsmandApplication.getInstance().getDefaultTracker();
    }
    @Override
    public int getItemViewType(int position) {
        return (position != items.size() - 1) ? TYPE_DEAL : TYPE_MORE;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // Stays null only for a view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        switch (viewType) {
            case TYPE_DEAL:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_card_offer_item, parent, false);
                // The inflated view is captured so the click callback can start activities from
                // its context.
                final View finalV = v;
                viewHolder=new DealItemViewHolder(v,mContext,new IViewHolderClicks() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // position is the holder's adapter position at click time, so it points at
                        // the item currently shown even after earlier inserts or removals have
                        // been notified.
                        final FeedItem offer = items.get(position);

                        switch (view.getId()){
                            // This branch has no action; once the holder is bound, save clicks are
                            // handled by the listener set in onBindViewHolder, which replaces the
                            // one the holder installed.
                            case R.id.btnSave:
                                // Save button clicked
                                break;
                            case R.id.btnShare:
                                // Share button clicked
                            	mTracker.send(new HitBuilders.EventBuilder()
                            	.setCategory("Offers")
                            	.setAction("Share Offer")
                            	.setLabel(String.valueOf(offer.getId()))
                            	.build());
                            	
                                // Sends the offer name as subject and its description as text to
                                // any app that accepts plain text, letting the user pick one from
                                // a chooser.
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                // Add data to the intent, the receiving app will decide what to do with it.
                                intent.putExtra(Intent.EXTRA_SUBJECT, offer.getName());
                                intent.putExtra(Intent.EXTRA_TEXT, offer.getOfferDescr());
                                // If no app can handle the chooser, the exception is swallowed and
                                // the click has no visible effect.
                                try {
                                    finalV.getContext().startActivity(Intent.createChooser(intent, "Share via"));
                                }catch(ActivityNotFoundException a){}
                                break;
                            // Any other view id, in practice the card itself, opens a detail
                            // screen chosen by ad type.
                            default:
                                // Ad type 0 opens billboard details and 1 opens deal details, each
                                // receiving the id as a string and the name under extra keys taken
                                // from string resources. The click is then recorded through
                                // AllMethods.setClickForAdvertisements. Any other ad type opens
                                // nothing but still sends the View offer event below.
                                if (offer.getAdtypeId() == 0) { // Billboard
                                    Intent mIntent = new Intent(mContext, CyprusBillboardDetailsActivity.class);
                                    mIntent.putExtra(mContext.getResources().getString(R.string.intent_billboard_billboardid), String.valueOf(offer.getId()));
                                    mIntent.putExtra(mContext.getResources().getString(R.string.intent_billboard_name), offer.getName());

                                    finalV.getContext().startActivity(mIntent);
                                    AllMethods mAllMethod = new AllMethods();
                                    mAllMethod.setClickForAdvertisements(mContext, offer.getId());
                                } else if (offer.getAdtypeId() == 1) { //Deal
                                    Intent mIntent = new Intent(mContext, CyprusDealDetailsActivity.class);
                                    mIntent.putExtra(mContext.getResources().getString(R.string.intent_deal_dealid), String.valueOf(offer.getId()));
                                    mIntent.putExtra(mContext.getResources().getString(R.string.intent_deal_name), offer.getName());

                                    finalV.getContext().startActivity(mIntent);
                                    AllMethods mAllMethod=new AllMethods();
                                    mAllMethod.setClickForAdvertisements(mContext,offer.getId());
                                }
                            	
                            	mTracker.send(new HitBuilders.EventBuilder()
                            	.setCategory("Offers")
                            	.setAction("View offer")
                            	.setLabel(String.valueOf(offer.getId()))
                            	.build());

                                break;
                        }
                    }
                });
                break;
            // The More card always opens the marketplace activity; the position passed in is
            // ignored.
            case TYPE_MORE :
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_more_item, parent, false);
                final View finalV1 = v;
                viewHolder=new MoreButtonViewHolder(v,new IViewHolderClicks() {
                    @Override
                    public void onItemClick(View view, int position) {
                        finalV1.getContext().startActivity(new Intent(mContext, OsmandIntents.getMarketplaceActivity()));
                    }
                });
                break;

        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_DEAL:
                final FeedItem item = items.get(position);
                DealItemViewHolder viewholderDeal = (DealItemViewHolder) holder;

                if (imageLoader == null)
                    imageLoader = OsmandApplication.getInstance().getImageLoader();

                if (lruBitmapCache == null)
                    lruBitmapCache = OsmandApplication.getInstance().getLruBitmapCache();

                // Fill Deal Item
                /**
                 * See if Deal is saved as favourite
                 */
                boolean isAdInFavorites = mDatabaseConnectionApi.isAdInFavorite(mContext, item.getId(), mUserId);
                // The label shows the stored state at bind time: unpin if the offer is already a
                // favourite, otherwise the save text.
                if (isAdInFavorites)
                    ((DealItemViewHolder) holder).saveButton.setText(mContext.getString(R.string.unpin));
                else
                    ((DealItemViewHolder) holder).saveButton.setText(mContext.getString(R.string.zcyprus_marketing_coupon_save_button_text));

                // handle save button click
                ((DealItemViewHolder) holder).saveButton.setOnClickListener(new View.OnClickListener() {
                    // State is read from the database again on each click rather than from
                    // isAdInFavorites, so repeated taps alternate between remove and add, each
                    // updating the label and sending an Unpin Offer or Save Offer event.
                    @Override
                    public void onClick(View v) {
                        // If already saved remove it
                        if (mDatabaseConnectionApi.isAdInFavorite(mContext, item.getId(), mUserId)) {
                            mDatabaseConnectionApi.removeAdFromFavorite(mContext, item.getId(), mUserId);
                            ((DealItemViewHolder) holder).saveButton.setText(mContext.getString(R.string.zcyprus_marketing_coupon_save_button_text));
                        	mTracker.send(new HitBuilders.EventBuilder()
                        	.setCategory("Offers")
                        	.setAction("Unpin Offer")
                        	.setLabel(String.valueOf(item.getId()))
                        	.build());


                        }
                        // Add as favorite
                        else {
                            mDatabaseConnectionApi.addAdAsFavorite(mContext, item.getId(), mUserId);
                            ((DealItemViewHolder) holder).saveButton.setText(mContext.getString(R.string.unpin));
                        	mTracker.send(new HitBuilders.EventBuilder()
                        	.setCategory("Offers")
                        	.setAction("Save Offer")
                        	.setLabel(String.valueOf(item.getId()))
                        	.build());
                        }

                    }
                });
                
                // Fill deal item title
                viewholderDeal.dealTitle.setText(items.get(position).getName());

                // The card body shows the item's status, not its description; the description is
                // used only when sharing.
                viewholderDeal.dealBody.setText(items.get(position).getStatus());
				
				/*****
				 * Fill deal image
				 ***/
                if (item.getImage() != null) {
                    // When the item has no image name, the image view is hidden with GONE instead
                    // of loading anything.
                    String imagepath;
                    // adtypeid selects the URL and also prefixes the cache key: type 1 with image
                    // "a.jpg" loads the popup path plus "a.jpg" under key "1a.jpg", so equal file
                    // names of billboards and deals are cached apart.
                    int adtypeid = item.getAdtypeId();
                    // Type 0 uses the billboard image path; every other type uses the popup image
                    // path.
                    if (adtypeid == 0)// billboard
                        imagepath = mContext.getString(R.string.ws_billboards_image_url);
                    else// deal
                        imagepath = mContext.getString(R.string.ws_popups_image_url);

                    // a recycled holder may have had its image hidden
                    ((DealItemViewHolder) holder).dealImage.setVisibility(View.VISIBLE);
                    ((DealItemViewHolder) holder).dealImage.setImageUrl(imagepath + item.getImage(), String.valueOf(adtypeid) + item.getImage(), imageLoader, lruBitmapCache, "ads", true);
                } else
                    ((DealItemViewHolder) holder).dealImage.setVisibility(View.GONE);
                break;
            case TYPE_MORE :
                // The More card has nothing to bind; its click handler was attached when the
                // holder was created.
                MoreButtonViewHolder holder1 = (MoreButtonViewHolder) holder;
        }
    }



    @Override
    public int getItemCount() {
        // Counts every item, including the last one, which is shown as the More card.
        return items.size();
    }

    /**
     * Holds the views of one offer card and routes clicks on the card, the share button and the
     * save button to a single callback, which tells them apart by the clicked view's id.
     */
    public static class DealItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public IViewHolderClicks mListener;
        private Context mContext;
        public FeedImageView dealImage;
        public TextView dealTitle;
        public TextView dealBody;
        public Button shareButton;
        public Button saveButton;
        public View dealCard;
        public DealItemViewHolder(View itemView,Context context,IViewHolderClicks listener) {
            super(itemView);
            mContext=context;
            mListener=listener;
            dealImage = (FeedImageView) itemView.findViewById(R.id.deal_image);
            dealTitle = (TextView) itemView.findViewById(R.id.title);
            dealBody = (TextView) itemView.findViewById(R.id.deal_body);
            shareButton = (Button) itemView.findViewById(R.id.btnShare);
            shareButton.setOnClickListener(this);
            saveButton = (Button) itemView.findViewById(R.id.btnSave);
            saveButton.setOnClickListener(this);
            dealCard = itemView;
            dealCard.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the position at click time, not the one at bind time.
            mListener.onItemClick(v,getAdapterPosition());
        }
    }

    /**
     * Makes the whole More card clickable and forwards the click to its callback.
     */
    public static class MoreButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        IViewHolderClicks mListener;

        public MoreButtonViewHolder(View itemView,IViewHolderClicks listener) {
            super(itemView);
            mListener=listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.onItemClick(v,getAdapterPosition());
        }
    }

    /**
     * Callback through which the holders report which view was clicked and at what adapter
     * position.
     */
    public static interface IViewHolderClicks {
        public void onItemClick(View caller, int position);

    }

    public interface OnItemClickListener {
        public void onItemClick(View itemView, int position);
    }
}
