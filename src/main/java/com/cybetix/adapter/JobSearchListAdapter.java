/*
 * Binds a list of string-keyed maps to row views for a list widget, one row per map. getCount,
 * getItem and getItemId read the shared items list by position, and getView fills a row from the
 * postName, publishTime, comName and cityName entries. Rows are recycled: the first inflation
 * stores the four text views in a ViewCache tag, and later calls reuse them.
 */
package com.cybetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybetix.R;

import java.util.List;
import java.util.Map;

public class JobSearchListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, ?>> items;
	private int resource;

	public JobSearchListAdapter(Context context, List<Map<String, ?>> items,
			int resource) {
		this.items = items;
		this.resource = resource;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Holds the text views found on first inflation so a recycled row skips the view-tree search;
	 * the school icon isn't held and is looked up on every call.
	 */
	private final class ViewCache {
		public TextView positiontxt;
		public TextView timetxt;
		public TextView companytxt;
		public TextView placetxt;

		public ViewCache(TextView positiontxt, TextView timetxt,
				TextView companytxt, TextView placetxt) {
			this.positiontxt = positiontxt;
			this.timetxt = timetxt;
			this.companytxt = companytxt;
			this.placetxt = placetxt;
		}
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The id is the position itself, so an id follows its row only while the list order stays the
	 * same.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache cache = null;
		TextView positiontxt = null;
		TextView timetxt = null;
		TextView companytxt = null;
		TextView placetxt = null;
		ImageView schoolicon = null;
		if (convertView == null) {
			convertView = inflater.inflate(resource, null);
			positiontxt = (TextView) convertView
					.findViewById(R.id.list_job_new_title);
			timetxt = (TextView) convertView
					.findViewById(R.id.list_job_new_time);
			companytxt = (TextView) convertView
					.findViewById(R.id.list_job_new_company);
			placetxt = (TextView) convertView
					.findViewById(R.id.list_job_new_place);
			schoolicon = (ImageView) convertView.findViewById(R.id.school_icon);
			cache = new ViewCache(positiontxt, timetxt, companytxt, placetxt);
			convertView.setTag(cache);
		} else {
			// A recycled view carries the ViewCache tag set in the branch above.
			cache = (ViewCache) convertView.getTag();
			positiontxt = cache.positiontxt;
			timetxt = cache.timetxt;
			companytxt = cache.companytxt;
			placetxt = cache.placetxt;
			schoolicon = (ImageView) convertView.findViewById(R.id.school_icon);
			// recycled rows may still show the icon from a previous item
			schoolicon.setVisibility(View.GONE);
		}

		// The unchecked cast assumes every value in the item map is a String.
		Map<String, String> item = (Map<String, String>) items.get(position);

		String timestr = item.get("publishTime");
		positiontxt.setText(item.get("postName"));
		timetxt.setText(timestr);
		companytxt.setText(item.get("comName"));
		placetxt.setText(item.get("cityName"));

		String worksyeas = item.get("workYears");
		// Only a workYears value of "6" shows the school icon; any other value leaves it as set
		// above.
		if (worksyeas.equals("6")) {
			schoolicon.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

}
