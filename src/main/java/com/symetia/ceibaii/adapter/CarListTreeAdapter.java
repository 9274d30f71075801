/*
 * Binds each tree node to a recycled carlist_tree_item row. Rows are indented by depth and groups
 * get a +/- expand marker. Leaf nodes alone show the online text, the alarm suffix and a CheckBox
 * that carries the node as its tag for the mMarkClick listener.
 */
package com.symetia.ceibaii.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.treeview.helper.Node;
import com.symetia.treeview.helper.TreeListViewAdapter;
import com.veltec.vplayer.R;

import java.util.List;

/**
 * Car list rows: name; for devices online state (red with an alarm) and the GPS CheckBox.
 */
public class CarListTreeAdapter<T> extends TreeListViewAdapter<T> {

	private final LayoutInflater mInflater;

	public CarListTreeAdapter(ListView tree, CeibaiiApplication app, List<T> datas, int level)
			throws IllegalAccessException {
		super(tree, datas, level);
		mInflater = LayoutInflater.from(app);
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		// Every view state below is set on each call, because a recycled row still shows the
		// previous node.
		row = row != null ? row : mInflater.inflate(R.layout.carlist_tree_item, parent, false);
		Node n = getItem(position);
		int shown = n.isLeaf() ? View.VISIBLE : View.GONE;
		boolean online = n.getOlState() == 1, alarm = n.getAlarmState() == 1;
		// The indent grows 32 px per level: level 0 starts at 8, level 2 at 72.
		row.setPadding(n.getLevel() * 32 + 8, 8, 8, 8);
		((TextView) row.findViewById(R.id.tree_name)).setText((n.isLeaf() ? "" : n.isExpand() ? "- " : "+ ")
				+ n.getName());
		TextView state = (TextView) row.findViewById(R.id.tree_state);
		state.setVisibility(shown);
		state.setText(row.getResources().getString(online ? R.string.tree_online : R.string.tree_offline)
				+ (alarm ? " " + row.getResources().getString(R.string.tree_alarm) : ""));
		// Alarm red outranks online green; offline without an alarm is gray.
		state.setTextColor(alarm ? Color.RED : online ? 0xFF009600 : Color.GRAY);
		CheckBox check = (CheckBox) row.findViewById(R.id.tree_check);
		check.setVisibility(shown);
		check.setChecked(n.isChecked());
		check.setTag(n);
		check.setOnClickListener(mMarkClick);
		return row;
	}
}
