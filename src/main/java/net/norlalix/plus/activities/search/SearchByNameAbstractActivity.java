package net.norlalix.plus.activities.search;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obterio.android.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.norlalix.Collator;
import net.norlalix.CollatorStringMatcher;
import net.norlalix.CollatorStringMatcher.StringMatcherMode;
import net.norlalix.PlatformUtil;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.OsmandSettings;

/**
 * A list of named items with a search field above it: typing keeps the items whose name, or a
 * word of it, starts with the typed text. A tap calls itemSelected.
 */
public abstract class SearchByNameAbstractActivity<T> extends ListActivity {

	private EditText searchText;
	private final Collator collator = PlatformUtil.primaryCollator();
	protected OsmandSettings settings;
	protected List<T> initialListToFilter = new ArrayList<T>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_by_name);
		settings = getMyApplication().getSettings();
		searchText = (EditText) findViewById(R.id.SearchText);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filterList();
			}
		});
		AsyncTask<Object, ?, ?> initializeTask = getInitializeTask();
		if (initializeTask != null) {
			initializeTask.execute();
		}
	}

	/** Shows the items of initialListToFilter that match the search text. */
	protected void filterList() {
		String query = getFilter().toString().trim();
		List<T> list = new ArrayList<T>();
		for (T obj : initialListToFilter) {
			if (CollatorStringMatcher.cmatches(collator, getText(obj), query, StringMatcherMode.CHECK_STARTS_FROM_SPACE)) {
				list.add(obj);
			}
		}
		setListAdapter(new NamesAdapter(list, createComparator()));
	}

	public OsmandApplication getMyApplication() {
		return (OsmandApplication) getApplication();
	}

	public Editable getFilter() {
		return searchText.getText();
	}

	/** A task run once when the screen opens; none by default. */
	public AsyncTask<Object, ?, ?> getInitializeTask() {
		return null;
	}

	/** The order of the list; null keeps the order of initialListToFilter. */
	protected abstract Comparator<? super T> createComparator();

	public abstract String getText(T obj);

	public String getShortText(T obj) {
		return getText(obj);
	}

	public abstract void itemSelected(T obj);

	@SuppressWarnings("unchecked")
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		itemSelected((T) getListAdapter().getItem(position));
	}

	public class NamesAdapter extends ArrayAdapter<T> {

		public NamesAdapter(List<T> list, Comparator<? super T> cmp) {
			super(SearchByNameAbstractActivity.this, android.R.layout.simple_list_item_1, list);
			if (cmp != null) {
				sort(cmp);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView label = (TextView) super.getView(position, convertView, parent);
			label.setText(getShortText(getItem(position)));
			return label;
		}
	}
}
