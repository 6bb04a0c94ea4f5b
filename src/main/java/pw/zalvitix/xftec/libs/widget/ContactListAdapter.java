/*
 * ArrayAdapter over ContactItemInterface items that sorts them by initial-letter section and then
 * by upper-cased key. Each position's section is found by recomputing the key's first letter; all
 * of the SectionIndexer methods and the row header logic share that calculation. getView inflates
 * or reuses a row, shows the section header on each section's first row, then calls
 * populateDataForRow. ContactListViewImpl draws getSections and jumps with getPositionForSection.
 */
package pw.zalvitix.xftec.libs.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import pw.zalvitix.xftec.R;

/**
 * 按字母分组的列表 adapter：条目按 getItemForIndex 排序，每组第一行显示组字母
 * （行布局里的 R.id.sectionTextView，搜索模式下隐藏），并给 ContactListViewImpl 的索引条提供分组。
 * 子类在 populateDataForRow 里填一行的内容。
 */
public class ContactListAdapter extends ArrayAdapter<ContactItemInterface> implements SectionIndexer {

	// 索引条上的分组，不是字母开头的归到 #
	static final String[] SECTIONS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	/**
	 * Layout inflated for each new row; it may contain a TextView with id sectionTextView for
	 * headers.
	 */
	private final int mResource;
	private boolean mInSearchMode;

	/**
	 * Sorts by section index first, then by upper-cased key, so "#" items (index 26) come after Z.
	 * A key "beijing" (B, 1) precedes "chongqing" (C, 2).
	 */
	private static final Comparator<ContactItemInterface> ORDER = new Comparator<ContactItemInterface>() {
		@Override
		public int compare(ContactItemInterface a, ContactItemInterface b) {
			int d = sectionOf(a) - sectionOf(b);
			return d != 0 ? d : key(a).compareTo(key(b));
		}
	};

	public ContactListAdapter(Context context, int textViewResourceId, List<ContactItemInterface> items) {
		super(context, textViewResourceId, items);
		mResource = textViewResourceId;
		// 列表本身排好序（调用方按位置取条目，用的是同一个 list）；已经有序就不动它
		if (!isSorted(items)) {
			// Collections.sort writes into the list, so an unsorted list passed here must be
			// modifiable.
			Collections.sort(items, ORDER);
		}
	}

	/** 搜索模式下不显示组字母 */
	public void setInSearchMode(boolean inSearchMode) {
		mInSearchMode = inSearchMode;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every bind below must set every view state it touches.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		ContactItemInterface item = getItem(position);
		// Runs on every bind because a recycled row may carry a previous row's header visibility.
		showSection(row, position);
		populateDataForRow(row, item, position);
		return row;
	}

	/** 填一行的内容，子类覆盖；默认行本身是 TextView 时显示 getDisplayInfo */
	public void populateDataForRow(View parentView, ContactItemInterface item, int position) {
		if (parentView instanceof TextView) {
			((TextView) parentView).setText(item.getDisplayInfo());
		}
	}

	/** 每组第一行显示组字母 */
	private void showSection(View row, int position) {
		View view = row.findViewById(R.id.sectionTextView);
		// Rows without a TextView sectionTextView skip headers entirely.
		if (!(view instanceof TextView)) {
			return;
		}
		int section = getSectionForPosition(position);
		// Hidden in search mode or when the row above is in the same section. For "anshan" then
		// "anqing", row 0 shows A and row 1 hides it.
		if (mInSearchMode || (position > 0 && getSectionForPosition(position - 1) == section)) {
			view.setVisibility(View.GONE);
		} else {
			((TextView) view).setText(SECTIONS[section]);
			view.setVisibility(View.VISIBLE);
		}
	}

	// ---- SectionIndexer

	@Override
	public Object[] getSections() {
		return SECTIONS;
	}

	/** 这一组（没有就是后面最近一组）的第一行 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (sectionOf(getItem(i)) >= section) {
				return i;
			}
		}
		return Math.max(0, getCount() - 1);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Out-of-range positions report section 0, so position − 1 for row 0 is never looked up
		// against a real item.
		if (position < 0 || position >= getCount()) {
			return 0;
		}
		return sectionOf(getItem(position));
	}

	private static String key(ContactItemInterface item) {
		String key = item.getItemForIndex();
		// A null key is treated as empty and lands in "#". Locale.US keeps upper-casing the same
		// on every device locale.
		return key == null ? "" : key.toUpperCase(Locale.US);
	}

	private static int sectionOf(ContactItemInterface item) {
		String key = key(item);
		// Only ASCII A–Z map to letter sections; digits, Chinese characters and an empty key fall
		// into the last section, "#".
		char c = key.length() > 0 ? key.charAt(0) : '#';
		return c >= 'A' && c <= 'Z' ? c - 'A' : SECTIONS.length - 1;
	}

	/**
	 * One pass of adjacent comparisons with ORDER; lists of length 0 or 1 count as sorted.
	 */
	private static boolean isSorted(List<ContactItemInterface> items) {
		for (int i = 1; i < items.size(); i++) {
			if (ORDER.compare(items.get(i - 1), items.get(i)) > 0) {
				return false;
			}
		}
		return true;
	}
}
