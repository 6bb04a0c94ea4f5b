/*
 * Shows a fixed-size dialog with a drawing pad where touch strokes become paths that are painted
 * into a cached white bitmap. onCreate sizes the window first and only then builds the PaintView,
 * whose init sizes its bitmap from those window attributes, so that order matters. Clear wipes the
 * bitmap, Cancel closes without a result, and OK passes the cached bitmap to the DialogListener
 * before dismissing.
 */
package pw.zalvitix.xftec.libs.handwrite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import pw.zalvitix.xftec.R;

public class WritePadDialog extends Dialog {
    static final int BACKGROUND_COLOR = Color.WHITE;
    static final int BRUSH_COLOR = Color.BLACK;
    /**
     * Window attributes set in onCreate and read by PaintView.init to size the bitmap; null until
     * onCreate runs.
     */
    WindowManager.LayoutParams windowParams;
    int mColorIndex;
    DialogListener dialogListener;
    Context context;
    PaintView mView;

    public WritePadDialog(Context context, DialogListener dialogListener) {
        super(context);
        this.context = context;
        this.dialogListener = dialogListener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.write_pad);
        windowParams = getWindow().getAttributes();
        windowParams.height=650;
        windowParams.width=1000;
        getWindow().setAttributes(windowParams);
        // Created only after windowParams is set, because init reads its width and height; the
        // bitmap starts at 1000 by 520 pixels (650 × 0.8).
        mView = new PaintView(context);
        ((FrameLayout) findViewById(R.id.tablet_view)).addView(mView);
        mView.requestFocus();
        ((Button) findViewById(R.id.tablet_clear)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mView.clear();
            }
        });
        ((Button) findViewById(R.id.tablet_ok)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // If the listener throws, the exception is printed and dismiss is skipped, so
                    // the dialog stays open.
                    dialogListener.refreshActivity(mView.getCachebBitmap());
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((Button) findViewById(R.id.tablet_cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes the dialog without calling dialogListener.
                cancel();
            }
        });
    }

    /**
     * This view implements the drawing canvas.
     * <p>
     * It handles all of the input events and drawing functions.
     */
    class PaintView extends View {
        private Paint paint;
        private Canvas cacheCanvas;
        /**
         * Persistent drawing surface: finished strokes are committed here, and it is what OK hands
         * to the listener.
         */
        private Bitmap cachebBitmap;
        private Path path;
        /**
         * Last touch point, used as the control point for the next quadratic segment.
         */
        private float cur_x, cur_y;

        public Bitmap getCachebBitmap() {
            return cachebBitmap;
        }

        public PaintView(Context context) {
            super(context);
            init();
        }

        private void init() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(10);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(BRUSH_COLOR);
            path = new Path();
            cachebBitmap = Bitmap.createBitmap(windowParams.width, (int) (windowParams.height * 0.8), Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cachebBitmap);
            cacheCanvas.drawColor(BACKGROUND_COLOR);
        }

        /**
         * Fills the whole bitmap with the background colour, then restores the brush colour so
         * later strokes stay black; invalidate repaints the view.
         */
        public void clear() {
            if (cacheCanvas != null) {
                paint.setColor(BACKGROUND_COLOR);
                cacheCanvas.drawPaint(paint);
                paint.setColor(BRUSH_COLOR);
                cacheCanvas.drawColor(BACKGROUND_COLOR);
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Committed strokes from the bitmap are drawn first, then the stroke still in progress
            // on top.
            canvas.drawBitmap(cachebBitmap, 0, 0, null);
            canvas.drawPath(path, paint);
        }

        /**
         * When the view changes, make sure the cached bitmap is large enough to handle it.
         *
         * @param w    width of the view
         * @param h    height of the view
         * @param oldw old width of the view
         * @param oldh old height of the view
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Check if we need to reallocate the cached bitmap
            int width = cachebBitmap != null ? cachebBitmap.getWidth() : 0;
            int height = cachebBitmap != null ? cachebBitmap.getHeight() : 0;
            // Grows each dimension independently and never shrinks: a 1000×520 bitmap in a
            // 1080×500 view becomes 1080×520, with the old pixels copied to the top-left.
            if (width < w || height < h) {
                width = width >= w ? width : w;
                height = height >= h ? height : h;
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas bmpCanvas = new Canvas();
                bmpCanvas.setBitmap(bmp);
                if (cachebBitmap != null)
                    bmpCanvas.drawBitmap(cachebBitmap, 0, 0, null);
                cachebBitmap = bmp;
                // Later strokes and clear() must target the new bitmap, so the canvas is replaced
                // along with it.
                cacheCanvas = bmpCanvas;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    cur_x = x;
                    cur_y = y;
                    path.moveTo(cur_x, cur_y);
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    // Adds a quadratic segment whose control point is the previous touch point and
                    // whose end is the new point.
                    path.quadTo(cur_x, cur_y, x, y);
                    cur_x = x;
                    cur_y = y;
                }
                break;
                case MotionEvent.ACTION_UP:
                    // On lift the finished stroke is drawn into the cache bitmap and the path
                    // emptied, so onDraw then shows it from the bitmap only.
                    cacheCanvas.drawPath(path, paint);
                    path.reset();
                    break;
            }
            invalidate();
            // Returning true keeps the view receiving the MOVE and UP events that follow a DOWN.
            return true;
        }
    }
}
