/*
 * Adapter over a list of EffectItem that builds a fresh vertical layout for every row, with the
 * icon above black title text. The selected position is kept here. Its start value, -1, matches no
 * position, so no row is framed until something is selected.
 */
package com.torsaria.rgblightscamera;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/** Shows each effect of the gallery as its icon over its title; the selected one is framed in orange */
public class EffectAdapter extends ArrayAdapter<EffectItem>
{
	private int selected = -1;

	public EffectAdapter(Context context, MainViewActivity activity, ArrayList<EffectItem> items)
	{
		// Resource 0 is passed because getView builds each row in code.
		super(context, 0, items);
	}

	/** Marks the item at the given position as the selected one */
	public void setSelected(int position)
	{
		selected = position;
		// Redraws every row, so both the old and the new selected row change colour.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		EffectItem item = getItem(position);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(6, 6, 6, 6);
		layout.setBackgroundColor(position == selected ? Color.rgb(255, 152, 0) : Color.TRANSPARENT);
		ImageView icon = new ImageView(getContext());
		icon.setImageResource(item.iconRes);
		layout.addView(icon);
		TextView title = new TextView(getContext());
		title.setText(item.title);
		title.setTextColor(Color.BLACK);
		layout.addView(title);
		return layout;
	}
}
