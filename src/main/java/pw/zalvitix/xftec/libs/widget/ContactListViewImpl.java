/*
 * ListView that draws its own letter index in a strip of mBarWidth on the right and handles
 * touches there. setAdapter keeps the adapter as a SectionIndexer when it is one. dispatchDraw
 * lays the section labels out in equal cells over the padded height. Touches that start in the
 * strip map the finger's y to a section and call setSelection with that section's first position.
 * The strip is active only when enabled, not in search mode, and the indexer has sections.
 */
package pw.zalvitix.xftec.libs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import pw.zalvitix.xftec.R;

/**
 * 带 A-Z 索引条的列表：setFastScrollEnabled(true) 后右边画出 adapter 的分组字母，
 * 按住字母跳到那一组（adapter 要实现 SectionIndexer，见 ContactListAdapter）。搜索模式下不显示索引条。
 */
public class ContactListViewImpl extends ListView {

	private boolean mIndexEnabled;
	private boolean mInSearchMode;
	/**
	 * Set by a DOWN inside the bar so later moves keep jumping even when the finger drifts off the
	 * strip; cleared on UP or CANCEL.
	 */
	private boolean mIndexTouching;
	private SectionIndexer mIndexer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Strip width in pixels; used both to place the letters and to hit-test touches.
	 */
	private final int mBarWidth;

	public ContactListViewImpl(Context context) {
		this(context, null);
	}

	public ContactListViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBarWidth = getResources().getDimensionPixelSize(R.dimen.widget_index_bar_width);
		mPaint.setColor(getResources().getColor(R.color.widget_index_text));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 开关右边的字母索引条（不用系统的快速滚动块） */
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIndexEnabled = enabled;
		invalidate();
	}

	/** 搜索模式下隐藏索引条 */
	public void setInSearchMode(boolean inSearchMode) {
		mInSearchMode = inSearchMode;
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that is not a SectionIndexer, or a null adapter, clears the indexer and hides
		// the strip.
		mIndexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private boolean showIndex() {
		return mIndexEnabled && !mInSearchMode && mIndexer != null && mIndexer.getSections().length > 0;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the letters sit on top of the rows.
		super.dispatchDraw(canvas);
		if (!showIndex()) {
			return;
		}
		Object[] sections = mIndexer.getSections();
		// Padded height split into equal cells: 540 px and 27 sections give 20 px cells. Text is
		// min(12sp, 16 px), so letters shrink on short lists.
		float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / sections.length;
		float max = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
		mPaint.setTextSize(Math.min(max, cell * 0.8f));
		// Letters are centred horizontally in the strip.
		float x = getWidth() - mBarWidth / 2f;
		for (int i = 0; i < sections.length; i++) {
			// The baseline is placed so the glyph sits roughly centred in its cell: cell top plus
			// half of (cell + text size), raised by half the descent.
			float y = getPaddingTop() + cell * i + (cell + mPaint.getTextSize()) / 2 - mPaint.descent() / 2;
			canvas.drawText(String.valueOf(sections[i]), x, y, mPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A DOWN inside the strip is intercepted so the row under the finger never gets pressed.
		if (showIndex() && ev.getActionMasked() == MotionEvent.ACTION_DOWN && inIndexBar(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (showIndex()) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (inIndexBar(ev)) {
					mIndexTouching = true;
					jumpTo(ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIndexTouching) {
					jumpTo(ev.getY());
					return true;
				}
				break;
			// UP and CANCEL end an index drag and are consumed, so the list does not treat them as
			// a click or a fling.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIndexTouching) {
					mIndexTouching = false;
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private boolean inIndexBar(MotionEvent ev) {
		return ev.getX() >= getWidth() - mBarWidth;
	}

	/** 按住的字母所在的组滚到顶 */
	private void jumpTo(float y) {
		// Maps y to a cell with the same geometry as dispatchDraw. With 540 px and 27 sections, y
		// 100 gives 100×27/540 = 5, the sixth label. Values above or below the strip are clamped
		// to the first or last section.
		int count = mIndexer.getSections().length;
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// A zero or negative padded height would divide by zero, so the jump is skipped.
		if (height <= 0) {
			return;
		}
		int section = (int) ((y - getPaddingTop()) * count / height);
		section = Math.max(0, Math.min(count - 1, section));
		setSelection(mIndexer.getPositionForSection(section));
	}
}
