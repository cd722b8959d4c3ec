/*
 * The cut-out rectangle is fixed at construction, while draw fills whatever the current bounds
 * are, minus that rectangle, with 60%-opaque black.
 */
package com.talleno.shop.merchant.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 取景框外的半透明遮罩：窗口与 iv_pic_frame 同位置同大小（底部留 170dp），其余部分变暗。
 * 没有固有尺寸，ImageView 会把它铺满。
 */
public class FaceLayerDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF window;

    public FaceLayerDrawable(int screenW, int screenH, float density, int topMargin) {
        // Four fifths of the screen height left after 170dp rounded to pixels: 1920 high at
        // density 3 leaves 1920 - 510 = 1410, giving 1128.
        int height = (screenH - (int) (170 * density + 0.5f)) * 4 / 5;
        // Width keeps the 520:724 frame ratio: 1128 * 520 / 724 = 810 in integer math.
        int width = height * 520 / 724;
        int left = (screenW - width) / 2;
        window = new RectF(left, topMargin, left + width, topMargin + height);
        paint.setColor(0x99000000);
    }

    @Override
    public void draw(Canvas canvas) {
        Path path = new Path();
        // EVEN_ODD turns the inner rectangle into a hole, since points inside both rectangles are
        // covered twice and count as outside.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(new RectF(getBounds()), Path.Direction.CW);
        path.addRect(window, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
