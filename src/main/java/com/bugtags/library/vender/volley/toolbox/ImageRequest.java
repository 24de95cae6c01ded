/*
 * A Volley GET request that decodes the response into a Bitmap under a lock shared by all
 * instances. When bounds are set, doParse first reads only the image size and works out target
 * dimensions with getResizedDimension. It then decodes with a power-of-two sample size from
 * findBestSampleSize and scales the result exactly if it is still too large. A failed decode or an
 * OutOfMemoryError becomes a ParseError. A successful result is cached according to the response
 * headers and handed to the listener.
 */
package com.bugtags.library.vender.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Request that decodes response bytes into a Bitmap no larger than the size resolved from maxWidth and maxHeight.
 */
public class ImageRequest extends Request<Bitmap> {
    private final Response.Listener<Bitmap> listener;
    private final Bitmap.Config decodeConfig;
    private final int maxWidth;
    private final int maxHeight;
    private ImageView.ScaleType scaleType;
    // Decodes one image at a time
    private static final Object DECODE_LOCK = new Object();

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        // Retry policy: 1000 ms initial timeout, up to 2 retries, and a backoff multiplier of 2.0.
        this.setRetryPolicy(new DefaultRetryPolicy(1000, 2, 2.0F));
        this.listener = listener;
        this.decodeConfig = decodeConfig;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.scaleType = scaleType;
    }

    /**
     * Returns the largest power of two that does not exceed the smaller of the width and height
     * ratios. Example: 1000x800 to 300x300 gives ratios 3.33 and 2.67, so the minimum is 2.67. n
     * goes from 1 to 2 and stops at 2, because 4 > 2.67.
     */
    static int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
        double wr = (double)actualWidth / desiredWidth;
        double hr = (double)actualHeight / desiredHeight;
        double ratio = Math.min(wr, hr);
        float n;
        for(n = 1.0F; n * 2.0F <= ratio; n *= 2.0F) {
            ;
        }

        return (int)n;
    }

    /**
     * Computes one side of the target size. With both bounds zero it keeps the actual size. FIT_XY
     * takes the primary bound as given. A zero primary bound scales the actual primary side by the
     * secondary ratio, and a zero secondary bound uses the primary bound. Otherwise the aspect
     * ratio is kept: CENTER_CROP grows the side so the other side covers its bound, while other
     * scale types shrink it so the other side fits.
     */
    private static int getResizedDimension(int primaryChoice, int secondaryChoice, int actualPrimary, int actualSecondary, ImageView.ScaleType scaleType) {
        int result;
        if(primaryChoice == 0 && secondaryChoice == 0) {
            result = actualPrimary;
        } else if(scaleType == ImageView.ScaleType.FIT_XY) {
            if(primaryChoice == 0) {
                result = actualPrimary;
            } else {
                result = primaryChoice;
            }
        } else if(primaryChoice == 0) {
            double ratio1 = (double)secondaryChoice / actualSecondary;
            result = (int)(ratio1 * actualPrimary);
        } else if(secondaryChoice == 0) {
            result = primaryChoice;
        } else {
            // Example: actual 1000x500 with bounds 400x400 and a non-crop type. The width call has
            // ratio 0.5, and 400*0.5 = 200 is not above 400, so the width is 400. The height call
            // has ratio 2, and 800 > 400, so the height is 400/2 = 200, giving 400x200. With
            // CENTER_CROP the same input gives 800x400.
            double ratio = (double)actualSecondary / actualPrimary;
            result = primaryChoice;
            if(scaleType == ImageView.ScaleType.CENTER_CROP) {
                if(primaryChoice * ratio < secondaryChoice) {
                    result = (int)(secondaryChoice / ratio);
                }

                return result;
            }

            if(primaryChoice * ratio > secondaryChoice) {
                result = (int)(secondaryChoice / ratio);
            }
        }

        return result;
    }

    private Response<Bitmap> doParse(NetworkResponse response) {
        byte[] data = response.data;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        Bitmap bitmap;
        if(this.maxWidth == 0 && this.maxHeight == 0) {
            decodeOptions.inPreferredConfig = this.decodeConfig;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        } else {
            // This first pass only fills outWidth and outHeight, without allocating pixels.
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            int actualWidth = decodeOptions.outWidth;
            int actualHeight = decodeOptions.outHeight;
            int desiredWidth = getResizedDimension(this.maxWidth, this.maxHeight, actualWidth, actualHeight, this.scaleType);
            int desiredHeight = getResizedDimension(this.maxHeight, this.maxWidth, actualHeight, actualWidth, this.scaleType);
            decodeOptions.inJustDecodeBounds = false;
            // Sampling only divides by powers of two, so the decoded image can still exceed the
            // target; the check below scales it to the exact size.
            decodeOptions.inSampleSize = findBestSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
            Bitmap tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            if(tempBitmap != null && (tempBitmap.getWidth() > desiredWidth || tempBitmap.getHeight() > desiredHeight)) {
                bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight, true);
                // The sampled original is recycled right after the scaled copy is made, so both
                // bitmaps are not kept alive.
                tempBitmap.recycle();
            } else {
                bitmap = tempBitmap;
            }
        }

        return bitmap == null?Response.error(new ParseError(response)):Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Priority getPriority() {
        // LOW priority lets other queued requests be dispatched before image requests.
        return Priority.LOW;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        // An OutOfMemoryError from decoding is caught and turned into a ParseError, so the request
        // fails normally instead of letting the error propagate.
        synchronized(DECODE_LOCK) {
            Response<Bitmap> result;
            try {
                result = this.doParse(response);
            } catch (OutOfMemoryError error) {
                VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, this.getUrl());
                result = Response.error(new ParseError(error));
            }

            return result;
        }
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        this.listener.onResponse(response);
    }
}
