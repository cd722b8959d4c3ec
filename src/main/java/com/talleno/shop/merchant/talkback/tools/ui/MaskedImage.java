/*
 * ImageView that clips its own image drawing to a circle so the picture shows round.
 */
package com.talleno.shop.merchant.talkback.tools.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Avatar view of the call screens: draws its image through a round mask.
 */
public class MaskedImage extends ImageView {

    private final Path mMask = new Path();

    public MaskedImage(Context context) {
        super(context);
    }

    public MaskedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mMask.reset();
        // Rebuilt on every draw so size changes are picked up; the radius is half the shorter
        // side, so a 200x120 view gets radius 60 centred at (100, 60) and the longer sides are
        // cut. Only onDraw's content is clipped, not the background drawn before it.
        mMask.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mMask);
        super.onDraw(canvas);
        canvas.restore();
    }
}
