/*
 * Wraps Glide request building. Each loadImage call starts from Glide.with(context), may add
 * placeholder and error drawables and a bitmap transformation, and loads the url into the view.
 * The two get methods build transformations for circular and rounded-corner results.
 */
package com.alsavo.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Image loading on Glide.
 */
public class DDImageLoader {

    public static void loadImage(Context context, String url, ImageView view) {
        // Glide.with ties the request to the lifecycle of the context.
        Glide.with(context).load(url).into(view);
    }

    public static void loadImage(Context context, String url, ImageView view, Transformation<Bitmap> transform) {
        Glide.with(context).load(url).bitmapTransform(transform).into(view);
    }

    public static void loadImage(Context context, String url, ImageView view, DDImageConfig config,
                                 Transformation<Bitmap> transform) {
        // config must not be null, since both resource ids are read from it directly.
        Glide.with(context).load(url).placeholder(config.placeholderRes).error(config.errorRes)
                .bitmapTransform(transform).into(view);
    }

    /** Loads the image as a still bitmap (no animation). */
    public static void loadBitmap(Context context, String url, ImageView view) {
        Glide.with(context).load(url).asBitmap().into(view);
    }

    public static Transformation<Bitmap> getCircleTransform(Context context) {
        // A ring width of 0 means the circle is drawn with no border.
        return new CropCircleTransformation(context, 0, 0);
    }

    /** Rounds the corners by the radius in px. */
    public static Transformation<Bitmap> getCornerTransform(Context context, final int radius) {
        return new BitmapTransformation(context) {
            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                // The result keeps the full size of the source, with no cropping to outWidth or
                // outHeight.
                int w = toTransform.getWidth();
                int h = toTransform.getHeight();
                Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
                if (result == null) {
                    result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                }
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                // The shader is drawn only inside the rounded rectangle, so pixels beyond each
                // corner are not painted; with radius 0 the whole image is drawn.
                new Canvas(result).drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
                return result;
            }

            @Override
            public String getId() {
                // The radius is part of the id, so Glide keeps a separate cache entry for each
                // radius.
                return "DDImageLoader.corner(" + radius + ")";
            }
        };
    }
}
