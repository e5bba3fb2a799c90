package com.obterio.android.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obterio.android.R;
import com.obterio.android.helper.FeedImageView;

import java.util.ArrayList;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.ToastableActivity;

/**
 * Shows the images of the "image_list" extra (full URLs) one per page, starting at "position".
 */
public class CyprusFullscreenViewActivity extends ToastableActivity {

	private ArrayList<String> imagePaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.cyprus_fullscreen_view);

		imagePaths = getIntent().getStringArrayListExtra("image_list");
		if (imagePaths == null) {
			imagePaths = new ArrayList<String>();
		}
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FullScreenImageAdapter());
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class FullScreenImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FeedImageView image = new FeedImageView(CyprusFullscreenViewActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setImageUrl(imagePaths.get(position), null, OsmandApplication.getInstance().getImageLoader(),
					OsmandApplication.getInstance().getLruBitmapCache(), "", false);
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
