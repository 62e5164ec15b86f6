/*
 * Backs a spinner-style widget with an array of song names, one row per string, each row inflated
 * from item_spinner with its name set in song_name.
 */
package com.mideza.clapapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mideza.clapapp.R;

public class MySpinnerAdapter extends BaseAdapter {

	Context context;
	public String[] Songs;
	/**
	 * Static, so each new adapter's constructor replaces the inflater that all instances use.
	 */
	private static LayoutInflater inflater = null;
	
private TextView txtname;
	
	public MySpinnerAdapter(Context context, String[] Songs) {
		super();
		this.context=context;
		this.Songs = Songs;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return Songs.length;
	}

	@Override
	public Object getItem(int position) {
		return Songs[position];
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as its id.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is passed in; a reused row just gets new text.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_spinner, null);

		}
	txtname = (TextView) convertView
		.findViewById(R.id.song_name);
txtname.setText(Songs[position]);
		

		return convertView;
	}


}
