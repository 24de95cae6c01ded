/*
 * Draws the source through a clamped bitmap shader onto a square bitmap as a filled circle, then
 * strokes an optional ring over its edge.
 */
package com.alsavo.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops the image to a centred circle, with a ring of the given width and colour round it
 * (no ring when the width is 0).
 */
public class CropCircleTransformation extends BitmapTransformation {

    private final int borderPx;
    private final int borderColor;

    public CropCircleTransformation(Context context, int borderPx, int borderColor) {
        super(context);
        this.borderPx = borderPx;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The output side is the source's shorter side; outWidth and outHeight are not used.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        // Takes a recycled bitmap of that size from Glide's pool when one is free, otherwise makes
        // a new one.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the source so that its centre lies under the circle: a 300x200 source gives size
        // 200 and a shift of -50 in x and 0 in y.
        matrix.setTranslate(-(toTransform.getWidth() - size) / 2f, -(toTransform.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        Canvas canvas = new Canvas(result);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (borderPx > 0) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(borderPx);
            ring.setColor(borderColor);
            // Halving the width keeps the stroke inside the bitmap: size 200 and width 4 give
            // radius 98, so the ring covers 96 to 100.
            canvas.drawCircle(r, r, r - borderPx / 2f, ring);
        }
        return result;
    }

    @Override
    public String getId() {
        // The border width and colour are part of the id, so Glide caches each variant separately.
        return "CropCircleTransformation(" + borderPx + "," + borderColor + ")";
    }
}
