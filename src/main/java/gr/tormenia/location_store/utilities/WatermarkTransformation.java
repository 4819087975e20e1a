/*
 * Picasso transformation that draws a text watermark in the bottom-right corner of each loaded
 * image. transform() takes the text colour from the image's own palette and paints onto a mutable
 * copy, and key() makes Picasso cache images with different watermark texts separately.
 */
package gr.tormenia.location_store.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.palette.graphics.Palette;

import com.squareup.picasso.Transformation;

public class WatermarkTransformation implements Transformation {

    /**
     * Part of the cache key, so it should not change after the transformation is handed to
     * Picasso.
     */
    private String waterMark;
    private static final int PADDING = 8;

    public WatermarkTransformation(String waterMark) {
        this.waterMark = waterMark;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Palette analysis runs on the source before it is recycled below.
        Palette palette = Palette.from(source).generate();
        // Canvas needs a mutable bitmap, so the pixels are drawn onto an ARGB_8888 copy and the
        // source stays untouched.
        Bitmap result = Bitmap.createBitmap(source).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The fixed colour is used only when the palette finds no vibrant swatch.
        paint.setColor(palette.getVibrantColor(0xDD03A9F4));
        paint.setTextSize(24);
        // With right alignment the x passed to drawText is the text's right edge, so the text ends
        // 8 px from the right border, and the y of height - 8 is its baseline.
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setAntiAlias(true);

        Rect textBounds = new Rect();
        paint.getTextBounds(waterMark, 0, waterMark.length(), textBounds);
        canvas.drawText(
                waterMark,
                source.getWidth() - PADDING,
                source.getHeight() - PADDING,
                paint);
        // Picasso expects a transform that returns a new bitmap to recycle the source itself; the
        // source must not be used after this.
        source.recycle();

        return result;
    }

    @Override
    public String key() {
        // Two instances with the same text produce the same key, so Picasso can reuse cached
        // results between them.
        return "watermark-" + waterMark;
    }

}
