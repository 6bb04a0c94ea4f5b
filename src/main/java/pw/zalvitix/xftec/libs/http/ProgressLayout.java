/*
 * Frame layout that reads a spot count from XML or theme attributes at construction and exposes it
 * through getSpotsCount.
 */
package pw.zalvitix.xftec.libs.http;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import pw.zalvitix.xftec.R;

public class ProgressLayout extends FrameLayout {
    private static final int DEFAULT_COUNT = 5;
    private int spotsCount;

    /**
     * Every constructor chains to one that calls init, so spotsCount is set however the view is
     * inflated.
     */
    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }


    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.Dialog, defStyleAttr, defStyleRes);
        // Reads index 1 of the Dialog styleable, falling back to 5 when unset; recycle returns the
        // TypedArray to the system pool.
        spotsCount = a.getInt(1, DEFAULT_COUNT);
        a.recycle();
    }

    public int getSpotsCount() {
        return spotsCount;
    }
}
