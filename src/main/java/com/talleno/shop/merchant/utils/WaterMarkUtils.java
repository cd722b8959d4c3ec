/*
 * Bitmap watermark helpers: draw slanted grey text on a transparent bitmap, overlay that bitmap on
 * a copy of a photo, and write a bitmap to a file. mergeBitmap draws the mark unscaled at the
 * top-left corner, so a mark built at the photo's width and height covers it exactly.
 */
package com.talleno.shop.merchant.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片水印帮助类
 */
public class WaterMarkUtils {

    /**
     * 生成透明的水印图，文字斜向铺满
     *
     * @param repeat true: 文字按行重复铺满整张图; false: 只在中间写一次
     */
    public static Bitmap getMarkTextBitmap(Context context, String text, int width, int height, boolean repeat) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha 0x99 makes the text about 60% opaque, so the photo stays visible through it.
        paint.setColor(Color.argb(0x99, 0x88, 0x88, 0x88));
        // Text size scales with the longer side: a 1200x800 image gets 50px text.
        paint.setTextSize(Math.max(width, height) / 24f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Rotating the canvas -30 degrees about the centre slants every line drawn after it.
        canvas.rotate(-30, width / 2f, height / 2f);
        if (repeat) {
            float step = paint.getTextSize() * 4;
            // Rows start half a height above the top and stop half a height below the bottom so
            // rotated rows still cover the edges; with 50px text the step is 200px, giving 8 rows
            // for an 800px height.
            for (float y = -height / 2f; y < height * 1.5f; y += step) {
                canvas.drawText(text, width / 2f, y, paint);
            }
        } else {
            canvas.drawText(text, width / 2f, height / 2f, paint);
        }
        return bitmap;
    }

    /**
     * 把水印图画在原图上，返回新图
     */
    public static Bitmap mergeBitmap(Bitmap background, Bitmap mark) {
        // Copying leaves the caller's background untouched and yields a mutable ARGB_8888 bitmap
        // that a Canvas can draw on.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(mark, 0, 0, null);
        return result;
    }

    /**
     * 保存图片到文件
     *
     * @param recycle 保存后回收图片
     */
    public static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format, boolean recycle) {
        boolean saved = false;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory()) {
                parent.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 90 applies to lossy formats and PNG ignores it; compress returns false when
            // encoding fails, and that becomes the return value.
            saved = bitmap.compress(format, 90, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recycling happens whether or not the save succeeded, so with recycle true the caller
        // must not use the bitmap afterwards.
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return saved;
    }
}
