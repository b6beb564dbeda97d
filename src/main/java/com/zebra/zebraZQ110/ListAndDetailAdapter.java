/*
 * Binds ListAndDeatil rows into a custom row layout for a ListView. It reuses recycled views and
 * fills in the title, detail and icon each time a row is drawn.
 */
package com.zebra.zebraZQ110;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each ListAndDeatil row with its title, detail and icon in the given row layout.
 */
public class ListAndDetailAdapter extends ArrayAdapter<ListAndDeatil> {
	/**
	 * Kept because getView inflates the row layout itself. The layout must contain textView_title,
	 * textView_detail and imageView1.
	 */
	private final int mResource;

	public ListAndDetailAdapter(Context context, int resource, List<ListAndDeatil> list) {
		super(context, resource, list);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflates against parent without attaching, so the row takes the list's layout
			// parameters while the ListView adds the row itself.
			view = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		}

		// Every field is set again, because a recycled view still shows the previous row's values.
		ListAndDeatil item = getItem(position);
		((TextView) view.findViewById(R.id.textView_title)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.textView_detail)).setText(item.getDetail());
		((ImageView) view.findViewById(R.id.imageView1)).setImageResource(item.getIcon());
		return view;
	}
}
