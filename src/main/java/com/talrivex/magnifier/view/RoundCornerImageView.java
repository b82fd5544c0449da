/*
 * Clips the image to a rounded rectangle the size of the view, with a 6dp corner radius, and crops
 * the picture to fill the view.
 */
package com.talrivex.magnifier.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

import unnamed.DensityUtils;

/**
 * An image view that shows its image with rounded corners (6dp), as a banner picture.
 */
public class RoundCornerImageView extends ImageView {

    private final Path clip = new Path();
    private final float radius = DensityUtils.dpToPx(6);

    public RoundCornerImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // The path is rebuilt on every draw from the current width and height, so a resize takes
        // effect at once; reset clears the previous rectangle first.
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // Save and restore bracket the clip so it applies only to the image drawn by super.onDraw.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
