/*
 * Draws a square table on a canvas from a list of objects, using reflection over the public fields
 * of the first element's class that carry ColumTitle. setData collects and sorts those fields by
 * order, and onDraw lays out a title row, a header row of annotation texts, one row per element
 * and a summary row with two texts. All columns share the width equally, and all rows share the
 * height equally. Text is fitted by shrinking one shared TextPaint a pixel at a time until a
 * sample text or the cell text fits.
 */
package pw.zalvitix.xftec.view.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyTableView extends View {

    /**
     * Inset of the border from the view edges, in pixels; dip2px can run here because field
     * initializers execute after the View constructor has stored the context.
     */
    private int mPadding = dip2px(5);
    private String title = "";
    private String summaryLeft = "";
    private String summaryRight = "";

    public MyTableView(Context context) {
        this(context, null);
    }

    public MyTableView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTableView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Raw list so elements of any type can be shown; an element of another class than the first
     * makes field.get throw, which getStringVuale turns into an empty cell.
     */
    private List dataList;

    /**
     * Annotated columns in ascending order, rebuilt by notifyField and read by onDraw for the
     * column count and the cell values.
     */
    private List<Field> fields;

    public <T> void setData(List<T> dataList) {
        // A null list becomes an empty list, so onDraw then draws only the border.
        if (dataList == null) this.dataList = new ArrayList();
        else {
            this.dataList = dataList;
        }
        notifyField();
    }

    public void setSummaryLeft(String summaryLeft) {
        this.summaryLeft = summaryLeft;
    }

    public void setSummaryRight(String summaryRight) {
        this.summaryRight = summaryRight;
    }

    private void notifyField() {
        // With no elements there is no class to inspect, so the previous fields list is left as it
        // was.
        if (dataList == null || dataList.size() == 0) return;
        fields = new ArrayList<>();
        // getFields returns only public fields, including inherited ones, so non-public annotated
        // fields never become columns.
        Field[] fields1 = dataList.get(0).getClass().getFields();
        for (Field field : fields1) {
            ColumTitle annotation = field.getAnnotation(ColumTitle.class);
            if(annotation!=null){
                fields.add(field);
            }
        }
        // Sorts by order ascending, e.g. orders 3, 1, 2 give columns in order 1, 2, 3;
        // Collections.sort is stable, so equal orders keep reflection order.
        Collections.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field o1, Field o2) {
                return o1.getAnnotation(ColumTitle.class).order()-o2.getAnnotation(ColumTitle.class).order();
            }
        });
    }


    /**
     * paint strokes the grid and textPaint draws all text; textPaint's size changes repeatedly
     * within onDraw, so each step sets it again before use.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new TextPaint();
    private Paint.FontMetrics fontMetrics;

    public void setTitle(String title) {
        this.title = title;
    }

    private int width;
    private int height;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width1 = MeasureSpec.getSize(widthMeasureSpec);

        // With WRAP_CONTENT height the view is made square from the measured width; otherwise
        // onDraw uses the smaller side.
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(width1, width1);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dip2px(0.5f));
        // The table is always a square of this side anchored at the top-left, so extra width or
        // height stays empty.
        int length = Math.min(width, height);

        //draw border
        canvas.drawRect(mPadding, mPadding, length - mPadding, length - mPadding, paint);

        if (dataList == null || dataList.size() == 0) return;

        paint.setStyle(Paint.Style.FILL);

        // Row height counts the data rows plus title, header and summary rows, e.g. length 700,
        // padding 10 and 4 items give 680 / 7 ≈ 97.1 px.
        float v = (length - mPadding * 2.0f) / (dataList.size() + 3);

        // size + 2 lines separate size + 3 rows; the border forms the outer edges.
        for (int i = 0; i < dataList.size() + 2; i++) {
            canvas.drawLine(mPadding, mPadding + (i + 1) * v, length - mPadding, mPadding + (i + 1) * v, paint);
        }

        float v1 = (length - mPadding * 2.0f) / (fields.size());
        for (int i = 0; i < fields.size() - 1; i++) {
            // Column dividers run only from below the title row to above the summary row, so those
            // two rows span the full width.
            canvas.drawLine(mPadding + (i + 1) * v1, mPadding + v, mPadding + (i + 1) * v1, length - mPadding - v, paint);
        }

        //first line
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Title size starts at 16dp and shrinks until the sample text fits the full inner width.
        int fitTextSize = (int) fitTextSize(dip2px(16), length - mPadding * 2);
        textPaint.setTextSize(fitTextSize);
        fontMetrics = textPaint.getFontMetrics();

        // Offset from a row's vertical centre to the baseline: half the font height minus the part
        // below the baseline, so the glyph box is centred.
        float dy = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        canvas.drawText(title, (length - mPadding * 2) / 2.0f + mPadding, v / 2 + mPadding + dy, textPaint);

        // Body size starts at 14dp and shrinks until the sample text fits one column; it is reused
        // for summaries, header and cells.
        int fitTextSize1 = (int) fitTextSize(dip2px(14), v1);
        textPaint.setTextSize(fitTextSize1);
        textPaint.setFakeBoldText(false);
        fontMetrics = textPaint.getFontMetrics();
        float dy1 = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        // Summaries are centred at one quarter and three quarters of the width in the last row,
        // independent of the column dividers.
        canvas.drawText(summaryLeft, (length - mPadding * 2.0f) / 4 + mPadding, length - mPadding - v / 2 + dy1, textPaint);
        canvas.drawText(summaryRight, (length - mPadding * 2.0f) * 3 / 4 + mPadding, length - mPadding - v / 2 + dy1, textPaint);

        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            ColumTitle annotation = field.getAnnotation(ColumTitle.class);
            textPaint.setTextSize(fitTextSize1);
            textPaint.setFakeBoldText(false);
            fontMetrics = textPaint.getFontMetrics();

            float v2 = mPadding + (i + 0.5f) * v1;
            // Header is the second row, centred 1.5 row heights below the top inset.
            float v3 = mPadding + 1.5f * v;
            float dy2 = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            String value = annotation != null ? annotation.value() : null;
            if (value != null) {
                canvas.drawText(value, v2, v3 + dy2, textPaint);
            }
        }

        for (int i = 0; i < dataList.size(); i++) {
            Object o = dataList.get(i);
            // Data row i follows title and header, so its centre is at (i + 2.5) * v; e.g. i = 0,
            // v = 97.1 and padding 10 give about 252.8.
            float v4 = mPadding + (i + 2.5f) * v;
            for (int j = 0; j < fields.size(); j++) {

                // Reset for each cell because refitText may have shrunk textPaint for the previous
                // cell.
                textPaint.setTextSize(fitTextSize1);
                textPaint.setFakeBoldText(false);
                fontMetrics = textPaint.getFontMetrics();

                float v2 = mPadding + (j + 0.5f) * v1;
                float dy2 = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
                String stringVuale = getStringVuale(o, fields.get(j));
                // Only texts longer than four characters are refitted; refitText leaves textPaint
                // at the shrunk size, so the baseline offset is recomputed.
                if(stringVuale.length()>4){
                    refitText(stringVuale,fitTextSize1,v1);
                    fontMetrics = textPaint.getFontMetrics();
                    dy2 = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
                }
                canvas.drawText(stringVuale, v2, v4 + dy2, textPaint);
            }
        }
    }

    /**
     * Casts the value to String; a null gives an empty cell, and a non-String value or reflection
     * failure is logged and also gives an empty cell.
     */
    private <T> String getStringVuale(T t, Field field) {
        try {
            Object value = field.get(t);
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Despite the parameter names, the first value is the starting text size and the second the
     * width limit; textPaint is left at the returned size.
     */
    private float fitTextSize(float width, float height) {
        textPaint.setTextSize(width);
        refitText("测试文字", width, height);
        return textPaint.getTextSize();
    }

    /**
     * Reused by refitText so each measurement does not allocate a Rect.
     */
    Rect boundRect = new Rect();

    // Shrinks the text size step by step until the text fits into the given width
    private void refitText(String text, float textWidth, float textHeight) {
        // Measures at textPaint's current size, so callers set it to textWidth first; textHeight
        // acts as the width limit.
        textPaint.getTextBounds(text, 0, text.length(), boundRect);
        while (boundRect.width() > textHeight) {
            textWidth -= 1;
            textPaint.setTextSize(textWidth);
            textPaint.getTextBounds(text, 0, text.length(), boundRect);
        }
    }

    /**
     * Rounds to the nearest pixel, e.g. 0.5dp at density 3.0 gives 1.5 + 0.5 = 2 px.
     */
    protected int dip2px(float dipValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
