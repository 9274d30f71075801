/*
 * Turns a flat list of Nodes into a depth-first ordered tree and keeps a second list of the rows
 * actually shown. build links each node to its parent by id and numbers levels from the roots.
 * notifyTree then filters that order by search match and by every ancestor being expanded, and
 * redraws the ListView. Expansion, ticks, online and alarm states live on the Node objects, so the
 * refresh methods copy them onto rebuilt nodes. Row clicks toggle groups or go to the node
 * listener.
 */
package com.symetia.treeview.helper;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows the visible rows of a Node tree: expansion, GPS ticks, search filter, live states.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	/** v: the clicked CheckBox, its tag the Node. */
	public interface OnTreeMarkClickListener {
		void onClick(View v);
	}

	/**
	 * All nodes in depth-first order: each group is followed by its whole subtree.
	 */
	private List<Node> mAllNodes;
	/**
	 * Rows the ListView shows; positions from getItem index this list, not mAllNodes.
	 */
	private List<Node> mVisibleNodes;
	/**
	 * Starts in normal mode, where the key does not filter rows.
	 */
	private int mShowState = 2;
	/**
	 * An empty key matches every device, since contains("") is true.
	 */
	private String mKey = "";
	private OnTreeNodeClickListener mOnTreeNodeClickListener;
	private OnTreeMarkClickListener mOnTreeMarkClickListener;

	/**
	 * For subclasses to attach to each row's CheckBox; a mark listener must be set before any tick
	 * is clicked.
	 */
	protected final View.OnClickListener mMarkClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mOnTreeMarkClickListener.onClick(v);
		}
	};

	public TreeListViewAdapter(ListView tree, List<T> datas, int level) throws IllegalAccessException {
		// Builds with no ticks; the node listener must be set before a device row is clicked.
		setTreeDatas(datas, level, null);
		tree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Node n = getItem(position);
				if (!n.isLeaf()) {
					// A group click only flips its expansion and recomputes the rows.
					n.mExpand = !n.mExpand;
					notifyTree();
				} else {
					mOnTreeNodeClickListener.onClick(n, position);
				}
			}
		});
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener l) { mOnTreeNodeClickListener = l; }
	public void setOnTreeMarkClickListener(OnTreeMarkClickListener l) { mOnTreeMarkClickListener = l; }

	/** Levels below `level` expanded, the ids in gpsSet ticked. */
	public List<Node> setTreeDatas(List<T> datas, int level, Set<String> gpsSet) throws IllegalAccessException {
		for (Node n : build(datas, gpsSet)) {
			// Levels count from 0 at the roots; level 1 expands only the root groups and 0
			// collapses everything.
			n.mExpand = n.mLevel < level;
		}
		return notifyTree();
	}

	/** Keeps the old states and expanded groups. */
	public List<Node> refreshTreeDatas(List<T> datas, Map<String, Integer> olMap, Map<String, Long> alarmMap,
			Map<Integer, Object> expandMap, Set<String> gpsSet) throws IllegalAccessException {
		for (Node n : build(datas, gpsSet)) {
			// Devices have mgId -1, so they count as expanded only if the map holds -1; groups
			// keep their state by group id.
			n.mExpand = expandMap.containsKey(n.mgId);
			// Only devices in the online map get new states; one present there but absent from the
			// alarm map is set not alarmed with time 0.
			if (olMap.containsKey(n.mId)) {
				Long time = alarmMap.get(n.mId);
				n.mOlState = olMap.get(n.mId);
				n.mAlarmState = time == null ? 0 : 1;
				n.mAlarmTimeMillis = time == null ? 0 : time;
			}
		}
		return notifyTree();
	}

	public void setTreeNodes(List<Node> nodes) {
		// Takes the list as the full depth-first order without relinking, so parent links and
		// levels must already be set.
		mAllNodes = nodes;
		notifyTree();
	}

	private List<Node> build(List<T> datas, Set<String> gpsSet) throws IllegalAccessException {
		Map<String, Node> ids = new LinkedHashMap<String, Node>();
		for (T t : datas) {
			// Only Node items are accepted; any other item aborts the build.
			if (!(t instanceof Node)) {
				throw new IllegalAccessException(String.valueOf(t));
			}
			// A later node with the same id replaces the earlier one; children are cleared so a
			// rebuilt tree keeps no old links.
			ids.put(((Node) t).mId, (Node) t);
			((Node) t).mChildren.clear();
		}
		Node root = new Node();
		for (Node n : ids.values()) {
			// A node whose parent id names no node in the data becomes a root; children keep the
			// input order.
			n.mParent = ids.get(n.mpId);
			(n.mParent == null ? root : n.mParent).mChildren.add(n);
			// A null set clears every tick.
			n.mChecked = gpsSet != null && gpsSet.contains(n.mId);
		}
		mAllNodes = new ArrayList<Node>();
		// The depth-first walk from the roots sets levels and the row order; nodes whose parent
		// links form a loop never reach the root and are left out.
		addLevel(root.mChildren, 0);
		return mAllNodes;
	}

	private void addLevel(List<Node> nodes, int level) {
		for (Node n : nodes) {
			n.mLevel = level;
			mAllNodes.add(n);
			addLevel(n.mChildren, level + 1);
		}
	}

	/** Search state shows matching devices with their groups only. */
	private List<Node> notifyTree() {
		Set<Node> found = new HashSet<Node>();
		for (Node n : mAllNodes) {
			// Each matching device adds itself and every ancestor to found; the condition tests n,
			// not p, so a non-matching node adds nothing.
			for (Node p = n; p != null && n.matches(mKey); p = p.mParent) {
				found.add(p);
			}
		}
		mVisibleNodes = new ArrayList<Node>();
		for (Node n : mAllNodes) {
			// In search mode (1) only found nodes qualify, in any other mode all do; device X in
			// group A under root group R matching the key keeps X, A and R.
			boolean shown = mShowState != 1 || found.contains(n);
			// A node shows only when every ancestor is expanded; with R expanded and A collapsed,
			// A shows but X does not.
			for (Node p = n.mParent; p != null; p = p.mParent) {
				shown &= p.mExpand;
			}
			if (shown) {
				mVisibleNodes.add(n);
			}
		}
		notifyDataSetChanged();
		// Returns the full list, not the visible rows.
		return mAllNodes;
	}

	public void updateTreeCheckedStatus(boolean checked, Node node) {
		node.mChecked = checked;
		// Only redraws; the visible rows are not recomputed.
		notifyDataSetChanged();
	}

	public Set<String> getGPSSubscribe() {
		Set<String> set = new HashSet<String>();
		for (Node n : mAllNodes) {
			if (n.mChecked) {
				set.add(n.mId);
			}
		}
		return set;
	}

	/** 1 search, 2 normal. */
	public void setmShowState(int state) { mShowState = state; }

	public void onSearchByKey(String key) {
		// Lowercased here because matches expects a lowercase key.
		mKey = key.toLowerCase();
		for (Node n : mAllNodes) {
			// Every ancestor of a match is expanded so the match can show; nothing is collapsed
			// again when the key changes.
			for (Node p = n.mParent; p != null && n.matches(mKey); p = p.mParent) {
				p.mExpand = true;
			}
		}
		notifyTree();
	}

	public Map<Integer, Object> getExpandMap() {
		Map<Integer, Object> map = new HashMap<Integer, Object>();
		for (Node n : mAllNodes) {
			if (!n.isLeaf() && n.mExpand) {
				// Keyed by group id; expandTree and refreshTreeDatas read only the keys.
				map.put(n.mgId, n.mName);
			}
		}
		return map;
	}

	public void expandTree(Map<Integer, Object> expandMap) {
		for (Node n : mAllNodes) {
			// Groups absent from the map are collapsed, and devices too unless the map holds -1.
			n.mExpand = expandMap.containsKey(n.mgId);
		}
		notifyTree();
	}

	public void updateTreeOLStatus(Map<String, Integer> olMap) {
		for (Node n : mAllNodes) {
			if (olMap.containsKey(n.mId)) {
				// Devices missing from the map keep their old state.
				n.mOlState = olMap.get(n.mId);
			}
		}
		notifyDataSetChanged();
	}

	/** Alarmed ids; newly alarmed ones get the time now. */
	public void updateTreeAlarmStatus(Set<String> alarmed) {
		for (Node n : mAllNodes) {
			// The time is set only when a node turns alarmed, so one that stays alarmed keeps its
			// first time; nodes outside the set go to state 0 but keep their last time.
			if (alarmed.contains(n.mId) && n.mAlarmState == 0) {
				n.mAlarmTimeMillis = System.currentTimeMillis();
			}
			n.mAlarmState = alarmed.contains(n.mId) ? 1 : 0;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() { return mVisibleNodes.size(); }

	@Override
	public Node getItem(int position) { return mVisibleNodes.get(position); }

	/**
	 * Ids are positions, so they change whenever rows are shown or hidden.
	 */
	@Override
	public long getItemId(int position) { return position; }
}
