/*
 * Image-loader displayer that hands each loaded bitmap to its target as a CircleDrawable, which
 * paints the bitmap through a shader into an oval filling the drawable's bounds. The shader's
 * matrix is rebuilt on every bounds change so that the bitmap rect maps onto the bounds. draw uses
 * half the width and half the height as corner radii, which gives a circle when the bounds are
 * square.
 */
package pw.zalvitix.xftec.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class CircleDisplayer extends RoundedBitmapDisplayer {
    public CircleDisplayer(int roundPixels) {
        super(roundPixels);
    }
    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageDrawable(new CircleDrawable(bitmap, margin));
    }

    public static class CircleDrawable extends Drawable {
        private final RectF mRect = new RectF();
        private RectF mBitmapRect;
        private final int margin;

        private final BitmapShader bitmapShader;
        private final Paint paint;

        public CircleDrawable(Bitmap bitmap, int margin) {
            this.margin = 0;

            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mBitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(bitmapShader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            mRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);

            Matrix shaderMatrix = new Matrix();
            // FILL scales x and y separately, so a non-square bitmap is stretched rather than
            // cropped. Example: a 200x100 bitmap drawn into 100x100 bounds is scaled by 0.5 in x
            // and by 1 in y.
            shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
            bitmapShader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {
            // Corner radii of half the width and half the height turn the rounded rectangle into
            // an ellipse, and square bounds make it a circle.
            canvas.drawRoundRect(mRect, mRect.width()/2, mRect.height()/2, paint);
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT is returned because the area outside the oval is left unpainted.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }
}
